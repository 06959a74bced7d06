package com.caltavex.hiking.activity;

import e.g.b.c.r.f_2;

public class TransactionFailureListener implements f_2 {
    public final ParentLinkListener parentLink;

    public TransactionFailureListener(ParentLinkListener parentLink)
    {
        this.parentLink = parentLink;
    }

    @Override
    public void onFailure(Exception e) {

    }
}
