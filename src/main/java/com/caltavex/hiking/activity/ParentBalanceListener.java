package com.caltavex.hiking.activity;

import android.widget.Toast;

import app.model.CoinsRecord;

import e.g.e.o.a;
import e.g.e.o.b_2;
import e.g.e.o.p_2;

import java.util.Iterator;

public class ParentBalanceListener implements p_2 {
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
    public void onDataChange(a dataSnapshot) {
        if (dataSnapshot.b()) {
            Iterator it = dataSnapshot.c().iterator();
            while (it.hasNext()) {
                CoinsRecord cr = e.g.e.o.t.x0.o.a.b(((a) it.next()).a_4.d.getValue(), CoinsRecord.class);
                if (cr != null && cr.getUid().equals(this.parentLink.outer.activity.referrerUID)) {
                    long coins = cr.getCoins();
                    this.parentLink.updateParentcoins(coins + this.coinsEarned, coinsEarned, timestamp, remarks, friendTime);
                    return;
                }
            }
        }
    }

    @Override
    public void onCancelled(b_2 databaseError) {
        Toast.makeText(this.parentLink.outer.activity, "Error", Toast.LENGTH_SHORT).show();
    }
}
