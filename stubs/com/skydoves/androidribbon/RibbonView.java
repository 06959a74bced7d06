// Stand-in for com.skydoves.androidribbon.RibbonView (androidribbon, not served here): a text view
// drawn on a rounded ribbon of the set colour, turned by the set rotation. Only the members the
// code calls.
package com.skydoves.androidribbon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class RibbonView extends AppCompatTextView {
    private int ribbonBackgroundColor = Color.DKGRAY;
    private float ribbonRadius;

    public RibbonView(Context context) {
        this(context, null);
    }

    public RibbonView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RibbonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER);
        updateRibbon();
    }

    public void setRibbonBackgroundColor(int color) {
        ribbonBackgroundColor = color;
        updateRibbon();
    }

    /** The corner radius of the ribbon, in pixels. */
    public void setRibbonRadius(float radius) {
        ribbonRadius = radius;
        updateRibbon();
    }

    /** The angle the ribbon is turned by, in degrees. */
    public void setRibbonRotation(int rotation) {
        setRotation(rotation);
    }

    private void updateRibbon() {
        GradientDrawable ribbon = new GradientDrawable();
        ribbon.setColor(ribbonBackgroundColor);
        ribbon.setCornerRadius(ribbonRadius);
        setBackground(ribbon);
    }
}
