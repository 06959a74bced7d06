package com.caltavex.hiking.groups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.storage.UserSessionPrefs;

/** Test helper for the social jobs: four users in the database stand-in, a session, list rows. */
public final class SocialSeed {
    private SocialSeed() {
    }

    /** Resets the database to users ua (Ann Lee, HK2001), ub (Bo), uc (Cy), ud (Di) plus the given top-level nodes. */
    public static void load(String more) {
        StringBuilder users = new StringBuilder("{\"User\":{");
        String[][] u = {{"ua", "Ann Lee"}, {"ub", "Bo Park"}, {"uc", "Cy Moss"}, {"ud", "Di Wu"}};
        for (int i = 0; i < u.length; i++) {
            users.append(i > 0 ? "," : "").append("\"").append(u[i][0]).append("\":{\"uid\":\"").append(u[i][0])
                    .append("\",\"name\":\"").append(u[i][1]).append("\",\"phone\":\"+1555000").append(i + 1)
                    .append("\",\"accountId\":\"HK200").append(i + 1)
                    .append("\",\"status\":\"true\",\"providerId\":\"phone\",\"imageUri\":\"\"}");
        }
        FirebaseDatabase.resetForTests();
        FirebaseDatabase.loadJson(users + "}" + (more.isEmpty() ? "" : "," + more) + "}");
    }

    /** The session LoginActivity creates, for ua (Ann Lee) unless told otherwise. */
    public static void signIn(String uid, String name, String accountId) {
        new UserSessionPrefs(RuntimeEnvironment.getApplication()).createDetailsSession("", name, "",
                "+15550001", "1990-1-01", "female", uid, "phone", accountId, "true", false, true, 1L);
    }

    public static void signIn() {
        signIn("ua", "Ann Lee", "HK2001");
    }

    /** Runs the main looper; with paused frames (ShadowChoreographer) it lets 50 ms of frames pass too. */
    public static void idle() {
        if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        else shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (list filters) post back, then runs the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The shown row of a list that holds a TextView with this text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int pass = 0; pass < 2; pass++) {
            // laid out tall enough for every row; the looper runs the binds' reads in between
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            if (pass == 0) idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The only child of a node, as a map. */
    public static Map<?, ?> only(String path) {
        Map<?, ?> node = (Map<?, ?>) FirebaseDatabase.valueAt(path);
        if (node == null || node.size() != 1) throw new AssertionError(path + " holds " + node);
        return (Map<?, ?>) node.values().iterator().next();
    }
}
