package com.caltavex.hiking.activity;

import app.model.FriendStatus;

import e.g.e.o.a;
import e.g.e.o.b_2;
import e.g.e.o.e_2;
import e.g.e.o.p_2;

public class FriendListWriteListener implements p_2 {
    public final e_2 ref;
    public final long timestamp;
    public final ParentLinkListener parentLink;
    public final String referrerUID;
    public final boolean isStatus;

    public FriendListWriteListener(ParentLinkListener parentLink, long timestamp,
                            boolean status, e_2 ref, String referrerUID){
        this.parentLink = parentLink;
        this.timestamp = timestamp;
        this.isStatus = status;
        this.ref = ref;
        this.referrerUID = referrerUID;
    }

    @Override
    public void onDataChange(a dataSnapshot) {
        FriendStatus FriendStatus = new FriendStatus(parentLink.outer.activity.uid, "FRIEND",
                timestamp, this.isStatus);
        this.ref.l(referrerUID).l(parentLink.outer.activity.uid).p(FriendStatus);
    }

    @Override
    public void onCancelled(b_2 databaseError) {

    }
}
