// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served here):
// the install's FCM token, kept by standin.push.PushDevice.
// getInstanceId's listeners run later on the main looper.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import standin.push.PushDevice;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /** The instance of the given app; this process has only the default app. */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /** The install's token (made on first use). */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        try {
            String token = PushDevice.token();
            source.setResult(new InstanceIdResult() {
                @Override
                public String getToken() {
                    return token;
                }
            });
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
