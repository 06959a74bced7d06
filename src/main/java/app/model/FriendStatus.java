/*
 * Holds one friend link. The no-argument constructor lets the database mapper create it, and the
 * four-argument one builds a link in one call, in the order friendUid, friendStatus, timestamp,
 * status.
 */
package app.model;

/**
 * One friend link under Friends/FrinedList/<uid>/<friendUid>. friendStatus holds values such as "FRIEND".
 */
public class FriendStatus {
    private String friendUid;
    /**
     * friendStatus is a String, not an enum, so nothing here limits it to known values such as
     * "FRIEND".
     */
    private String friendStatus;
    private long timestamp;
    /**
     * A boolean kept separately from friendStatus; the class sets no rule linking the two.
     */
    private boolean status;

    public FriendStatus() {
    }

    public FriendStatus(String friendUid, String friendStatus, long timestamp, boolean status) {
        this.friendUid = friendUid;
        this.friendStatus = friendStatus;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isStatus() {
        return status;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
