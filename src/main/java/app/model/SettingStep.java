package app.model;

/**
 * One step of the battery settings help: the text and the asset path of its picture, such as
 * "Samsung/sam1".
 */
public class SettingStep {
    private String text;
    private String picName;

    public SettingStep(String text, String picName) {
        this.text = text;
        this.picName = picName;
    }

    public String getText() {
        return text;
    }

    public String getPicName() {
        return picName;
    }
}
