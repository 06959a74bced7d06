/*
 * Plain holder for one coin-account record: a uid, an account id, a status flag, a coin count and
 * a timestamp, with a get/set pair for each.
 */
package app.hiking.rate;

public class CoinAccount {

    /**
     * Unlike the other fields, uid is private, so outside code reaches it only through getUid and
     * setUid.
     */
    private String uid;
    public String accountId;
    public boolean status;
    public long coins;
    public long timestamp;

    /**
     * Leaves every field at its default (null, false, 0) so a mapper can fill the record through
     * the setters.
     */
    public CoinAccount() {
    }

    public CoinAccount(String uid, String accountId, boolean status, long coins, long timestamp) {
        this.uid = uid;
        this.accountId = accountId;
        this.status = status;
        this.coins = coins;
        this.timestamp = timestamp;
    }

    /**
     * A referral entry: status stays false and timestamp 0.
     */
    public CoinAccount(String uid, String accountId, long coins) {
        this.uid = uid;
        this.accountId = accountId;
        this.coins = coins;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
