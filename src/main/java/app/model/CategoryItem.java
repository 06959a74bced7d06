/*
 * Plain data holder for a category: a name, an id, a status flag, a timestamp and a position.
 * Every field is public and also has a getter and setter.
 */
package app.model;

public class CategoryItem {
    public String category;
    public String categoryId;
    public boolean status;
    public long timestamp;
    /**
     * position is a String, so comparing it as text orders "10" before "9". Numeric order needs it
     * parsed first.
     */
    public String position;

    /**
     * Leaves the strings null, status false and timestamp 0.
     */
    public CategoryItem() {
    }

    public CategoryItem(String category, String categoryId, boolean status, long timestamp, String position) {
        this.category = category;
        this.categoryId = categoryId;
        this.status = status;
        this.timestamp = timestamp;
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
