/*
 * Plain holder for one share page: a text code, a start and end value and an image URI.
 * SharePagerAdapter switches on textCode to pick each page's layout and text, and loads imageUri
 * for pages whose code is not one of its three built-in codes.
 */
package app.share;

public class ShareImage {

    public String textCode;
    public long startDate;
    public long enddate;
    public String imageUri;

    /**
     * Leaves textCode and imageUri null and both longs 0. A null textCode makes the adapter's
     * String switch throw NullPointerException.
     */
    public ShareImage() {
    }
    public ShareImage(String textCode, long startDate, long enddate,  String imageUri) {
        this.textCode = textCode;
        this.startDate = startDate;
        this.enddate = enddate;
        this.imageUri = imageUri;
    }

    public long getEnddate() {
        return enddate;
    }

    public String getImageUri() {
        return imageUri;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getTextCode() {
        return textCode;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setTextCode(String textCode) {
        this.textCode = textCode;
    }


}
