package app.model;

/**
 * One FAQ category under FAQ/category. position is kept as text and sorted as text.
 */
public class FaqCategory {
    private String id;
    private String category;
    private String position;

    public FaqCategory() {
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
