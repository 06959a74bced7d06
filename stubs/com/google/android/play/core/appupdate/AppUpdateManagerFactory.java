// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core, not
// served here): there is no Play Store here, so the installed version is the newest one. The update
// check answers "no update available"; no update flow starts, and completeUpdate fails as there is
// no downloaded update. Listeners run later on the main looper.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import standin.playcore.PlayTask;

public final class AppUpdateManagerFactory {
    /** InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT: the update has not been downloaded. */
    private static final int ERROR_DOWNLOAD_NOT_PRESENT = -7;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return PlayTask.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                    Activity activity, int requestCode) {
                return appUpdateInfo != null && appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
            }

            @Override
            public Task<Void> completeUpdate() {
                return PlayTask.forException(new InstallException(ERROR_DOWNLOAD_NOT_PRESENT));
            }
        };
    }
}
