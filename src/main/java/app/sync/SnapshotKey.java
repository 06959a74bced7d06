/*
 * Empty class with only a public no-argument constructor and no state.
 */
package app.sync;

public class SnapshotKey {
    public SnapshotKey(){}
}
