/*
 * Writes the new user's friend entry for the referrer, then asks ParentLinkListener for the mirror
 * entry. The read on the friend-list node only orders the work, and its snapshot is unused. The
 * entry sits at uid/referrerUID, and isStatus (true when AddFriendList creates this listener) is
 * passed on, so both entries carry the same flag.
 */
package com.caltavex.hiking.activity;

import app.model.FriendStatus;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class ParentFriendListWriteListener implements ValueEventListener {
    public final String referrerUID;
    public final long timestamp;
    public final DatabaseReference ref;
    public final boolean isStatus;
    public final ParentLinkListener parentLink;

    public ParentFriendListWriteListener(ParentLinkListener parentLink, String referrerUID,
                            long timestamp, boolean status, DatabaseReference ref) {
        this.parentLink = parentLink;
        this.referrerUID = referrerUID;
        this.timestamp = timestamp;
        this.isStatus = status;
        this.ref = ref;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        FriendStatus FriendStatus = new FriendStatus(referrerUID, "FRIEND",
                timestamp, this.isStatus);
        this.ref.child(parentLink.outer.mainActivity.uid).child(referrerUID).setValue(FriendStatus);
        parentLink.AddFriendListInParent(this.timestamp, this.referrerUID, this.isStatus);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
