/*
 * Completion callback for the new user's transaction record written by createTransactionTable1.
 * When that write succeeds it hands the stored timestamp, remarks, coin amount, uid and Friend
 * Time flag to getFirstTimeNotified1, which saves a notification on the device; an unsuccessful
 * write ends the chain here.
 */
package com.caltavex.hiking.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirstNotifyCompleteListener implements OnCompleteListener<Void> {

    public final ParentLinkListener parentLink;
    public final String remarks;
    public final long timestamp;
    public final long coin;
    public final String uid;
    public final boolean friendTime;

    public FirstNotifyCompleteListener(ParentLinkListener parentLink, long timestamp, String remarks, long coin,
                                String uid, boolean friendTime)
    {
        this.parentLink = parentLink;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.coin = coin;
        this.uid = uid;
        this.friendTime = friendTime;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if(task.isSuccessful()){
            this.parentLink.getFirstTimeNotified1(this.timestamp,this.remarks,this.coin, this.uid, this.friendTime);
        }
    }
}
