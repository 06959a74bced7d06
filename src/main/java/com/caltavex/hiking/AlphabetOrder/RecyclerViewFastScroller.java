package com.caltavex.hiking.AlphabetOrder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The A–Z side bar beside the friends list; the list screen only looks it up. */
public class RecyclerViewFastScroller extends LinearLayout {

    public RecyclerViewFastScroller(Context context) {
        super(context);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
