// Part of the stand-ins (not a real library): finds the application context for the stand-ins that
// the real SDKs give it through their own start-up (Firebase's init provider, Play services).
package standin;

import android.content.Context;

public final class AppContext {
    private AppContext() {
    }

    /** The application context of this process; IllegalStateException when there is none yet. */
    public static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // falls through to the error below
        }
        throw new IllegalStateException("No application context: the application has not started");
    }
}
