package app.model;

/**
 * One line of a terms list. position is kept as text.
 */
public class TermsItem {
    private String position;
    private String value;

    public TermsItem() {
    }

    public String getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
