package app.hiking.install;

import android.view.View;

import com.caltavex.hiking.activity.MainActivity;

public final class UpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    /**
     * Does nothing while the activity's appUpdateManager is still null, so early clicks are
     * ignored.
     */
    @Override
    public final void onClick(View v) {
        e.g.b.e.a.a.b_2 appUpdateManager = this.activity.appUpdateManager;
        if (appUpdateManager != null) {
            appUpdateManager.a();
        }
    }

    public UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
