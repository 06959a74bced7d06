/*
 * Plain data holder for a comment on a story: its own id, the storyId it belongs to, the author
 * uid, the text, a type string, a timestamp and a status flag. Every field is public and also has
 * a getter and setter.
 */
package app.model;

public class StoryComment {
    public String commentId;
    public String storyId;
    public String uid;
    public String comment;
    public String type;
    public long timestamp;
    public boolean status;

    /**
     * Leaves the five strings null, timestamp 0 and status false.
     */
    public StoryComment() {
    }

    /**
     * Arguments follow field declaration order. commentId comes before storyId, and since both are
     * Strings, swapping them still compiles.
     */
    public StoryComment(String commentId, String storyId, String uid, String comment, String type, long timestamp, boolean status) {
        this.commentId = commentId;
        this.storyId = storyId;
        this.uid = uid;
        this.comment = comment;
        this.type = type;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getStoryId() {
        return storyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public boolean isStatus() {
        return status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
