/*
 * Plain data holder linking a user uid to a storyId under its own tagId, with a timestamp and a
 * status flag. Every field is public and also has a getter and setter. There is no equals
 * override, so duplicate tags are not collapsed.
 */
package app.model;

public class StoryTag {
    public String tagId;
    public String uid;
    public String storyId;
    public long timestamp;
    public boolean status;

    /**
     * Leaves the three strings null, timestamp 0 and status false.
     */
    public StoryTag() {
    }

    public StoryTag(String tagId, String uid, String storyId, long timestamp, boolean status) {
        this.tagId = tagId;
        this.uid = uid;
        this.storyId = storyId;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getTagId() {
        return tagId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
