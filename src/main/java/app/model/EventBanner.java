package app.model;

/**
 * One image of an event under EventHiCoins/Images/<eventId>. It is also kept in SharedPreferences
 * as JSON, so the field names are the stored keys.
 */
public class EventBanner {
    private String imageId;
    private String url;
    private int position;

    public EventBanner() {
    }

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
