// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging, not
// served here): the base of the app's push service. A delivery starts it with the message intent
// ("com.google.android.c2dm.intent.RECEIVE", the message as extras) or a new-token intent
// ("com.google.firebase.messaging.NEW_TOKEN", extra "token"), as the SDK's receiver does; here
// standin.push.PushDevice does the system's part.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_RECEIVE.equals(intent.getAction())) {
                String type = intent.getStringExtra("message_type");
                if (type == null || "gcm".equals(type)) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
