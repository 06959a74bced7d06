package com.caltavex.hiking.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.Screens;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;

import app.storage.UserSessionPrefs;

/** Shared set-up of the job tests: the seed, Mira signed in as LoginActivity leaves her, the looper. */
final class JobsFixture {
    static final String UID = "hzM9GEVZXuXFkK9EZAFRi5DHduv4";

    private JobsFixture() {
    }

    /** The seed with extra's top-level nodes in place of its own, and Mira signed in with a session. */
    static UserSessionPrefs start(String extra, long coins, long cashback) throws Exception {
        // Frames only when the clock moves: the screens' endless glow animations restart on each
        // frame, which a host without a display would run without end.
        ShadowChoreographer.setPaused(true);
        seed(extra);
        UserSessionPrefs session = Screens.signIn(UID, "Mira Holt", "mira.holt@example.com", "+15555550101",
                "1990-4-12", "female", "HK1001");
        session.createEarnedCoinSession(coins);
        session.createCashbackSession(cashback);
        return session;
    }

    static void seed(String extra) throws Exception {
        JSONObject tree = Screens.seed();
        JSONObject more = new JSONObject(extra);
        for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
            String key = keys.next();
            tree.put(key, more.get(key));
        }
        FirebaseDatabase.resetForTests();
        FirebaseDatabase.loadJson(tree.toString());
    }

    /** Runs what is due over a few frames (a frame lifts the layout barrier that holds the queue). */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The view of the row at pos, scrolled to and laid out. */
    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The row whose TextView of that id shows text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(String path) {
        return (Map<String, Object>) FirebaseDatabase.valueAt(path);
    }
}
