/*
 * Plain data record for one product favourite. It holds the product, the company it belongs to,
 * the owning user, a favourite id, a timestamp and an active flag. The no-argument constructor and
 * the getter and setter pairs give it the shape that a bean mapper such as Firebase's getValue can
 * fill.
 */
package app.brands;

public class FavouriteProduct {
    public String productId;
    public long timestamp;
    public String favouriteId;
    public String uid;
    /**
     * Active flag, matching status in FavouriteBrand.
     */
    public boolean status;
    public String companyId;

    public FavouriteProduct(){

    }

    /**
     * The argument order is productId, companyId, uid, favouriteId, timestamp, status.
     */
    public FavouriteProduct(String productId, String companyId, String uid, String favouriteId, long timestamp, boolean status){
        this.productId = productId;
        this.companyId = companyId;
        this.uid = uid;
        this.favouriteId = favouriteId;
        this.timestamp = timestamp;
        this.status = status;
    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
