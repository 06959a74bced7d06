/*
 * Holds one gift record: who sent it, who receives it, how many coins it carries, its message, its
 * time, two integer type codes and a status flag. GiftAdapter reads these fields to draw each row
 * and clears status once the gift has been accepted.
 */
package app.friends;

public class Gift {

    /**
     * The fields are public and also have getters and setters, so code may read or write either
     * way.
     */
    public String giftId, sendByUid, uid, message;
    public long coins, timestamp;
    /**
     * GiftAdapter compares senderType with 753 and 1452 to choose a sender-profile lookup, and
     * with 159 to choose the app-gift claim path.
     */
    public int senderType, giftType;
    /**
     * When true, GiftAdapter shows the Accept button for this gift. It sets this to false after a
     * successful claim.
     */
    public boolean status;

    /**
     * Leaves every field at its default: strings null, numbers zero, status false.
     */
    public Gift() {
    }

    /**
     * Parameter order differs from field order: senderType and giftType come before coins and
     * timestamp.
     */
    public Gift(String giftId, String sendByUid, String uid, String message, int senderType, int giftType,
                long coins, long timestamp, boolean status) {
        this.giftId = giftId;
        this.sendByUid = sendByUid;
        this.uid = uid;
        this.message = message;
        this.senderType = senderType;
        this.giftType = giftType;
        this.coins = coins;
        this.timestamp = timestamp;
        this.status = status;
    }

    public long getCoins() {
        return coins;
    }

    public String getGiftId() {
        return giftId;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getMessage() {
        return message;
    }

    public String getSendByUid() {
        return sendByUid;
    }

    public int getSenderType() {
        return senderType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSendByUid(String sendByUid) {
        this.sendByUid = sendByUid;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
