/*
 * Holds one product's values and has no logic. Its no-argument constructor and getter/setter pairs
 * fit Firebase's class mapping, which names stored keys after the getters.
 */
package app.model;

/**
 * A product under ProductDetail/Product/<companyId>/<productId>. featuredcount is kept as text.
 */
public class Product {
    /**
     * productId and companyId both repeat keys of the record's path, and nothing here keeps them
     * equal.
     */
    private String productId;
    private String companyId;
    private String name;
    private String description;
    private String image;
    /**
     * link is a plain String; the class does not check that it is a valid address.
     */
    private String link;
    /**
     * price is a whole number held in a long; this class fixes no currency or unit.
     */
    private long price;
    private boolean status;
    /**
     * featuredcount is text, so as with Company.count, comparing it as text puts "10" before "9".
     * Its getter and setter keep the lowercase c, which gives the mapped key "featuredcount".
     */
    private String featuredcount;

    public Product() {
    }

    public String getProductId() {
        return productId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public long getPrice() {
        return price;
    }

    public boolean isStatus() {
        return status;
    }

    public String getFeaturedcount() {
        return featuredcount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setFeaturedcount(String featuredcount) {
        this.featuredcount = featuredcount;
    }
}
