package com.caltavex.hiking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;

import app.storage.UserSessionPrefs;

/** Looper, started-activity, sign-in and seed helpers that several job tests share. */
public final class Screens {
    private Screens() {
    }

    /** Lets about 0.2 s pass: the frames (which lift the layout's sync barrier) and the posted work run. */
    public static void idle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /** Runs the main looper for ms of clock time, in small steps so frames and the posts they hold back all run. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the main looper run until ms of real time have passed since from. */
    public static void waitUntil(long from, long ms) throws InterruptedException {
        while (System.currentTimeMillis() < from + ms) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Lets a background step (a Filter, an image load) finish, up to 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The next activity started of the class, skipping others (e.g. permission requests). */
    public static Intent started(Activity from, Class<?> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** Signs uid in through the sign-in stand-in, with the session LoginActivity stores for a returning user. */
    public static UserSessionPrefs signIn(String uid, String name, String email, String phone, String dateOfBirth,
            String gender, String accountId) {
        FirebaseAuth.getInstance().signInForStandIn("phone", uid, phone, null, name, null);
        UserSessionPrefs session = new UserSessionPrefs(RuntimeEnvironment.getApplication());
        session.createDetailsSession("", name, email, phone, dateOfBirth, gender, uid, "phone", accountId, "true", false, true,
                1704067200000L);
        return session;
    }

    /** A node of the start's seed (stubs/seed.json) as JSON text, e.g. "EventHiCoins/event1/bonus-01". */
    public static String seedNode(String path) throws Exception {
        Object node = seed();
        for (String key : path.split("/")) {
            node = ((JSONObject) node).get(key);
        }
        return node.toString();
    }

    /** The start's seed, stubs/seed.json. */
    public static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
    }
}
