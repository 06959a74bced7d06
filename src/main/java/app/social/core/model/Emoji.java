package app.social.core.model;

/**
 * One emoji offered for stories, read from Emojis.
 */
public class Emoji {
    private String emoji;

    public Emoji() {
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }
}
