/*
 * Request body: data payload plus the "to" recipient, written by field name.
 */
package app.fcm;

public class NotificationMessage {

    public NotificationData data;
    public String to;

    public NotificationMessage(NotificationData data, String to) {
        this.data = data;
        this.to = to;
    }
}
