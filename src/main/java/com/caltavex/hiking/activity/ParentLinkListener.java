package com.caltavex.hiking.activity;

import android.widget.Toast;

import app.model.CoinAccount;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;

import e.g.e.o.a;
import e.g.e.o.b_2;
import e.g.e.o.e_2;
import e.g.e.o.h_2;
import e.g.e.o.n_2;
import e.g.e.o.p_2;

import java.util.HashMap;

public class ParentLinkListener implements p_2 {
    public final long myCoin;
    public final String parentId;
    public final e_2 parentRef;
    public final long parentCoin;
    public final String remarks;
    public final long timestamp;
    public final boolean friendTime;
    public final SignUpClickListener outer;

    public ParentLinkListener(SignUpClickListener SignUpClickListener, long parentCoin, e_2 parentRef, long myCoin, long timestamp, String remarks, String parentId, boolean friendTime) {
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
    public void onDataChange(a dataSnapshot) {
        CoinAccount account = new CoinAccount(this.outer.activity.uid, this.outer.activity.accountId, this.parentCoin);
        this.parentRef.l(this.outer.activity.referrerUID).l(this.outer.activity.uid).p(account);
        updateCoins(this.parentCoin, this.myCoin, this.timestamp, this.remarks, this.parentId, this.friendTime);
    }

    @Override
    public void onCancelled(b_2 databaseError) {
        Toast.makeText(this.outer.activity, "Error while linking", Toast.LENGTH_SHORT).show();
    }

    private void updateCoins(long parentCoins, long myCoins, long timestamp, String remarks, String parentId, boolean event_status) {
        e_2 CoinsTable = h_2.b().c().l("EarnedCoins").l(this.outer.activity.uid);
        HashMap<String, Object> map = new HashMap<>();
        map.put("coins", myCoins);
        CoinsTable.q(map);
        CoinsTable.q(map).c(new CoinsUpdateListener(this, parentCoins, timestamp, remarks, event_status, myCoins));
    }

    final void updateParentBalance(long parentCoins, long timestamp, String remarks, boolean event_status) {
        h_2.b().c().l("EarnedCoins").g("uid").d(this.outer.activity.referrerUID).b(new ParentBalanceListener(this, parentCoins, timestamp, remarks, event_status));
    }

    final void updateParentcoins(long totalCoins, long coins, long timestamp, String remarks, boolean event_status) {
        e_2 ParentCoinsTable = h_2.b().c().l("EarnedCoins").l(this.outer.activity.referrerUID);
        HashMap<String, Object> map = new HashMap<>();
        map.put("coins", totalCoins);
        ParentCoinsTable.q(map);

        this.createTransactionTable2(totalCoins, coins, remarks, this.outer.activity.referrerUID, timestamp, event_status);
    }

    final void createTransactionTable1(long coins, String remarks, String uid, long timestamp, boolean event_status) {
        String coinId = "" + timestamp;
        // order id ends with the second half of the timestamp digits
        String orderId = "O-" + this.outer.activity.accountId + coinId.substring(coinId.length() - (coinId.length() / 2), coinId.length());

        e_2 transactionDetail = h_2.b().c().l("TransactionDetails");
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
        record.put("timestamp", n_2.a);

        transactionDetail.l(uid).l(orderId).q(record)
                .c(new FirstNotifyCompleteListener(this,timestamp,remarks,coins, uid, event_status))
        .e( new TransactionFailureListener(this));
    }

    private void createTransactionTable2(long totalCoins, long coins, String remarks, String parentId, long timestamp, boolean event_status) {
        String counpon_id = "" + timestamp;
        String orderId = "O-" + this.parentId + counpon_id.substring(counpon_id.length() - (counpon_id.length() / 2), counpon_id.length());

        e_2 transactionDetail = h_2.b().c().l("TransactionDetails");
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
        record.put("timestamp", n_2.a);

        transactionDetail.l(parentId).l(orderId).q(record)
               .c(new SecondNotifyCompleteListener(this,timestamp,remarks,coins,parentId,event_status))
        .e(new NotifyFailureListener(this));
    }


    final void getFirstTimeNotified1(long timestamp, String remarks, long coins, String uid, boolean event_status) {
        String body;
        body = (event_status) ? "You have earned referral bonus of " + coins + " HiCoins in Friend Time" :
                "You have earned referral bonus of " + coins + " HiCoins";
        String notif = timestamp + "";
        NotificationItem mp = new NotificationItem("MAIN",notif,remarks,body,"null",
                "","",true,timestamp);

        NotificationStorage notificationStorage = new NotificationStorage();
        notificationStorage.addFavorite(this.outer.activity, mp);
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(this.outer.activity);
        userSessionPrefs.createNotify(true);
    }

    final void getFirstTimeNotified2(long timestamp, String remarks, long coins, String uid, boolean event_status){
        String body;
        body = (event_status) ? "You have earned referral bonus of " + coins + " HiCoins in Friend Time" :
                "You have earned referral bonus of " + coins + " HiCoins";
        String notif = timestamp + "";
        e_2 NotificationList = h_2.b().c().l("Notification");
        String keyId = NotificationList.n().m();
        NotificationList.b(new NotificationWriteListener(this, notif,remarks,body,true,timestamp, NotificationList, uid, keyId));
    }

    final void AddFriendList(long timestamp, String parentId){
        h_2 database = h_2.b();
        e_2 FriendList = database.c().l("Friends").l("FrinedList");
        FriendList.b(new ParentFriendListWriteListener(this,parentId,timestamp, true, FriendList));
    }

    final void AddFriendListInParent(long timestamp, String uid, boolean event_status){
        h_2 database = h_2.b();
        e_2 FriendList = database.c().l("Friends").l("FrinedList");
        FriendList.b(new FriendListWriteListener(this,timestamp,event_status, FriendList, uid));
    }
}
