/*
 * Tests the friends' news feed and the tag screen it opens, against one seed loaded before every
 * test. The seed mixes stories that must be shown with ones that must be hidden: a post by a user
 * who blocked ua, a stranger's post, one reported by ua and one soft-deleted. It also holds one
 * long post that contains a link. Each test acts through a row's views or its popup menu, using
 * the menu and tap helpers, and then checks the database or the started intents. The fields feed
 * and list are set in openFeed and used by every test.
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
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model.Story;

/** The friends' feed, viewing a story's tags, like / unlike, edit, delete, report, untag, links and long posts. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobsTest {
    /**
     * A 32-character link, a space and 170 x's make 203 characters, more than the 150 the feed
     * shows before adding View More.
     */
    private static final String LONG = "https://trails.example.org/ridge " + new String(new char[170]).replace('\0', 'x');

    private NewsFeedActivity feed;
    private RecyclerView list;

    /**
     * Builds one story member; a false status marks a deleted post.
     */
    private static String story(String id, String uid, String text, int ts, boolean status) {
        return "\"" + id + "\":{\"storyId\":\"" + id + "\",\"sentByUid\":\"" + uid + "\",\"story\":\"" + text
                + "\",\"status\":" + status + ",\"timestamp\":" + ts + "}";
    }

    @Before
    public void openFeed() {
        // uc blocks ua, S4 is reported by ua, ud is not a friend and S6 is deleted, so only S1, S5
        // (ua's own post) and S7 should remain. ua is tagged on S1 and ub on S5.
        load("\"Friends\":{\"FrinedList\":{\"ua\":{\"ub\":{\"friendUid\":\"ub\",\"friendStatus\":\"FRIEND\",\"status\":true},"
                + "\"uc\":{\"friendUid\":\"uc\",\"friendStatus\":\"FRIEND\",\"status\":true}}}},"
                + "\"BlockUser\":{\"block\":{\"uc\":{\"B-1\":{\"id\":\"B-1\",\"uid\":\"uc\",\"friendUid\":\"ua\",\"timestamp\":1}}}},"
                + "\"ReportPost\":{\"post\":{\"S4\":{\"ua\":true}}},"
                + "\"TagList\":{\"tags\":{\"S1\":{\"TAG-1\":{\"tagId\":\"TAG-1\",\"uid\":\"ua\",\"storyId\":\"S1\",\"status\":true}},"
                + "\"S5\":{\"TAG-5\":{\"tagId\":\"TAG-5\",\"uid\":\"ub\",\"storyId\":\"S5\",\"status\":true}}}},"
                + "\"NewsStories\":{" + story("S1", "ub", "Ridge walk", 10, true) + "," + story("S2", "uc", "Blocker walk", 11, true)
                + "," + story("S3", "ud", "Stranger walk", 12, true) + "," + story("S4", "ub", "Reported walk", 13, true)
                + "," + story("S5", "ua", "My walk", 14, true) + "," + story("S6", "ub", "Deleted walk", 15, false)
                + "," + story("S7", "ub", LONG, 16, true) + "}");
        signIn();
        feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        idle();
        list = feed.findViewById(R.id.messageRecyclerView);
    }

    /**
     * Same pattern as on the profile screen: check that the item is visible, then call the popup's
     * click listener directly.
     */
    private void menu(String text, int item) {
        row(list, text).findViewById(R.id.changemenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * Sends a touch-up at the middle of the character at offset. x averages the edges of offset
     * and offset + 1, and y averages the top and bottom of its line, both shifted by the padding.
     * The movement method turns that touch into a click on the span under it, so offset must be
     * below the text length.
     */
    private static void tap(TextView text, int offset) {
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2 + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        text.getMovementMethod().onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void feedLeavesOutBlockedReportedDeletedAndStrangersPosts() {
        Set<String> shown = new HashSet<>();
        // Compares the adapter's whole data set rather than the visible rows, so the exact set of
        // kept stories is checked.
        for (Story s : feed.postAdapter.arrayList) shown.add(s.getStoryId());
        assertEquals(new HashSet<>(Arrays.asList("S1", "S5", "S7")), shown);
    }

    @Test
    public void likeThenUnlike() {
        View like = row(list, "Ridge walk").findViewById(R.id.const1);
        // The same view toggles the like. The second tap removes it, and because it was S1's only
        // like, the whole S1 node goes.
        like.performClick();
        idle();
        assertEquals("ua", FirebaseDatabase.valueAt("Likes/StoryLikes/S1/ua/uid"));
        like.performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Likes/StoryLikes/S1"));
    }

    @Test
    public void editThenDeleteOwnPost() {
        menu("My walk", R.id.editpost);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.story)).setText(" My long walk ");
        // The spaces around the new text are trimmed before it is saved.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updateBtn).performClick();
        idle();
        assertEquals("My long walk", FirebaseDatabase.valueAt("NewsStories/S5/story"));

        // The row now carries the edited text. Deleting keeps the story and only sets its status
        // to false.
        menu("My long walk", R.id.deletepost);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updateBtn).performClick();
        idle();
        assertEquals(false, FirebaseDatabase.valueAt("NewsStories/S5/status"));
    }

    @Test
    public void confirmingADeleteClosesTheDialog() {
        menu("My walk", R.id.deletepost);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.updateBtn).performClick();
        idle();

        assertEquals(false, FirebaseDatabase.valueAt("NewsStories/S5/status"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reportAFriendsPostAndRemoveMyTag() {
        // Reporting writes a true flag for ua under the post.
        menu("Ridge walk", R.id.reportpost);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals(true, FirebaseDatabase.valueAt("ReportPost/post/S1/ua"));

        // On a friend's post where ua is tagged, the tag item removes ua's tag. TAG-1 was S1's
        // only tag, so the node is gone, and the removal is logged in the summary.
        menu("Ridge walk", R.id.tagpost);
        assertNull(FirebaseDatabase.valueAt("TagList/tags/S1"));
        assertEquals("ua", only("TagList/tagsSummary/S1/ua").get("uid"));
    }

    @Test
    public void myTagOnAFriendsPostOpensItsTagList() {
        // Tapping the name on a post where ua is tagged opens the tag list for S1.
        row(list, "Ridge walk").findViewById(R.id.name).performClick();
        Intent tags = shadowOf(feed).getNextStartedActivity();
        assertEquals(EditTagActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("S1", tags.getStringExtra("storyId"));

        EditTagActivity view = Robolectric.buildActivity(EditTagActivity.class, tags).setup().get();
        idle();
        assertNotNull(row(view.findViewById(R.id.recyclerView), "Ann Lee"));
        // The viewer does not own the story, so the tag button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.tagBtn).getVisibility());
    }

    @Test
    public void ownerChangesTheTagsOfAStory() {
        menu("My walk", R.id.tagpost);
        Intent edit = shadowOf(feed).getNextStartedActivity();
        assertEquals("S5", edit.getStringExtra("storyId"));
        EditTagActivity tags = Robolectric.buildActivity(EditTagActivity.class, edit).setup().get();
        idle();
        RecyclerView friends = tags.findViewById(R.id.recyclerView);
        // S5 starts with ub tagged: checking uc adds a tag and unchecking ub removes one.
        row(friends, "Cy Moss").findViewById(R.id.checkBox).performClick();
        row(friends, "Bo Park").findViewById(R.id.checkBox).performClick();
        idle();
        tags.findViewById(R.id.tagBtn).performClick();
        idle();

        // uc is the only tag left and gets a TAG_STORY notification; ub's removal is recorded in
        // the summary under ua.
        assertEquals("uc", only("TagList/tags/S5").get("uid"));
        assertEquals("TAG_STORY", only("Notification/uc").get("target"));
        assertEquals("ub", only("TagList/tagsSummary/S5/ua").get("uid"));
    }

    @Test
    public void closingTheSearchKeepsTheTagChanges() {
        menu("My walk", R.id.tagpost);
        ActivityController<EditTagActivity> opened = Robolectric.buildActivity(EditTagActivity.class, shadowOf(feed).getNextStartedActivity()).setup();
        idle();
        EditTagActivity tags = opened.get();
        RecyclerView friends = tags.findViewById(R.id.recyclerView);
        row(friends, "Cy Moss").findViewById(R.id.checkBox).performClick();
        row(friends, "Bo Park").findViewById(R.id.checkBox).performClick();
        idle();
        // Closing the search may restart the screen, so the checks that follow handle both
        // outcomes.
        tags.searchView.findViewById(R.id.search_close_btn).performClick();
        idle();
        if (tags.isFinishing()) { // a restarted screen: the old one goes, the new one opens
            Intent again = shadowOf(tags).getNextStartedActivity();
            opened.pause().stop().destroy();
            tags = Robolectric.buildActivity(EditTagActivity.class, again).setup().get();
            idle();
        }
        tags.findViewById(R.id.tagBtn).performClick();
        idle();

        assertEquals("uc", only("TagList/tags/S5").get("uid"));
        assertEquals("ub", only("TagList/tagsSummary/S5/ua").get("uid"));
    }

    /** The "View More" of a long post; its link needs autoLink on the row's message (left to the layout). */
    @Test
    public void aLinkInAPostOpensInTheBrowser() {
        // The long post shows its first 150 characters, three dots, a line break and View More.
        TextView message = row(list, LONG.substring(0, 150) + "...\nView More").findViewById(R.id.message);
        // Offset 10 falls inside the link at the start of the post.
        tap(message, 10);
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://trails.example.org/ridge", opened.getDataString());
    }

    @Test
    public void longPostsExpandOnViewMore() {
        TextView message = row(list, LONG.substring(0, 150) + "...\nView More").findViewById(R.id.message);
        // Five characters from the end lands inside "View More"; the tap swaps in the full text
        // followed by Show Less.
        tap(message, message.getText().length() - 5);
        assertTrue(message.getText().toString().endsWith(LONG + "\nShow Less"));
    }
}
