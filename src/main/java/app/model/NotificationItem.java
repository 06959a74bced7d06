/*
 * Holds one notification's values. The no-argument constructor and the setters let a mapper fill
 * it. The nine-argument constructor builds one in a single call, taking target, id, title, body,
 * imageUri, name, coins, viewId and timestamp in that order.
 */
package app.model;

/**
 * One notification under Notification/<uid>/<id>. It is also kept in SharedPreferences as JSON,
 * so the field names are the stored keys. viewId tells whether it has been seen.
 */
public class NotificationItem {
    private String target;
    private String id;
    private String title;
    private String body;
    private String imageUri;
    private String name;
    /**
     * coins is kept as text, so any arithmetic needs parsing first.
     */
    private String coins;
    /**
     * viewId is a boolean despite its name. Because field names are the stored JSON keys, renaming
     * this field would leave JSON saved under the old key unable to fill it.
     */
    private boolean viewId;
    private long timestamp;

    public NotificationItem() {
    }

    /**
     * Argument order matters here: title and body, and imageUri and name, are pairs of Strings, so
     * swapping either pair still compiles.
     */
    public NotificationItem(String target, String id, String title, String body, String imageUri, String name, String coins, boolean viewId, long timestamp) {
        this.target = target;
        this.id = id;
        this.title = title;
        this.body = body;
        this.imageUri = imageUri;
        this.name = name;
        this.coins = coins;
        this.viewId = viewId;
        this.timestamp = timestamp;
    }

    public String getTarget() {
        return target;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getName() {
        return name;
    }

    public String getCoins() {
        return coins;
    }

    public boolean isViewId() {
        return viewId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setViewId(boolean viewId) {
        this.viewId = viewId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
