/*
 * Exercises ViewPostStory for story S1 and the screens it opens. openStory seeds S1 by ub, a like
 * from uc and comment C-1 by ub, signs ua in, and opens the page. Each test moves screen to screen
 * with next, which builds the screen from the intent the previous one started. Results are checked
 * in FirebaseDatabase and in the lists' rows. Comments get generated keys, so commentBy finds them
 * by uid and type.
 */
package com.caltavex.hiking.groups;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** A story's page: comment, reply, delete one's own reply; like from the full image, who liked. */
@RunWith(RobolectricTestRunner.class)
public class StoryPageJobsTest {
    private ViewPostStory page;

    @Before
    public void openStory() {
        // The seeded uc like and C-1 comment are what the like list and reply tests look for.
        load("\"NewsStories\":{\"S1\":{\"storyId\":\"S1\",\"sentByUid\":\"ub\",\"story\":\"Ridge walk\",\"imageUri\":\"file:///ridge.jpg\",\"status\":true,\"timestamp\":10}},"
                + "\"Likes\":{\"StoryLikes\":{\"S1\":{\"uc\":{\"likeId\":\"uc\",\"uid\":\"uc\",\"storyId\":\"S1\",\"status\":true,\"timestamp\":3}}}},"
                + "\"Comments\":{\"StoryComments\":{\"S1\":{\"C-1\":{\"commentId\":\"C-1\",\"storyId\":\"S1\",\"comment\":\"Nice view\","
                + "\"status\":true,\"uid\":\"ub\",\"type\":\"comment\",\"timestamp\":5}}}}");
        signIn();
        page = Robolectric.buildActivity(ViewPostStory.class, new Intent().putExtra("storyId", "S1")).setup().get();
        idle();
    }

    /**
     * next asserts the started intent names the expected class, then builds and resumes that
     * screen from the same intent so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Returns the first comment of S1 with this uid and type, or null. A caller that then calls
     * get on null fails with NullPointerException.
     */
    private static Map<?, ?> commentBy(String uid, String type) {
        for (Object c : ((Map<?, ?>) FirebaseDatabase.valueAt("Comments/StoryComments/S1")).values()) {
            if (uid.equals(((Map<?, ?>) c).get("uid")) && type.equals(((Map<?, ?>) c).get("type"))) return (Map<?, ?>) c;
        }
        return null;
    }

    @Test
    public void commentReplyAndDeleteMyReply() {
        ((EditText) page.findViewById(R.id.textcomment)).setText("Looks steep");
        page.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Looks steep", commentBy("ua", "comment").get("comment"));
        assertNotNull(row(page.findViewById(R.id.recyclerView), "Looks steep"));

        row(page.findViewById(R.id.recyclerView), "Nice view").performClick();
        ReplyCommentActivity replies = next(page, ReplyCommentActivity.class);
        ((EditText) replies.findViewById(R.id.textcomment)).setText("Thanks Bo");
        replies.findViewById(R.id.send).performClick();
        idle();
        // A reply is stored beside comments, with type reply@ followed by the parent id, here
        // reply@C-1.
        Map<?, ?> reply = commentBy("ua", "reply@C-1");
        assertEquals("Thanks Bo", reply.get("comment"));

        // The test expects sending a reply to have started a further ReplyCommentActivity, where
        // the new reply row is found.
        replies = next(replies, ReplyCommentActivity.class);
        row(replies.findViewById(R.id.recyclerView), "Thanks Bo").findViewById(R.id.delete).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is invoked directly with the deletepost item, as a tap would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.deletepost));
        idle();
        // Deleting only sets status to false, and the reply node stays in place.
        assertEquals(false, FirebaseDatabase.valueAt("Comments/StoryComments/S1/" + reply.get("commentId") + "/status"));
    }

    @Test
    public void likeFromTheFullImageAndSeeWhoLiked() {
        page.findViewById(R.id.imageUri).performClick();
        ViewFullPostImageActivity image = next(page, ViewFullPostImageActivity.class);
        // const1 toggles ua's like. The first click writes a node keyed by ua, and the second
        // removes it.
        image.findViewById(R.id.const1).performClick();
        idle();
        assertEquals("ua", FirebaseDatabase.valueAt("Likes/StoryLikes/S1/ua/uid"));
        image.findViewById(R.id.const1).performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Likes/StoryLikes/S1/ua"));

        page.findViewById(R.id.likes).performClick();
        ViewLikes likes = next(page, ViewLikes.class);
        assertNotNull(row(likes.findViewById(R.id.recyclerView), "Cy Moss"));
    }

    @Test
    public void whoLikedShowsEachLikeOnceAfterANewLike() {
        page.findViewById(R.id.likes).performClick();
        ViewLikes likes = next(page, ViewLikes.class);

        FirebaseDatabase.getInstance().getReference("Likes/StoryLikes/S1/ub")
                .setValue(Map.of("likeId", "ub", "uid", "ub", "storyId", "S1", "status", true, "timestamp", 4));
        idle();
        // The count must be 2, the seeded uc plus the new ub, so the change must not add uc a
        // second time.
        assertEquals(2, ((RecyclerView) likes.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
