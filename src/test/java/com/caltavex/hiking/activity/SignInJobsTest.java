/*
 * Drives sign-in and first-run flows end to end under Robolectric, against FirebaseAuth and a
 * FirebaseDatabase that is reset before each test and seeded from JSON. signInWithPhone builds
 * LoginActivity, takes the sign-in intent it started for a result, runs that activity with a typed
 * phone number, and feeds its result back so LoginActivity writes the account and session.
 * firstRun skips LoginActivity: it signs NEW in directly and writes the session and status
 * LoginActivity would leave, so MainActivity opens its first-run profile dialog. fillProfile fills
 * that dialog. Tests then submit it, type an invite code or pick and crop a photo, and read
 * database paths and UserSessionPrefs back.
 */
package com.caltavex.hiking.activity;

import static com.caltavex.hiking.Screens.idle;
import static com.caltavex.hiking.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.caltavex.hiking.groups.PostStory;
import com.firebase.ui.auth.KickoffActivity;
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

import app.storage.UserSessionPrefs;

/**
 * Hand-on to PostStory, sign-in, blocked account, first-run profile, invite code,
 * profile photo: LoginActivity with the sign-in stand-in, then MainActivity's first-run dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * The referrer REF owns account HK1001 once seedReferrer runs. NEW is the user firstRun signs
     * in, so the invite test can check the records on both sides.
     */
    private static final String REF = "refUid000000000000000000001";
    private static final String NEW = "newUid000000000000000000002";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the dialog's hint buttons glow for ever: frames run only when the clock moves
        ShadowChoreographer.setPaused(true);
        // Clears what an earlier test loaded, so each test sees only its own seeds.
        FirebaseDatabase.resetForTests();
        // Every test starts signed out. signInWithPhone and firstRun each create the current user
        // themselves.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        // Also signs out after each test, so a test that fails midway leaves no current user
        // behind.
        FirebaseAuth.getInstance().signOut();
    }

    /** As started, for results; a null type takes the next one that is no permission request. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        // Each getNextStartedActivityForResult call removes one entry from the queue, so entries
        // skipped here are gone for any later call.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            // An intent without a component, such as an implicit picker intent, gives a null name
            // and can then match only when type is null.
            String name = next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName();
            // With type null, the first intent whose action does not end in REQUEST_PERMISSIONS
            // wins. String.valueOf turns a null action into the text "null" instead of throwing.
            if (type == null ? !String.valueOf(next.intent.getAction()).endsWith("REQUEST_PERMISSIONS")
                    : type.getName().equals(name)) {
                return next;
            }
        }
        // Reached only when the queue runs dry without a match.
        throw new AssertionError("not started for result: " + type);
    }

    /** The referrer HK1001 with 100 HiCoins. */
    private static void seedReferrer() {
        // The referrer holds accountId HK1001, status "true" and 100 coins. The invite test
        // expects 100 + 15 = 115 after the credit, and the new-user test expects the next signup
        // to get HK1002.
        FirebaseDatabase.loadJson("{\"User\":{\"" + REF + "\":{\"uid\":\"" + REF + "\",\"accountId\":\"HK1001\","
                + "\"status\":\"true\",\"parentID\":\"null\",\"name\":\"Ana\"}},"
                + "\"EarnedCoins\":{\"" + REF + "\":{\"uid\":\"" + REF + "\",\"coins\":100}}}");
    }

    /** Signs in through LoginActivity and the sign-in stand-in with a phone number. */
    private LoginActivity signInWithPhone(String phone, Runnable beforeResult) {
        // setup() carries LoginActivity through its start, during which it starts the sign-in
        // activity for a result, read on the next line.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // Drops the head of the plain started-activity queue, so that started() later in the test
        // reaches the activity LoginActivity opens after sign-in.
        shadowOf(login).getNextStartedActivity();
        // The sign-in activity runs from the very intent LoginActivity built.
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, asked.intent).setup().get();
        // The first child of the content view is the form. The loop keeps the last EditText and
        // the last Button it finds, so a form lacking either leaves input or signIn null and fails
        // on the next lines.
        ViewGroup form = (ViewGroup) ((ViewGroup) kickoff.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = null;
        Button signIn = null;
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof EditText) input = (EditText) v;
            else if (v instanceof Button) signIn = (Button) v;
        }
        input.setText(phone);
        signIn.performClick();
        // Runs once the user exists in FirebaseAuth but before LoginActivity sees the result. This
        // is where the blocked-user test seeds records for the fresh uid.
        beforeResult.run();
        // Delivers the sign-in activity's result code and data to LoginActivity as the answer to
        // its original request.
        shadowOf(login).receiveResult(asked.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        // Settles pending work, so the caller's checks see what LoginActivity wrote.
        idle();
        return login;
    }

    @Test
    public void newUserGetsAccountProfileAndZeroCoins() {
        seedReferrer();
        LoginActivity login = signInWithPhone("+15555550123", () -> { });

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // With HK1001 taken by the seeded referrer, the new user gets HK1002. Status "false" is
        // the state firstRun also sets to reach the unfilled profile dialog.
        assertEquals("HK1002", FirebaseDatabase.valueAt("User/" + uid + "/accountId"));
        assertEquals("false", FirebaseDatabase.valueAt("User/" + uid + "/status"));
        assertEquals("+15555550123", FirebaseDatabase.valueAt("User/" + uid + "/phone"));
        assertEquals(0L, FirebaseDatabase.valueAt("EarnedCoins/" + uid + "/coins"));
        assertEquals(uid, new UserSessionPrefs(app).getUserDetails().get("uid"));
        // Sign-in of a new user ends by opening MainActivity.
        started(login, MainActivity.class);
    }

    @Test
    public void blockedUidIsSignedOutAndSeesBlockActivity() {
        // The blocked record is loaded after auth yields the uid and before LoginActivity reads
        // the database, so its lookup finds the uid under BlockList/UserStatus.
        LoginActivity login = signInWithPhone("+15555550124", () -> {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            FirebaseDatabase.loadJson("{\"User\":{\"" + uid + "\":{\"uid\":\"" + uid + "\",\"accountId\":\"HK1007\","
                    + "\"status\":\"true\",\"providerId\":\"phone\"}},\"BlockList\":{\"UserStatus\":{\"" + uid + "\":true}}}");
        });

        // LoginActivity must open BlockActivity, sign the user out and leave no logged-in session.
        Intent next = started(login, BlockActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(new UserSessionPrefs(app).isLoggedIn());
        // BlockActivity is built from the intent LoginActivity sent, and it shows the account id
        // of the seeded User record.
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class, next).setup().get();
        assertEquals("Your Account Id: HK1007", ((TextView) block.findViewById(R.id.accountid)).getText().toString());
    }

    /** A new user by phone, as LoginActivity leaves the session, and MainActivity's dialog. */
    private MainActivity firstRun() {
        // Signs NEW in with the phone provider without going through LoginActivity.
        FirebaseAuth.getInstance().signInForStandIn("phone", NEW, "+15555550125", null, null, null);
        // Writes the session fields LoginActivity would leave, including uid NEW, provider
        // "phone", account HK1002 and status "false".
        new UserSessionPrefs(app).createDetailsSession("", "", "", "+15555550125", "", "", NEW, "phone",
                "HK1002", "false", false, true, 1704067200000L);
        // The database status is "false" too. Together with the session, this makes MainActivity
        // show the first-run profile dialog.
        FirebaseDatabase.getInstance().getReference("User/" + NEW + "/status").setValue("false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private void fillProfile(MainActivity main, String name) {
        // Taken before view4 is clicked, because the date picker becomes the latest dialog once it
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameField)).setText(name);
        ((EditText) dialog.findViewById(R.id.emailField)).setText("nia.ray@example.com");
        // view4 opens the date picker. executePendingTransactions commits its fragment, so
        // findFragmentByTag finds "date picker" at once.
        dialog.findViewById(R.id.view4).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("date picker")).getDialog();
        // Accepts the picker's preset date, which firstRunProfileIsSaved expects back as
        // dateofbirth.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.female).performClick();
    }

    @Test
    public void firstRunProfileIsSaved() {
        MainActivity main = firstRun();
        // Read before fillProfile for the same reason: after it, the latest dialog would be the
        // date picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        fillProfile(main, "Nia Ray");
        dialog.findViewById(R.id.submit).performClick();
        idle();

        // Submitting flips status to "true" and stores name, birth date and gender under User/NEW,
        // then closes the dialog.
        assertEquals("true", FirebaseDatabase.valueAt("User/" + NEW + "/status"));
        assertEquals("Nia Ray", FirebaseDatabase.valueAt("User/" + NEW + "/name"));
        assertEquals("1995-5-17", FirebaseDatabase.valueAt("User/" + NEW + "/dateofbirth"));
        assertEquals("female", FirebaseDatabase.valueAt("User/" + NEW + "/gender"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyNameIsRefused() {
        MainActivity main = firstRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fillProfile(main, "");
        dialog.findViewById(R.id.submit).performClick();
        idle();

        // An empty name only raises a toast. Status stays "false" and the dialog stays open for
        // another try.
        assertEquals("Please Enter name", ShadowToast.getTextOfLatestToast());
        assertEquals("false", FirebaseDatabase.valueAt("User/" + NEW + "/status"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void inviteCodeCreditsBothUsersAndMakesThemFriends() {
        seedReferrer();
        MainActivity main = firstRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fillProfile(main, "Nia Ray");
        // The invite field must accept typing. A code that matches an existing accountId keeps
        // submit visible once idle has run the lookup.
        TextView code = dialog.findViewById(R.id.invitecode);
        assertTrue("the invite code can be typed", code.onCheckIsTextEditor());
        code.setText("HK1001");
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.submit).getVisibility());
        dialog.findViewById(R.id.submit).performClick();
        idle();

        assertEquals("HK1001", FirebaseDatabase.valueAt("User/" + NEW + "/parentID"));
        // 100 seeded coins plus a 15-coin referral credit give 115. ReferTable records the same 15
        // under REF then NEW.
        assertEquals(115L, FirebaseDatabase.valueAt("EarnedCoins/" + REF + "/coins"));
        assertEquals(15L, FirebaseDatabase.valueAt("ReferTable/" + REF + "/" + NEW + "/coins"));
        Map<?, ?> mine = (Map<?, ?>) FirebaseDatabase.valueAt("TransactionDetails/" + NEW);
        Map<?, ?> theirs = (Map<?, ?>) FirebaseDatabase.valueAt("TransactionDetails/" + REF);
        // (Home's new-user bonus may be written beside the referral credit)
        assertTrue(mine.values().stream().anyMatch(t -> ((Map<?, ?>) t).get("type").equals(1005L)
                && ((Map<?, ?>) t).get("coins").equals(10L)));
        assertEquals(1006L, ((Map<?, ?>) theirs.values().iterator().next()).get("type"));
        // Exactly one notification is written for the referrer.
        assertEquals(1, ((Map<?, ?>) FirebaseDatabase.valueAt("Notification/" + REF)).size());
        // Friendship is written both ways: NEW's entry for REF carries friendStatus "FRIEND", and
        // REF's entry for NEW exists.
        assertEquals("FRIEND", FirebaseDatabase.valueAt("Friends/FrinedList/" + NEW + "/" + REF + "/friendStatus"));
        assertNotNull(FirebaseDatabase.valueAt("Friends/FrinedList/" + REF + "/" + NEW));
    }

    @Test
    public void invalidInviteCodeIsRefused() {
        seedReferrer();
        firstRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.invitecode)).setText("HK9999");
        idle();

        // An unknown code shows invalidText and hides submit with INVISIBLE, not GONE, so the
        // layout keeps its place.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invalidText).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void profilePhotoIsPickedCroppedAndStored() throws Exception {
        // Grants storage, camera and internet up front. Any permission request still started is
        // skipped by startedForResult(main, null).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        MainActivity main = firstRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A real 40x30 JPEG in the cache directory, so the picker result points at a file that can
        // be decoded.
        File picked = new File(app.getCacheDir(), "summit.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        dialog.findViewById(R.id.clickImage).performClick();
        // After clickImage, the first start that is no permission request is taken as the image
        // picker.
        ShadowActivity.IntentForResult pick = startedForResult(main, null);
        // Answers RESULT_OK with the file uri as data, the way a picker returns its choice.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // MainActivity then starts uCrop's activity for a result on the picked image.
        ShadowActivity.IntentForResult crop = startedForResult(main, UCropActivity.class);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the last child of the cropper's form. Its result code and intent are then handed
        // back to MainActivity.
        form.getChildAt(form.getChildCount() - 1).performClick();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();

        // The stored url must contain Profile/NEW and equal the ImageUri kept in the session.
        String url = (String) FirebaseDatabase.valueAt("User/" + NEW + "/imageUri");
        assertNotNull(url);
        assertTrue(url, url.contains("Profile/" + NEW));
        assertEquals(url, new UserSessionPrefs(app).getUserDetails().get("ImageUri"));
    }

    @Test
    public void sharedImageIsHandedOnToPostStory() {
        // Signs NEW in with name, email, birth date, gender and account id already set.
        Screens.signIn(NEW, "Nia Ray", "nia.ray@example.com", "+15555550125", "1995-5-17", "female", "HK1002");
        Uri image = Uri.parse("content://com.example.gallery/images/17");
        // An intent carrying a shared image as an imageUri extra with an image type, as an earlier
        // screen hands it on.
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("imageUri", image).putExtra("type", "image/*");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();

        // MainActivity must go on to PostStory, which keeps the uri in its string form.
        Intent next = started(main, PostStory.class);
        PostStory post = Robolectric.buildActivity(PostStory.class, next).setup().get();
        assertEquals(image.toString(), post.imageUri);
    }
}
