/*
 * Wraps an Android OverScroller as a ScrollController, passing computeScrollOffset straight to it;
 * the scroller field stays public for direct use.
 */
package app.scroll;

import android.content.Context;
import android.widget.OverScroller;

public class OverScrollerWrapper extends ScrollController {
    public final OverScroller scroller;

    public OverScrollerWrapper(Context context){this.scroller = new OverScroller(context);}

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
