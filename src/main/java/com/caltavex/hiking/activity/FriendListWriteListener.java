/*
 * Last step of the referral chain: after a single read of the friend-list node it writes the
 * mirror friend entry, placing the new user under the referrer. The snapshot is not inspected, so
 * the read only orders this write after the one made by ParentFriendListWriteListener.
 */
package com.caltavex.hiking.activity;

import app.model.FriendStatus;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class FriendListWriteListener implements ValueEventListener {
    public final DatabaseReference ref;
    public final long timestamp;
    public final ParentLinkListener parentLink;
    public final String referrerUID;
    public final boolean isStatus;

    public FriendListWriteListener(ParentLinkListener parentLink, long timestamp,
                            boolean status, DatabaseReference ref, String referrerUID){
        this.parentLink = parentLink;
        this.timestamp = timestamp;
        this.isStatus = status;
        this.ref = ref;
        this.referrerUID = referrerUID;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        FriendStatus FriendStatus = new FriendStatus(parentLink.outer.mainActivity.uid, "FRIEND",
                timestamp, this.isStatus);
        // The path is referrer, then new user, the reverse of ParentFriendListWriteListener, so
        // each side lists the other as FRIEND.
        this.ref.child(referrerUID).child(parentLink.outer.mainActivity.uid).setValue(FriendStatus);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
