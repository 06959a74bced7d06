/*
 * Data holder for a payout account record. Besides its id, uid, payment_method, status flag and
 * timestamp, it has fields for several methods: aname, account_no and ifsc_code; vpa; and
 * paytmName with paytmNumber. Nothing here checks that the filled fields match payment_method.
 * Fields a caller does not set stay as given, null after the empty constructor.
 */
package app.model;

public class PaymentAccount {
    public String bankId;
    public String uid;
    public String payment_method;
    public String aname;
    public String account_no;
    public String ifsc_code;
    public String vpa;
    public String paytmName;
    public String paytmNumber;
    public boolean status;
    public long timestamp;

    /**
     * Leaves all nine strings null, status false and timestamp 0.
     */
    public PaymentAccount() {
    }

    /**
     * The last two parameters are timestamp then status, the reverse of their declaration order.
     * The nine leading Strings are positional too, so swapping account_no and ifsc_code, for
     * example, compiles unnoticed.
     */
    public PaymentAccount(String bankId, String uid, String payment_method, String aname, String account_no, String ifsc_code, String vpa, String paytmName, String paytmNumber, long timestamp, boolean status) {
        this.bankId = bankId;
        this.uid = uid;
        this.payment_method = payment_method;
        this.aname = aname;
        this.account_no = account_no;
        this.ifsc_code = ifsc_code;
        this.vpa = vpa;
        this.paytmName = paytmName;
        this.paytmNumber = paytmNumber;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getAname() {
        return aname;
    }

    public String getBankId() {
        return bankId;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPaytmName() {
        return paytmName;
    }

    public String getPaytmNumber() {
        return paytmNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getVpa() {
        return vpa;
    }

    /**
     * Bean-style boolean getter, so the property is read as "status".
     */
    public boolean isStatus() {
        return status;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPaytmName(String paytmName) {
        this.paytmName = paytmName;
    }

    public void setPaytmNumber(String paytmNumber) {
        this.paytmNumber = paytmNumber;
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

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }
}
