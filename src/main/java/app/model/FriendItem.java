package app.model;

/**
 * A friend shown in the tag lists; status tells whether the friend is tagged. Not read from the
 * database.
 */
public class FriendItem {
    private String uid;
    private String name;
    private String imageUri;
    private boolean status;

    public FriendItem(String uid, String name, String imageUri, boolean status) {
        this.uid = uid;
        this.name = name;
        this.imageUri = imageUri;
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public boolean isStatus() {
        return status;
    }
}
