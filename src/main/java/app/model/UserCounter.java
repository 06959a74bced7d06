/*
 * Plain data holder pairing a uid with a long count.
 */
package app.model;

public class UserCounter {
    public long count;
    public String uid;

    public UserCounter() {
    }

    /**
     * Takes uid first, although count is declared first.
     */
    public UserCounter(String uid,long count) {
        this.count = count;
        this.uid=uid;
    }

    public long getCount() {
        return count;
    }

    public String getUid() {
        return uid;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
