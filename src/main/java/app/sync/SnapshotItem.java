package app.sync;

/**
 * An empty item type that SnapshotListener converts snapshot values into.
 */
public class SnapshotItem {
    public SnapshotItem(){}
}
