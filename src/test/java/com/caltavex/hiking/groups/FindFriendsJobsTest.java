/*
 * Exercises the find-friends screen: phone contacts matched against accounts, adding by account
 * id, invite shares and QR codes. A fake contacts provider is registered before each test. open()
 * then seeds a zero balance for ua plus any extra JSON, signs in and builds the screen. Friend
 * requests are checked on both sides of the friend list, because a send writes SENT for the sender
 * and RECEIVED_REQUEST for the receiver. The banner-share tests depend on real time passing,
 * measured through Screens.waitUntil.
 */
package com.caltavex.hiking.groups;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Scanner.SimpleScannerActivity;
import com.caltavex.hiking.Screens;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserSessionPrefs;

/** Phone contacts, add by account id, QR code; rules: a blocked user can't be added, a new user's banner share. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsJobsTest {

    /** The phone book: Bobby holds ub's number, Cyrus has no account. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort order and returns the same two rows,
         * with no photo, for every query; every write is a no-op.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
            c.addRow(new Object[]{"Bobby", "+1 555-0002", null});
            c.addRow(new Object[]{"Cyrus", "+1 555-0999", null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Legacy graphics keep no pixels for a matrix draw; FindFriends draws its code with the identity matrix. */
    @Implements(Canvas.class)
    public static class PixelCanvas extends ShadowLegacyCanvas {
        /**
         * Turns a matrix draw into a plain draw at the origin. That only matches when the matrix
         * is the identity; any other matrix would place the bitmap wrongly.
         */
        @Implementation
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawBitmap(bitmap, 0f, 0f, paint);
        }
    }

    @Before
    public void phoneBook() {
        // Binds the provider to the contacts authority, so any contacts query the screen makes
        // reaches PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * blocks is appended right after the EarnedCoins member, so a non-empty value must begin with
     * a comma, as in aBlockedUserCannotBeAdded.
     */
    private FindFriends open(String blocks) {
        load("\"EarnedCoins\":{\"ua\":{\"uid\":\"ua\",\"coins\":0}}" + blocks);
        signIn();
        FindFriends screen = Robolectric.buildActivity(FindFriends.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void closingTheSearchOfflineLeavesTheScreenOpen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the mobile network as disconnected before the screen is built, so the screen's
        // connectivity check fails as soon as it opens.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        FindFriends screen = open("");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // The close button lives inside the SearchView; tapping it while offline must not finish
        // the activity.
        screen.findViewById(R.id.searchView).findViewById(R.id.search_close_btn).performClick();
        idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void contactsWhoUseTheAppGetARequestOthersAnInvite() throws Exception {
        FindFriends screen = open("");
        RecyclerView list = screen.findViewById(R.id.list_friend);
        // The contact whose number has an account is offered Add Friend. Tapping it writes the
        // request at once, after which the same button reads Cancel; tapping it again further down
        // withdraws the request.
        Button add = row(list, "Bobby").findViewById(R.id.inviteBtn);
        assertEquals("Add Friend", add.getText().toString());
        add.performClick();
        idle();
        assertEquals("SENT", FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub/friendStatus"));
        assertEquals("RECEIVED_REQUEST", FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua/friendStatus"));
        assertEquals("RECEIVED_REQUEST", only("Notification/ub").get("target"));
        assertEquals("Cancel", add.getText().toString());

        // Registers an app that handles plain-text ACTION_SEND, so the share intent has an
        // activity to resolve to.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, send);
        Button invite = row(list, "Cyrus").findViewById(R.id.inviteBtn);
        assertEquals("Invite", invite.getText().toString());
        invite.performClick();
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textShare)).setChecked(true);
        // No dialog button is tapped: checking the text-share radio button on its own starts the
        // share activity.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"HK2001\""));

        // Cancelling the pending request deletes the entries on both sides rather than writing a
        // cancelled status.
        add.performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub"));
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua"));
    }

    @Test
    public void newUserCanOpenTheBannerShare() {
        // No coin or cashback session is written here, unlike the reopen test, so the card pager
        // opens with nothing in it.
        FindFriends screen = open("");
        row(screen.findViewById(R.id.list_friend), "Cyrus").findViewById(R.id.inviteBtn).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) options.findViewById(R.id.bannerShare)).setChecked(true);
        idle();
        // the card dialog opens with no card and no dot
        Dialog cards = ShadowDialog.getLatestDialog();
        // The card dialog must be a separate dialog that is showing, not the options dialog that
        // opened it.
        assertTrue(cards != options && cards.isShowing());
        assertEquals(0, ((ViewPager) cards.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) cards.findViewById(R.id.SliderDots)).getChildCount());
    }

    /**
     * Opens the invite options for the contact with no account and picks banner share, then idles
     * so the card dialog is built.
     */
    private static void bannerShare(FindFriends screen) {
        row(screen.findViewById(R.id.list_friend), "Cyrus").findViewById(R.id.inviteBtn).performClick();
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bannerShare)).setChecked(true);
        idle();
    }

    @Test
    public void reopenedBannerShareIsNotTurnedByTheClosedOne() throws Exception {
        FindFriends screen = open("");
        // Writing the coin and cashback sessions gives the banner pager its two pages.
        UserSessionPrefs session = new UserSessionPrefs(RuntimeEnvironment.getApplication());
        session.createEarnedCoinSession(1250);
        session.createCashbackSession(40);
        bannerShare(screen);
        // The open time is the base for every waitUntil below, so the later checks are measured
        // from the first opening.
        long opened = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // reopened 2 s later, so its own first turn is due 4 s after that
        Screens.waitUntil(opened, 2000);
        bannerShare(screen);
        // Read after the reopen, the screen's viewPager field refers to the new dialog's pager.
        ViewPager pager = screen.viewPager;
        assertEquals(2, pager.getAdapter().getCount());
        // At 4.5 s the closed dialog's turn, due at 4 s, has passed, but the new dialog's own
        // turn, due at 6 s, has not. Any page change at this point would come from the old timer.
        Screens.waitUntil(opened, 4500);

        // the closed dialog's turn, due 4 s after it opened, would have moved this one
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Opens the add-by-code dialog, types the id and taps add; in the assertions below, HK2003
     * resolves to uc.
     */
    private void addById(FindFriends screen, String accountId) {
        screen.findViewById(R.id.byCode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.accountid)).setText(accountId);
        dialog.findViewById(R.id.addFriends).performClick();
        idle();
    }

    @Test
    public void addingByAccountIdSendsARequest() {
        addById(open(""), "HK2003");
        assertEquals("SENT", FirebaseDatabase.valueAt("Friends/FrinedList/ua/uc/friendStatus"));
        assertEquals("RECEIVED_REQUEST", FirebaseDatabase.valueAt("Friends/FrinedList/uc/ua/friendStatus"));
    }

    @Test
    public void aBlockedUserCannotBeAdded() {
        // The seed records ua blocking uc, so adding uc's id shows a toast and writes no friend
        // entry.
        addById(open(",\"BlockUser\":{\"block\":{\"ua\":{\"B-1\":{\"id\":\"B-1\",\"uid\":\"ua\",\"friendUid\":\"uc\",\"timestamp\":1}}}}"), "HK2003");
        assertEquals("You have blocked Cy Moss", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ua/uc"));
    }

    @Test
    @Config(shadows = PixelCanvas.class)
    public void scanningMyQrCodeSendsMeARequest() throws Exception {
        // Seeds no friend entries, so the request sent later starts from an empty list.
        load("");
        signIn("ub", "Bo Park", "HK2002");
        FindFriends mine = Robolectric.buildActivity(FindFriends.class).setup().get();
        // Shows ub's own QR code dialog. Its bitmap is read back pixel by pixel and decoded with
        // ZXing to get the exact text a scanner would read.
        mine.findViewById(R.id.qrcodeClick).performClick();
        Bitmap code = ((BitmapDrawable) ((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();

        // Switches back to the default user and hands the decoded text straight to the scanner's
        // result handler, skipping the camera.
        signIn();
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
        // The scanner asks for confirmation first; yes sends the request from ua to ub.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yesBtn).performClick();
        idle();
        assertEquals("SENT", FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub/friendStatus"));
        assertEquals("RECEIVED_REQUEST", FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua/friendStatus"));
    }
}
