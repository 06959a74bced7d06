package app.model;

/**
 * One like of a story under Likes/StoryLikes/<storyId>/<uid>.
 */
public class StoryLike {
    private String uid;

    public StoryLike() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
