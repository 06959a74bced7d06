/*
 * Plain data holder for one bank transaction: account, user, request, bank and transaction ids,
 * remarks, a timestamp, a long amount and total, and a boolean status. Every field is public and
 * also has a getter and setter. There is no equals override, so two instances compare by identity
 * even when every field matches.
 */
package app.model;

public class BankTransaction {
    public String accountId;
    public String uid;
    public String request_id;
    public String bankId;
    public String remarks;
    public long timestamp;
    public long amount;
    public long total;
    public String transactionId;
    public boolean status;

    /**
     * The empty constructor leaves the strings null, the three longs 0 and status false, so the
     * fields can be filled one by one afterwards.
     */
    public BankTransaction() {
    }

    /**
     * Parameter order differs from field order: status comes right after timestamp and before
     * amount, total and transactionId. Callers passing arguments by position must follow this
     * signature, not the field list.
     */
    public BankTransaction(String accountId, String uid, String request_id, String bankId, String remarks, long timestamp, boolean status, long amount, long total, String transactionId) {
        this.accountId = accountId;
        this.uid = uid;
        this.request_id = request_id;
        this.bankId = bankId;
        this.remarks = remarks;
        this.timestamp = timestamp;
        this.status = status;
        this.amount = amount;
        this.total = total;
        this.transactionId = transactionId;
    }

    /**
     * The boolean getter uses the is-prefix form, so the property is read as "status" by
     * bean-style accessors.
     */
    public boolean isStatus() {
        return status;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getAmount() {
        return amount;
    }

    public String getBankId() {
        return bankId;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRequest_id() {
        return request_id;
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

    public String getUid() {
        return uid;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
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

    public void setUid(String uid) {
        this.uid = uid;
    }
}
