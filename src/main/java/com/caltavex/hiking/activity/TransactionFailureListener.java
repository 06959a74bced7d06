/*
 * Failure callback attached to the new user's transaction write in createTransactionTable1; it
 * holds the ParentLinkListener that created it.
 */
package com.caltavex.hiking.activity;

import com.google.android.gms.tasks.OnFailureListener;

public class TransactionFailureListener implements OnFailureListener {
    public final ParentLinkListener parentLink;

    public TransactionFailureListener(ParentLinkListener parentLink)
    {
        this.parentLink = parentLink;
    }

    @Override
    public void onFailure(Exception e) {

    }
}
