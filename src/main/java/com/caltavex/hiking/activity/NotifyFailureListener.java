package com.caltavex.hiking.activity;

import e.g.b.c.r.f_2;

public class NotifyFailureListener implements f_2 {
    public final ParentLinkListener parentLink;

    public NotifyFailureListener(ParentLinkListener parentLink)
    {
        this.parentLink = parentLink;
    }

    @Override
    public void onFailure(Exception e) {

    }
}
