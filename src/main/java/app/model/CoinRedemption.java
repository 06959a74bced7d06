/*
 * Holds one transaction's values and has no logic. The public no-argument constructor and the
 * getter/setter pairs fit Firebase's class mapping, which names stored keys after the getters, so
 * isStatus maps to "status".
 */
package app.model;

/**
 * One HiCoins transaction under TransactionDetails/<uid>/<orderId>. totalHiCoins is the balance
 * after the transaction.
 */
public class CoinRedemption {
    /**
     * The path key and this field both hold an order id, and nothing here keeps them equal.
     */
    private String orderId;
    private String uid;
    private String productId;
    /**
     * coins is the amount of this one transaction, while totalHiCoins is the balance after it.
     */
    private long coins;
    private long totalHiCoins;
    private boolean status;
    private String remarks;
    /**
     * redeemDate is free text and is kept separately from the numeric timestamp.
     */
    private String redeemDate;
    /**
     * type is a plain int; this class neither defines nor checks its values.
     */
    private int type;
    private long timestamp;

    public CoinRedemption() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUid() {
        return uid;
    }

    public String getProductId() {
        return productId;
    }

    public long getCoins() {
        return coins;
    }

    public long getTotalHiCoins() {
        return totalHiCoins;
    }

    public boolean isStatus() {
        return status;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setTotalHiCoins(long totalHiCoins) {
        this.totalHiCoins = totalHiCoins;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
