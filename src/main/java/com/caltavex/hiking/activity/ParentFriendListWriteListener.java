package com.caltavex.hiking.activity;

import app.model.FriendStatus;

import e.g.e.o.a;
import e.g.e.o.b_2;
import e.g.e.o.e_2;
import e.g.e.o.p_2;

public class ParentFriendListWriteListener implements p_2 {
    public final String referrerUID;
    public final long timestamp;
    public final e_2 ref;
    public final boolean isStatus;
    public final ParentLinkListener parentLink;

    public ParentFriendListWriteListener(ParentLinkListener parentLink, String referrerUID,
                            long timestamp, boolean status, e_2 ref) {
        this.parentLink = parentLink;
        this.referrerUID = referrerUID;
        this.timestamp = timestamp;
        this.isStatus = status;
        this.ref = ref;
    }

    @Override
    public void onDataChange(a dataSnapshot) {
        FriendStatus FriendStatus = new FriendStatus(referrerUID, "FRIEND",
                timestamp, this.isStatus);
        this.ref.l(parentLink.outer.activity.uid).l(referrerUID).p(FriendStatus);
        parentLink.AddFriendListInParent(this.timestamp, this.referrerUID, this.isStatus);
    }

    @Override
    public void onCancelled(b_2 databaseError) {

    }
}
