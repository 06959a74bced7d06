/*
 * Carries out the referral link once the referrer is known: it records the link, sets the new
 * user's coins, credits the referrer, writes a transaction for each side, raises notifications and
 * makes the two users friends. Each step runs from the callback of the step before and passes
 * timestamp, remarks and the Friend Time flag along. The ids of the user, the account and the
 * referrer are read from outer.mainActivity at every step.
 */
package com.caltavex.hiking.activity;

import android.widget.Toast;

import app.hiking.rate.CoinAccount;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class ParentLinkListener implements ValueEventListener {
    public final long myCoin;
    public final String parentId;
    public final DatabaseReference parentRef;
    public final long parentCoin;
    public final String remarks;
    public final long timestamp;
    public final boolean friendTime;
    public final SignUpClickListener outer;

    public ParentLinkListener(SignUpClickListener SignUpClickListener, long parentCoin, DatabaseReference parentRef, long myCoin, long timestamp, String remarks, String parentId, boolean friendTime) {
        this.outer = SignUpClickListener;
        this.parentCoin = parentCoin;
        this.parentRef = parentRef;
        this.myCoin = myCoin;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.parentId = parentId;
        this.friendTime = friendTime;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The link record under referrerUID/uid stores parentCoin as its amount; the snapshot from
        // the read is not used.
        CoinAccount account = new CoinAccount(this.outer.mainActivity.uid, this.outer.mainActivity.accountId, this.parentCoin);
        this.parentRef.child(this.outer.mainActivity.referrerUID).child(this.outer.mainActivity.uid).setValue(account);
        updateCoins(this.parentCoin, this.myCoin, this.timestamp, this.remarks, this.parentId, this.friendTime);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(this.outer.mainActivity, "Error while linking", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets EarnedCoins/uid/coins to myCoins, replacing any earlier value rather than adding to it,
     * and chains the next steps on the completion of the update that carries the listener.
     */
    private void updateCoins(long parentCoins, long myCoins, long timestamp, String remarks, String parentId, boolean event_status) {
        DatabaseReference CoinsTable = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(this.outer.mainActivity.uid);
        HashMap<String, Object> map = new HashMap<>();
        map.put("coins", myCoins);
        CoinsTable.updateChildren(map);
        CoinsTable.updateChildren(map).addOnCompleteListener(new CoinsUpdateListener(this, parentCoins, timestamp, remarks, event_status, myCoins));
    }

    /**
     * Queries EarnedCoins on the uid child for referrerUID; ParentBalanceListener reads the
     * current balance and then calls updateParentcoins.
     */
    final void updateParentBalance(long parentCoins, long timestamp, String remarks, boolean event_status) {
        FirebaseDatabase.getInstance().getReference().child("EarnedCoins").orderByChild("uid").equalTo(this.outer.mainActivity.referrerUID).addListenerForSingleValueEvent(new ParentBalanceListener(this, parentCoins, timestamp, remarks, event_status));
    }

    /**
     * totalCoins is the balance read earlier plus coins, and it goes only into the record. The
     * stored balance is raised with ServerValue.increment, so concurrent credits to the referrer
     * add up on the server.
     */
    final void updateParentcoins(long totalCoins, long coins, long timestamp, String remarks, boolean event_status) {
        DatabaseReference ParentCoinsTable = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(this.outer.mainActivity.referrerUID);
        HashMap<String, Object> map = new HashMap<>();
        map.put("coins", ServerValue.increment(coins));
        ParentCoinsTable.updateChildren(map);

        this.createTransactionTable2(totalCoins, coins, remarks, this.outer.mainActivity.referrerUID, timestamp, event_status);
    }

    /**
     * Writes the new user's transaction (type 1005) under TransactionDetails/uid/orderId, with
     * totalHiCoins equal to coins. Success leads to getFirstTimeNotified1 through
     * FirstNotifyCompleteListener.
     */
    final void createTransactionTable1(long coins, String remarks, String uid, long timestamp, boolean event_status) {
        // The suffix is the last length/2 digits: 12345678 gives 5678, 12345 gives 45. The same
        // accountId and timestamp always give the same orderId, so a repeated call writes into the
        // same record.
        String coinId = "" + timestamp;
        // order id ends with the second half of the timestamp digits
        String orderId = "O-" + this.outer.mainActivity.accountId + coinId.substring(coinId.length() - (coinId.length() / 2), coinId.length());

        DatabaseReference transactionDetail = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");
        HashMap<String, Object> record = new HashMap<>();
        record.put("orderId", orderId);
        record.put("uid", uid);
        record.put("productId", null);
        record.put("coins", coins);
        record.put("totalHiCoins", coins);
        record.put("status", Boolean.FALSE);
        record.put("remarks", remarks);
        record.put("type", 1005);
        // server-side timestamp
        record.put("timestamp", ServerValue.TIMESTAMP);

        transactionDetail.child(uid).child(orderId).updateChildren(record)
                .addOnCompleteListener(new FirstNotifyCompleteListener(this,timestamp,remarks,coins, uid, event_status))
        .addOnFailureListener( new TransactionFailureListener(this));
    }

    /**
     * Writes the referrer's transaction (type 1006) at TransactionDetails/parentId/orderId, and
     * updateParentcoins passes referrerUID as parentId. The orderId prefix, however, comes from
     * the parentId field set in the constructor. totalHiCoins holds the total from
     * ParentBalanceListener, and success leads to getFirstTimeNotified2.
     */
    private void createTransactionTable2(long totalCoins, long coins, String remarks, String parentId, long timestamp, boolean event_status) {
        String counpon_id = "" + timestamp;
        String orderId = "O-" + this.parentId + counpon_id.substring(counpon_id.length() - (counpon_id.length() / 2), counpon_id.length());

        DatabaseReference transactionDetail = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");
        HashMap<String, Object> record = new HashMap<>();
        record.put("orderId", orderId);
        record.put("productId", null);
        record.put("uid", parentId);
        record.put("coins", coins);
        record.put("totalHiCoins", totalCoins);
        record.put("status", Boolean.FALSE);
        record.put("remarks", remarks);
        record.put("type", 1006);
        // server-side timestamp
        record.put("timestamp", ServerValue.TIMESTAMP);

        transactionDetail.child(parentId).child(orderId).updateChildren(record)
               .addOnCompleteListener(new SecondNotifyCompleteListener(this,timestamp,remarks,coins,parentId,event_status))
        .addOnFailureListener(new NotifyFailureListener(this));
    }


    /**
     * Builds the new user's bonus message and adds the Friend Time wording when event_status is
     * true; for example, 20 coins give "You have earned referral bonus of 20 HiCoins in Friend
     * Time". It then stores the message on the device with the timestamp as its id and sets the
     * session notify flag.
     */
    final void getFirstTimeNotified1(long timestamp, String remarks, long coins, String uid, boolean event_status) {
        String body;
        body = (event_status) ? "You have earned referral bonus of " + coins + " HiCoins in Friend Time" :
                "You have earned referral bonus of " + coins + " HiCoins";
        String notif = timestamp + "";
        NotificationItem mp = new NotificationItem("MAIN",notif,remarks,body,"null",
                "","",true,timestamp);

        NotificationStorage notificationStorage = new NotificationStorage();
        notificationStorage.addFavorite(this.outer.mainActivity, mp);
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(this.outer.mainActivity);
        userSessionPrefs.createNotify(true);
    }

    /**
     * Builds the same message for the referrer and stores it in the database: it reserves a push
     * key first, and NotificationWriteListener writes the item at Notification/uid/keyId after a
     * single read, then starts the friend step.
     */
    final void getFirstTimeNotified2(long timestamp, String remarks, long coins, String uid, boolean event_status){
        String body;
        body = (event_status) ? "You have earned referral bonus of " + coins + " HiCoins in Friend Time" :
                "You have earned referral bonus of " + coins + " HiCoins";
        String notif = timestamp + "";
        DatabaseReference NotificationList = FirebaseDatabase.getInstance().getReference().child("Notification");
        String keyId = NotificationList.push().getKey();
        NotificationList.addListenerForSingleValueEvent(new NotificationWriteListener(this, notif,remarks,body,true,timestamp, NotificationList, uid, keyId));
    }

    /**
     * Starts the friend step with status true; ParentFriendListWriteListener writes uid/parentId
     * and then calls AddFriendListInParent for the reverse entry.
     */
    final void AddFriendList(long timestamp, String parentId){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference FriendList = database.getReference().child("Friends").child("FrinedList");
        FriendList.addListenerForSingleValueEvent(new ParentFriendListWriteListener(this,parentId,timestamp, true, FriendList));
    }

    /**
     * Writes the reverse entry, referrer/user, through FriendListWriteListener; the uid passed in
     * here is the referrer's id.
     */
    final void AddFriendListInParent(long timestamp, String uid, boolean event_status){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference FriendList = database.getReference().child("Friends").child("FrinedList");
        FriendList.addListenerForSingleValueEvent(new FriendListWriteListener(this,timestamp,event_status, FriendList, uid));
    }
}
