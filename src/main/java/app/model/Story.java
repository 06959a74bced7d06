/*
 * Plain data holder for a story: its id, the story text, the sender uid, image and video uris, a
 * timestamp and a status flag. Every field is public and also has a getter and setter. The class
 * does not require either uri to be set; both may be null.
 */
package app.model;

public class Story {
    public String storyId;
    public String story;
    public String sentByUid;
    public String imageUri;
    public String videoUri;
    public long timestamp;
    public boolean status;

    /**
     * Leaves the five strings null, timestamp 0 and status false.
     */
    public Story() {
    }

    /**
     * Each argument goes to the field of the same name, in declaration order. The five Strings are
     * positional, so imageUri and videoUri must not be swapped.
     */
    public Story(String storyId, String story, String sentByUid, String imageUri, String videoUri, long timestamp, boolean status) {
        this.storyId = storyId;
        this.story = story;
        this.sentByUid = sentByUid;
        this.imageUri = imageUri;
        this.videoUri = videoUri;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getSentByUid() {
        return sentByUid;
    }

    public String getStory() {
        return story;
    }

    public String getStoryId() {
        return storyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public boolean isStatus() {
        return status;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setSentByUid(String sentByUid) {
        this.sentByUid = sentByUid;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }
}
