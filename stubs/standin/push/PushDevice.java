// Part of the stand-ins (not a real library): this device's side of push messaging, the part that
// Google Play services and the OS do for a real app. It keeps the install's id, FCM token and
// topics (SharedPreferences "com.google.android.gms.appid"), and delivers a message the way the
// system does: to the app's receivers of "com.google.android.c2dm.intent.RECEIVE" and to its
// service of "com.google.firebase.MESSAGING_EVENT" (found through the PackageManager), later on the
// main looper.
package standin.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import standin.AppContext;

public final class PushDevice {
    private static final String TAG = "PushDevice";
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private PushDevice() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The install's id, made on first use (22 characters, as a Firebase installation id). */
    public static synchronized String installId() {
        String id = prefs().getString("fid", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
            id = encode(bytes).substring(0, 22);
            prefs().edit().putString("fid", id).commit();
        }
        return id;
    }

    /** The install's FCM token, made on first use; a new token is also handed to the service's onNewToken. */
    public static synchronized String token() {
        String token = prefs().getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[104];
            RANDOM.nextBytes(bytes);
            token = installId() + ":APA91b" + encode(bytes).substring(0, 134);
            prefs().edit().putString("token", token).commit();
            Intent intent = new Intent(ACTION_NEW_TOKEN).putExtra("token", token);
            post(() -> startService(intent));
        }
        return token;
    }

    public static synchronized void subscribe(String topic) {
        Set<String> topics = new HashSet<>(topics());
        topics.add(checkTopic(topic));
        prefs().edit().putStringSet("topics", topics).commit();
    }

    /** The topics this install is subscribed to. */
    public static synchronized Set<String> topics() {
        return Collections.unmodifiableSet(new HashSet<>(prefs().getStringSet("topics", Collections.emptySet())));
    }

    /** Whether a message sent "to" this address (a token or "/topics/name") reaches this device. */
    public static synchronized boolean holds(String to) {
        if (to == null) {
            return false;
        }
        if (to.startsWith("/topics/")) {
            return topics().contains(to.substring("/topics/".length()));
        }
        return to.equals(prefs().getString("token", null));
    }

    /** Delivers a message (its extras as the device gets them) to the app, later on the main looper. */
    public static void deliver(Bundle extras) {
        Intent message = new Intent(ACTION_RECEIVE).putExtras(extras);
        post(() -> {
            Context context = AppContext.get();
            message.setPackage(context.getPackageName());
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(message, 0);
            for (ResolveInfo info : receivers) {
                try {
                    BroadcastReceiver receiver = (BroadcastReceiver) context.getClassLoader()
                            .loadClass(info.activityInfo.name).getDeclaredConstructor().newInstance();
                    receiver.onReceive(context, new Intent(message));
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "cannot run receiver " + info.activityInfo.name, e);
                }
            }
            startService(new Intent(message));
        });
    }

    /** Runs the app's messaging service for one intent: create, start command, destroy. */
    private static void startService(Intent intent) {
        Context context = AppContext.get();
        try {
            Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(query, 0);
            if (found.isEmpty()) {
                Log.w(TAG, "no service for " + ACTION_MESSAGING_EVENT + "; message dropped");
                return;
            }
            Class<? extends Service> type = context.getClassLoader().loadClass(found.get(0).serviceInfo.name).asSubclass(Service.class);
            Service service = type.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, context);
            service.onCreate();
            intent.setPackage(context.getPackageName());
            service.onStartCommand(intent, 0, 1);
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run the messaging service", e);
        }
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        return topic;
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
