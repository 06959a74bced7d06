/*
 * Stores incoming push data as a NotificationItem for a signed-in user, or, for a push whose
 * target is "NO_STORE", may sign the user out instead. Each field is read from the broadcast
 * intent's extras, and the user id and status come from UserSessionPrefs. NotificationStorage
 * receives the item stamped with the current time. Nothing is stored or signed out without a
 * non-empty uid.
 */
package com.caltavex.hiking.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.legacy.content.WakefulBroadcastReceiver;

import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.firebase.ui.auth.AuthUI;

import java.util.HashMap;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
                UserSessionPrefs session = new UserSessionPrefs(context);
                HashMap<String, String> user = session.getUserDetails();
                String uid = user.get("uid");
                // The receive time in milliseconds, taken once as the item's id; the item's
                // timestamp is read again later and can differ by a few milliseconds.
                String id = System.currentTimeMillis() + "";
                String title;
                try {
                    // getStringExtra returns null for a missing key rather than throwing, so an
                    // absent extra usually reaches the checks below as null; the "null" fallback
                    // applies only if the read itself throws.
                    title = intent.getStringExtra("title");
                } catch (NullPointerException e) {
                    title = "null";
                }
                String body;
                try {
                    body = intent.getStringExtra("body");
                } catch (NullPointerException e) {
                    body = "null";
                }
                String target;
                try {
                    target = intent.getStringExtra("target");
                } catch (NullPointerException e) {
                    target = "null";
                }
                String imageUri;
                try {
                    imageUri = intent.getStringExtra("imageUri");
                } catch (NullPointerException e) {
                    imageUri = "null";
                }
                String name;
                try {
                    name = intent.getStringExtra("name");
                } catch (NullPointerException e) {
                    name = "null";
                }
                String coins;
                try {
                    coins = intent.getStringExtra("coins");
                } catch (NullPointerException e) {
                    coins = "null";
                }
                // An empty uid ends handling here; a null uid throws in this check and ends
                // handling in the outer catch.
                if (uid.equals(null) || uid.isEmpty()) {
                } else {
                    // A null title throws in this check and ends handling without storing.
                    if (title.equals(null)) {
                    } else {
                        // Any target other than "NO_STORE", including null, is stored; calling
                        // equals on the constant avoids throwing when target is null.
                        if ("NO_STORE".equals(target)) {
                        } else {
                            // The notify flag is set before the item is saved.
                            session.createNotify(true);
                            long timeStamp = System.currentTimeMillis();
                            // Argument order matches getNotifyStore in ClaimNotification: target
                            // in the status slot, then id, title, body, image, name and coins.
                            NotificationItem item = new NotificationItem(target, id, title, body, imageUri, name, coins, true, timeStamp);
                            NotificationStorage storage = new NotificationStorage();
                            storage.addFavorite(context, item);
                        }
                        // A "NO_STORE" push is never stored; it signs the user out only when the
                        // session status is "Clear".
                        if ("NO_STORE".equals(target)) {
                            UserSessionPrefs session1 = new UserSessionPrefs(context);
                            String status = session1.getUserDetails().get("status");
                            if (status.equals("Clear")) {
                                // The sign-out runs asynchronously, and the empty listener does
                                // nothing when the task completes.
                                Task<Void> pendingTask = AuthUI.getInstance().signOut(context);
                                OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                };
                                pendingTask.addOnCompleteListener(onCompleteListener);
                            }
                        }
                    }
                }
            } catch(NullPointerException ex){
                // Any NullPointerException in the steps above ends handling with only a stack
                // trace.
                ex.printStackTrace();
            }
    }
}
