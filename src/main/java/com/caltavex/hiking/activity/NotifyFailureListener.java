/*
 * Failure callback attached to the referrer's transaction write in createTransactionTable2; it
 * holds the ParentLinkListener that created it.
 */
package com.caltavex.hiking.activity;

import com.google.android.gms.tasks.OnFailureListener;

public class NotifyFailureListener implements OnFailureListener {
    public final ParentLinkListener parentLink;

    public NotifyFailureListener(ParentLinkListener parentLink)
    {
        this.parentLink = parentLink;
    }

    @Override
    public void onFailure(Exception e) {

    }
}
