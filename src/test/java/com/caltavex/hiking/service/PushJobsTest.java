/*
 * Sends a push with the app's own Retrofit client addressed to the FCM base URL and checks that
 * PushServer, started in setUp, answers. The tests read the outcome from SendResult, from the
 * shadow NotificationManager (with the intent each content PendingIntent wraps) and from
 * NotificationStorage. setUp resets the database and signs a user in. tearDown stops the server
 * and signs out, so no test inherits another's server or auth state.
 */
package com.caltavex.hiking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.LoginActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.caltavex.hiking.Screens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;
import standin.push.PushDevice;
import standin.servers.PushServer;

/**
 * Receiving a push (MyFirebaseMessagingService, FirebaseDataReceiver) and sending one
 * through app/fcm to the local replacement of the legacy send endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private static final String UID = "pushUid00000000000000000004";
    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void setUp() throws IOException {
        FirebaseDatabase.resetForTests();
        Screens.signIn(UID, "Lia Berg", "lia.berg@example.com", "+15555550141", "1992-2-3", "female", "HK1004");
        // start returns the server itself, which is kept to shut down and to read its requests and
        // deliveries.
        server = new PushServer().start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        FirebaseAuth.getInstance().signOut();
    }

    /** Sends a data message with the app's client, as its sending screens do. */
    private SendResult send(String to, String title, String target) throws IOException {
        NotificationApi api = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        NotificationData data = new NotificationData(title, "3000 steps reached today", target, "", "");
        // execute sends synchronously. body is null if the call did not succeed. idle then runs
        // what the receipt posted to the main looper.
        SendResult result = api.sendNotifcation(new NotificationMessage(data, to)).execute().body();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // getSavedIntent gives the intent inside the PendingIntent, that is, the screen a tap
        // would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushIsShownStoredAndOpensItsTarget() throws IOException {
        SendResult result = send(PushDevice.token(), "Claim your HiCoins", "CLAIM");

        assertEquals(1, result.success);
        Notification notification = shown().get(0);
        assertEquals("Claim your HiCoins", notification.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel must have been created in the NotificationManager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(ClaimActivity.class.getName(), opens(notification).getComponent().getClassName());
        // Exactly one item is expected to be stored in the inbox, the push just received.
        List<NotificationItem> inbox = new NotificationStorage().getFavorites(app);
        assertEquals(1, inbox.size());
        assertEquals("CLAIM", inbox.get(0).getTarget());
        assertEquals("Claim your HiCoins", inbox.get(0).getTitle());
    }

    @Test
    public void pushWithoutTargetIsShownStoredAndOpensMain() throws IOException {
        send(PushDevice.token(), "Weekly summary", null);

        assertEquals(1, shown().size());
        assertEquals("Weekly summary", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(shown().get(0)).getComponent().getClassName());
        List<NotificationItem> inbox = new NotificationStorage().getFavorites(app);
        assertEquals(1, inbox.size());
        assertEquals("Weekly summary", inbox.get(0).getTitle());
    }

    @Test
    public void shopTargetsAreRouted() throws IOException {
        send(PushDevice.token(), "New brand", "SHOP@comp-01");
        send(PushDevice.token(), "Shopping week", "SHOPPING");
        // Notifications are later matched by title, so this third push must not remove the earlier
        // two.
        send(PushDevice.token(), "Welcome back", "MAIN"); // a later push to the same screen

        Intent brand = null;
        Intent shopping = null;
        for (Notification n : shown()) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            if (title.equals("New brand")) brand = opens(n);
            if (title.equals("Shopping week")) shopping = opens(n);
        }
        assertEquals(ShoppingListActivity.class.getName(), brand.getComponent().getClassName());
        // The part after @ in SHOP@comp-01 is expected as the CompanyID extra, with REFERENCE 101.
        assertEquals("comp-01", brand.getStringExtra("CompanyID"));
        assertEquals(101, brand.getIntExtra("REFERENCE", 0));
        assertEquals(MainActivity.class.getName(), shopping.getComponent().getClassName());
        // SHOPPING is expected to open MainActivity with MAIN_PAGE_DATA SHOP and the push title.
        assertEquals("SHOP", shopping.getStringExtra("MAIN_PAGE_DATA"));
        assertEquals("Shopping week", shopping.getStringExtra("title"));
    }

    @Test
    public void loginAlertIsSentAndSignsThisDeviceOut() throws Exception {
        new UserSessionPrefs(app).logoutUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The alert arrives asynchronously, so the loop idles every 20 ms until a dialog appears
        // or 5 seconds pass. If it times out, the asserts below fail.
        login.sendNotifications(PushDevice.token());
        long end = System.currentTimeMillis() + 5000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The server's first request must carry target NO_STORE, and its first delivery must have
        // here set.
        assertTrue(server.requests().get(0).contains("\"target\":\"NO_STORE\""));
        assertTrue(server.deliveries().get(0).here);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith("You have already logged in from another device"));
        // Receiving the alert is expected to sign this device out of FirebaseAuth.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // the alert itself is shown, not kept in the inbox
        assertEquals("Login Alert", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        // getFavorites is expected to give null, not an empty list, when nothing was stored.
        assertNull(new NotificationStorage().getFavorites(app));
    }
}
