/*
 * Starts Splash with a plain launch intent or with an ACTION_SEND share, then checks which
 * activity its timer opens and what that intent carries. setUp resets the database and signs out,
 * so each test starts signed out. The signed-in tests then sign in through FirebaseAuth alone,
 * with no stored session. launch waits in real time for the started activity and for Splash to
 * finish, because the timer runs on its own thread, so looper time alone is not enough.
 */
package com.caltavex.hiking.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.caltavex.hiking.activity.LoginActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.storage.UserSessionPrefs;

/**
 * The launch: after its 2 s timer Splash opens LoginActivity and clears the stored session
 * when no one is signed in, or MainActivity when someone is; and the share hand-on's first step: a text or an
 * image shared to the app is handed on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String UID = "hzM9GEVZXuXFkK9EZAFRi5DHduv4";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch so that each test can check whether Splash finished.
     */
    private ActivityController<Splash> splash;

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signedOutOpensLoginAndClearsTheSession() throws Exception {
        // A logged-in session is stored first, so the asserts below prove that Splash cleared it,
        // rather than that it was never there.
        UserSessionPrefs stored = new UserSessionPrefs(app);
        stored.createDetailsSession("", "Mira Holt", "mira.holt@example.com", "+15555550101", "1990-4-12",
                "female", UID, "phone", "HK1001", "true", false, true, 1704067200000L);
        assertTrue(stored.isLoggedIn());

        Intent next = launch(new Intent(app, Splash.class));

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masks out other flags, so only NEW_TASK and CLEAR_TASK must be set; an intent that also
        // has a third flag still passes.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        UserSessionPrefs session = new UserSessionPrefs(app);
        assertFalse(session.isLoggedIn());
        // The uid key is removed along with the login state.
        assertNull(session.getUserDetails().get(UserSessionPrefs.KEY_UID));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void signedInOpensMain() throws Exception {
        // The user is signed in through FirebaseAuth only, with no stored session, so this test
        // shows that the choice of MainActivity follows the auth state.
        signIn();

        Intent next = launch(new Intent(app, Splash.class));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A plain launch hands on no type extra.
        assertNull(next.getStringExtra("type"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void sharedTextIsHandedToMain() throws Exception {
        signIn();
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Sunrise on the ridge trail");

        // The shared text and its MIME type pass through unchanged as the text and type extras.
        Intent next = launch(share);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sunrise on the ridge trail", next.getStringExtra("text"));
        assertEquals("text/plain", next.getStringExtra("type"));
    }

    @Test
    public void sharedImageIsHandedToMain() throws Exception {
        signIn();
        Uri image = Uri.parse("content://com.example.gallery/images/17");
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, image);

        Intent next = launch(share);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image, next.getParcelableExtra("imageUri"));
        assertEquals("image/*", next.getStringExtra("type"));
    }

    private void signIn() {
        FirebaseAuth.getInstance().signInForStandIn("phone", UID, "+15555550101", null, "Mira Holt", null);
    }

    /**
     * Starts Splash with the intent and waits, in real time, for the activity its timer opens and
     * for Splash to finish.
     */
    private Intent launch(Intent intent) throws InterruptedException {
        splash = Robolectric.buildActivity(Splash.class, intent).setup();
        // One 3 s deadline covers the wait for the next activity. Splash's timer takes 2 s, which
        // leaves about 1 s of slack.
        long end = System.currentTimeMillis() + 3000;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Each turn advances the main looper by 20 ms and sleeps 20 ms, so both posted work
            // and the timer's own thread can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("Splash opened nothing within 3 s", next);
        // the timer thread finishes Splash right after starting the next activity
        while (!splash.get().isFinishing() && System.currentTimeMillis() < end + 1000) {
            Thread.sleep(10);
        }
        return next;
    }
}
