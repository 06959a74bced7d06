package app.fcm;

/**
 * The messaging token of a user's device under DeviceToken/<uid>.
 */
public class DeviceTokenRecord {
    private String token;

    public DeviceTokenRecord() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
