/*
 * Pairs the view a tooltip points at with its text, both fixed at construction.
 */
package tooltip;

import android.view.View;

/**
 * Info object for tooltip
 */
public final class TooltipInfo {
	public final View anchorView;
	public final String description;

    public TooltipInfo(View anchorView,String description) {
        this.anchorView = anchorView;
        this.description = description;
    }
}
