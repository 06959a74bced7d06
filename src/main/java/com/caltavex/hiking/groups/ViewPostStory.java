/*
 * Loads and shows one story with its likes and comments, and lets the signed-in user like it,
 * comment on it and delete their own comments. onCreate checks storyId and the session, wires the
 * clicks and starts loadStory. showStory starts the sender lookup, which then starts the feeling
 * and tag lookups. onResume reloads the like state, the like count and the comments. getRefresh is
 * the single entry for reloading comments, used after sending and deleting and by CommentAdapter.
 * Every read is a single-value read, so the screen only changes when one of these reloads runs.
 */
package com.caltavex.hiking.groups;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import com.caltavex.hiking.R;

import app.browser.ChromeTabOpener;
import app.contacts.CommentAdapter;
import app.date.RelativeDateUtils;
import app.format.NumberFormatter;
import app.links.LinkClickMethod;
import app.model.Story;
import app.model.StoryComment;
import app.model.StoryMood;
import app.model.StoryTag;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.storage.UserSessionPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One story's page, opened with the extra "storyId" from the feed, a profile's stories and the
 * TAG_STORY notification. It shows the story from NewsStories/<storyId> with its sender, feeling
 * and tags, its likes (Likes/StoryLikes/<storyId>, one child per liking uid) and its comments
 * (Comments/StoryComments/<storyId>). The like count opens ViewLikes, the tag line
 * ViewTagsActivity, the image ViewFullPostImageActivity; a comment opens ReplyCommentActivity
 * through CommentAdapter. A new comment has type "comment"; replies have "reply@<commentId>" and
 * are left to ReplyCommentActivity.
 */
public class ViewPostStory extends AppCompatActivity implements CommentAdapter.CommentActionListener {

    /**
     * Given to new top-level comments and to stored ones that have no type; replies carry
     * reply@<commentId> instead.
     */
    public static final String COMMENT_TYPE = "comment";

    public String storyId;
    public String uid, name, accountId;
    /**
     * Null until loadStory receives a live story; the image click checks it before using it.
     */
    public Story story;

    public ImageView profileImage, imageUri;
    public VideoView videoUri;
    public TextView senderName, postTime, message, like, likes, tags, commentCount, none;
    public ConstraintLayout const1;
    public RecyclerView recyclerView;
    public EditText textcomment;
    public ImageButton sendComment;
    /**
     * Shared with CommentAdapter, so getComments clears and refills this same list instead of
     * replacing it.
     */
    public ArrayList<StoryComment> commentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post_story);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindViews();

        HashMap<String, String> user = new UserSessionPrefs(this).getUserDetails();
        uid = user.get("uid");
        name = user.get("name");
        accountId = user.get("accountID");
        storyId = getIntent().getStringExtra("storyId");
        // The session uid is needed by every like and comment query, and storyId by every path. So
        // a missing one closes the screen before any listener is attached.
        if (storyId == null || storyId.isEmpty() || uid == null) {
            finish();
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter draws commentList and calls back into this screen through popupMenu and
        // getRefresh.
        recyclerView.setAdapter(new CommentAdapter(this, commentList));

        const1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewPostStory.this, ViewLikes.class);
                intent.putExtra("storyId", storyId);
                startActivity(intent);
            }
        });
        tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewPostStory.this, ViewTagsActivity.class);
                intent.putExtra("storyId", storyId);
                startActivity(intent);
            }
        });
        imageUri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (story == null || story.getImageUri() == null) {
                    return;
                }
                // ViewFullPostImageActivity likes the story as the signed-in user, so uid, name
                // and accountId are the session's.
                Intent intent = new Intent(ViewPostStory.this, ViewFullPostImageActivity.class);
                intent.putExtra("imageUri", story.getImageUri());
                intent.putExtra("uid", uid);
                intent.putExtra("storyId", storyId);
                intent.putExtra("accountId", accountId);
                intent.putExtra("name", name);
                intent.putExtra("story", story.getStory());
                startActivity(intent);
            }
        });
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets stored, so input made only of whitespace counts as
                // empty.
                String text = textcomment.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(ViewPostStory.this, "Write comments", Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isConnected(ViewPostStory.this)) {
                    Toast.makeText(ViewPostStory.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    sendComments(text);
                }
            }
        });

        // Only the story is read here. Likes and comments are first read in onResume, which runs
        // after onCreate.
        loadStory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When onCreate has closed the screen, storyId or uid may be null, and the reads below are
        // not started.
        if (isFinishing()) {
            return;
        }
        // Likes and replies can change on the screens opened from here.
        isLike();
        likeCount();
        getRefresh();
    }

    private void bindViews() {
        profileImage = findViewById(R.id.profileImage);
        senderName = findViewById(R.id.name);
        postTime = findViewById(R.id.postTime);
        message = findViewById(R.id.message);
        imageUri = findViewById(R.id.imageUri);
        videoUri = findViewById(R.id.videoUri);
        const1 = findViewById(R.id.const1);
        like = findViewById(R.id.like);
        likes = findViewById(R.id.likes);
        tags = findViewById(R.id.tags);
        commentCount = findViewById(R.id.commentCount);
        none = findViewById(R.id.none);
        recyclerView = findViewById(R.id.recyclerView);
        textcomment = findViewById(R.id.textcomment);
        sendComment = findViewById(R.id.send);
    }

    /*--------------------------- The story --------------------------------*/

    private void loadStory() {
        FirebaseDatabase.getInstance().getReference().child("NewsStories").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A node that cannot be mapped to Story also counts as missing.
                Story value = dataSnapshot.exists() ? dataSnapshot.getValue(Story.class) : null;
                // A deleted story keeps its node with status false.
                if (value == null || !value.isStatus()) {
                    Toast.makeText(ViewPostStory.this, "This post is no longer available", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                story = value;
                // story is set before showStory runs, so showStory and the image click see the
                // loaded value.
                showStory();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void showStory() {
        // The read can answer after the screen is closed, and Glide.with does not accept a
        // destroyed activity.
        if (isDestroyed()) {
            return;
        }
        postTime.setText(RelativeDateUtils.changeDate(story.getTimestamp()));
        if (story.getStory() != null && !story.getStory().isEmpty()) {
            message.setVisibility(View.VISIBLE);
            message.setText(story.getStory());
            // Each tapped link goes to ChromeTabOpener with its URL.
            message.setMovementMethod(new LinkClickMethod() {
                @Override
                public void onLinkClick(String url) {
                    new ChromeTabOpener(ViewPostStory.this, url).openChromeTab();
                }
            });
        } else {
            message.setVisibility(View.GONE);
        }
        if (story.getImageUri() != null) {
            imageUri.setVisibility(View.VISIBLE);
            RequestManager request = Glide.with(this);
            request.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.story2).error(R.drawable.story2));
            request.load(story.getImageUri()).into(imageUri);
        } else {
            imageUri.setVisibility(View.GONE);
        }
        if (story.getVideoUri() != null) {
            videoUri.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoUri);
            videoUri.setMediaController(mediaController);
            // The video is only prepared here; playback starts from the media controller.
            videoUri.setVideoURI(Uri.parse(story.getVideoUri()));
        } else {
            videoUri.setVisibility(View.GONE);
        }
        if (story.getSentByUid() != null) {
            // A story without a sender shows no name, feeling or tags, since all three lookups
            // start from the sender read.
            senterInfo(story.getSentByUid());
        }
    }

    /**
     * Sender's name and picture, then the tag line and the feeling, as the feed shows them.
     */
    private void senterInfo(String sentByUid) {
        FirebaseDatabase.getInstance().getReference().child("User").child(sentByUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing sender record leaves the name blank and skips the feeling and tag
                // lines.
                if (!dataSnapshot.exists() || isDestroyed()) {
                    return;
                }
                UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                if (userProfile == null) {
                    return;
                }
                String user = userProfile.getName() == null ? "" : userProfile.getName();
                senderName.setText(user);
                String image = userProfile.getImageUri();
                if (image != null && !image.isEmpty()) {
                    RequestManager request = Glide.with(ViewPostStory.this);
                    request.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                    request.load(image).into(profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.person);
                }
                // The feeling line reuses the name just read, so the feeling and the tags are only
                // requested once the sender exists.
                checkFeeling(user);
                getTags();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void checkFeeling(final String user) {
        // Feeling records are kept apart from the story and are found by their storyId field.
        FirebaseDatabase.getInstance().getReference().child("Feeling-Activity").orderByChild("storyId").equalTo(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each matching record with a feeling replaces the name line, so with several
                // records the last one read is shown.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    StoryMood mood = ds.getValue(StoryMood.class);
                    if (mood != null && mood.getFeeling() != null) {
                        senderName.setText(moodText(user, mood));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * "<name> is [suffix ]<feeling>" with the mood picture after it; type 10111 takes the picture
     * from the Feelings assets, any other type from Activities.
     */
    private SpannableStringBuilder moodText(String user, StoryMood mood) {
        // For "Ann", no suffix and "happy", the text is "Ann is happy  ", 14 characters long. The
        // span on index 13 turns the second trailing space into the picture, leaving one space
        // before it.
        String text = mood.getSuffix() != null
                ? user + " is " + mood.getSuffix() + " " + mood.getFeeling() + "  "
                : user + " is " + mood.getFeeling() + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Bitmap bitmap = null;
        if (mood.getImage_name() != null) {
            AssetManager am = getAssets();
            // 10111 is FeelingActivity.CODE_FEELING. Spaces are stripped from the image name, so
            // "very happy" opens Feelings/veryhappy.png.
            String folder = mood.getType() == 10111 ? "Feelings/" : "Activities/";
            try (InputStream inputStream = am.open(folder + mood.getImage_name().replace(" ", "") + ".png")) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // Without a picture file the two trailing spaces stay as plain text.
            ssb.setSpan(new ImageSpan(this, bitmap), text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    /**
     * "with <first tagged name>[ and N others]"; hidden when nobody is tagged.
     */
    private void getTags() {
        FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final ArrayList<String> uidList = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    StoryTag tag = ds.getValue(StoryTag.class);
                    // Tags with status false or without a uid are skipped.
                    if (tag != null && tag.isStatus() && tag.getUid() != null) {
                        uidList.add(tag.getUid());
                    }
                }
                if (uidList.isEmpty()) {
                    tags.setVisibility(View.GONE);
                    return;
                }
                // Only the first uid is looked up; the others show just as a count. With three
                // tags and the first one named Ann, the line reads "with Ann and 2 others".
                FirebaseDatabase.getInstance().getReference().child("User").child(uidList.get(0)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        UserProfile profile = snapshot.exists() ? snapshot.getValue(UserProfile.class) : null;
                        // A missing profile still shows the line, with an empty name.
                        String first = profile == null || profile.getName() == null ? "" : profile.getName();
                        if (uidList.size() == 1) {
                            tags.setText("with " + first);
                        } else {
                            tags.setText("with " + first + " and " + (uidList.size() - 1) + " others");
                        }
                        tags.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /*--------------------------- Likes --------------------------------*/

    /**
     * Sets the like icon and the "like" / "dislike" tag that toggleLike reads.
     */
    private void isLike() {
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Records are keyed by uid, but the query matches the uid field, so any record
                // holding this uid marks the story as liked.
                setLiked(dataSnapshot.exists());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void setLiked(boolean liked) {
        like.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.like : R.drawable.like_off, 0, 0, 0);
        // toggleLike reads this tag: "dislike" means the next tap adds a like, and "like" means it
        // removes one.
        like.setTag(liked ? "like" : "dislike");
    }

    private void likeCount() {
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node counts as zero. One like reads "1 like" in the singular.
                long total = dataSnapshot.exists() ? dataSnapshot.getChildrenCount() : 0;
                likes.setText(NumberFormatter.prettyCount(total) + (total == 1 ? " like" : " likes"));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same records as the feed: Likes/StoryLikes/<storyId>/<uid> {likeId, uid, likePath, storyId,
     * status, timestamp}; unliking removes the user's record.
     */
    private void toggleLike() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag is set once isLike has answered; a tap before that does nothing.
        if (like.getTag() == null) {
            return;
        }
        final DatabaseReference likesRef = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId);
        // The like area stays disabled until the write or the removal answers. So fast taps cannot
        // send a second change based on the old tag.
        const1.setEnabled(false);
        if (like.getTag().equals("dislike")) {
            Map<String, Object> userMap = new HashMap<>();
            // The uid is both the key and likeId, so liking again overwrites the same record
            // instead of adding another.
            userMap.put("likeId", uid);
            userMap.put("uid", uid);
            userMap.put("likePath", "");
            userMap.put("storyId", storyId);
            userMap.put("status", true);
            // ServerValue.TIMESTAMP lets the database fill in its own time when it writes.
            userMap.put("timestamp", ServerValue.TIMESTAMP);
            likesRef.child(uid).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        setLiked(true);
                        likeCount();
                    }
                    const1.setEnabled(true);
                }
            });
        } else {
            // Unliking finds records by their uid field and removes each one. It then redraws at
            // once, without waiting for the removals.
            likesRef.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        ds.getRef().removeValue();
                    }
                    setLiked(false);
                    likeCount();
                    const1.setEnabled(true);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled query only re-enables the area; the icon and the count stay as
                    // they were.
                    const1.setEnabled(true);
                }
            });
        }
    }

    /*--------------------------- Comments --------------------------------*/

    /**
     * Active top-level comments, oldest first; replies are counted but listed by
     * ReplyCommentActivity.
     */
    private void getComments() {
        FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<StoryComment> loaded = new ArrayList<>();
                // active counts every live record, replies included, while loaded keeps only
                // top-level ones. So two comments and one reply show "3 comments" above a list of
                // two.
                long active = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    StoryComment comment = ds.getValue(StoryComment.class);
                    if (comment == null || !comment.isStatus()) {
                        continue;
                    }
                    active++;
                    if (comment.getType() == null || !comment.getType().startsWith("reply@")) {
                        if (comment.getType() == null) {
                            // Records stored without a type are treated as comments, so the
                            // adapter only ever sees a set value.
                            comment.setType(COMMENT_TYPE);
                        }
                        loaded.add(comment);
                    }
                }
                Collections.sort(loaded, new Comparator<StoryComment>() {
                    @Override
                    public int compare(StoryComment lhs, StoryComment rhs) {
                        // Collections.sort is stable, so comments with equal timestamps keep the
                        // order the database returned.
                        return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
                    }
                });
                commentList.clear();
                commentList.addAll(loaded);
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                none.setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
                // With no active comments the count text is cleared instead of reading "0
                // comments".
                commentCount.setText(active == 0 ? "" : NumberFormatter.prettyCount(active) + (active == 1 ? " comment" : " comments"));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Comments/StoryComments/<storyId>/C-<accountId><millis>, the key and fields ReplyCommentActivity
     * uses for a reply, with type "comment".
     */
    private void sendComments(String comment) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId);
        // For accountId A7 and millis 123 the key is C-A7123. The same value serves as both the
        // key and the commentId field.
        String commentId = "C-" + accountId + System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        map.put("storyId", storyId);
        map.put("comment", comment);
        map.put("status", true);
        map.put("uid", uid);
        map.put("type", COMMENT_TYPE);
        map.put("timestamp", ServerValue.TIMESTAMP);
        // The send button stays off until the write answers, so one tap makes at most one comment.
        sendComment.setEnabled(false);
        databaseReference.child(commentId).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                sendComment.setEnabled(true);
                // On a failure the text stays in the box.
                if (task.isSuccessful()) {
                    textcomment.setText("");
                    getRefresh();
                }
            }
        });
    }

    @Override
    public void popupMenu(ImageButton delete, final String commentId, final String storyId, int position, String sentbyUid, List<StoryComment> commentModelList) {
        PopupMenu popup = new PopupMenu(this, delete);
        popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());
        // Only the author may delete a comment; there is nothing else on this menu.
        boolean own = uid.equals(sentbyUid);
        popup.getMenu().findItem(R.id.viewpost).setVisible(false);
        popup.getMenu().findItem(R.id.editpost).setVisible(false);
        popup.getMenu().findItem(R.id.tagpost).setVisible(false);
        popup.getMenu().findItem(R.id.reportpost).setVisible(false);
        popup.getMenu().findItem(R.id.deletepost).setVisible(own);
        if (!own) {
            // For someone else's comment no menu is shown, since every item would be hidden.
            return;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.deletepost) {
                    deleteComment(storyId, commentId);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Deleting sets status false on the comment and then on each of its replies (type
     * "reply@<commentId>"); the records stay.
     */
    private void deleteComment(final String storyId, final String commentId) {
        final DatabaseReference comments = FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", false);
        // The comment is hidden first, and replies are only looked up once that write succeeds. A
        // failed write changes nothing and does not refresh.
        comments.child(commentId).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                comments.orderByChild("type").equalTo("reply@" + commentId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Map<String, Object> replies = new HashMap<>();
                        for (DataSnapshot reply : snapshot.getChildren()) {
                            // Keys of the form <replyKey>/status make one multi-path update that
                            // sets every reply's status in a single write.
                            replies.put(reply.getKey() + "/status", false);
                        }
                        if (replies.isEmpty()) {
                            // The list is reloaded when there are no replies, and also after the
                            // reply update answers, whether it failed or not.
                            getRefresh();
                        } else {
                            comments.updateChildren(replies).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    getRefresh();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        getRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void getRefresh() {
        // Write callbacks and CommentAdapter can call this after the screen is closed; then no
        // read is started.
        if (!isDestroyed()) {
            getComments();
        }
    }
}
