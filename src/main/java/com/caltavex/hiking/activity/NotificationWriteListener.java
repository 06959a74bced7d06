package com.caltavex.hiking.activity;

import app.model.NotificationItem;

import e.g.e.o.a;
import e.g.e.o.b_2;
import e.g.e.o.e_2;
import e.g.e.o.p_2;

public class NotificationWriteListener implements p_2 {
    public final e_2 ref;
    public final String id;
    public final String title;
    public final String finalBody;
    public final boolean viewid;
    public final long timestamp;
    public final ParentLinkListener parentLink;
    public final String keyId;
    public final String referrerUID;

    public NotificationWriteListener(ParentLinkListener parentLink, String Id, String title, String finalBody,
                              boolean viewid, long timestamp, e_2 ref, String referrerUID, String keyId)
    {
            this.parentLink = parentLink;
            this.id = Id;
            this.title = title;
            this.finalBody = finalBody;
            this.viewid = viewid;
            this.timestamp = timestamp;
            this.ref = ref;
            this.referrerUID = referrerUID;
            this.keyId = keyId;
    }

    @Override
    public void onDataChange(a dataSnapshot) {
       try{
           NotificationItem mp = new NotificationItem("MAIN",id,title,finalBody,"null",
                "","",viewid,timestamp);
           ref.l(referrerUID).l(keyId).p(mp);
           parentLink.AddFriendList(this.timestamp, this.referrerUID);
       }
       catch(NullPointerException e){
            e.printStackTrace();
       }
    }

    @Override
    public void onCancelled(b_2 databaseError) {

    }
}
