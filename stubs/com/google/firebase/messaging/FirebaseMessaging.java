// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Messaging, not served
// here): this install's token and topic subscriptions, kept by standin.push.PushDevice. Results
// come as gms Tasks whose listeners run later on the main looper.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

import standin.push.PushDevice;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The install's FCM token (made on first use). */
    public Task<String> getToken() {
        return complete(PushDevice::token);
    }

    public Task<Void> deleteToken() {
        return complete(() -> {
            PushDevice.deleteToken();
            return null;
        });
    }

    /** Subscribes to a topic; an invalid name throws IllegalArgumentException, as the SDK. */
    public Task<Void> subscribeToTopic(String topic) {
        PushDevice.subscribe(topic);
        return complete(() -> null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        PushDevice.unsubscribe(topic);
        return complete(() -> null);
    }

    private static <T> Task<T> complete(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        try {
            source.setResult(work.call());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
