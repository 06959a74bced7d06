/*
 * Holds one event's settings and has no logic. Its no-argument constructor and getter/setter pairs
 * let a database mapper fill it, with keys named after the getters. Nothing here checks the
 * values, so a startDate after endDate or a zero multiply is kept as given.
 */
package app.model;

/**
 * A HiCoins event under EventHiCoins/Events. startDate, endDate and timestamp are in milliseconds;
 * multiply is the factor applied to the coins earned while the event runs.
 */
public class PromoCampaign {
    /**
     * id is filled like any other field; this class does not take it from the path key.
     */
    private String id;
    private boolean status;
    /**
     * type is an int code; this class does not define its values.
     */
    private int type;
    /**
     * Both dates are in milliseconds, so a one-day event has endDate - startDate = 86,400,000.
     */
    private long startDate;
    private long endDate;
    /**
     * multiply is a whole factor held in a long: with multiply 2, 50 earned coins become 100, and
     * with multiply 1 they stay the same.
     */
    private long multiply;
    private long timestamp;
    /**
     * title, message and showText are separate texts, and none is derived from another.
     */
    private String title;
    private String message;
    private String showText;
    /**
     * Three image addresses, one for each place an image is used. When read through the mapper, a
     * key missing from the record leaves its field null.
     */
    private String imageUriBanner;
    private String imageUriDialogBox;
    private String imageUriRefer;

    public PromoCampaign() {
    }

    public String getId() {
        return id;
    }

    public boolean isStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getMultiply() {
        return multiply;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getShowText() {
        return showText;
    }

    public String getImageUriBanner() {
        return imageUriBanner;
    }

    public String getImageUriDialogBox() {
        return imageUriDialogBox;
    }

    public String getImageUriRefer() {
        return imageUriRefer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setMultiply(long multiply) {
        this.multiply = multiply;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setImageUriBanner(String imageUriBanner) {
        this.imageUriBanner = imageUriBanner;
    }

    public void setImageUriDialogBox(String imageUriDialogBox) {
        this.imageUriDialogBox = imageUriDialogBox;
    }

    public void setImageUriRefer(String imageUriRefer) {
        this.imageUriRefer = imageUriRefer;
    }
}
