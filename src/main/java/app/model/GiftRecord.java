package app.model;

/**
 * The gift switch under Admin/data/admin, stored as the text "true" or "false" (UserProfile reads
 * the same node, with its status as text).
 */
public class GiftRecord {
    private boolean status;

    public GiftRecord() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = Boolean.parseBoolean(status);
    }
}
