package com.caltavex.hiking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caltavex.hiking.activity.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import okhttp3.mockwebserver.MockWebServer;
import standin.servers.PushServer;
import standin.servers.RateUploadServer;

/**
 * The app's start (README): an Android app has no main, Robolectric is its host. This runner does
 * the host's part only: it starts the local server stand-ins, fills the database stand-in from
 * stubs/seed.json, launches the manifest's launcher activity, lets the real time pass that the
 * screens wait for, and opens each activity that the app starts, printing it and saving a
 * screenshot under &lt;build dir&gt;/screenshots/ (target/screenshots/ by default).
 *
 * <pre>
 *   mvn -q test -Dtest=AppStart                       signed out
 *   mvn -q test -Dtest=AppStart -Dstart.uid=&lt;uid&gt;     that seed user signed in first
 * </pre>
 * -Dstart.seed=&lt;file&gt; takes another seed. Not part of `mvn test`: the name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** At most this many screens are opened. */
    private static final int MAX_SCREENS = 6;
    /** Time (real and of the looper clock alike) a screen is given to open the next one. */
    private static final long WAIT_MS = 3000;
    private static final long STEP_MS = 50;

    /** Kept, so that its level holds: the servers' log of each connection is not wanted here. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // the display draws a frame every 16 ms of the clock, as a device's does, so an endless
        // animation takes time instead of running to no end at one instant
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        SERVER_LOG.setLevel(Level.WARNING);
        // Android creates the manifest's PicassoProvider at process start; Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class, "com.caltavex.hiking.com.squareup.picasso");
        PushServer push = new PushServer().start();
        RateUploadServer rateUpload = new RateUploadServer().start();
        System.out.println("push endpoint: " + push.url() + "fcm/send, rating upload: " + rateUpload.url());
        try {
            File seed = new File(System.getProperty("start.seed", "stubs/seed.json"));
            FirebaseDatabase.resetForTests();
            FirebaseDatabase.loadJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            System.out.println("database: " + seed.getPath());
            addSeedDevices(push);

            FirebaseAuth.getInstance().signOut();
            String uid = System.getProperty("start.uid", "").trim();
            if (!uid.isEmpty()) {
                signIn(uid);
            }

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                System.out.println("the manifest names no launcher activity");
                return;
            }
            run(launch);
        } finally {
            push.shutdown();
            rateUpload.shutdown();
        }
    }

    /** Opens the launcher activity, then each activity the app starts, up to MAX_SCREENS. */
    private void run(Intent launch) throws InterruptedException {
        File shots = new File(buildDir(), "screenshots");
        shots.mkdirs();
        File[] old = shots.listFiles((dir, name) -> name.endsWith(".png"));
        for (File png : old == null ? new File[0] : old) {
            png.delete();
        }
        List<String> names = new ArrayList<>();
        ActivityController<? extends Activity> previous = null;
        Intent next = launch;
        while (next != null && names.size() < MAX_SCREENS) {
            Class<? extends Activity> cls = activityClass(next);
            if (cls == null) {
                System.out.println("no activity class for " + describe(next));
                break;
            }
            names.add(cls.getSimpleName());
            int n = names.size();
            System.out.println(n + ". " + cls.getName());
            ActivityController<? extends Activity> current = null;
            try {
                if (previous != null) {
                    previous.pause();
                }
                current = Robolectric.buildActivity(cls, next).setup();
                if (previous != null) {
                    if (previous.get().isFinishing()) {
                        previous.stop().destroy();
                    } else {
                        previous.stop();
                    }
                }
            } catch (Throwable t) {
                report(cls, t);
            }
            next = waitForNext();
            if (current != null) {
                try {
                    File png = new File(shots, n + "-" + cls.getSimpleName() + ".png");
                    screenshot(current.get(), png);
                    System.out.println("   screenshot: " + png.getPath());
                } catch (Throwable t) {
                    report(cls, t);
                }
            }
            previous = current;
        }
        System.out.println(String.join(" \u2192 ", names));
    }

    /**
     * Lets up to WAIT_MS pass, in small steps of real time and of the main looper's clock alike;
     * returns the last of the app's activities started meanwhile, or null.
     */
    private Intent waitForNext() throws InterruptedException {
        Intent found = null;
        boolean settled = false;
        for (long waited = 0; waited < WAIT_MS; waited += STEP_MS) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            } catch (Throwable t) {
                System.out.println("   on the main looper: " + t);
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (activityClass(started) == null) {
                    // the system's own screens (a permission request) and other apps' are not
                    // opened here; the request stays unanswered, as with no one at the device
                    System.out.println("   outside the app: " + describe(started));
                    continue;
                }
                if (found != null) {
                    System.out.println("   also started: " + describe(found));
                }
                found = started;
            }
            if (settled) {
                return found;
            }
            // one more step, so that the code that started it (maybe on another thread) is done
            settled = found != null;
            Thread.sleep(STEP_MS);
        }
        return found;
    }

    /** The app's activity an intent opens, or null when it opens none of the app's. */
    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(name, true, AppStart.class.getClassLoader());
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Signs the seed user in through the app's own sign-in: LoginActivity asks for the sign-in
     * screen, which gets the user's phone number (or e-mail) typed in, and its result goes back
     * to LoginActivity, which stores the session as at any sign-in.
     */
    @SuppressWarnings("unchecked")
    private void signIn(String uid) throws InterruptedException {
        Object record = FirebaseDatabase.valueAt("User/" + uid);
        if (!(record instanceof Map)) {
            System.out.println("start.uid: no User/" + uid + " in the seed; starting signed out");
            return;
        }
        Map<String, Object> user = (Map<String, Object>) record;
        String input = "phone".equals(user.get("providerId")) ? (String) user.get("phone") : (String) user.get("email");
        System.out.println("signing in " + user.get("name") + " with " + input);
        try {
            ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
            Intent request = shadowOf(loginController.get()).getNextStartedActivityForResult().intent;
            drainStarted();
            Class<? extends Activity> screen = activityClass(request);
            ActivityController<? extends Activity> screenController = Robolectric.buildActivity(screen, request).setup();
            Activity signInScreen = screenController.get();
            View root = signInScreen.findViewById(android.R.id.content);
            EditText field = first(root, EditText.class);
            Button button = first(root, Button.class);
            field.setText(input);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(loginController.get()).receiveResult(request,
                    shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
            screenController.pause().stop().destroy();
            // LoginActivity reads the user record, stores the session, then opens the next screen,
            // which is not part of the start
            long end = System.currentTimeMillis() + WAIT_MS;
            while (!loginController.get().isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                Thread.sleep(STEP_MS);
            }
            Intent opened;
            while ((opened = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("   the sign-in opened " + describe(opened));
            }
            loginController.pause().stop().destroy();
        } catch (Throwable t) {
            System.out.println("sign-in failed: " + t);
            t.printStackTrace(System.out);
        }
        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
        if (current == null) {
            System.out.println("not signed in after the sign-in");
        } else if (!uid.equals(current.getUid())) {
            System.out.println("signed in as " + current.getUid() + ", not " + uid + " (the sign-in derives the uid from its input)");
        } else {
            System.out.println("signed in: " + uid);
        }
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The seed's other devices hold their tokens at the push stand-in, so pushes to them succeed. */
    @SuppressWarnings("unchecked")
    private static void addSeedDevices(PushServer push) {
        Object tokens = FirebaseDatabase.valueAt("DeviceToken");
        if (tokens instanceof Map) {
            for (Object entry : ((Map<String, Object>) tokens).values()) {
                if (entry instanceof Map && ((Map<String, Object>) entry).get("token") instanceof String) {
                    push.addDevice((String) ((Map<String, Object>) entry).get("token"));
                }
            }
        }
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG. */
    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String describe(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (permissions != null) {
            return "asks for " + String.join(", ", permissions);
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString();
    }

    private static void report(Class<?> cls, Throwable t) {
        System.out.println("   " + cls.getSimpleName() + " failed: " + t);
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i < Math.min(8, trace.length); i++) {
            System.out.println("      at " + trace[i]);
        }
    }

    /** The build directory: the folder that holds the test classes' folder (target/ by default). */
    private static File buildDir() {
        try {
            String self = AppStart.class.getName().replace('.', '/') + ".class";
            String url = AppStart.class.getClassLoader().getResource(self).toString();
            if (url.startsWith("file:")) {
                File classFile = new File(new java.net.URI(url));
                File testClasses = classFile;
                for (int i = 0; i < self.split("/").length; i++) {
                    testClasses = testClasses.getParentFile();
                }
                return testClasses.getParentFile();
            }
        } catch (Exception e) {
            // falls back below
        }
        return new File(System.getProperty("buildDir", "target"));
    }
}
