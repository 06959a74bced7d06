/*
 * Carries the title, body, target, picture and image URI strings that travel as the data payload
 * of a NotificationMessage. The JSON converter writes each field under its own name, and Gson's
 * default setup leaves null fields out.
 */
package app.fcm;

public class NotificationData {

    private String title;
    private String body;
    private String target;
    private String picture;
    private String imageUri;

    /**
     * Leaves every field null until the setters fill it.
     */
    public NotificationData() {
    }

    public NotificationData(String title, String body, String target, String picture, String imageUri) {
        this.title = title;
        this.body = body;
        this.target = target;
        this.picture = picture;
        this.imageUri = imageUri;
    }

    public String getBody() {
        return body;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getPicture() {
        return picture;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
