package com.caltavex.hiking.activity;

import e.g.b.c.r.e_2;
import e.g.b.c.r.j_2;

public class CoinsUpdateListener implements e_2<Void> {

    public final long timestamp;
    public final long parentCoin;
    public final ParentLinkListener parentLink;
    public final String remarks;
    public final boolean friendTime;
    public final long myCoin;

    public CoinsUpdateListener(ParentLinkListener parentLink, long parentCoin, long timestamp, String remarks,
                        boolean friendTime, long myCoin) {
                            this.parentLink = parentLink;
                            this.parentCoin = parentCoin;
                            this.timestamp = timestamp;
                            this.remarks = remarks;
                            this.friendTime = friendTime;
                            this.myCoin = myCoin;
    }

    @Override
    public void onComplete(j_2<Void> task) {
        if(task.r()){
            this.parentLink.updateParentBalance(parentCoin, timestamp, remarks, friendTime);
            this.parentLink.createTransactionTable1(myCoin, remarks, parentLink.outer.activity.uid, timestamp, friendTime);
        }
    }
}
