/*
 * Robolectric tests that seed an in-memory Firebase tree, sign in user u1 with a 100-coin session,
 * and open ClaimActivity. Each test then taps the first row's progress bar and reads back the
 * wallet, the transaction node and the milestone flags. The choreographer is paused in setUp so
 * frames only advance when the looper clock moves. Each test waits out the rows' 5 s hold before
 * tapping. The helpers build the date key, the milestone node and JSON written with single quotes.
 */
package com.caltavex.hiking.activity;

import static com.caltavex.hiking.Screens.idle;
import static com.caltavex.hiking.Screens.seedNode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.caltavex.hiking.Screens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserSessionPrefs;
import app.ui.adapters.ClaimAdapter;

/**
 * Rules of the claim list (ClaimActivity, ClaimAdapter) that Home's report button opens: a row
 * short of its target pays nothing, and an event multiplies a claim.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimActivityTest {
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000; the L keeps products like 3 * DAY
     * in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Each frame then needs 100 ms of looper time, so the idle calls decide how many frames
        // run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        // Every media source reports a 500 ms duration and no preparation delay, the same span the
        // tests idle after each tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Clears the tree between tests so one test's seed or writes never show up in the next.
        FirebaseDatabase.resetForTests();
        UserSessionPrefs session = Screens.signIn("u1", "Mira Holt", "mira.holt@example.com", "+15555550101",
                "1990-4-12", "female", "HK1001");
        // Matches the seeded EarnedCoins balance of 100, so both start from the same figure.
        session.createEarnedCoinSession(100L);
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aRowShortOfItsTargetPaysNothing() {
        String yesterday = day(-1);
        // 2999 steps on yesterday's node is one short of the 3000 target that the next test shows
        // paying.
        seed("{'StepCounter':{'u1':{'" + yesterday + "':" + milestone(yesterday, 2999) + "}},'EarnedCoins':{'u1':{'coins':100,'uid':'u1'}}}");
        ClaimActivity claims = open();

        row(claims, 0).progressBar1.performClick();
        idle(500);
        // The toast text is compared exactly, including its trailing space.
        assertEquals("You have not completed yesterday's target ", ShadowToast.getTextOfLatestToast());
        // A refused claim changes nothing: the balance stays 100, status3k stays false and no
        // TransactionDetails node is created.
        assertEquals(100L, FirebaseDatabase.valueAt("EarnedCoins/u1/coins"));
        assertEquals(false, FirebaseDatabase.valueAt("StepCounter/u1/" + yesterday + "/status3k"));
        assertNull(FirebaseDatabase.valueAt("TransactionDetails"));
    }

    @Test
    public void anEventMultipliesTheClaim() throws Exception {
        long now = System.currentTimeMillis();
        UserSessionPrefs session = new UserSessionPrefs(app);
        session.createAnniversary(true); // as Home stores a running event
        session.createAnniversaryType(1);
        // ev1 is running (started a day ago, ends in three days), has type 1 like the stored
        // anniversary type, and a multiply of 3.
        seed("{'StepCounter':{'u1':{'" + day(0) + "':" + milestone(day(0), 3000) + "}},'EarnedCoins':{'u1':{'coins':100,'uid':'u1'}},"
                + "'EventHiCoins':{'Events':{'ev-2024-01':" + seedNode("EventHiCoins/Events/ev-2024-01") // the seed's ended one
                + ",'ev1':{'id':'ev1','status':true,'type':1,'startDate':" + (now - DAY) + ",'endDate':"
                + (now + 3 * DAY) + ",'multiply':3,'timestamp':" + (now - 2 * DAY) + "}}}}");
        ClaimActivity claims = open();

        row(claims, 0).progressBar1.performClick();
        idle(500);
        // Order key is "O-", the referral code, the date without hyphens, then "3"; for 2024-3-05
        // that is O-HK100120243053.
        String order = "TransactionDetails/u1/O-HK1001" + day(0).replace("-", "") + "3";
        // 100 + 90 = 190: the claim with the event's multiply applied is added to the starting
        // balance.
        assertEquals(190L, FirebaseDatabase.valueAt("EarnedCoins/u1/coins"));
        assertEquals(90L, FirebaseDatabase.valueAt(order + "/coins"));
        assertEquals(10011L, FirebaseDatabase.valueAt(order + "/type"));
        assertEquals(true, FirebaseDatabase.valueAt("StepCounter/u1/" + day(0) + "/status3k"));
    }

    @Test
    public void twoRunningEventsCreditTheClaimOnceMultiplied() {
        long now = System.currentTimeMillis();
        UserSessionPrefs session = new UserSessionPrefs(app);
        session.createAnniversary(true);
        session.createAnniversaryType(1);
        // Both events share this running window; they differ only in id, type and multiply.
        String event = "'status':true,'startDate':" + (now - DAY) + ",'endDate':" + (now + 3 * DAY) + ",'timestamp':" + (now - 2 * DAY);
        // Only ev-week has the stored type 1 and multiply 3; ev-anniversary has type 2 and
        // multiply 1.
        seed("{'StepCounter':{'u1':{'" + day(0) + "':" + milestone(day(0), 3000) + "}},'EarnedCoins':{'u1':{'coins':100,'uid':'u1'}},"
                + "'EventHiCoins':{'Events':{'ev-anniversary':{'id':'ev-anniversary','type':2,'multiply':1," + event + "},"
                + "'ev-week':{'id':'ev-week','type':1,'multiply':3," + event + "}}}}");
        ClaimActivity claims = open();

        row(claims, 0).progressBar1.performClick();
        idle(500);
        String order = "TransactionDetails/u1/O-HK1001" + day(0).replace("-", "") + "3";
        assertEquals(190L, FirebaseDatabase.valueAt("EarnedCoins/u1/coins"));
        // The on-screen wallet shows the same 190 as the database.
        assertEquals("190", claims.wallet.getText().toString());
        // Exactly one transaction despite two running events, so the claim is not credited per
        // event.
        assertEquals(1, ((Map<?, ?>) FirebaseDatabase.valueAt("TransactionDetails/u1")).size());
        assertEquals(90L, FirebaseDatabase.valueAt(order + "/coins"));
        // totalHiCoins records the balance after the credit, 100 + 90.
        assertEquals(190L, FirebaseDatabase.valueAt(order + "/totalHiCoins"));
    }

    private ClaimActivity open() {
        ClaimActivity claims = Robolectric.buildActivity(ClaimActivity.class).setup().get();
        idle(5100); // each row holds claims back for 5 s after it is shown
        return claims;
    }

    private static ClaimAdapter.ClaimViewHolder row(ClaimActivity claims, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // need the row visible.
        return (ClaimAdapter.ClaimViewHolder) claims.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void seed(String json) {
        // Every single quote becomes a double quote, so seed values cannot contain an apostrophe.
        FirebaseDatabase.loadJson(json.replace('\'', '"'));
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        // Month unpadded, day padded: the 5th of March 2024 becomes 2024-3-05, the form of the
        // StepCounter keys seeded here.
        return new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(day.getTime());
    }

    private static String milestone(String date, long counter) {
        // All three milestone flags start false, so a successful claim shows up as status3k
        // turning true.
        return "{'counter':" + counter + ",'uid':'u1','date':'" + date + "','status3k':false,'status6k':false,'status10k':false}";
    }
}
