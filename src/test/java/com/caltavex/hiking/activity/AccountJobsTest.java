/*
 * Drives the screens reached from the Account tab. Each test seeds state through JobsFixture.start
 * with a JSON tree and two figures, builds the screen, lets the main looper run, and then checks
 * views, started intents, dialogs, toasts and stored data. installMailApp registers a mail handler
 * so that share and mailto intents resolve. refer and share set up the invite flow, and inbox
 * builds the notification screen after its first self-restart. Several checks open a chooser's
 * EXTRA_INTENT to read the mail it wraps, and the image-share tests pass real time through
 * Screens.waitUntil because the card pager turns on a clock.
 */
package com.caltavex.hiking.activity;

import static com.caltavex.hiking.activity.JobsFixture.UID;
import static com.caltavex.hiking.activity.JobsFixture.idle;
import static com.caltavex.hiking.activity.JobsFixture.row;
import static com.caltavex.hiking.activity.JobsFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.home.AccountFragment;
import app.storage.NotificationStorage;

/**
 * The Account tab's jobs: profile, refer, contact, feedback, FAQ,
 * the notification inbox and the in-app review.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An e-mail app that takes mailto: links and text or image shares. */
    private void installMailApp() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        pm.addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, sendTo);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addAction(Intent.ACTION_SEND_MULTIPLE);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(mail, send);
    }

    private AccountFragment accountTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        idle();
        return (AccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void accountHeaderOpensTheProfile() throws Exception {
        start("{}", 1250, 40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        AccountFragment account = accountTab(main);
        assertEquals("Mira Holt", account.Name.getText().toString());
        assertEquals("Account ID: HK1001", account.referid.getText().toString());

        account.viewProfile.performClick();

        // Clicking the header starts ProfileActivity, and that same intent is used to build the
        // profile screen, so it opens as the app would open it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        idle();
        assertEquals("Mira Holt", profile.name.getText().toString());
        assertEquals("HK1001", profile.accountId.getText().toString());
    }

    private ReferActivity refer(long coins, long cashback) throws Exception {
        // Two referrals under UID, worth 10 and 15 coins; the earnings view must show their sum,
        // 25.
        start("{\"ReferTable\": {\"" + UID + "\": {\"u1\": {\"uid\": \"u1\", \"coins\": 10}, \"u2\": {\"uid\": \"u2\", \"coins\": 15}}}}",
                coins, cashback);
        // Installed after start, so the mail app is present when the invite shares are resolved.
        installMailApp();
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        idle();
        return refer;
    }

    /** Invite, then the share option of that id in the option dialog. */
    private static void share(ReferActivity refer, int option) {
        // Invite opens the option dialog. Checking a radio button starts that share with no
        // further tap, and idle runs what it posts.
        refer.InviteBtn.performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(option)).setChecked(true);
        idle();
    }

    @Test
    public void referCodeEarningsTermsAndTextShare() throws Exception {
        ReferActivity refer = refer(1250, 40);
        assertEquals("HK1001", refer.referid.getText().toString());
        assertEquals("25", refer.EarnCoins.getText().toString());
        assertNull("no placeholder where nothing is written", ((TextView) refer.findViewById(R.id.coinText)).getHint());
        assertEquals(1, refer.recyclerView.getAdapter().getItemCount());

        share(refer, R.id.textShare);

        Intent sent = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mira Holt invites you"));
        // The invite text wraps the account ID in double quotes.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"HK1001\""));
    }

    /** A closing bold marker before the opening one is shown as plain text. */
    @Test
    public void referTermWithMarkersReversedIsShownPlain() throws Exception {
        // The category and the term are linked by referenceid ref-1, so the term shows up inside
        // the first category row.
        start("{\"Invite-tnc\": {\"category\": {\"ref-1\": {\"id\": \"ref-1\", \"category\": \"Inviting friends\", \"position\": \"1\"}},"
                + " \"terms\": {\"rt-1\": {\"id\": \"rt-1\", \"referenceid\": \"ref-1\", \"terms\": \"Both #$get$# coins\", \"position\": \"1\"}}}}",
                1250, 40);
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        idle();

        // row fetches the first category row; idle lets its terms bind, and the last child of its
        // layout holds the term's text.
        ViewGroup layout = row(refer.recyclerView, 0).findViewById(R.id.layout);
        idle();
        TextView term = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("Both #$get$# coins", term.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the card's text measured as a device lays it out
    public void referImageCardsForCoinsAndCashback() throws Exception {
        ReferActivity refer = refer(1250, 40);

        share(refer, R.id.bannerShare);

        // no steps today, so the HiCoin and cashback cards; a card's own button shares its picture
        assertEquals(2, refer.viewPager.getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View card = refer.viewPager.getChildAt(0);
        assertTrue("the pager holds the card with its button", card.findViewById(R.id.invite).getHeight() > 0);
        // the shared picture is the page: the card and little else
        int pictureHeight = card.getHeight();
        // Remeasures the card at its laid-out width with unbounded height, which gives its own
        // content height. The page must be at least that tall and less than 10% taller; 500 px of
        // content allows a page of 500 to 549 px.
        card.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(pictureHeight + " for a card of " + card.getMeasuredHeight(),
                pictureHeight >= card.getMeasuredHeight() && pictureHeight < card.getMeasuredHeight() * 1.1);
        // The card's own invite button shares that card as a JPEG stream.
        card.findViewById(R.id.invite).performClick();
        Intent sent = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void closedReferScreenNoLongerHearsStepCounts() throws Exception {
        start("{}", 1250, 40);
        // Kept as a controller so that the screen can be taken through pause, stop and destroy.
        ActivityController<ReferActivity> screen = Robolectric.buildActivity(ReferActivity.class).setup();
        idle();
        ReferActivity refer = screen.get();

        screen.pause().stop().destroy();

        // Every receiver still registered is checked, so a leftover one matching both the screen's
        // br and the SENSOR_FILTER action fails the test.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse("the closed screen's step receiver is still registered",
                    receiver.broadcastReceiver == refer.br && receiver.intentFilter.hasAction("SENSOR_FILTER"));
        }
    }

    @Test
    public void reopenedImageShareIsNotTurnedByTheClosedOne() throws Exception {
        ReferActivity refer = refer(1250, 40);
        share(refer, R.id.bannerShare);
        // Taken just after the first image share opens; both waits below count from this moment.
        long opened = System.currentTimeMillis();
        // Dismissed at once, so only a turn scheduled by the first dialog could outlive it.
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // reopened 2 s later, so its own first turn is due 4 s after that
        Screens.waitUntil(opened, 2000);
        share(refer, R.id.bannerShare);
        ViewPager pager = refer.viewPager;
        assertEquals(2, pager.getAdapter().getCount());
        // 4.5 s after the first opening is past the first dialog's 4 s turn but before the
        // reopened dialog's own turn at 6 s, so page 0 must still be showing.
        Screens.waitUntil(opened, 4500);

        // the closed dialog's turn, due 4 s after it opened, would have moved this one
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void newUserWithNoCardsCanOpenTheImageShare() throws Exception {
        // Zero coins and zero cashback, with no steps today, give no card at all.
        ReferActivity refer = refer(0, 0);

        share(refer, R.id.bannerShare);

        // the card dialog opens with no card and no dot
        Dialog cards = ShadowDialog.getLatestDialog();
        assertTrue(cards.isShowing());
        assertEquals(0, ((ViewPager) cards.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) cards.findViewById(R.id.SliderDots)).getChildCount());
    }

    @Test
    public void contactUsWritesAnEmailToSupport() throws Exception {
        start("{}", 1250, 40);
        installMailApp();
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();

        // The contact button opens a dialog whose touch button starts a chooser; the mail is read
        // from the chooser's EXTRA_INTENT.
        contact.contact.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.touch).performClick();

        Intent chooser = shadowOf(contact).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@contactdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the session's account ID and name.
        assertEquals("Contact from HiKing (HK1001/Mira Holt)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackSendsImagesWithDeviceAndLogFiles() throws Exception {
        start("{}", 1250, 40);
        installMailApp();
        // Granted so that selectImage goes straight to the picker, which is read as the next
        // activity started for result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.selectImage(null);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked image's Uri is returned as the picker's result.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        feedback.subject.setText("Steps");
        feedback.desc.setText("The counter stopped.");

        feedback.Send.performClick();

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Feedback from HiKing (HK1001/Mira Holt); Subject: Steps", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three attachments in a fixed order: a file under the app's provider authority, a file
        // whose path contains SystemLog, and the picked image Uri exactly as it was returned.
        assertEquals(3, files.size());
        assertEquals("com.caltavex.hiking.provider", files.get(0).getAuthority());
        assertTrue(files.get(1).getPath().contains("SystemLog"));
        assertEquals(image, files.get(2));
    }

    @Test
    public void feedbackWithoutDeviceFilesAttachesNoEmptyFile() throws Exception {
        start("{}", 1250, 40);
        installMailApp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // a file where the files' folder goes, so neither file can be written
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // createNewFile returns true only when nothing of that name existed before, so the
        // blocking file is known to be in place.
        assertTrue(new File(storage, "HiKing").createNewFile());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.subject.setText("Steps");
        feedback.desc.setText("The counter stopped.");

        feedback.Send.performClick();

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Where a device file could not be written, the list must not hold a null in its place,
        // and a toast reports the missing device info.
        assertFalse(files + "", files.contains(null));
        assertEquals("Device info could not be attached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqByCategory() throws Exception {
        start("{}", 1250, 40);
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        idle();

        // Two top-level categories. The Shopping row is found by its category text.
        assertEquals(2, faq.recyclerView.getAdapter().getItemCount());
        View shopping = row(faq.recyclerView, R.id.category, "Shopping");
        // idle lets the nested question list bind before it is read.
        idle();
        RecyclerView questions = shopping.findViewById(R.id.recyclerView);
        assertEquals(1, questions.getAdapter().getItemCount());
        View qa = row(questions, 0);
        TextView answer = qa.findViewById(R.id.a1);
        // Answers start hidden.
        assertEquals(View.GONE, answer.getVisibility());
        qa.findViewById(R.id.q1).performClick(); // the first tap opens the answer
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("Open a shop, pick a product and redeem it with HiCoins.", answer.getText().toString());
    }

    /** The inbox after it has moved the server's notifications into the local store and reopened. */
    private NotifiActivity inbox() throws Exception {
        start("{}", 1250, 40);
        // The first screen moves the server's notifications into local storage and then restarts
        // itself; the restart intent is taken from its started activities.
        NotifiActivity first = Robolectric.buildActivity(NotifiActivity.class).setup().get();
        idle();
        Intent reopen = shadowOf(first).getNextStartedActivity();
        assertEquals(NotifiActivity.class.getName(), reopen.getComponent().getClassName());
        // Once the move is done, the server node for UID is gone.
        assertNull(FirebaseDatabase.valueAt("Notification/" + UID));
        // Built from the restart intent, so the second screen reads the local store as the app
        // would.
        NotifiActivity inbox = Robolectric.buildActivity(NotifiActivity.class, reopen).setup().get();
        idle();
        return inbox;
    }

    @Test
    public void inboxListsAndOpensByTarget() throws Exception {
        NotifiActivity inbox = inbox();
        assertEquals(1, inbox.recyclerView.getAdapter().getItemCount());
        assertNull("a time under 1 s shows as nothing", ((TextView) row(inbox.recyclerView, 0).findViewById(R.id.time)).getHint());

        // Tapping the notification opens its target, MainActivity here, and closes the inbox.
        row(inbox.recyclerView, 0).performClick();

        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void inboxDeleteRemovesTheNotification() throws Exception {
        NotifiActivity inbox = inbox();

        row(inbox.recyclerView, 0).findViewById(R.id.menuBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the delete item, rather than tapping the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.deletepost));

        // After the delete the local store is empty, and the inbox restarts itself to show the
        // change.
        assertEquals(0, new NotificationStorage().getFavorites(app).size());
        assertEquals(NotifiActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inAppReviewCompletesWithoutTheFallback() throws Exception {
        // RateUs status is on with a start date, and a rateUs entry already holds UID, so this
        // user counts as having rated.
        start("{\"RateUs\":{\"status\":{\"status\":true,\"startDate\":1704067200000},"
                + "\"rateUs\":{\"r1\":{\"uid\":\"" + UID + "\"}}}}", 1250, 40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        AccountFragment account = accountTab(main);
        // The latest dialog before the click. If it is still the latest afterwards, the click
        // showed no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        account.cardView4.performClick();
        idle();

        // already rated: the in-app review runs, and its completion shows nothing more; a failed
        // review request would show the "Rate us on play store" dialog instead
        assertEquals("Already rated", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
