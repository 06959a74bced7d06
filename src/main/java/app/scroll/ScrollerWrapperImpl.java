/*
 * Subclasses the OverScroller wrapper with identical behavior: computeScrollOffset still just asks
 * the inherited scroller.
 */
package app.scroll;

import android.content.Context;

public class ScrollerWrapperImpl extends OverScrollerWrapper{
    public ScrollerWrapperImpl(Context context){
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

}
