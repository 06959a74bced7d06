/*
 * Completion callback for the referrer's transaction record written by createTransactionTable2.
 * Only a successful write passes timestamp, remarks, coin amount, referrerUID and the Friend Time
 * flag to getFirstTimeNotified2, which goes on to the referrer's notification and then the friend
 * entries; otherwise the chain ends here.
 */
package com.caltavex.hiking.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SecondNotifyCompleteListener implements OnCompleteListener<Void> {

    public final ParentLinkListener parentLink;
    public final String remarks;
    public final long timestamp;
    public final long coin;
    public final String referrerUID;
    public final boolean friendTime;

    public SecondNotifyCompleteListener(ParentLinkListener parentLink, long timestamp, String remarks, long coin,
                                 String referrerUID, boolean friendTime)
    {
        this.parentLink = parentLink;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.coin = coin;
        this.referrerUID = referrerUID;
        this.friendTime = friendTime;
    }
    @Override
    public void onComplete(Task<Void> task) {
        if(task.isSuccessful()){
            this.parentLink.getFirstTimeNotified2(this.timestamp,this.remarks,this.coin, this.referrerUID, this.friendTime);
        }
    }
}
