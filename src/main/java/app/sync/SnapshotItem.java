package app.sync;

/**
 * The item type that SnapshotListener converts snapshot values into: the twelve festival
 * animation flags animation1..animation12 (missing keys read as false).
 */
public class SnapshotItem {
    public boolean animation1, animation2, animation3, animation4, animation5, animation6;
    public boolean animation7, animation8, animation9, animation10, animation11, animation12;

    public SnapshotItem(){}
}
