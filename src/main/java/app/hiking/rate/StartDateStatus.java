/*
 * Plain holder pairing a start date, stored as a long, with a boolean status flag; both stay 0 and
 * false until set.
 */
package app.hiking.rate;

public class StartDateStatus {
    public long startDate;
    public boolean status;

    public StartDateStatus() {
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
