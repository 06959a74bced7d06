/*
 * Holds the three values of the bonus event and has no logic. The no-argument constructor and the
 * setters let a database mapper create and fill it.
 */
package app.model;

/**
 * The bonus event under EventHiCoins/event1.
 */
public class BonusOffer {
    private boolean status;
    private long endDate;
    /**
     * A whole-number factor held in a long; nothing here limits its range.
     */
    private long multiply;

    public BonusOffer() {
    }

    public boolean isStatus() {
        return status;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getMultiply() {
        return multiply;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setMultiply(long multiply) {
        this.multiply = multiply;
    }
}
