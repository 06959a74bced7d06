/*
 * Exercises RateActivity end to end against a local upload server that records each form it
 * receives. setUp pauses frames, signs in through Screens.signIn so that the session carries the
 * uid and account ID, grants storage, camera and internet permissions, and starts the server;
 * tearDown stops the server and signs out. withScreenshot attaches a cropped JPEG by going through
 * the picker and crop screens. Each test then presses send and polls in real time for the outcome,
 * running the main looper between sleeps so the upload has real time to finish.
 */
package com.caltavex.hiking.RateFolder;

import static com.caltavex.hiking.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.servers.RateUploadServer;

/** The rate-us prompt's second half: RateActivity uploads the rating screenshot to rateus.php and records the reward. */
@RunWith(RobolectricTestRunner.class)
public class RateJobsTest {
    private static final String UID = "rateUid00000000000000000005";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in setUp and shut down in tearDown; the failure test also shuts it down early.
     */
    private RateUploadServer server;

    @Before
    public void setUp() throws Exception {
        // While frames are paused, layout passes and the work they hold back run only when idle
        // advances the main looper.
        ShadowChoreographer.setPaused(true);
        FirebaseDatabase.resetForTests();
        // The account ID given here is the one the upload form and the reward record are expected
        // to carry.
        Screens.signIn(UID, "Oda Kern", "oda.kern@example.com", "+15555550151", "1991-7-9", "female", "HK1005");
        // Granted up front so that the attachment click goes straight to the picker, which
        // withScreenshot reads as the next activity started for result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        server = new RateUploadServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        FirebaseAuth.getInstance().signOut();
    }

    /** RateActivity with a cropped screenshot attached. */
    private RateActivity withScreenshot() throws Exception {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // A 60×120 JPEG in the cache dir serves as the picked picture.
        File shot = new File(app.getCacheDir(), "rating.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        rate.findViewById(R.id.attachment).performClick();
        // The attachment click starts an activity for result, and its intent is answered with the
        // file's Uri as though the user had picked that file.
        ShadowActivity.IntentForResult pick = shadowOf(rate).getNextStartedActivityForResult();
        shadowOf(rate).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // Lets RateActivity handle the pick, which starts the crop screen read on the next line.
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(rate).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The root layout of the crop screen. Its last child is clicked, and the cropper's result
        // code and intent are then handed back to RateActivity.
        ViewGroup form = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(form.getChildCount() - 1).performClick();
        shadowOf(rate).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        return rate;
    }

    @Test
    public void screenshotIsUploadedAndTheRewardRecorded() throws Exception {
        RateActivity rate = withScreenshot();
        ((EditText) rate.findViewById(R.id.emailId)).setText("oda.kern@example.com");
        rate.findViewById(R.id.send).performClick();
        Dialog done = null;
        // Polls for up to 10 s of real time until the latest dialog has a buyBtn, idling the main
        // looper between sleeps so the upload's callback can land.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && ((done = ShadowDialog.getLatestDialog()) == null || done.findViewById(R.id.buyBtn) == null)) {
            idle();
            Thread.sleep(20);
        }
        // If the loop timed out with nothing uploaded, get(0) fails here, before the dialog is
        // used.
        Map<String, String> form1 = server.received().get(0);
        assertEquals(UID, form1.get("uid"));
        assertEquals("HK1005", form1.get("accountId"));
        assertEquals("oda.kern@example.com", form1.get("email"));
        assertTrue(form1.get("screenshot").length() > 100);

        // Pressing the dialog's button writes the reward under RateUs/rateUs/<uid> with status
        // false and closes the screen.
        done.findViewById(R.id.buyBtn).performClick();
        idle();
        assertEquals("HK1005", FirebaseDatabase.valueAt("RateUs/rateUs/" + UID + "/accountId"));
        assertEquals(false, FirebaseDatabase.valueAt("RateUs/rateUs/" + UID + "/status"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void failedUploadShowsAnErrorAndLetsTheUserSendAgain() throws Exception {
        RateActivity rate = withScreenshot();
        // the upload script's port is closed
        String url = server.url();
        server.shutdown();
        System.setProperty(RateUploadServer.PROPERTY, url);

        ((EditText) rate.findViewById(R.id.emailId)).setText("oda.kern@example.com");
        // Counts the toasts shown so far, so the loop below stops on the first new one.
        int toasts = ShadowToast.shownToastCount();
        rate.findViewById(R.id.send).performClick();
        Dialog shown = null;
        long end = System.currentTimeMillis() + 10000;
        // Stops on a new toast, on a dialog with a buyBtn, or after 10 s; only the toast path lets
        // the assertions below pass.
        while (System.currentTimeMillis() < end && ShadowToast.shownToastCount() == toasts
                && ((shown = ShadowDialog.getLatestDialog()) == null || shown.findViewById(R.id.buyBtn) == null)) {
            idle();
            Thread.sleep(20);
        }

        assertEquals("Submission failed, please try again", ShadowToast.getTextOfLatestToast());
        // A failed upload writes no reward node, enables the send button again and leaves the
        // screen open.
        assertNull(FirebaseDatabase.valueAt("RateUs/rateUs/" + UID));
        assertTrue(rate.findViewById(R.id.send).isEnabled());
        assertFalse(rate.isFinishing());
    }
}
