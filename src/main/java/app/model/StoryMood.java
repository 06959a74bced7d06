package app.model;

/**
 * The feeling attached to a story under Feeling-Activity/<id>. type picks the asset folder of
 * image_name; suffix may be absent.
 */
public class StoryMood {
    private int type;
    private String feeling;
    private String image_name;
    private String suffix;

    public StoryMood() {
    }

    public int getType() {
        return type;
    }

    public String getFeeling() {
        return feeling;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
