/*
 * Plain data holder linking uid to friendUid, with a record id and a timestamp. Every field is
 * public and also has a getter and setter. With no equals override, a pair stored as (a, b) and
 * one stored as (b, a) are separate, unequal instances.
 */
package app.model;

public class Friendship {
    public String id;
    public String uid;
    public String friendUid;
    public long timestamp;

    /**
     * Leaves the three strings null and timestamp 0.
     */
    public Friendship() {
    }

    public Friendship(String id, String uid, String friendUid, long timestamp) {
        this.id = id;
        this.uid = uid;
        this.friendUid = friendUid;
        this.timestamp = timestamp;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
