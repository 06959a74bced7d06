package app.sync;

/**
 * Receives the twelve animation flags once a snapshot has been handled.
 */
public interface LoadCallback {
    void onCallBack(boolean animation1, boolean animation2, boolean animation3, boolean animation4, boolean animation5, boolean animation6, boolean animation7, boolean animation8, boolean animation9, boolean animation10, boolean animation11, boolean animation12);
}
