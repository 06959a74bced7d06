package app.ads;

/**
 * One ad of a screen. activityCode is the screen code ("CODE-1001" ...), url the web address or
 * in-app target opened on a tap, imageUri the picture, duration the time in ms each page stays.
 */
public class AdsItem {
    private String adsId;
    private String activityCode;
    private String url;
    private String imageUri;
    private long duration;
    private boolean status;

    public AdsItem() {
    }

    public String getAdsId() {
        return adsId;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUri() {
        return imageUri;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
