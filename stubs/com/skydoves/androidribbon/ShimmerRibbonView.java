// Stand-in for com.skydoves.androidribbon.ShimmerRibbonView (androidribbon, not served here): a
// shimmer layout (Facebook Shimmer, served) that shows one RibbonView. Only the members the code calls.
package com.skydoves.androidribbon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

public class ShimmerRibbonView extends ShimmerFrameLayout {
    public ShimmerRibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows this ribbon in place of the one shown before. */
    public void setRibbon(RibbonView ribbonView) {
        removeAllViews();
        if (ribbonView != null) {
            addView(ribbonView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
