/*
 * Robolectric tests of the Home tab's step-reward rules, run through the real start path:
 * startHome signs in, builds MainActivity and idles until HomeFragment is loaded. Each test seeds
 * the in-memory database with JSON written in single quotes, drives the UI, and reads results back
 * with value(). Claim tests idle past the 5 s hold that Home and the claim rows put on taps. They
 * then expect coins, a TransactionDetails order and a saved status flag for each target. Helpers
 * at the end build seed fragments, compute day keys in the app's yyyy-M-dd form, and find alarms,
 * started services, buttons and claim rows.
 */
package app.home;

import static com.caltavex.hiking.Screens.idle;
import static com.caltavex.hiking.Screens.seedNode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.caltavex.hiking.gift.GetGiftActivity;
import com.caltavex.hiking.receiver.ClaimNotification;
import com.caltavex.hiking.receiver.CounterResetService;
import com.caltavex.hiking.service.SensorService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.date.DateUtils;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.ui.adapters.ClaimAdapter;
import app.storage.UserSessionPrefs;
import overlay.SpotlightView;
import tooltip.HighlightDialog;

/**
 * The Home tab from the app's start: a signed-in user opens MainActivity, whose ad phase ends
 * by loading the Home tab (HomeFragment). Then the rules the step rewards rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Must equal the "u1" hard-coded in COINS_100, BONUS_DONE and milestone, since all seeds and
     * paths use it.
     */
    private static final String UID = "u1";
    /**
     * One day in milliseconds, used for event and bonus dates set relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startHome. Tests that open Home twice keep only the latest activity here.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Home's glow animations never end; a paused Choreographer keeps idle() from running frames
        // (and advancing the clock) for ever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        // The app's sounds are short placeholders; Robolectric's player needs to be told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Every test starts from an empty in-memory database and seeds it itself.
        FirebaseDatabase.resetForTests();
        // The host's part: Android creates the manifest's PicassoProvider at process start, Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.caltavex.hiking.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    // ---- today's steps ----

    @Test
    public void sensorStepsShowOnHome() {
        // An empty seed: with no record for today, Home has to create one.
        seed("{}");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Registers a step-counter sensor with the shadow manager, so SensorService has one to
        // listen to.
        shadowOf(sensors).addSensor(counter);
        HomeFragment home = startHome();

        // No record for today: Home writes a zero one and starts the counting service at 0.
        assertEquals(0L, value("StepCounter/u1/" + today() + "/counter"));
        Intent start = startedService();
        assertEquals(0L, start.getLongExtra("STEPS", -1));
        // Robolectric only records startService, so the service is built and started by hand from
        // the intent Home sent.
        Robolectric.buildService(SensorService.class, start).create().startCommand(0, 1);
        step(sensors, counter, 12000f);
        // The counter reports a running total. The first reading, 12000, is the baseline, and
        // 15200 gives 3200 steps for today.
        step(sensors, counter, 15200f);
        idle(100);

        assertEquals("3200", home.textViewStepCount.getText().toString());
        // 3200 steps show as 128.00 Kcal and 2.112 km, which is 0.04 Kcal and 0.66 m per step at
        // this count.
        assertEquals(String.format("%.2f Kcal", 128.0), home.textViewKcalCount.getText().toString());
        assertEquals(String.format("%.2f kms", 2.112), home.textViewDistanceCount.getText().toString());
        assertEquals("/8000", home.textViewStepTarget.getText().toString());
        assertEquals(3200L, value("StepCounter/u1/" + today() + "/counter"));
        // 3200 passes the 3K target but not the 6K one, so only target1 is flagged.
        assertTrue(session().getStepsNotification().get("target1"));
        assertFalse(session().getStepsNotification().get("target2"));

        // the day's last target, reached while the service counts: Home tells of it
        ActivityManager.RunningServiceInfo counting = new ActivityManager.RunningServiceInfo();
        counting.service = new ComponentName(app, SensorService.class);
        // Makes the activity manager list SensorService as running, the condition under which Home
        // is expected to notify.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(counting));
        // 27000 minus the 12000 baseline is 15000 steps, past the last target of 10K.
        step(sensors, counter, 27000f);
        idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 must use a channel that exists; on Android 8 and later a
        // notification on a missing channel is not shown.
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(2).getChannelId()));
    }

    // ---- claiming step rewards on Home, and no double claim ----

    @Test
    public void claimOnHomePaysOnceAndSavesTheFlag() {
        // 3500 steps with nothing claimed, 100 coins, and the new-user bonus already paid, so only
        // the claim changes the balance.
        seed("{'StepCounter':{'u1':{'" + today() + "':" + milestone(today(), 3500, false) + "}}," + COINS_100 + "," + BONUS_DONE + "}");
        HomeFragment home = startHome();
        idle(5100); // Home holds claims back for 5 s after it opens
        // +30 is the 3K reward. A width above 0 shows the bar is laid out, so a tap can reach it.
        assertEquals("+30", home.textViewReward1.getText().toString());
        assertTrue(home.progressBar1.getWidth() > 0);

        home.progressBar1.performClick();
        idle(500);
        // The order key is O-, the account id HK1001, today's yyyy-M-dd key without dashes, and
        // then the tier digit: 3 for 3K and 5 for 6K.
        String order = "TransactionDetails/u1/O-HK1001" + today().replace("-", "") + "3";
        // 100 + 30 = 130. The order records 30 coins, type 1001 and today's redeemDate, and
        // status3k is saved.
        assertEquals(130L, value("EarnedCoins/u1/coins"));
        assertEquals(30L, value(order + "/coins"));
        assertEquals(1001L, value(order + "/type"));
        assertEquals(today(), value(order + "/redeemDate"));
        assertEquals(true, value("StepCounter/u1/" + today() + "/status3k"));

        idle(5100);
        // After another 5 s hold, a second tap on the same bar only shows the already-collected
        // toast, and the balance stays at 130.
        home.progressBar1.performClick();
        idle(500);
        assertEquals("You have already collected 30 HiCoins ", ShadowToast.getTextOfLatestToast());
        assertEquals(130L, value("EarnedCoins/u1/coins"));

        // Opened again, Home reads the flag and keeps the target claimed.
        HomeFragment again = startHome();
        idle(5100);
        again.progressBar1.performClick();
        idle(500);
        assertEquals(130L, value("EarnedCoins/u1/coins"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eightThousandStepsReachTheFirstTwoTargetsOnly() {
        // 8000 steps pass 3K and 6K but not 10K.
        seed("{'StepCounter':{'u1':{'" + today() + "':" + milestone(today(), 8000, false) + "}}," + COINS_100 + "," + BONUS_DONE + "}");
        HomeFragment home = startHome();
        idle(5100);
        // on a taller phone the targets show at once: the Friends circle starts clear of them
        assertFalse(Rect.intersects(bounds(home.dragView), bounds(home.textViewReward3)));
        assertFalse(Rect.intersects(bounds(home.dragView), bounds(home.imageViewReport)));

        home.progressBar3.performClick();
        idle(500);
        // The 10K bar refuses without paying.
        assertEquals("You have not completed today's target", ShadowToast.getTextOfLatestToast());
        home.progressBar2.performClick();
        idle(500);
        // The 6K bar pays 50: 100 + 50 = 150, with type 1007 and order suffix 5.
        assertEquals(150L, value("EarnedCoins/u1/coins"));
        assertEquals(1007L, value("TransactionDetails/u1/O-HK1001" + today().replace("-", "") + "5/type"));
        assertEquals(true, value("StepCounter/u1/" + today() + "/status6k"));
        // status10k stays false, so a refused tap saves no flag.
        assertEquals(false, value("StepCounter/u1/" + today() + "/status10k"));
    }

    @Test
    public void eventMultipliesTheReward() throws Exception {
        // One clock reading anchors both the type-1 event and the bonus b1, which ends seven days
        // later and multiplies by 2.
        long now = System.currentTimeMillis();
        // the running bonus beside the seed's ended one
        seed("{'StepCounter':{'u1':{'" + today() + "':" + milestone(today(), 3000, false) + "}}," + COINS_100 + "," + BONUS_DONE
                + ",'EventHiCoins':{" + event(now) + ",'event1':{'bonus-01':" + seedNode("EventHiCoins/event1/bonus-01")
                + ",'b1':{'status':true,'endDate':" + (now + 7 * DAY) + ",'multiply':2}}}}");
        HomeFragment home = startHome();
        idle(5100);

        home.progressBar1.performClick();
        idle(500);
        String order = "TransactionDetails/u1/O-HK1001" + today().replace("-", "") + "3";
        // The 30-coin reward doubled to 60 gives 160. A multiplied claim is expected to have type
        // 10011 and remarks naming the tier and the event's title.
        assertEquals(160L, value("EarnedCoins/u1/coins"));
        assertEquals(60L, value(order + "/coins"));
        assertEquals(10011L, value(order + "/type"));
        assertEquals("Earned HiCoins X2 of 3K steps in Energetic week", value(order + "/remarks"));
    }

    /** The first open of a day creates the record; a claim there must still save its flag. */
    @Test
    public void claimOnTheDaysFirstOpenSavesItsFlag() {
        seed("{" + COINS_100 + "," + BONUS_DONE + "}");
        session().createWalkthrough(true); // first sign-in: the tour, then today's record
        HomeFragment home = startHome();
        // The tour must be dismissed first; today's zero record is expected only after it.
        skipTour();
        idle(5100);
        assertEquals(0L, value("StepCounter/u1/" + today() + "/counter"));
        // Delivers 3100 steps dated today through the SENSOR_FILTER broadcast, enough for the 3K
        // target.
        app.sendBroadcast(new Intent("SENSOR_FILTER").putExtra("STEPSCOUNT", 3100L).putExtra("STEPSCOUNT_DATE", today()));
        idle(100);

        home.progressBar1.performClick();
        idle(500);
        assertEquals(130L, value("EarnedCoins/u1/coins"));
        assertEquals(true, value("StepCounter/u1/" + today() + "/status3k"));
        assertEquals(30L, value("TransactionDetails/u1/O-HK1001" + today().replace("-", "") + "3/coins"));
    }

    @Test
    public void yesterdaysTargetIsClaimedOnceInTheClaimList() {
        String yesterday = yesterday();
        // Yesterday holds 8200 unclaimed steps and today 1000, so the claim list is expected to
        // show both days.
        seed("{'StepCounter':{'u1':{'" + yesterday + "':" + milestone(yesterday, 8200, false) + ",'" + today() + "':"
                + milestone(today(), 1000, false) + "}}," + COINS_100 + "," + BONUS_DONE + "}");
        HomeFragment home = startHome();
        home.imageViewReport.performClick();
        // The report icon's intent is recorded by Robolectric and then replayed into a real
        // ClaimActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClaimActivity.class.getName(), next.getComponent().getClassName());

        ClaimActivity claims = Robolectric.buildActivity(ClaimActivity.class, next).setup().get();
        idle(300);
        assertEquals(2, claims.claimAdapter.getItemCount());
        ClaimAdapter.ClaimViewHolder row = row(claims, yesterday);
        idle(5100); // each row holds claims back for 5 s after it is shown
        assertEquals("+50", row.textViewReward2.getText().toString());
        assertTrue("the bar beside the tier's text can be tapped", row.progressBar2.getWidth() > 0);
        row.progressBar2.performClick();
        idle(500);
        // The order key uses yesterday's date, so a past day's claim gets its own key, separate
        // from today's.
        String order = "TransactionDetails/u1/O-HK1001" + yesterday.replace("-", "") + "5";
        assertEquals(150L, value("EarnedCoins/u1/coins"));
        assertEquals(1007L, value(order + "/type"));
        assertEquals(yesterday, value(order + "/redeemDate"));
        assertEquals(true, value("StepCounter/u1/" + yesterday + "/status6k"));
        // The toast names yesterday, and 100 + 50 = 150.
        assertEquals("You have successfully earned 50 HiCoins for yesterday", ShadowToast.getTextOfLatestToast());

        // A new ClaimActivity from the same intent reads the saved status6k, so the second tap
        // only shows the already-collected toast.
        ClaimActivity again = Robolectric.buildActivity(ClaimActivity.class, next).setup().get();
        idle(300);
        row = row(again, yesterday);
        idle(5100);
        row.progressBar2.performClick();
        idle(500);
        assertEquals("You have already collected 50 HiCoins ", ShadowToast.getTextOfLatestToast());
        assertEquals(150L, value("EarnedCoins/u1/coins"));
    }

    // ---- balances and the new-user bonus ----

    @Test
    public void balancesAndTheOneTimeNewUserBonus() {
        // With no Bonus node, the new-user bonus is still unpaid, so Home pays it on opening.
        seed("{" + COINS_100 + ",'CashbackWallet':{'u1':{'uid':'u1','cashback':40}}}");
        HomeFragment home = startHome();
        idle(1500);

        // The bonus order key has no tier digit: O-HK1001 followed by today's key without dashes,
        // with type 1005.
        String order = "TransactionDetails/u1/O-HK1001" + today().replace("-", "");
        assertEquals(100L, value(order + "/coins"));
        assertEquals(1005L, value(order + "/type"));
        assertEquals(100L, value("Bonus/first1000/u1/HiCoins"));
        // 100 seeded + 100 bonus = 200, shown in the wallet. The cashback of 40 shows as ₹40.
        assertEquals(200L, value("EarnedCoins/u1/coins"));
        assertEquals("200", home.wallet.getText().toString());
        assertEquals("₹40", home.textMoney.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        // The bonus posts a notification whose channel must exist.
        assertNotNull(notifications.getNotificationChannel(notice.getChannelId()));

        // A second opening finds Bonus/first1000/u1 and pays nothing more.
        startHome();
        idle(1500);
        assertEquals(200L, value("EarnedCoins/u1/coins"));
    }

    // ---- event banner ----

    @Test
    public void eventBannerCountsDownThenShowsItsIntro() throws InterruptedException {
        long now = System.currentTimeMillis();
        seed("{" + COINS_100 + "," + BONUS_DONE + ",'EventHiCoins':{" + event(now) + "}}");
        HomeFragment home = startHome();
        // After 2.2 s the banner shows the event's showText, "2x HiCoins".
        idle(2200);

        assertEquals(View.VISIBLE, home.eventCardLayout.getVisibility());
        assertEquals("2x HiCoins", home.multiplyOfText.getText().toString());
        String first = home.eventText.getText();
        // A countdown such as "3D 23H 59M 58S", possibly with a leading space.
        assertTrue(first, first.matches(" ?\\d+D +\\d+H +\\d+M +\\d+S"));
        Thread.sleep(1100); // the countdown follows the wall clock, which idling does not move
        idle(1000);
        assertNotEquals("the countdown moves", first, home.eventText.getText());

        // Another 11 s of idle time opens the intro dialog. It shows the start and end as dotted
        // dates, joined by two spaces around the dash.
        idle(11000);
        AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(intro);
        TextView dates = intro.findViewById(R.id.endDate);
        assertEquals(DateUtils.getTimeDateWithDot(now - DAY) + "  -  " + DateUtils.getTimeDateWithDot(now + 3 * DAY),
                dates.getText().toString());
    }

    // ---- share cards ----

    @Test
    public void shareCardsShowTheUsersProgress() {
        seed("{'StepCounter':{'u1':{'" + today() + "':" + milestone(today(), 3500, false) + "}}," + COINS_100 + "," + BONUS_DONE
                + ",'CashbackWallet':{'u1':{'uid':'u1','cashback':40}}}");
        // Storage permission is granted up front, since the share view captures its pages.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment home = startHome();
        idle(1500);

        home.cardView7.performClick();
        idle(300);
        // With steps, coins and cashback all present, the share pager is expected to hold three
        // pages.
        assertEquals(3, home.viewPagerAdapter.getCount());
        ViewPager pager = home.viewPager;
        View page = pageWith(pager, "steps");
        assertNotNull(page);
        String card = ((TextView) page.findViewById(R.id.t1)).getText().toString();
        // The steps card opens with the user's name and today's 3500 steps, and quotes the account
        // id HK1001 in double quotes.
        assertTrue(card, card.startsWith("Mira took 3500 steps today."));
        assertTrue(card, card.contains("\"HK1001\""));
        String heading = ((TextView) page.findViewById(R.id.t2)).getText().toString();
        assertTrue(heading, heading.startsWith("Mira"));
        assertTrue(heading, heading.contains("3500 steps"));

        // the Invite click hides cardView14 while it captures the page: it holds the button alone
        for (View v = page.findViewById(R.id.t1); v != page; v = (View) v.getParent()) {
            assertNotEquals(R.id.cardView14, v.getId());
        }
    }

    /** A new user with no steps, HiCoins, cashback or event still gets the share view. */
    @Test
    public void shareViewOpensWithNothingToShare() {
        // A user with zero coins, zero cashback, no step record and no event.
        seed("{'EarnedCoins':{'u1':{'coins':0,'uid':'u1'}}," + BONUS_DONE + ",'CashbackWallet':{'u1':{'uid':'u1','cashback':0}}}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment home = startHome();
        idle(1500);

        home.cardView7.performClick();
        idle(300);
        // Zero pages, yet the dialog still shows and holds Home's own pager.
        assertEquals(0, home.viewPagerAdapter.getCount());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(home.viewPager, shown.findViewById(R.id.viewPager));
    }

    // ---- top brands and products ----

    @Test
    public void topBrandsAndProductsStrips() {
        // Two active brands are seeded, c2 with count "0". Each strip is expected to hold one item
        // plus its see-all cell.
        seed("{" + COINS_100 + "," + BONUS_DONE + ",'CompanyName':{"
                + "'c1':{'companyId':'c1','name':'Ridgeline','logo':'file:///none.png','description':'Packs','count':'2','status':true},"
                + "'c2':{'companyId':'c2','name':'Quiet Co','logo':'file:///none.png','description':'','count':'0','status':true}},"
                + "'ProductDetail':{'Product':{'c1':{'p1':{'productId':'p1','companyId':'c1','name':'Bottle','image':'file:///none.png',"
                + "'featuredcount':'3','status':true,'price':10}}}}}");
        HomeFragment home = startHome();
        idle(300);

        // one brand and one product, each followed by the "see all" cell
        assertEquals(2, home.recyclerViewCompany.getAdapter().getItemCount());
        assertEquals(2, home.recyclerViewProduct.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.topBrandTextView.getVisibility());
        // Tapping the first brand must open ShoppingListActivity with CompanyID c1.
        home.recyclerViewCompany.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("CompanyID"));
    }

    // ---- walkthrough ----

    @Test
    public void walkthroughOnFirstSignInAndReplayFromAccount() {
        seed("{" + COINS_100 + "," + BONUS_DONE + "}");
        // Sets the walkthrough flag the way a first sign-in leaves it, so Home opens the tour.
        session().createWalkthrough(true);
        startHome();

        HighlightDialog tour = (HighlightDialog) ShadowDialog.getLatestDialog();
        assertTrue(tour.isShowing());
        assertEquals(12, tour.steps.size());
        List<View> views = new ArrayList<>();
        collect(tour.getWindow().getDecorView(), views);
        // The spotlight is found by walking the dialog's view tree. Its overlay alpha must lie
        // strictly between 0 and 255.
        SpotlightView spotlight = (SpotlightView) views.stream().filter(v -> v instanceof SpotlightView).findFirst().get();
        int dim = Color.alpha(spotlight.overlayPaint.getColor());
        assertTrue("a translucent overlay: dimmed, with the element showing through its cut-out", dim > 0 && dim < 255);
        // Next moves currentIndex from 0 to 1. Skip then dismisses the tour, clears loginStatus,
        // and lets Home write today's zero record.
        button(tour, "Next").performClick();
        assertEquals(1, tour.currentIndex);
        button(tour, "Skip").performClick();
        idle(300);
        assertFalse(tour.isShowing());
        assertFalse(session().getWalkthroughStatus().get("loginStatus"));
        assertEquals(0L, value("StepCounter/u1/" + today() + "/counter"));

        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(R.id.navigation_account);
        idle(300);
        AccountFragment account = (AccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // The Account tab's cardView41 replays the tour as a new HighlightDialog.
        account.cardView41.performClick();
        idle(300);
        HighlightDialog replay = (HighlightDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(tour, replay);
        assertTrue(replay.isShowing());
    }

    // ---- festival animations ----

    @Test
    public void festivalAnimationsFollowTheStoredFlags() throws InterruptedException {
        // Only animation1 and animation10 are switched on in the database, and the local animate
        // flag is set.
        seed("{" + COINS_100 + "," + BONUS_DONE + ",'Lottie':{'lottieAnimation':{'animation1':true,'animation10':true}}}");
        session().createAnimate(true);
        HomeFragment home = startHome();
        // Compositions load off the main thread, so the loop sleeps and idles for at most 60
        // rounds, about 3 s of real time.
        for (int i = 0; i < 60 && (home.lottie1.getComposition() == null || home.lottie10.getComposition() == null); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertNotNull(home.lottie1.getComposition());
        assertNotNull(home.lottie10.getComposition());
        // animation2 has no flag, so lottie2 gets no composition.
        assertNull(home.lottie2.getComposition());
        home.lottie1.getDrawable().setVisible(true, false); // as the window shows it
        assertTrue(home.lottie1.isAnimating());
    }

    // ---- claim reminder and daily reset ----

    @Test
    public void claimReminderAtNineAndTheDailyReset() {
        // 5000 steps with all three tiers already claimed.
        seed("{'StepCounter':{'u1':{'" + today() + "':" + milestone(today(), 5000, true) + "}}," + COINS_100 + "," + BONUS_DONE + "}");
        startHome();
        startedService(); // the count Home handed to SensorService when it opened
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms are told apart by the receiver class in their PendingIntent: ClaimNotification is
        // expected at 21:00 and CounterResetService at 23:59.
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(alarms, ClaimNotification.class);
        ShadowAlarmManager.ScheduledAlarm reset = alarm(alarms, CounterResetService.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        at.setTimeInMillis(reset.getTriggerAtMs());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));

        session().createStepNotification2(true); // a target reached and not yet claimed
        // The reminder posts "Claim Reminder" on an existing channel, stores a CLAIM item locally,
        // and leaves target2 reading false.
        alarms.fireAlarm(reminder);
        idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Claim Reminder", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        List<NotificationItem> stored = new NotificationStorage().getFavorites(app);
        assertEquals("CLAIM", stored.get(stored.size() - 1).getTarget());
        assertFalse(session().getStepsNotification().get("target2"));

        // The reset zeroes today's counter and status3k, and restarts SensorService with STEPS 0.
        alarms.fireAlarm(reset);
        idle(100);
        assertEquals(0L, value("StepCounter/u1/" + today() + "/counter"));
        assertEquals(false, value("StepCounter/u1/" + today() + "/status3k"));
        assertEquals(0L, startedService().getLongExtra("STEPS", -1));
    }

    // ---- gift indicator ----

    @Test
    public void giftIndicatorOpensReceivedGifts() {
        // One received gift with status true should make MainActivity's gift icon visible, and
        // tapping it opens GetGiftActivity.
        seed("{" + COINS_100 + "," + BONUS_DONE + ",'Gift':{'ReceiverHiCoins':{'u1':{'g1':{'giftId':'g1','uid':'u1','sendByUid':'u2',"
                + "'message':'Nice walk','coins':50,'status':true,'timestamp':1714600000000}}}}}");
        startHome();
        idle(300);

        assertEquals(View.VISIBLE, main.gift1.getVisibility());
        main.gift1.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GetGiftActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    private static final String COINS_100 = "'EarnedCoins':{'u1':{'coins':100,'uid':'u1'}}";
    /**
     * A paid new-user bonus: while it is present Home pays no bonus, so balances change only by a
     * test's own claims.
     */
    private static final String BONUS_DONE = "'Bonus':{'first1000':{'u1':{'uid':'u1','HiCoins':100}}}";

    /**
     * Seeds are written with single quotes to avoid escaping. Every single quote becomes a double
     * quote, so seed text cannot contain an apostrophe.
     */
    private static void seed(String json) {
        FirebaseDatabase.loadJson(json.replace('\'', '"'));
    }

    /**
     * Numbers come back as Long, which is why assertions compare against values like 130L.
     */
    private static Object value(String path) {
        return FirebaseDatabase.valueAt(path);
    }

    private static String today() {
        // yyyy-M-dd gives an unpadded month and a two-digit day, the same shape as the app's day
        // keys.
        return new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * One day record whose three tier flags all take the same claimed value.
     */
    private static String milestone(String date, long counter, boolean claimed) {
        return "{'counter':" + counter + ",'uid':'u1','date':'" + date + "','status3k':" + claimed
                + ",'status6k':" + claimed + ",'status10k':" + claimed + "}";
    }

    /** An active type-1 event that began a day ago and ends in three days. */
    private static String event(long now) {
        return "'Events':{'ev1':{'id':'ev1','status':true,'type':1,'startDate':" + (now - DAY) + ",'endDate':" + (now + 3 * DAY)
                + ",'multiply':2,'timestamp':" + (now - 2 * DAY) + ",'title':'Energetic week','message':'Double HiCoins',"
                + "'showText':'2x HiCoins','imageUriBanner':'file:///none.png','imageUriDialogBox':'file:///none.png',"
                + "'imageUriRefer':'file:///none.png'}}";
    }

    private static String yesterday() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls back over month and year ends, so the day before the 1st is the last
        // day of the previous month.
        day.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(day.getTime());
    }

    private static ClaimAdapter.ClaimViewHolder row(ClaimActivity claims, String date) {
        for (int i = 0; i < claims.claimAdapter.getItemCount(); i++) {
            if (date.equals(claims.claimAdapter.arrayList.get(i).getDate())) {
                // Scrolls the row into view and idles so that its view holder is bound before it
                // is returned. A date with no row fails the test.
                claims.recyclerView.scrollToPosition(i);
                idle(200);
                return (ClaimAdapter.ClaimViewHolder) claims.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row for " + date);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Compares the component of the intent saved in the alarm's PendingIntent.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private UserSessionPrefs session() {
        return new UserSessionPrefs(app);
    }

    /** Signs in as the login screen leaves it, opens MainActivity and returns its Home tab. */
    private HomeFragment startHome() {
        // Signs in with account id HK1001 and gender female, the values that the order keys and
        // share cards are checked against.
        Screens.signIn(UID, "Mira Holt", "mira.holt@example.com", "+15555550101", "1990-4-12", "female", "HK1001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.5 s of idle time covers the ad phase and Home's first loads.
        idle(1500);
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    private void skipTour() {
        HighlightDialog tour = (HighlightDialog) ShadowDialog.getLatestDialog();
        button(tour, "Skip").performClick();
        idle(300);
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        // Screen coordinates put two views under different parents into one frame, so their
        // rectangles can be compared.
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private Intent startedService() {
        Intent intent;
        // Consumes recorded service starts up to the first SensorService one; any starts drained
        // before it are lost to later calls.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SensorService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("Home started no SensorService");
    }

    private static void step(SensorManager sensors, Sensor counter, float total) {
        // The event value is the counter's running total, not the steps since the last event.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).setTimestamp(1).build());
    }

    private static Button button(Dialog dialog, String label) {
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        for (View v : found) {
            // contentEquals compares the label with whatever CharSequence the button holds.
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Depth-first: each parent is added before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View pageWith(ViewPager pager, String text) {
        // Only pages attached to the pager are searched; a page not yet created is not found, and
        // the method returns null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t1 = pager.getChildAt(i).findViewById(R.id.t1);
            if (t1 != null && t1.getText().toString().contains(text)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
