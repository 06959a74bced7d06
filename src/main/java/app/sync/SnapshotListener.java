package app.sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Appends each converted item to the caller's list, which is the list passed in, not a copy.
 */
public class SnapshotListener implements ValueEventListener {

    public final SnapshotKey key;
    public final ArrayList<SnapshotItem> items;
    public final LoadCallback callback;

    public SnapshotListener(SnapshotKey key, ArrayList<SnapshotItem> items, LoadCallback callback) {
        this.key = key;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // An item is converted and appended only when the snapshot exists. The callback below runs either
        // way.
        SnapshotItem snapshotItem = new SnapshotItem();
        if (dataSnapshot.exists()) {
            snapshotItem = dataSnapshot.getValue(SnapshotItem.class);
            // A null conversion throws NullPointerException here, so nothing is appended and the
            // callback is skipped.
            Objects.requireNonNull(snapshotItem);
            Objects.requireNonNull(key);
            Objects.requireNonNull(key);
            items.add(snapshotItem);
        }
        // A null key throws before the callback. The callback receives the item's twelve flags, all
        // false when the snapshot does not exist.
        Objects.requireNonNull(key);
        callback.onCallBack(snapshotItem.animation1, snapshotItem.animation2, snapshotItem.animation3, snapshotItem.animation4,
                snapshotItem.animation5, snapshotItem.animation6, snapshotItem.animation7, snapshotItem.animation8,
                snapshotItem.animation9, snapshotItem.animation10, snapshotItem.animation11, snapshotItem.animation12);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled read reports the same all-false flags as a snapshot that does not exist.
        SnapshotItem snapshotItem = new SnapshotItem();
        callback.onCallBack(snapshotItem.animation1, snapshotItem.animation2, snapshotItem.animation3, snapshotItem.animation4,
                snapshotItem.animation5, snapshotItem.animation6, snapshotItem.animation7, snapshotItem.animation8,
                snapshotItem.animation9, snapshotItem.animation10, snapshotItem.animation11, snapshotItem.animation12);
    }
}
