package app.model;

/**
 * One category of the referral and cashback help texts. position is kept as text.
 */
public class ReferenceCategory {
    private String id;
    private String category;
    private String position;

    public ReferenceCategory() {
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getPosition() {
        return position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
