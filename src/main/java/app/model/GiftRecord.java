package app.model;

/**
 * The gift switch under Admin/data/admin.
 */
public class GiftRecord {
    private boolean status;

    public GiftRecord() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
