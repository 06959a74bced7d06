/*
 * Plain data record for one brand favourite. Its public no-argument constructor and bean accessors
 * let Firebase's getValue fill it from the records BrandsFragment reads and let the adapter's
 * setValue write it.
 */
package app.brands;

public class FavouriteBrand {
    public String companyId;
    public long timestamp;
    /**
     * True while the favourite is active; only active records are listed.
     */
    public boolean status;
    public String favouriteId;
    public String uid;

    public FavouriteBrand(){

    }

    /**
     * The arguments come as companyId, uid, favouriteId, timestamp and status, an order that
     * differs from the field order.
     */
    public FavouriteBrand(String companyId, String uid, String favouriteId, long timestamp, boolean status) {
        this.companyId = companyId;
        this.timestamp = timestamp;
        this.status = status;
        this.favouriteId = favouriteId;
        this.uid = uid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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
}
