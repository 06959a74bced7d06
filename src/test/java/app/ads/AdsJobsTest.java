/*
 * Robolectric tests of MainActivity's start-up ad phase: the daily full-screen popup read from
 * Ads-Management/Ads and the rotating banners read from Ads-Management/ActivityAds. Each test
 * seeds the in-memory database with JSON, builds MainActivity, runs the looper with idle(), and
 * then checks the dialogs, the fragment that follows the ad phase, and the click records written
 * back under Ads-Management. setUp pauses the Choreographer, resets the database and signs the
 * same uid in before every test; tearDown signs out.
 */
package app.ads;

import static com.caltavex.hiking.Screens.idle;
import static com.caltavex.hiking.Screens.seedNode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.caltavex.hiking.activity.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import app.home.HomeFragment;
import app.home.ShoppingFragment;
import app.storage.NotificationStorage;

/** The daily full-screen ad popup and the ad banners of a screen (MainActivity's CODE-1005). */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    /**
     * The uid every seed and every read-back path in this class uses.
     */
    private static final String UID = "adsUid000000000000000000006";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With frames paused, idle() does not keep running animation frames that never end.
        ShadowChoreographer.setPaused(true);
        FirebaseDatabase.resetForTests();
        Screens.signIn(UID, "Per Holm", "per.holm@example.com", "+15555550161", "1989-1-5", "male", "HK1006");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void dailyPopupActionRecordsTheClickAndOpensItsTarget() {
        // a user who has not had the new-user bonus yet: Home, loaded and left at once, pays it
        FirebaseDatabase.loadJson("{\"EarnedCoins\":{\"" + UID + "\":{\"uid\":\"" + UID + "\",\"coins\":300}},"
                + "\"Ads-Management\":{\"Ads\":{\"big-1\":{\"id\":\"big-1\",\"url\":\"\",\"target\":\"SHOPPING\","
                + "\"imageUri\":\"file:///android_asset/Activities/beermug.png\",\"status\":true,\"time_limit\":3,\"timestamp\":1704067200000}}}}");
        // The seeded ad is active with time_limit 3, so the popup should open with its close
        // button hidden and a determinate bar whose maximum is 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("no way to close it before its countdown", View.GONE, popup.findViewById(R.id.closeBtn).getVisibility());
        ProgressBar countdown = popup.findViewById(R.id.progressBar);
        assertFalse("a bar that shows the countdown", countdown.isIndeterminate());
        assertEquals(3, countdown.getMax());
        // Tapping the action closes the popup. It writes one click under BigAdsClicks/big-1 with a
        // generated key, and because the target is SHOPPING it loads ShoppingFragment.
        popup.findViewById(R.id.actionButton).performClick();
        idle();

        assertFalse(popup.isShowing());
        Map<?, ?> clicks = (Map<?, ?>) FirebaseDatabase.valueAt("Ads-Management/BigAdsClicks/big-1");
        assertEquals(1, clicks.size());
        assertEquals(UID, ((Map<?, ?>) clicks.values().iterator().next()).get("uid"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof ShoppingFragment);
        // The 300 seeded coins plus the new-user bonus of 100 give 400. The bonus also leaves an
        // "Extra Gift" item in local notification storage.
        assertEquals(400L, FirebaseDatabase.valueAt("EarnedCoins/" + UID + "/coins"));
        assertEquals("Extra Gift", new NotificationStorage().getFavorites(app).get(0).getTitle());
    }

    @Test
    public void theStartsBannersTurnAfterTheirDurations() throws Exception {
        // seedNode supplies the ActivityAds subtree of the shared seed data. With it,
        // MainActivity's banner delay is expected to be 4000 ms and Home's 5000 ms.
        FirebaseDatabase.loadJson("{\"Ads-Management\":{\"ActivityAds\":" + seedNode("Ads-Management/ActivityAds") + "}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        assertEquals(4000L, main.adsDelay);
        assertEquals(5000L, home.adsDelay);
    }

    @Test
    public void bannersRotateAndATapIsRecordedOnceAndOpensItsUrl() throws Exception {
        // b3 has status false, so only b1 and b2 become pages; the count of 2 checks that inactive
        // ads are dropped.
        FirebaseDatabase.loadJson("{\"Ads-Management\":{\"ActivityAds\":{\"CODE-1005\":{"
                + "\"b1\":{\"adsId\":\"b1\",\"url\":\"https://www.example.com/b1\",\"imageUri\":\"\",\"duration\":300,\"status\":true},"
                + "\"b2\":{\"adsId\":\"b2\",\"url\":\"https://www.example.com/b2\",\"imageUri\":\"\",\"duration\":300,\"status\":true},"
                + "\"b3\":{\"adsId\":\"b3\",\"url\":\"https://www.example.com/b3\",\"imageUri\":\"\",\"duration\":300,\"status\":false}}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ClickableViewPager banners = main.viewPagerView;
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(2, banners.getAdapter().getCount());

        // the first turn comes after 4 s (the pager's own timer, in real time)
        List<Integer> shown = new ArrayList<>();
        banners.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(position);
            }
        });
        // The pager's timer runs on real time, so the loop idles the main looper every 50 ms for
        // up to 10 s until page 1 has been selected.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.contains(1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shown.contains(1));
        // tap the second ad: no looper turn between, so the timer can't turn the page meanwhile
        banners.setCurrentItem(1);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, form a tap on the pager. The tap
        // records the click and opens the ad's URL.
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();

        // Exactly one record is expected for b2, tagged with the screen code CODE-1005.
        Map<?, ?> clicks = (Map<?, ?>) FirebaseDatabase.valueAt("Ads-Management/Clicks/b2");
        assertEquals(1, clicks.size());
        assertEquals("CODE-1005", ((Map<?, ?>) clicks.values().iterator().next()).get("activityCode"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started earlier, so recorded intents are drained until
        // the ACTION_VIEW one is reached.
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("https://www.example.com/b2", opened.getDataString());
    }
    @Test
    public void twoActiveAdsOpenOnePopup() {
        // Two active ads are seeded, but only one popup may open. Dialogs are counted as popups by
        // having a closeBtn.
        FirebaseDatabase.loadJson("{\"Ads-Management\":{\"Ads\":{"
                + "\"big-1\":{\"id\":\"big-1\",\"url\":\"\",\"target\":\"\",\"imageUri\":\"\",\"status\":true,\"time_limit\":3},"
                + "\"big-2\":{\"id\":\"big-2\",\"url\":\"\",\"target\":\"\",\"imageUri\":\"\",\"status\":true,\"time_limit\":3}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        int popups = 0;
        for (android.app.Dialog shown : ShadowAlertDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.closeBtn) != null) popups++;
        }
        assertEquals(1, popups);
        // No fragment is loaded while the popup is open, because Home waits for the ad phase to
        // end.
        assertNull("the ad phase lasts until the popup closes", main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment));
    }

    @Test
    public void popupWhoseImageFailsCanBeClosed() throws Exception {
        // The image points at an asset path the app does not hold, so loading it fails.
        FirebaseDatabase.loadJson("{\"Ads-Management\":{\"Ads\":{\"big-1\":{\"id\":\"big-1\",\"url\":\"\",\"target\":\"\","
                + "\"imageUri\":\"file:///android_asset/Ads/missing.png\",\"status\":true,\"time_limit\":3}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        View close = popup.findViewById(R.id.closeBtn);

        Screens.waitFor(() -> close.getVisibility() == View.VISIBLE); // the image load fails on Glide's own thread
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing the popup ends the ad phase, after which Home is loaded.
        close.performClick();
        idle();
        assertFalse(popup.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof HomeFragment);
    }
}
