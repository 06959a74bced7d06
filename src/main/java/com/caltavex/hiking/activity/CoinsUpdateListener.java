/*
 * Completion callback for the write that sets the new user's own coin balance, carrying the values
 * the next steps of the referral chain need. Only when that write succeeds does it start the
 * referrer's balance update and the new user's own transaction record, both run by
 * ParentLinkListener.
 */
package com.caltavex.hiking.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CoinsUpdateListener implements OnCompleteListener<Void> {

    public final long timestamp;
    public final long parentCoin;
    public final ParentLinkListener parentLink;
    public final String remarks;
    public final boolean friendTime;
    public final long myCoin;

    public CoinsUpdateListener(ParentLinkListener parentLink, long parentCoin, long timestamp, String remarks,
                        boolean friendTime, long myCoin) {
                            this.parentLink = parentLink;
                            this.parentCoin = parentCoin;
                            this.timestamp = timestamp;
                            this.remarks = remarks;
                            this.friendTime = friendTime;
                            this.myCoin = myCoin;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if(task.isSuccessful()){
            this.parentLink.updateParentBalance(parentCoin, timestamp, remarks, friendTime);
            // The user's own record takes myCoin and the user's uid, while parentCoin goes only to
            // the referrer's balance step.
            this.parentLink.createTransactionTable1(myCoin, remarks, parentLink.outer.mainActivity.uid, timestamp, friendTime);
        }
    }
}
