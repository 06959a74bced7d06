/*
 * Data holder for a per-user record: a long counter, a date string and three independent boolean
 * flags named status3k, status6k and status10k. Every field is public and also has a getter and
 * setter. Nothing here ties the flags to counter, and setting one flag leaves the other two
 * unchanged.
 */
package app.model;

public class SpendMilestone {
    public long counter;
    public String uid;
    public String date;
    public boolean status3k;
    public boolean status6k;
    public boolean status10k;

    /**
     * Leaves counter 0, uid and date null, and all three flags false.
     */
    public SpendMilestone() {
    }

    /**
     * Takes the three flags in the order 3k, 6k, 10k. All are boolean, so a swapped order compiles
     * without error.
     */
    public SpendMilestone(long counter, String uid, String date, boolean status3k, boolean status6k, boolean status10k) {
        this.counter = counter;
        this.uid = uid;
        this.date = date;
        this.status3k = status3k;
        this.status6k = status6k;
        this.status10k = status10k;
    }

    public long getCounter() {
        return counter;
    }

    public String getDate() {
        return date;
    }

    public String getUid() {
        return uid;
    }

    public boolean isStatus10k() {
        return status10k;
    }

    public boolean isStatus3k() {
        return status3k;
    }

    public boolean isStatus6k() {
        return status6k;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus10k(boolean status10k) {
        this.status10k = status10k;
    }

    public void setStatus3k(boolean status3k) {
        this.status3k = status3k;
    }

    public void setStatus6k(boolean status6k) {
        this.status6k = status6k;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
