/*
 * Pairs a balance with the uid that owns it. The no-argument constructor lets the database mapper
 * create it, and the two-argument one builds a record in one call.
 */
package app.model;

/**
 * A user's HiCoins balance under EarnedCoins/<uid>.
 */
public class CoinsRecord {
    /**
     * A long, so balances beyond the int range fit.
     */
    private long coins;
    private String uid;

    public CoinsRecord() {
    }

    public CoinsRecord(long coins, String uid) {
        this.coins = coins;
        this.uid = uid;
    }

    public long getCoins() {
        return coins;
    }

    public String getUid() {
        return uid;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
