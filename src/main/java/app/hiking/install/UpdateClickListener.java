/*
 * Click handler that finishes an in-app update: on click it reads the activity's appUpdateManager
 * and calls completeUpdate, and does nothing while that field is still null.
 */
package app.hiking.install;

import android.view.View;

import com.caltavex.hiking.activity.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;

public final class UpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        AppUpdateManager appUpdateManager = this.activity.appUpdateManager;
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    public UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
