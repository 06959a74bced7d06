/*
 * Posts a "Claim Reminder" notification when a broadcast arrives and any of three step-target
 * flags in the user session is set. onReceive hands off to getOrderInfo, which checks the flags,
 * clears all three and calls claimNotify. claimNotify builds and posts the notification, then
 * calls getNotifyStore, which saves a matching NotificationItem with status "CLAIM" to
 * NotificationStorage and sets the session's notify flag. The flags are cleared before posting, so
 * a failed post is not retried by a later broadcast unless a flag is set again.
 */
package com.caltavex.hiking.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;
import app.model.NotificationItem;

import androidx.core.app.NotificationCompat;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;

import java.util.HashMap;
import java.util.Random;

public class ClaimNotification extends BroadcastReceiver {

    /**
     * Builds the notification on channel "notification", whose tap opens MainActivity, and stores
     * it only after posting. The caller's timeStamp becomes the stored item's time and id, while
     * the shown "when" takes its own reading of the clock.
     */
    private void claimNotify(Context context, long timeStamp){
        // Any exception is logged. If posting throws, getNotifyStore is skipped and the
        // reminder is never stored.
        try {
            long currenttime = System.currentTimeMillis();
            String CHANNEL_NAME = "notification";
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820546");
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_NAME);
            long[] v = {-1};
            mBuilder.setVibrate(v);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setContentInfo(context.getResources().getText(R.string.app_name));
            mBuilder.setSmallIcon(R.drawable.icon_logo);
            mBuilder.setShowWhen(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setWhen(currenttime);
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
            mBuilder.setLights(Color.RED, 1000, 300);     //ARGB COLOR
            // Priority 1 equals NotificationCompat.PRIORITY_HIGH, which governs builds before API
            // 26; from API 26 the IMPORTANCE_HIGH channel below governs instead.
            mBuilder.setPriority(1);
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(pendingIntent);

            String pushTitle = "Claim Reminder";
            String pushMessage = "Don't forget to claim your HiCoins today!";

            mBuilder.setContentTitle(pushTitle);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(pushMessage);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentText(pushMessage);
            Random random = new Random();
            int min = 1000;
            int max = 9999;
            // nextInt(8999) yields 0 to 8998, so m runs from 1000 to 9998; a fresh id on each post
            // keeps earlier reminders from being replaced, though two posts can draw the same id.
            int m = random.nextInt(max - min) + min;      // random push number for unlimited push
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 (Android 8.0); recreating an existing channel id
            // keeps the settings that channel already has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_NAME, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            }
            mNotificationManager.notify(m, mBuilder.build());
            // imageUrl is passed as the literal string "null", the same placeholder
            // FirebaseDataReceiver uses for an absent field.
            getNotifyStore(context, timeStamp, pushTitle, pushMessage, "null", "CLAIM");
        }

        catch (Exception e) {
            Log.e("ClaimNotification", "Failed to post or store claim reminder", e);
        }
    }

    /**
     * Reads the three step-target flags; a reminder needs at least one of them true. Each value is
     * unboxed from the map, so the session must supply all three keys.
     */
    private void getOrderInfo(Context context) {
        UserSessionPrefs session = new UserSessionPrefs(context);
        HashMap<String , Boolean> user = session.getStepsNotification();
        boolean notify1 = user.get("target1");
        boolean notify2= user.get("target2");
        boolean notify3 = user.get("target3");

        if (notify1 || notify2 || notify3){
            // All three flags are cleared together, so one broadcast yields at most one reminder
            // however many targets were reached.
            session.createStepNotification1(false);
            session.createStepNotification2(false);
            session.createStepNotification3(false);
            long timeStamp = System.currentTimeMillis();
            claimNotify(context, timeStamp);
        }
    }

    /**
     * Saves a posted reminder into the notification list. The id slot gets the timestamp as a
     * decimal string, so 42 becomes "42"; price fills the body slot, and the two empty strings
     * fill the name and coins slots that FirebaseDataReceiver fills from a push.
     */
    public void getNotifyStore(Context context, long timeStamp, String title, String price, String imageUrl, String status){
        String fullTimeStamp = timeStamp+"";
        NotificationItem item = new NotificationItem(status, fullTimeStamp, title, price, imageUrl, "", "", true, timeStamp);
        NotificationStorage storage = new NotificationStorage();
        storage.addFavorite(context, item);
        UserSessionPrefs session = new UserSessionPrefs(context);
        // Sets the session's notify flag, as FirebaseDataReceiver does when it stores a push.
        session.createNotify(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole check, post and store path runs inside onReceive.
        getOrderInfo(context);
    }
}
