// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Messaging, not served
// here): this install's topic subscriptions, kept by standin.push.PushDevice. Results
// come as gms Tasks whose listeners run later on the main looper.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.push.PushDevice;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic; an invalid name throws IllegalArgumentException, as the SDK. */
    public Task<Void> subscribeToTopic(String topic) {
        PushDevice.subscribe(topic);
        return Tasks.forResult(null);
    }
}
