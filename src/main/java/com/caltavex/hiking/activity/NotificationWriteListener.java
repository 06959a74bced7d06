/*
 * Writes the referrer's referral-bonus notification to the database and then starts the
 * friend-list step. getFirstTimeNotified2 reserves the push key before the read, so the item lands
 * at referrerUID/keyId under the node passed in as ref. The snapshot delivered by the read is not
 * used.
 */
package com.caltavex.hiking.activity;

import app.model.NotificationItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class NotificationWriteListener implements ValueEventListener {
    public final DatabaseReference ref;
    public final String id;
    public final String title;
    public final String finalBody;
    public final boolean viewid;
    public final long timestamp;
    public final ParentLinkListener parentLink;
    public final String keyId;
    public final String referrerUID;

    public NotificationWriteListener(ParentLinkListener parentLink, String Id, String title, String finalBody,
                              boolean viewid, long timestamp, DatabaseReference ref, String referrerUID, String keyId)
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
    public void onDataChange(DataSnapshot dataSnapshot) {
       // A NullPointerException while building or writing the item is printed and also skips
       // AddFriendList, so in that case no friend entries are written.
       try{
           NotificationItem mp = new NotificationItem("MAIN",id,title,finalBody,"null",
                "","",viewid,timestamp);
           ref.child(referrerUID).child(keyId).setValue(mp);
           // The friend step starts once the notification write has been issued, without waiting
           // for that write to complete.
           parentLink.AddFriendList(this.timestamp, this.referrerUID);
       }
       catch(NullPointerException e){
            e.printStackTrace();
       }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
