/*
 * Turns each Firebase Cloud Messaging message into a system notification whose tap opens a screen
 * chosen by the message's "target" value. onMessageReceived reads the data fields and the
 * signed-in status from UserSessionPrefs, builds a date and time string, and passes everything to
 * sendNotification. sendNotification picks the destination Intent, attaches the data as extras,
 * downloads an optional picture and image over the network, and posts under a random id. Title and
 * text come from the notification payload when it has them and from the data fields otherwise. The
 * fields loginStatus, session, pushTitle and pushMessage are overwritten on every message.
 */
package com.caltavex.hiking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.storage.UserSessionPrefs;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.BankTransferActivity;
import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.NotifiActivity;
import com.caltavex.hiking.activity.ReferActivity;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.caltavex.hiking.gift.GetGiftActivity;
import com.caltavex.hiking.gift.GiftActivity;
import com.caltavex.hiking.groups.FriendListActivity;
import com.caltavex.hiking.groups.NewsFeedActivity;
import com.caltavex.hiking.groups.RequestActivity;
import com.caltavex.hiking.groups.ViewPostStory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Data payload keys; all but PICTURE also label the extras on the tap Intent.
     */
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String TARGET = "target";
    public static final String IMAGE_URI = "imageUri";
    public static final String PICTURE = "picture";
    public static final String NAME = "name";
    public static final String COINS = "coins";
    /**
     * Messages posted by this service instance, shown as the notification's number: the first
     * message shows 1, the next 2, for as long as the instance lives.
     */
    private int numMessages = 0;
    /**
     * Signed-in status read from the session on each message; only the value "true" unlocks
     * routing by target.
     */
    public String loginStatus = "false";
    public UserSessionPrefs session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> dataPic = remoteMessage.getData();
        // A new session object is made for each message; loginStatus is null when the session
        // holds no "status".
        session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();
        loginStatus = user.get("status");
        String pushName = "null";
        String pushBody = "null";
        String pushTarget = "null";
        String pushTitle = "null";
        String pushImageUri = "null";
        String pushCoins = "null";

        // With no data, every field keeps the string "null" and the tap opens MainActivity. With
        // data but no "target" key, pushTarget is null and is routed as if it were "null".
        if (remoteMessage.getData().size() > 0) {
            // Any key missing from the data yields null, replacing that field's "null" default.
            pushTarget = remoteMessage.getData().get(TARGET);
            pushTitle = remoteMessage.getData().get(TITLE);
            pushBody = remoteMessage.getData().get(BODY);
            pushImageUri = remoteMessage.getData().get(IMAGE_URI);
            pushName = remoteMessage.getData().get(NAME);
            pushCoins = remoteMessage.getData().get(COINS);
        }
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat DateCurrentObject = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        String date = DateCurrentObject.format(calendar.getTime());
        SimpleDateFormat TimeCurrentObject = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = TimeCurrentObject.format(calendar.getTime());
        // Date and time are joined with no separator and sent as the "id" extra; the date uses the
        // same yyyy-M-dd form as the step-counter keys.
        String timeStamp = date + time;
        sendNotification(notification, dataPic, pushTarget, pushName, pushImageUri, pushCoins, pushTitle, pushBody, timeStamp, date, time);
    }

    public String pushTitle;
    public String pushMessage;
    public String bitmap;
    /**
     * A null status always opens MainActivity. A non-null status other than "true" opens
     * MainActivity unless the target is "playStore". Status "true" uses the target table below,
     * with NotifiActivity for any target the table does not list.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> dataPic, String pushTarget, String pushName, String pushImageUri, String pushCoins, String title, String body, String id, String date, String time) {
        Intent intentOrder;
        // Every data field plus id, date and time goes into this bundle before the null-target
        // substitution below, so a missing target reaches the activity as a null extra, not the
        // string "null".
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(BODY, body);
        bundle.putString(TARGET, pushTarget);
        bundle.putString("id", id);
        bundle.putString(IMAGE_URI, pushImageUri);
        bundle.putString(NAME, pushName);
        bundle.putString(COINS, pushCoins);
        bundle.putString("date", date);
        bundle.putString("time", time);
        // From here on a missing target is treated as "null", so the equals calls below can run.
        if (pushTarget == null) {
            pushTarget = "null";
        }

        if (loginStatus != null){
            if (loginStatus.equals("true")) {

                // Targets are compared case-sensitively and in this order; the first match wins.
                if (pushTarget.equals("null")) {
                    intentOrder = new Intent(this, MainActivity.class);

                } else if (pushTarget.equals("CLAIM")) {
                    intentOrder = new Intent(this, ClaimActivity.class);

                } else if (pushTarget.equals("NEWS_FEED")) {
                    intentOrder = new Intent(this, NewsFeedActivity.class);

                } else if (pushTarget.equals("findFriendPage")) {
                    intentOrder = new Intent(this, NewsFeedActivity.class);
                    // Opens the same screen as NEWS_FEED, told apart only by the extra "code" set
                    // to 1001.
                    intentOrder.putExtra("code", 1001);

                } else if (pushTarget.equals("ReferActivity")) {
                    intentOrder = new Intent(this, ReferActivity.class);

                } else if (pushTarget.equals("ReferBanner")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    intentOrder.putExtra("MAIN_PAGE_DATA", "ReferBanner");

                } else if (pushTarget.equals("RECEIVED_REQUEST")) {
                    intentOrder = new Intent(this, RequestActivity.class);

                } else if (pushTarget.equals("BECOME_FRIEND")) {
                    intentOrder = new Intent(this, FriendListActivity.class);

                } else if (pushTarget.equals("rankingPage")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    UserSessionPrefs session = new UserSessionPrefs(this);
                    // The ranking request reaches MainActivity through this session flag, not
                    // through an Intent extra.
                    session.createRankingPageShow(true);

                } else if (pushTarget.equals("MAIN")) {
                    intentOrder = new Intent(this, MainActivity.class);

                } else if (pushTarget.equals("GiftAccept")) {
                    intentOrder = new Intent(this, GetGiftActivity.class);

                } else if (pushTarget.equals("GiftActivity")) {
                    intentOrder = new Intent(this, GiftActivity.class);

                } else if (pushTarget.equals("cashbackPage")) {
                    intentOrder = new Intent(this, BankTransferActivity.class);

                } else if (pushTarget.equals("NO_STORE")) {
                    // A NO_STORE push still opens MainActivity here; skipping storage for NO_STORE
                    // happens in FirebaseDataReceiver.
                    intentOrder = new Intent(this, MainActivity.class);

                } else if (pushTarget.equals("SHOPPING")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    intentOrder.putExtra("MAIN_PAGE_DATA", "SHOP");

                } else if (pushTarget.equals("cashbackActivityPage")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    intentOrder.putExtra("MAIN_PAGE_DATA", "cashbackActivityPage");

                } else if (pushTarget.equals("rating_page")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    intentOrder.putExtra("MAIN_PAGE_DATA", "rating_page");

                }  else if (pushTarget.equals("hiCoinsActivityPage")) {
                    intentOrder = new Intent(this, MainActivity.class);
                    intentOrder.putExtra("MAIN_PAGE_DATA", "hiCoinsActivityPage");

                }  else if (pushTarget.equals("blocked_post")) {
                    intentOrder = new Intent(this, NotifiActivity.class);

                }  else if (pushTarget.equals("violated_post")) {
                    intentOrder = new Intent(this, NotifiActivity.class);

                } else if (pushTarget.contains("SHOP@")) {
                    int stringLength = pushTarget.length();
                    String companyId = pushTarget.substring(5, stringLength);
                    intentOrder = new Intent(this, ShoppingListActivity.class);
                    intentOrder.putExtra("SHOP", "SHOP");
                    intentOrder.putExtra("CompanyID", companyId);
                    intentOrder.putExtra("REFERENCE", 101);
                } else if (pushTarget.equals("TAG_STORY")) {
                    // The story id comes from pushImageUri, not the target: everything after its
                    // first nine characters, so a nine-character prefix followed by "xyz" gives
                    // "xyz". A value shorter than nine characters throws
                    // StringIndexOutOfBoundsException.
                    int stringLength = pushImageUri.length();
                    String storyId = pushImageUri.substring(9, stringLength);
                    intentOrder = new Intent(this, ViewPostStory.class);
                    intentOrder.putExtra("storyId", storyId);

                } else  if (pushTarget.equals("playStore")) {
                    try {
                        // Opens the app's store listing with a view Intent; FLAG_ACTIVITY_NEW_TASK
                        // lets it start outside this app's task.
                        intentOrder = new Intent(Intent.ACTION_VIEW);
                        intentOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentOrder.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caltavex.hiking"));
                    } catch (ActivityNotFoundException e) {
                        intentOrder = null;
                    }
                } else {
                    // Targets not matched above open NotifiActivity, the same screen used for
                    // blocked_post and violated_post.
                    intentOrder = new Intent(this, NotifiActivity.class);
                }
            } else  if (pushTarget.equals("playStore")) {
                try {
                    intentOrder = new Intent(Intent.ACTION_VIEW);
                    intentOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentOrder.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caltavex.hiking"));
                } catch (ActivityNotFoundException  e) {
                    intentOrder = null;
                }
            } else {
                intentOrder = new Intent(this, MainActivity.class);
            }
        } else {
            intentOrder = new Intent(this, MainActivity.class);
        }

        // Extras are added to whichever Intent was chosen, so each destination receives the full
        // bundle together with any extras set above.
        if (intentOrder != null){
            intentOrder.putExtras(bundle);
        }

        Random random = new Random();
        int min = 1000;
        int max = 9999;
        int m = random.nextInt(max - min) + min;      // random push number for unlimited push
        // The notification's id is the request code, so each notification keeps its own
        // PendingIntent and extras.
        PendingIntent resultIntent = PendingIntent.getActivity(this,
                m, intentOrder,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Title fallback: the notification payload's title wins, and when the message has no
        // notification part or its title is null, the data title is used.
        try {
            pushTitle = notification.getTitle();
            if (pushTitle == null) {
                pushTitle = title;
            }
        } catch (NullPointerException ignored) {
            pushTitle = title;
        }

        // The same fallback applies to the text: notification body first, data body second.
        try {
            pushMessage = notification.getBody();
            if (pushMessage == null) {
                pushMessage = body;
            }
        } catch (NullPointerException ignored) {
            pushMessage = body;
        }

        String CHANNEL_NAME = "notification";
        // Set after the default sound, this raw resource sound replaces it on builds before API
        // 26; from API 26 the channel's sound applies instead.
        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131820544");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_NAME);
        mBuilder.setContentTitle(pushTitle);
        mBuilder.setContentText(pushMessage);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(resultIntent);
        mBuilder.setContentInfo(getResources().getText(R.string.app_name));
        mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        mBuilder.setLights(Color.RED, 1000, 300);     //ARGB COLOR
        // Builder defaults such as vibration only take effect before API 26; later builds take
        // vibration from the channel.
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setNumber(++numMessages);
        mBuilder.setPriority(1);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(pushMessage);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setSmallIcon(R.drawable.icon_logo);

        // text shown with the big picture, taken from the notification payload when present
        String pictureText = body;
        // onMessageReceived runs off the main thread, so this blocking download is allowed.
        // Request and story targets show the picture as the large icon, all other targets as an
        // expanded big picture.
        try {
            String picture = dataPic.get(PICTURE);
            if (picture == null || "".equals(picture)) {
            } else {

                // for big picture notification

                URL url = null;
                try {
                    url = new URL(picture);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    pictureText = notification.getBody();
                } catch (NullPointerException ignored) {
                }
                try {
                    // A malformed URL leaves url null, so the download throws
                    // NullPointerException, which is caught below, and the notification is posted
                    // without the picture.
                    Bitmap bitmap = downloadBitmap(url);
                    if (pushTarget.equals("RECEIVED_REQUEST")) {
                        mBuilder.setLargeIcon(bitmap);
                    } else if (pushTarget.equals("TAG_STORY")) {
                        mBuilder.setLargeIcon(bitmap);
                    } else {
                        // BigPictureStyle replaces the BigTextStyle set earlier, so the expanded
                        // view shows the picture and summary instead of the long text.
                        NotificationCompat.BigPictureStyle inboxStyle = new NotificationCompat.BigPictureStyle();
                        inboxStyle.bigPicture(bitmap).setSummaryText(pictureText);
                        mBuilder.setStyle(inboxStyle);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ex) {
            Log.e("Picture", "picture error", ex);
        }

        try {
            // For request and story targets the image URI is blanked, so the download below is
            // skipped and the picture stays as their large icon; the TAG_STORY story id was
            // already taken from it.
            if (pushTarget.equals("RECEIVED_REQUEST")) {
                pushImageUri = "";
            } else if (pushTarget.equals("TAG_STORY")) {
                pushImageUri = "";
            }

            // Any other non-empty image URI becomes the large icon and is shown next to a big
            // picture if one was set.
            if (pushImageUri == null || "".equals(pushImageUri)) {
            } else {

                // for big photo notification

                URL url = null;
                try {
                    url = new URL(pushImageUri);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Unlike the picture path, a malformed URL is skipped here rather than passed to
                // downloadBitmap.
                if (url != null) {
                    try {
                        Bitmap image = downloadBitmap(url);
                        mBuilder.setLargeIcon(image);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException ex) {
            Log.e("Image", "Image error", ex);
        }


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel id and name as ClaimNotification's reminders, so both share one
            // user-visible channel and its settings.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_NAME, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }

        // Posted under the random id m, which was also the PendingIntent's request code.
        mNotificationManager.notify(m, mBuilder.build());
    }

    @Override
    public void onNewToken( String token) {
        // The new token is only logged; this method neither stores nor sends it.
        Log.e("Token", "New token received");
    }

    /** The picture at url; the stream is closed and the connection released either way. */
    private static Bitmap downloadBitmap(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        InputStream input = connection.getInputStream();
        try {
            // decodeStream returns null when the bytes do not decode to an image, and callers then
            // receive a null bitmap.
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
