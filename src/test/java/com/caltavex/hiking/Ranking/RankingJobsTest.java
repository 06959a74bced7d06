/*
 * Drives RankingActivity with a friends list of three uids and checks the order and figures held
 * by its StepRankAdapter. Each test builds JSON for load from the steps and spend fragments, signs
 * in, starts the screen with the friendsList extra, idles the looper and reads the list through
 * order. The first test also shows that sort position 0 keeps the step order and that position 1
 * ranks by HiCoins.
 */
package com.caltavex.hiking.Ranking;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.UserCounter;
import app.ranking.StepRankAdapter;

/** Rankings of friends' steps (weekly, daily) and HiCoins; rules: highest first, spending is not earning. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    /**
     * Builds one JSON member keyed by its date, so a uid can hold only one entry per date string;
     * e.g. steps("ua", "2020-1-06", 9000) gives
     * "2020-1-06":{"uid":"ua","date":"2020-1-06","counter":9000}.
     */
    private static String steps(String uid, String date, long counter) {
        return "\"" + date + "\":{\"uid\":\"" + uid + "\",\"date\":\"" + date + "\",\"counter\":" + counter + "}";
    }

    /**
     * The timestamp is the wall-clock time at which the text is built, so every entry in a test
     * carries about the same time.
     */
    private static String spend(String key, String uid, int type, long coins) {
        return "\"" + key + "\":{\"uid\":\"" + uid + "\",\"type\":" + type + ",\"coins\":" + coins
                + ",\"timestamp\":" + System.currentTimeMillis() + "}";
    }

    private static List<String> order(RankingActivity screen) {
        List<String> uids = new ArrayList<>();
        // Reads the adapter's backing list directly and writes each row as uid=count, so one
        // assertion checks both the order and each figure.
        for (UserCounter c : ((StepRankAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).arrayList) {
            uids.add(c.getUid() + "=" + c.getCount());
        }
        return uids;
    }

    @Test
    public void stepsAndHiCoinsAreRankedHighestFirst() {
        // Today's key in the same yyyy-M-dd shape as the older seeded date, 2020-1-06.
        String today = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(new Date());
        // uc has 1000 steps today and 9000 on an old date, and it ranks at 1000, so the old entry
        // is left out. ua's spends total 930 across three types, yet it ranks at 30, its single
        // type-1001 entry, just as ub ranks at its 50.
        load("\"StepCounter\":{\"ua\":{" + steps("ua", today, 3000) + "},\"ub\":{" + steps("ub", today, 5000)
                + "},\"uc\":{" + steps("uc", today, 1000) + "," + steps("uc", "2020-1-06", 9000) + "}},"
                + "\"TransactionDetails\":{\"ua\":{" + spend("t1", "ua", 1001, 30) + "," + spend("t2", "ua", 45654, 500)
                + "," + spend("t3", "ua", 1004, 400) + "},\"ub\":{" + spend("t4", "ub", 1001, 50) + "}}");
        signIn();
        // The friends are listed out of rank order, so a sorted result cannot come from the input
        // order.
        Intent intent = new Intent().putStringArrayListExtra("friendsList", new ArrayList<>(Arrays.asList("ub", "uc", "ua")));
        RankingActivity screen = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("ub=5000", "ua=3000", "uc=1000"), order(screen));

        Spinner sort = screen.findViewById(R.id.sortSpinner);
        // Calls the spinner's own listener with position 0, which must give the same order as the
        // list the screen opened with.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 0, 0);
        idle();
        assertEquals(Arrays.asList("ub=5000", "ua=3000", "uc=1000"), order(screen));

        // Position 1 switches the ranking to HiCoins. uc has no transactions, so it ranks last
        // with 0.
        screen.onItemSelected(null, null, 1, 1);
        idle();
        assertEquals(Arrays.asList("ub=50", "ua=30", "uc=0"), order(screen));
    }

    /** On a device in French the ranking opens on this week's steps. */
    @Test
    @Config(qualifiers = "fr")
    public void rankingOpensInFrench() {
        // Formatted under the French default locale that the fr qualifier sets. The yyyy-M-dd
        // pattern writes only digits and dashes.
        String today = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(new Date());
        load("\"StepCounter\":{\"ua\":{" + steps("ua", today, 3000) + "}}");
        signIn();
        Intent intent = new Intent().putStringArrayListExtra("friendsList", new ArrayList<>(Arrays.asList("ua")));
        RankingActivity screen = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("ua=3000"), order(screen));
    }
}
