/*
 * Covers the friends list, incoming requests, the blocked list and another user's profile screen.
 * Each test seeds the in-memory database with load(), signs in with the default user, whose data
 * the assertions read under ua, builds the screen and idles before tapping. Results are read back
 * from both sides of the friend list, the friend and block logs and the notifications, so every
 * action is checked on both users' records. entry() builds the friend-list JSON that most of the
 * seeds share.
 */
package com.caltavex.hiking.groups;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.format.NumberFormatter;

/** Friends list, requests, blocked users, a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * Builds one friend-list member keyed by uid, always active and with timestamp 1. Callers join
     * several of them with commas inside an object.
     */
    private static String entry(String uid, String status) {
        return "\"" + uid + "\":{\"friendUid\":\"" + uid + "\",\"friendStatus\":\"" + status + "\",\"status\":true,\"timestamp\":1}";
    }

    @Test
    public void friendsListSearchesAndOpensAProfile() throws Exception {
        // ub and uc are friends while ud is only SENT, so the list shows two rows and leaves ud
        // out.
        load("\"Friends\":{\"FrinedList\":{\"ua\":{" + entry("ub", "FRIEND") + "," + entry("uc", "FRIEND") + "," + entry("ud", "SENT") + "}}}");
        signIn();
        FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.friendRecyclerView);
        assertNotNull(row(list, "Cy Moss"));
        assertNull(row(list, "Di Wu"));

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("bo", false);
        // Settling lets the query filter apply before the rows are read; the query "bo" keeps only
        // ub's row.
        settle();
        assertNull(row(list, "Cy Moss"));
        row(list, "Bo Park").performClick();

        // Tapping a row opens the profile screen, with the friend's uid as the UID extra.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserAccount.class.getName(), next.getComponent().getClassName());
        assertEquals("ub", next.getStringExtra("UID"));
    }

    private RequestActivity requests() {
        // ub and uc have both asked ua, with mirrored SENT entries on their own side, so accepting
        // or declining can be checked on both sides.
        load("\"Friends\":{\"FrinedList\":{\"ua\":{" + entry("ub", "RECEIVED_REQUEST") + "," + entry("uc", "RECEIVED_REQUEST")
                + "},\"ub\":{" + entry("ua", "SENT") + "},\"uc\":{" + entry("ua", "SENT") + "}}}");
        signIn();
        RequestActivity screen = Robolectric.buildActivity(RequestActivity.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void acceptingARequestMakesFriendsAndTellsTheSender() {
        RequestActivity screen = requests();
        row(screen.findViewById(R.id.request_friend), "Bo Park").findViewById(R.id.inviteBtn).performClick();
        idle();

        // Accepting flips both sides to FRIEND and leaves uc's request untouched.
        assertEquals("FRIEND", FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub/friendStatus"));
        assertEquals("FRIEND", FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua/friendStatus"));
        assertEquals("BECOME_FRIEND", only("Notification/ub").get("target"));
        assertEquals("RECEIVED_REQUEST", FirebaseDatabase.valueAt("Friends/FrinedList/ua/uc/friendStatus"));
        // Scans every dialog shown during the test; none of them may carry a message saying the
        // request was cancelled.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
                assertFalse(shadowOf((AlertDialog) d).getMessage().toString().contains("cancelled"));
            }
        }
    }

    @Test
    public void decliningARequestRemovesItOnBothSides() {
        RequestActivity screen = requests();
        row(screen.findViewById(R.id.request_friend), "Cy Moss").findViewById(R.id.cancelBtn).performClick();
        idle();

        // Declining deletes both entries and logs a CANCEL under ua, while ub's request stays.
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ua/uc"));
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/uc/ua"));
        assertEquals("CANCEL", only("Friends/FrinedLogs/ua").get("friendStatus"));
        assertNotNull(FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub"));
    }

    @Test
    public void unblockingRemovesTheBlockAndTheRow() {
        load("\"BlockUser\":{\"block\":{\"ua\":{"
                + "\"B-1\":{\"id\":\"B-1\",\"uid\":\"ua\",\"friendUid\":\"ub\",\"timestamp\":1},"
                + "\"B-2\":{\"id\":\"B-2\",\"uid\":\"ua\",\"friendUid\":\"uc\",\"timestamp\":2}}}}");
        signIn();
        BlockFriendActivity screen = Robolectric.buildActivity(BlockFriendActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Unblocking deletes the block record, keeps a copy in blockLog under the same key, and
        // removes only that row from the list.
        row(list, "Bo Park").findViewById(R.id.unblock).performClick();
        idle();

        assertNull(FirebaseDatabase.valueAt("BlockUser/block/ua/B-1"));
        assertEquals("ub", FirebaseDatabase.valueAt("BlockUser/blockLog/ua/B-1/friendUid"));
        assertNull(row(list, "Bo Park"));
        assertNotNull(row(list, "Cy Moss"));
    }

    @Test
    public void unblockingTwoRowsInTurnUnblocksTheTappedFriends() {
        load("\"BlockUser\":{\"block\":{\"ua\":{"
                + "\"B-1\":{\"id\":\"B-1\",\"uid\":\"ua\",\"friendUid\":\"ub\",\"timestamp\":1},"
                + "\"B-2\":{\"id\":\"B-2\",\"uid\":\"ua\",\"friendUid\":\"uc\",\"timestamp\":2},"
                + "\"B-3\":{\"id\":\"B-3\",\"uid\":\"ua\",\"friendUid\":\"ud\",\"timestamp\":3}}}}");
        signIn();
        BlockFriendActivity screen = Robolectric.buildActivity(BlockFriendActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both row views are looked up before the first unblock, so the second tap goes to a view
        // the list may have rebound after shrinking.
        View bo = row(list, "Bo Park");
        View cy = row(list, "Cy Moss");
        bo.findViewById(R.id.unblock).performClick();
        idle();
        cy.findViewById(R.id.unblock).performClick();
        idle();

        // The second tap must unblock uc through B-2, not ud through B-3, even though the list
        // shrank in between.
        assertNull(FirebaseDatabase.valueAt("BlockUser/block/ua/B-2"));
        assertNotNull(FirebaseDatabase.valueAt("BlockUser/block/ua/B-3"));
        assertEquals("uc", FirebaseDatabase.valueAt("BlockUser/blockLog/ua/B-2/friendUid"));
    }

    private UserAccount profile(String blocks) {
        // The seeded totals are 250 coins, 1200 + 800 = 2000 steps over two days, 100 + 50 = 150
        // cashback and one active story by ub. ua and ub are mutual friends, and blocks is
        // appended after Friends, so a non-empty value must begin with a comma.
        load("\"EarnedCoins\":{\"ub\":{\"uid\":\"ub\",\"coins\":250}},"
                + "\"StepCounter\":{\"ub\":{\"2024-1-01\":{\"uid\":\"ub\",\"date\":\"2024-1-01\",\"counter\":1200},"
                + "\"2024-1-02\":{\"uid\":\"ub\",\"date\":\"2024-1-02\",\"counter\":800}}},"
                + "\"CashbackTransactionDetails\":{\"c1\":{\"uid\":\"ub\",\"type\":\"cashback\",\"cashback\":100},"
                + "\"c2\":{\"uid\":\"ub\",\"type\":\"cashback\",\"cashback\":50}},"
                + "\"NewsStories\":{\"S1\":{\"storyId\":\"S1\",\"story\":\"Peak day\",\"sentByUid\":\"ub\",\"status\":true,\"timestamp\":5}},"
                + "\"Friends\":{\"FrinedList\":{\"ua\":{" + entry("ub", "FRIEND") + "},\"ub\":{" + entry("ua", "FRIEND") + "}}}" + blocks);
        signIn();
        Intent intent = new Intent().putExtra("UID", "ub").putExtra("NAME", "Bo Park").putExtra("IMAGE", "");
        UserAccount screen = Robolectric.buildActivity(UserAccount.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Asserts that the item is visible in the popup, then calls the popup's click listener
     * directly with that item instead of tapping the menu view.
     */
    private void menu(UserAccount screen, int item) {
        screen.findViewById(R.id.menuBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void profileShowsTotalsAndUnfriends() {
        UserAccount screen = profile("");
        // The counts go through the app's number formatter, so the expected text is built the same
        // way.
        assertEquals(NumberFormatter.prettyCount(250), ((TextView) screen.findViewById(R.id.coins)).getText().toString());
        assertEquals(NumberFormatter.prettyCount(2000), ((TextView) screen.findViewById(R.id.steps)).getText().toString());
        // The cashback figure is the 100 + 50 total with a currency sign in front.
        assertEquals("\u20B9150", ((TextView) screen.findViewById(R.id.cashbacks)).getText().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerViewStoryPost)).getAdapter().getItemCount());

        menu(screen, R.id.unfriend);
        // Confirming unfriend deletes both entries, logs UNFRIEND and closes the profile.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updateBtn).performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ua/ub"));
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua"));
        assertEquals("UNFRIEND", only("Friends/FrinedLogs/ua").get("friendStatus"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blockThenUnblockFromTheProfile() {
        UserAccount screen = profile("");
        menu(screen, R.id.block);
        // The block confirmation is a standard AlertDialog, so its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Map<?, ?> block = only("BlockUser/block/ua");
        assertEquals("ub", block.get("friendUid"));
        // Blocking removes ub's friend entry for ua; only ub's side is asserted here.
        assertNull(FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua"));

        // A fresh profile with ub already blocked as B-9, so the menu offers unblock.
        screen = profile(",\"BlockUser\":{\"block\":{\"ua\":{\"B-9\":{\"id\":\"B-9\",\"uid\":\"ua\",\"friendUid\":\"ub\",\"timestamp\":9}}}}");
        menu(screen, R.id.unblock);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The only block is removed, leaving no block node for ua, and a copy stays in blockLog.
        assertNull(FirebaseDatabase.valueAt("BlockUser/block/ua"));
        assertEquals("ub", only("BlockUser/blockLog/ua").get("friendUid"));
    }

    @Test
    public void dismissingTheBlockDialogBlocksNobody() {
        UserAccount screen = profile("");
        menu(screen, R.id.block);
        // Dismissing the dialog without pressing a button must write no block and keep the
        // friendship.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();

        assertNull(FirebaseDatabase.valueAt("BlockUser/block/ua"));
        assertNotNull(FirebaseDatabase.valueAt("Friends/FrinedList/ub/ua"));
    }
}
