/*
 * Holds one upload's values and has no logic. The caller fills it field by field through the
 * setters. Only uid, accountId, email and timestamp can be read back, because screenshot has a
 * setter alone.
 */
package app.hiking.rate;

/**
 * A rating screenshot upload: who sent it, the reply address, the screenshot's uri and the time.
 */
public class RateUs {
    private String uid;
    private String accountId;
    private String email;
    private String screenshot;
    private long timestamp;

    /**
     * Left empty so the object can be created first and then filled through the setters.
     */
    public RateUs() {
    }

    public String getUid() {
        return uid;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
