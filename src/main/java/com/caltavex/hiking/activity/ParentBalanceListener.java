/*
 * Reads the referrer's current balance from the EarnedCoins query and passes the new total to
 * updateParentcoins. It scans the returned children, takes the first CoinsRecord whose uid equals
 * referrerUID and adds coinsEarned to its coins. If the snapshot is empty or no record matches,
 * nothing more runs, and the referrer gets neither the increment nor a transaction record.
 */
package com.caltavex.hiking.activity;

import android.widget.Toast;

import app.model.CoinsRecord;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

public class ParentBalanceListener implements ValueEventListener {
    public final long coinsEarned;
    public final ParentLinkListener parentLink;
    public final String remarks;
    public final long timestamp;
    public final boolean friendTime;

    public ParentBalanceListener(ParentLinkListener parentLink, long coinsEarned,long timestamp, String remarks, boolean friendTime) {
        this.parentLink = parentLink;
        this.coinsEarned = coinsEarned;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.friendTime = friendTime;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            Iterator it = dataSnapshot.getChildren().iterator();
            while (it.hasNext()) {
                CoinsRecord cr = ((DataSnapshot) it.next()).getValue(CoinsRecord.class);
                if (cr != null && cr.getUid().equals(this.parentLink.outer.mainActivity.referrerUID)) {
                    long coins = cr.getCoins();
                    // Example: a stored 40 with coinsEarned 15 passes a total of 55, which only
                    // labels the record; the balance itself is raised on the server by 15.
                    this.parentLink.updateParentcoins(coins + this.coinsEarned, coinsEarned, timestamp, remarks, friendTime);
                    return;
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(this.parentLink.outer.mainActivity, "Error", Toast.LENGTH_SHORT).show();
    }
}
