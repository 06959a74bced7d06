/*
 * Plain data holder for a banner: an id, a link url, a target, an image uri, an on/off status
 * flag, and two longs, time_limit and timestamp. Every field is public and also has a getter and
 * setter. Nothing in the class relates time_limit to timestamp.
 */
package app.model;

public class Banner {
    public String id;
    public String url;
    public String target;
    public String imageUri;
    public boolean status;
    public long time_limit;
    public long timestamp;

    /**
     * After the no-argument constructor, the strings are null, status is false and both longs are
     * 0 until set.
     */
    public Banner() {
    }

    /**
     * Each argument goes to the field of the same name, in declaration order.
     */
    public Banner(String id, String url, String target, String imageUri, boolean status, long time_limit, long timestamp) {
        this.id = id;
        this.url = url;
        this.target = target;
        this.imageUri = imageUri;
        this.status = status;
        this.time_limit = time_limit;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getTarget() {
        return target;
    }

    public long getTime_limit() {
        return time_limit;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTime_limit(long time_limit) {
        this.time_limit = time_limit;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
