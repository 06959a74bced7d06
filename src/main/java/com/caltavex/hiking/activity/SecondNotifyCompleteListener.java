package com.caltavex.hiking.activity;

import e.g.b.c.r.e_2;
import e.g.b.c.r.j_2;

public class SecondNotifyCompleteListener implements e_2<Void> {

    public final ParentLinkListener parentLink;
    public final String remarks;
    public final long timestamp;
    public final long coin;
    public final String referrerUID;
    public final boolean friendTime;

    public SecondNotifyCompleteListener(ParentLinkListener parentLink, long timestamp, String remarks, long coin,
                                 String referrerUID, boolean friendTime)
    {
        this.parentLink = parentLink;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.coin = coin;
        this.referrerUID = referrerUID;
        this.friendTime = friendTime;
    }
    @Override
    public void onComplete(j_2<Void> task) {
        if(task.r()){
            this.parentLink.getFirstTimeNotified2(this.timestamp,this.remarks,this.coin, this.referrerUID, this.friendTime);
        }
    }
}
