package app.model;

/**
 * One extra image of a product under ProductDetail/ProductImage/<productId>.
 */
public class ProductImage {
    private String imageUri;

    public ProductImage() {
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
