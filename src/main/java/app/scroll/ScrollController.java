package app.scroll;

/**
 * A scroller that can be asked whether its scroll is still running.
 */
public abstract class ScrollController {

    /**
     * Advances the scroll; true while it has not finished.
     */
    public abstract boolean computeScrollOffset();
}
