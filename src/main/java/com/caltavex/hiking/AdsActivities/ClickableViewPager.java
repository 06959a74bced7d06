/*
 * Pager of ad banners that spots a single tap with a GestureDetector and passes itself to the
 * registered listener, while swipes still reach the normal paging logic.
 */
package com.caltavex.hiking.AdsActivities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager of ad banners that reports a tap on the current page to its listener. */
public class ClickableViewPager extends ViewPager {

    public interface OnViewPagerClickListener {
        void onViewPagerClick(ViewPager viewPager);
    }

    private OnViewPagerClickListener onViewPagerClickListener;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewPagerClickListener != null) {
                    onViewPagerClickListener.onViewPagerClick(ClickableViewPager.this);
                }
                return true;
            }
        });
    }

    public void setOnViewPagerClickListener(OnViewPagerClickListener listener) {
        this.onViewPagerClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the pager and its pages do, and its result is
        // ignored. So a tap is caught even when a page consumes it, and paging still gets every
        // event.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
