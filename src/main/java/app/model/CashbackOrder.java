/*
 * Plain data holder for one cashback order: account, user, order and transaction ids, remarks, a
 * type string, a status flag and three longs (cashback, timestamp, total). Every field is public
 * and also has a getter and setter. No rule ties cashback to total, and there is no equals
 * override, so instances compare by identity.
 */
package app.model;

public class CashbackOrder {
    public String accountId;
    public String uid;
    public String orderId;
    public String remarks;
    public String transactionId;
    public String type;
    public boolean status;
    public long cashback;
    public long timestamp;
    public long total;

    /**
     * The empty constructor leaves the strings null, status false and the longs 0 for later
     * filling.
     */
    public CashbackOrder() {
    }

    /**
     * Parameters follow the field declaration order exactly, ending with the three longs in the
     * order cashback, timestamp, total. Swapping two of them compiles without error, because all
     * three are long.
     */
    public CashbackOrder(String accountId, String uid, String orderId, String remarks, String transactionId, String type, boolean status, long cashback, long timestamp, long total) {
        this.accountId = accountId;
        this.uid = uid;
        this.orderId = orderId;
        this.remarks = remarks;
        this.transactionId = transactionId;
        this.type = type;
        this.status = status;
        this.cashback = cashback;
        this.timestamp = timestamp;
        this.total = total;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getCashback() {
        return cashback;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTotal() {
        return total;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Bean-style boolean getter, so the property is read as "status".
     */
    public boolean isStatus() {
        return status;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCashback(long cashback) {
        this.cashback = cashback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
