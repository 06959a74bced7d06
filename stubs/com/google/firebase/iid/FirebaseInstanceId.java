// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served here):
// the install's id and FCM token, the same ones FirebaseMessaging gives (standin.push.PushDevice).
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

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The instance of the given app; this process has only the default app. */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /** The install's id and token (both made on first use). */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        try {
            String id = PushDevice.installId();
            String token = PushDevice.token();
            source.setResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return id;
                }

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

    public String getId() {
        return PushDevice.installId();
    }

    /** The install's FCM token (made on first use). */
    public String getToken() {
        return PushDevice.token();
    }
}
