package app.fcm;

/**
 * Result object the JSON response of the send call is converted into.
 */
public class SendResult {

    /**
     * Stays 0 if never assigned, since int fields default to zero.
     */
    public int success;
}
