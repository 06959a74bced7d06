/*
 * Drives PostStory through its posting jobs. Each test clicks an option button and takes the
 * intent PostStory started. It builds the picker screen from that intent, acts in it, and passes
 * its result back with answer. Then it posts and reads the outcome from FirebaseDatabase, from
 * started services and broadcasts, and from isFinishing. compose reseeds the same state before
 * every test and pauses frames, so any click must be followed by idle or settle before its posted
 * work has run.
 */
package com.caltavex.hiking.groups;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Feelings.FeelingActivity;
import com.caltavex.hiking.service.UploadVideoPostService;
import com.google.firebase.database.FirebaseDatabase;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** Text, photo and video stories, tagging friends on a new post, a feeling; rules: several tags kept, no tags picked. */
@RunWith(RobolectricTestRunner.class)
public class PostStoryJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PostStory post;

    @Before
    public void compose() {
        // The extra node makes ub and uc friends of ua under Friends/FrinedList. The tag test
        // later finds their rows by the names SocialSeed gives them.
        load("\"Friends\":{\"FrinedList\":{\"ua\":{\"ub\":{\"friendUid\":\"ub\",\"friendStatus\":\"FRIEND\",\"status\":true},"
                + "\"uc\":{\"friendUid\":\"uc\",\"friendStatus\":\"FRIEND\",\"status\":true}}}}");
        // ua is the signed-in user, so every story written here is expected with sentByUid ua.
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        // PostStory's glow animation restarts itself forever: frames run only when the test says so
        ShadowChoreographer.setPaused(true);
        // setup creates, starts and resumes PostStory. With frames paused, its animation frames
        // advance only when idle moves the clock.
        post = Robolectric.buildActivity(PostStory.class).setup().get();
    }

    /** Answers what PostStory started for a result with the result of the screen it opened. */
    private void answer(Activity screen, Intent request) {
        ShadowActivity shadow = shadowOf(screen);
        // receiveResult reaches PostStory's onActivityResult only for the exact intent PostStory
        // started, so callers pass the one taken from getNextStartedActivity.
        shadowOf(post).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /**
     * Sets the text, clicks post, idles, and returns the single NewsStories child. only throws
     * AssertionError if zero or several stories were written.
     */
    private Map<?, ?> send(String text) {
        ((EditText) post.findViewById(R.id.story)).setText(text);
        post.findViewById(R.id.post).performClick();
        idle();
        return only("NewsStories");
    }

    @Test
    public void textStoryWithNoTagPicked() {
        post.findViewById(R.id.c4).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, pick).setup().get();
        idle();
        // tagBtn is clicked with no box checked, so this test expects a plain story with no tag.
        tags.findViewById(R.id.tagBtn).performClick();
        answer(tags, pick);

        // The spaces around the text check that the stored story is trimmed.
        Map<?, ?> story = send(" First light on the ridge ");
        assertEquals("First light on the ridge", story.get("story"));
        assertEquals("ua", story.get("sentByUid"));
        assertTrue(post.isFinishing());
    }

    @Test
    public void twoTaggedFriendsAreBothKeptAndTold() {
        post.findViewById(R.id.c4).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, pick).setup().get();
        idle();
        // row lays out the list tall enough for every row and runs the binds before searching, so
        // each friend's checkBox can be clicked.
        row(tags.findViewById(R.id.recyclerView), "Bo Park").findViewById(R.id.checkBox).performClick();
        row(tags.findViewById(R.id.recyclerView), "Cy Moss").findViewById(R.id.checkBox).performClick();
        tags.findViewById(R.id.tagBtn).performClick();
        answer(tags, pick);

        String storyId = (String) send("Summit with friends").get("storyId");
        Set<Object> tagged = new HashSet<>();
        // Tag children have keys the test does not know, so only their uid fields are gathered,
        // into a set that ignores order.
        for (Object tag : ((Map<?, ?>) FirebaseDatabase.valueAt("TagList/tags/" + storyId)).values()) tagged.add(((Map<?, ?>) tag).get("uid"));
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("ub", "uc")), tagged);
        // only also fails if a tagged friend got more than one notification.
        assertEquals("TAG_STORY", only("Notification/ub").get("target"));
        assertEquals("TAG_STORY", only("Notification/uc").get("target"));
    }

    @Test
    public void feelingIsSavedWithTheStory() {
        post.findViewById(R.id.c2).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        FeelingActivity feelings = Robolectric.buildActivity(FeelingActivity.class, pick).setup().get();
        idle();
        feelings.findViewById(R.id.amused).performClick();
        answer(feelings, pick);

        String storyId = (String) send("Laughing all the way down").get("storyId");
        Map<?, ?> feeling = only("Feeling-Activity");
        assertEquals(storyId, feeling.get("storyId"));
        assertEquals("amused", feeling.get("image_name"));
        // The feeling's type is stored as a whole number and compared as a long.
        assertEquals(10111L, feeling.get("type"));
    }

    @Test
    public void photoStoryIsPickedCroppedAndUploaded() throws Exception {
        File photo = new File(app.getCacheDir(), "trail.png");
        // A decodable PNG from resources is copied into the cache for the crop screen. Files.copy
        // fails if trail.png already exists.
        Files.copy(app.getResources().openRawResource(R.drawable.qr_logo2), photo.toPath());
        post.findViewById(R.id.c1).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // The chooser is answered directly with the file URI, and PostStory is then expected to
        // start the crop screen.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Intent cropIntent = shadowOf(post).getNextStartedActivity();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // The test relies on the last child of UCrop's root being the control that sets the crop
        // result and finishes.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        answer(crop, cropIntent);

        post.findViewById(R.id.post).performClick();
        // settle gives the upload's background work 40 sleeps of 10 ms, each followed by idle, to
        // post back before the story is read.
        settle();
        String image = (String) only("NewsStories").get("imageUri");
        // A non-empty file at imageUri shows the cropped bytes were written.
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);
        assertTrue(post.isFinishing());
    }

    @Test
    public void videoStoryIsUploadedByTheServiceWithProgress() throws Exception {
        File video = new File(app.getCacheDir(), "trail.mp4");
        Files.write(video.toPath(), new byte[2048]);
        post.findViewById(R.id.c6).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        post.findViewById(R.id.post).performClick();
        idle();

        // A video post starts UploadVideoPostService instead of writing at once, so the started
        // service is checked first.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadVideoPostService.class.getName(), upload.getComponent().getClassName());
        // The service is created and started by hand with the captured intent (flags 0, startId
        // 1).
        Robolectric.buildService(UploadVideoPostService.class, upload).create().startCommand(0, 1);
        idle();
        assertNotNull(only("NewsStories").get("videoUri"));
        // last keeps the percentage of the latest VIDEO_PERCENTAGE broadcast, -1 if there is none.
        // The final broadcast must report 100.
        int last = -1;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("VIDEO_PERCENTAGE".equals(b.getAction())) last = b.getIntExtra("percentage", -1);
        }
        assertEquals(100, last);
    }
}
