/*
 * Shows a list of news stories as cards in a RecyclerView and handles liking, editing, deleting
 * and reporting them through Firebase Realtime Database. Binding fills the static fields at once,
 * then starts several single-value queries for sender, likes, comments, tags and feeling, whose
 * callbacks fill the card later in any order. bindStory and isBoundTo tag each target view with
 * its story id, so a callback that arrives after the row was recycled for another story drops its
 * result. Writes update the local list and notify single rows where possible, and otherwise call
 * refresh on the hosting context, which must implement DataRefresher.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.groups.ViewPostStory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import app.storage.UserSessionPrefs;
import app.browser.ChromeTabOpener;
import app.format.NumberFormatter;
import app.date.RelativeDateUtils;
import app.network.NetworkUtils;
import app.links.LinkClickMethod;
import app.model.Story;
import app.model.StoryTag;
import app.model.StoryComment;
import app.model.UserProfile;
import app.model.StoryMood;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsStoriesAdapter extends RecyclerView.Adapter<NewsStoriesAdapter.StoryViewHolder> {
    /**
     * Used for Glide loads, dialogs, asset reads and starting activities; the constructor also
     * casts it to DataRefresher.
     */
    public Context context;
    /**
     * The caller's own list, assigned directly in the constructor, so edits and removals made here
     * change the caller's list too.
     */
    public List<Story> arrayList;
    /**
     * The same object as context, used to reload the whole page when a position-based update can
     * no longer be applied.
     */
    public DataRefresher dataAdapter;
    /**
     * Set to this in the constructor so the anonymous database callbacks can send notify calls for
     * single rows.
     */
    public NewsStoriesAdapter adapter;


    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row view itself.
     */
    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_stories, parent, false);
        return new StoryViewHolder(view);
    }

    /**
     * Every listener created here reads arrayList at the bound position when it fires, not when it
     * is set, so a list that shrank in the meantime throws IndexOutOfBoundsException. The menu
     * handler catches that and refreshes the page.
     */
    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // The session is read on each bind; uid decides the like and comment queries and
            // whether the menu offers owner or reader actions.
            UserSessionPrefs sessionsManager = new UserSessionPrefs(context);
            HashMap<String, String> userdetails = sessionsManager.getUserDetails();
            String ImageUri = userdetails.get("ImageUri");
            String uid = userdetails.get("uid");
            String accountName = userdetails.get("accountID");

            // This avatar is the signed-in user's own image from the session, not the story
            // sender's; the placeholder and error drawables cover slow and failed loads.
            if (ImageUri != null) {
                try {
                    RequestManager imageRequest = Glide.with(context);
                    imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                    RequestBuilder imageRequest1 = imageRequest.asDrawable();
                    imageRequest1 = imageRequest1.load(ImageUri); // Load image
                    imageRequest1.into(holder.senderImageView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            long timestamp = arrayList.get(position).getTimestamp();
            // The raw timestamp is turned into display text by RelativeDateUtils before it is
            // shown.
            String getDate = RelativeDateUtils.changeDate(timestamp);
            holder.postTime.setText(getDate);
            // This inner try keeps a NullPointerException in the story fields from skipping the
            // menu listener set after it.
            try {
                // Message and image are hidden when the story has no text or no image.
                if (arrayList.get(position).getStory() != null) {
                    holder.Message.setVisibility(View.VISIBLE);
                    holder.Message.setText(arrayList.get(position).getStory());

                    // Link taps go to ChromeTabOpener with the tapped URL instead of the default
                    // link handling.
                    holder.Message.setMovementMethod(new LinkClickMethod() {
                        @Override
                        public void onLinkClick(String url) {
                            new ChromeTabOpener(context, url).openChromeTab();
                        }
                    });
                } else {
                    holder.Message.setVisibility(View.GONE);
                }
                if (arrayList.get(position).getImageUri() != null) {
                    holder.imageUri.setVisibility(View.VISIBLE);
                    RequestManager imageRequest = Glide.with(context);
                    imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                    imageRequest.load(arrayList.get(position).getImageUri()).into(holder.imageUri);
                } else {
                    holder.imageUri.setVisibility(View.GONE);
                }

                // The three views are tagged with the story id before any query starts, so every
                // callback below can check it still belongs to this row.
                bindStory(holder.name, arrayList.get(position).getStoryId());
                bindStory(holder.like, arrayList.get(position).getStoryId());
                bindStory(holder.Comment, arrayList.get(position).getStoryId());
                // The name line is built by a chain: senterInfo sets the plain name, then
                // isTaggedList leads either to checkFeeling or to getTagName and
                // checkFeelingWithTagList, each step overwriting the text.
                senterInfo(holder.profileImage, holder.name, arrayList.get(position).getSentByUid(), arrayList.get(position).getStoryId());
                // isLike sets the plain view tag to "like" or "dislike". bindStory uses a keyed
                // tag, so the two tags do not clash.
                isLike(holder.like, uid, arrayList.get(position).getStoryId());
                likeCount(holder.like, arrayList.get(position).getStoryId());
                isCommented(holder.Comment, uid, arrayList.get(position).getStoryId());
                commentCount(holder.Comment, arrayList.get(position).getStoryId());

                //                like / unlike
                holder.const1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtils.isConnected(context)) {
                            // Any tag other than "dislike", including null before isLike has
                            // answered, takes the unlike branch; if no like record exists, that
                            // branch changes nothing.
                            if ("dislike".equals(holder.like.getTag())) {
                                // Likes are stored at Likes/StoryLikes/{storyId}/{uid}, so each
                                // user has at most one record per story and a repeat like merges
                                // into it.
                                DatabaseReference storiesRef = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(arrayList.get(position).getStoryId());
                                long timestamp = System.currentTimeMillis();

                                HashMap<String, Object> postLikes = new HashMap<>();
                                postLikes.put("likeId", uid);
                                postLikes.put("uid", uid);
                                postLikes.put("likePath", "");
                                postLikes.put("storyId", arrayList.get(position).getStoryId());
                                postLikes.put("status", true);
                                // The database replaces this placeholder with its own server time
                                // when the write is applied.
                                postLikes.put("timestamp", ServerValue.TIMESTAMP);

                                storiesRef.child(uid).updateChildren(postLikes).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The icon and tag change only after the write succeeds;
                                        // updateLikes then reads the count again.
                                        if (task.isSuccessful()) {
                                            holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                                            holder.like.setTag("like");
                                            updateLikes(arrayList.get(position).getStoryId(), holder.like);
                                        }
                                    }
                                });
                            } else {
                                // The user's like is found by its uid field rather than by key,
                                // and each record that matches is removed.
                                FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(arrayList.get(position).getStoryId()).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                // removeValue is not awaited; the icon, tag and
                                                // count refresh run at once for every record that
                                                // matched.
                                                dataSnapshot.getRef().removeValue();
                                                holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                                                holder.like.setTag("dislike");
                                                updateLikes(arrayList.get(position).getStoryId(), holder.like);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        } else {
                            // With no connection nothing is written and the icon stays as it is.
                            Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //                comments view
                holder.const2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPost(arrayList.get(position));
                    }
                });

                //                open post
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPost(arrayList.get(position));
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
//            click setting menu button
            holder.update_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        PopupMenu popup = new PopupMenu(context, view);
                        popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());
                        // The owner of the story gets view, edit and delete; any other user gets
                        // view and report.
                        if (uid.equals(arrayList.get(position).getSentByUid())) {
                            popup.getMenu().findItem(R.id.viewpost).setVisible(true);
                            popup.getMenu().findItem(R.id.editpost).setVisible(true);
                            popup.getMenu().findItem(R.id.deletepost).setVisible(true);
                            popup.getMenu().findItem(R.id.reportpost).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.viewpost).setVisible(true);
                            popup.getMenu().findItem(R.id.editpost).setVisible(false);
                            popup.getMenu().findItem(R.id.deletepost).setVisible(false);
                            popup.getMenu().findItem(R.id.reportpost).setVisible(true);
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.viewpost:
                                        popup.dismiss();
                                        viewPost(arrayList.get(position));
                                        return true;
                                    case R.id.editpost:
                                        popup.dismiss();
                                        editPost(arrayList.get(position).getStoryId(), arrayList.get(position).getStory(), holder.Message, position, arrayList);
                                        return true;
                                    case R.id.deletepost:
                                        popup.dismiss();
                                        deletePost(arrayList.get(position).getStoryId(), arrayList, position);
                                        return true;
                                    case R.id.reportpost:
                                        popup.dismiss();
                                        reportBox(uid, arrayList.get(position).getStoryId());
                                        return true;
                                    default:
                                        // Unknown items are still reported as handled.
                                        return true;
                                }
                            }
                        });
                        popup.show();
                    } catch (IndexOutOfBoundsException e) {
                        dataAdapter.refresh();// REFRESH WHOLE PAGE
                    }

                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports zero rows while the list is null.
     */
    @Override
    public int getItemCount() {
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets content on cached
     * references.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        public TextView countFriendRequest, name, postTime, Message, like, Comment, messageTextBtn;
        public ImageView profileImage, imageUri;
        public ImageView senderImageView;
        public ImageButton update_menu;
        public ConstraintLayout const1, const2;
        public ConstraintLayout textMessageBtn, photoMessageBtn;
        public CardView cardView1, cardView2;

        public StoryViewHolder(View itemView) {
            super(itemView);
            Message = itemView.findViewById(R.id.message);
            profileImage = itemView.findViewById(R.id.profileImage);
            postTime = itemView.findViewById(R.id.postTime);
            imageUri = itemView.findViewById(R.id.imageUri);
            name = itemView.findViewById(R.id.name);
            like = itemView.findViewById(R.id.like);
            update_menu = itemView.findViewById(R.id.changemenu);
            Comment = itemView.findViewById(R.id.comment);
            const1 = itemView.findViewById(R.id.const1);
            const2 = itemView.findViewById(R.id.const2);

            countFriendRequest = itemView.findViewById(R.id.countFriendRequest);
            messageTextBtn = itemView.findViewById(R.id.messageTextBtn);
            textMessageBtn = itemView.findViewById(R.id.constraintLayout16);
            photoMessageBtn = itemView.findViewById(R.id.constraintLayout17);
            senderImageView = itemView.findViewById(R.id.senderImageView);
            cardView1 = itemView.findViewById(R.id.cardView1);
            cardView2 = itemView.findViewById(R.id.cardView2);
        }
    }

    /**
     * The cast throws ClassCastException unless the context implements DataRefresher.
     */
    public NewsStoriesAdapter(Context context, ArrayList<Story> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        adapter = this;
        dataAdapter = (DataRefresher) context;
    }

    /**
     * Implemented by the host to reload the whole list when a change can't be applied by position.
     */
    public interface DataRefresher {
        void refresh();
    }

    /**
     * Uses the view's own id as the tag key. setTag with a key needs an application resource id,
     * which R.id values are, and the key keeps this tag apart from the plain like/dislike tag.
     */
    private static void bindStory(View view, String storyId) {
        view.setTag(view.getId(), storyId);
    }

    /**
     * Returns false when the view has no tag under its id or holds another story's id; storyId
     * itself must not be null. Example: a row bound to story A is recycled for B, and A's late
     * callback reads B and returns.
     */
    private static boolean isBoundTo(View view, String storyId) {
        return storyId.equals(view.getTag(view.getId()));
    }

    //    update likes
    private void updateLikes(String storyid, TextView like) {
        // Counts every child under the story's like node; with no likes the label is blank rather
        // than "0".
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(like, storyid)) return;
                if (snapshot.exists()) {
                    long count = snapshot.getChildrenCount();
                    like.setText(NumberFormatter.prettyCount(count));
                } else {
                    like.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    sender info
    private void senterInfo(ImageView profileImage, TextView name, String sentByUid, String storyId) {
        // Reads User/{sentByUid}. When no record exists the name and profile image are not set by
        // this call.
        FirebaseDatabase.getInstance().getReference().child("User").child(sentByUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(name, storyId)) return;
                if (snapshot.exists()) {
                    UserProfile userProfile = snapshot.getValue(UserProfile.class);

                    // The plain name is shown first so the row has text while the tag and feeling
                    // queries run.
                    name.setText(userProfile.getName());
                    // tagName carries the sender's name down the tag and feeling chain as the
                    // start of the final text.
                    StringBuilder tagName = new StringBuilder(userProfile.getName());
                    isTaggedList(name, storyId, tagName);
                    try {
                        // An empty or null image URI leaves the current image untouched, and an
                        // IllegalArgumentException from the load is only printed.
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            RequestManager imageRequest = Glide.with(context);
                            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            imageRequest.load(userProfile.getImageUri()).into(profileImage);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    check if you want like the story
    private void isLike(TextView like, String uid, String storyId) {
        // Any record for this uid under the story means liked; the tag written here picks the
        // branch in the like click handler.
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(like, storyId)) return;
                if (snapshot.exists()) {
                    like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                    like.setTag("like");
                } else {
                    like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                    like.setTag("dislike");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //   update like
    private void likeCount(TextView like, String storyId) {
        // Counts all like records of the story, so the label shows the total for all users.
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(like, storyId)) return;
                if (snapshot.exists()) {
                    long count = snapshot.getChildrenCount();
                    like.setText(NumberFormatter.prettyCount(count));
                } else {
                    like.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    check if you want comment the story
    private void isCommented(TextView comment, String uid, String storyId) {
        // Each of the user's comments on the story is checked in turn and sets the icon, so the
        // last child returned decides it. Example: statuses true then false give the off icon.
        FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(comment, storyId)) return;
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        StoryComment storyComment = dataSnapshot.getValue(StoryComment.class);
                        if (storyComment.isStatus()) {
                            comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_on, 0, 0, 0);
                        } else {
                            comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_off, 0, 0, 0);
                        }
                    }
                } else {
                    comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_off, 0, 0, 0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    update count comment under comment buttton
    private void commentCount(TextView comment, String storyId) {
        // Counts only comments whose status is true; when there are none the label is blank.
        FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId).orderByChild("status").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(comment, storyId)) return;
                if (snapshot.exists()) {
                    long count = snapshot.getChildrenCount();

                    if (count > 0) {
                        comment.setText(NumberFormatter.prettyCount(count));
                    } else {
                        comment.setText("");
                    }
                } else {
                    comment.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    view posts story details
    private void viewPost(Story story) {
        // Passes only the story id; the detail screen gets everything else from it.
        Intent intent = new Intent(context, ViewPostStory.class);
        intent.putExtra("storyId", story.getStoryId());
        context.startActivity(intent);
    }

    //    update story
    private void editPost(String storyid, String story, TextView storyText, int position, List<Story> arrayList) {
        View messageCurrentPhoto = LayoutInflater.from(context).inflate(R.layout.layout_edit_story, null);
        AlertDialog.Builder  builder = new AlertDialog.Builder(context);
        TextView title = messageCurrentPhoto.findViewById(R.id.title);
        title.setText("Edit your post");
        EditText storyText2 = messageCurrentPhoto.findViewById(R.id.story);
        storyText2.setText(story);
        storyText2.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(storyText2, InputMethodManager.SHOW_IMPLICIT);
        Button update = messageCurrentPhoto.findViewById(R.id.updateBtn);
        Button cancel = messageCurrentPhoto.findViewById(R.id.cancelBtn);
        builder.setView(messageCurrentPhoto);
        AlertDialog dialog = builder.create();
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of only whitespace, such as "   ", is saved as an empty string; any other
                // text is saved as typed, without trimming.
                if (storyText2.getText().toString().trim().isEmpty()) {
                    updateStory("", storyid, storyText, position, arrayList);
                } else {
                    updateStory(storyText2.getText().toString(), storyid, storyText, position, arrayList);
                }
                // The dialog closes right away, before the write has finished.
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //    update story
    private void updateStory(String storyText, String storyId, TextView storyText2, int position, List<Story> arrayList) {
        // Writes only the story field of NewsStories/{storyId}, leaving the rest of the record as
        // it is.
        DatabaseReference storiesPath = FirebaseDatabase.getInstance().getReference().child("NewsStories").child(storyId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("story", storyText);
        storiesPath.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure neither the list nor the view changes.
                if (task.isSuccessful()) {
                    try {
                        //get the update arrayList
                        arrayList.get(position).setStory(storyText);
                        storyText2.setText(storyText);
                        adapter.notifyItemChanged(position); // NOTIFY ONLY ITEM CHANGE NOT ENTIRE LIST
                    } catch (IndexOutOfBoundsException e) {
                        dataAdapter.refresh();// REFRESH WHOLE PAGE
                    }
                }
            }
        });
    }

    //    check if someone is tagged on story, if yes tag with feeling
    private void isTaggedList(TextView name, String storyId, StringBuilder tagName) {
        // A fresh list for each call, filled only inside the callback.
        ArrayList<String> taglist = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(name, storyId)) return;
                // With tags, the feeling check is left to getTagName's chain; without tags the
                // plain name is shown and checkFeeling runs.
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        StoryTag storyTag = dataSnapshot.getValue(StoryTag.class);
                        taglist.add(storyTag.getUid());
                    }
//                    if user is another name
                    if (taglist.size() > 0) {
//                        user is Fname Lname with Fname Lname
                        getTagName(name, taglist, tagName, storyId);
                    }
                } else {
//                    user is Fname Lname
                    name.setText(tagName);
//                    user is feeling or activity
                    checkFeeling(storyId, name, tagName);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    user is Fname Lname
    private void checkFeeling(String storyId, TextView name, StringBuilder tagName) {
        // Finds the Feeling-Activity records whose storyId matches. Each match overwrites the
        // name, so the last one returned stays on screen.
        FirebaseDatabase.getInstance().getReference().child("Feeling-Activity").orderByChild("storyId").equalTo(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(name, storyId)) return;
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        StoryMood storyMood = dataSnapshot.getValue(StoryMood.class);
                        String feelingName = storyMood.getFeeling();
                        String imageName = storyMood.getImage_name();
                        name.setText(getImageFromAssetsFile(context, tagName, storyMood));
                    }
                } else {
                    name.setText(tagName);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    user is Fname Lname with Fname Lname
    private void getTagName(TextView name, ArrayList<String> taglist, StringBuilder tagName, String storyId) {
        // Only the first tagged user's profile is read; the rest are only counted. Example: three
        // tags give that user's name plus " and 2 others", one tag gives just the name.
        FirebaseDatabase.getInstance().getReference().child("User").child(taglist.get(0)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(name, storyId)) return;
                // With no profile for the first tagged uid, the name stays as set earlier and no
                // feeling check runs.
                if (snapshot.exists()) {
                    UserProfile userProfile = snapshot.getValue(UserProfile.class);
                    String getnameAndOthers;
                    if (taglist.size() == 1) {
                        getnameAndOthers = userProfile.getName();
                    } else if (taglist.size() == 2) {
                        getnameAndOthers = userProfile.getName() + " and " + (taglist.size() - 1) + " others";
                    } else {
                        getnameAndOthers = userProfile.getName() + " and " + (taglist.size() - 1) + " others";
                    }
                    // The sender's name is shown while the feeling query below is running.
                    name.setText(tagName);
//                    user is Fname Lname with Fname Lname
                    checkFeelingWithTagList(storyId, name, tagName, getnameAndOthers);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    user is Fname Lname with Fname Lname
    private void checkFeelingWithTagList(String storyId, TextView name, StringBuilder tagName, String getnameAndOthers) {
        // With a feeling or activity the text gets an icon span; without one it reads as the
        // sender's name, then " is with ", then the tagged names.
        FirebaseDatabase.getInstance().getReference().child("Feeling-Activity").orderByChild("storyId").equalTo(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isBoundTo(name, storyId)) return;
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        StoryMood storyMood = dataSnapshot.getValue(StoryMood.class);
                        name.setText(getImageFromAssetsFileList(context, tagName, getnameAndOthers, storyMood));
                    }
                } else {
                    name.setText(tagName + " is " + "with " + getnameAndOthers);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //    user is Feeling
    public SpannableStringBuilder getImageFromAssetsFile(Context context, StringBuilder tagName, StoryMood storyMood) {
        AssetManager manager = context.getResources().getAssets();
        Bitmap image = null;

        try {
            String fileName;
            // type 10111 is a feeling, anything else an activity
            if (10111 == storyMood.getType()) {
                // Example: an image name of "smile" with the feeling type opens
                // "Feelings/smile.png" from the app assets.
                fileName = "Feelings/" + storyMood.getImage_name() + ".png";
            } else {
                fileName = "Activities/" + storyMood.getImage_name() + ".png";
            }
            InputStream open = manager.open(fileName);
            image = BitmapFactory.decodeStream(open);
            // On IOException the bitmap stays null and the span is still built.
            open.close(); //to close the input stream.
        } catch (IOException e) {
            e.printStackTrace();
        }
        String nameTag;
        if (storyMood.getSuffix() != null) {
            // The empty string in front turns the StringBuilder into text before the other parts
            // are appended.
            nameTag = "" + tagName + " is " + storyMood.getSuffix() + " " + storyMood.getFeeling() + " ";
        } else {
            nameTag = "" + tagName + " is " + storyMood.getFeeling() + " ";
        }

        String username = nameTag + " ";
        SpannableStringBuilder builder = new SpannableStringBuilder(username);
        ImageSpan imageSpan = new ImageSpan(context, image);
        // Example: sender "N", no suffix, feeling "happy" gives "N is happy  " of length 12, so
        // the span covers index 11, the final space.
        builder.setSpan(imageSpan, username.length() - 1, username.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //    user with someone
    public SpannableStringBuilder getImageFromAssetsFileList(Context context, StringBuilder tagName, String tagAndOthers, StoryMood decodeStateFeeling) {
        AssetManager manager = context.getResources().getAssets();
        Bitmap image = null;

        try {
            String fileName;
            // type 10111 is a feeling, anything else an activity
            if (10111 == decodeStateFeeling.getType()) {
                // Spaces are removed from the image name here, so "big smile" opens
                // "Feelings/bigsmile.png".
                fileName = "Feelings/" + decodeStateFeeling.getImage_name().replace(" ", "") + ".png";
            } else {
                fileName = "Activities/" + decodeStateFeeling.getImage_name().replace(" ", "") + ".png";
            }
            InputStream open = manager.open(fileName);
            image = BitmapFactory.decodeStream(open);
            open.close(); //to close the input stream.
        } catch (IOException e) {
            e.printStackTrace();
        }
        String nameTag;
        String nameTag2;
        if (decodeStateFeeling.getSuffix() != null) {
            nameTag = "" + tagName + " is " + decodeStateFeeling.getSuffix() + " " + decodeStateFeeling.getFeeling() + "   with " + tagAndOthers;
            nameTag2 = "" + tagName + " is " + decodeStateFeeling.getSuffix() + " " + decodeStateFeeling.getFeeling() + "  ";
        } else {
            nameTag = "" + tagName + " is " + decodeStateFeeling.getFeeling() + "   with " + tagAndOthers;
            nameTag2 = "" + tagName + " is " + decodeStateFeeling.getFeeling() + "  ";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(nameTag);
        ImageSpan imageSpan = new ImageSpan(context, image);
        // Example: sender "N", no suffix, feeling "happy" gives nameTag2 "N is happy  " of length
        // 12, so the icon covers index 11, the middle of the three spaces before "with".
        builder.setSpan(imageSpan, nameTag2.length() - 1, nameTag2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    //    report story or status
    private void reportBox(String uid, String storyId) {
        View messageCurrentPhoto = LayoutInflater.from(context).inflate(R.layout.layout_report_box, null);
        AlertDialog.Builder  builder = new AlertDialog.Builder(context);
        TextView textview = messageCurrentPhoto.findViewById(R.id.text);
        Button okBtn = messageCurrentPhoto.findViewById(R.id.okBtn);
        Button cancel = messageCurrentPhoto.findViewById(R.id.cancelBtn);
        builder.setView(messageCurrentPhoto);
        AlertDialog dialog = builder.create();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseDatabase.getInstance().getReference().child("ReportPost").child("post").child(storyId).child(uid).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs whether or not the write succeeded; the dialog closes and the whole
                        // page reloads either way.
                        dialog.cancel();
                        dataAdapter.refresh();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Only the two buttons or the back key close these dialogs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //    delete story
    private void deletePost(String storyid, List<Story> arrayList, int position) {
        View messageCurrentPhoto = LayoutInflater.from(context).inflate(R.layout.layout_delete_story, null);
        AlertDialog.Builder  builder = new AlertDialog.Builder(context);
        TextView title = messageCurrentPhoto.findViewById(R.id.title);
        title.setText("Do you want to delete this post?");
        Button update = messageCurrentPhoto.findViewById(R.id.updateBtn);
        Button cancel = messageCurrentPhoto.findViewById(R.id.cancelBtn);
        builder.setView(messageCurrentPhoto);
        AlertDialog dialog = builder.create();
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button keeps its updateBtn id from the shared dialog layout.
                DatabaseReference storiesPath = FirebaseDatabase.getInstance().getReference("NewsStories").child(storyid);
                HashMap<String, Object> map = new HashMap<>();
                map.put("status", false);
                storiesPath.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure the list is unchanged and the dialog stays open.
                        if (task.isSuccessful()) {
                            try {
                                arrayList.remove(position);
                                if (arrayList.size() == 0) {
                                    // An emptied list reloads the page instead of animating the
                                    // last removal.
                                    dataAdapter.refresh();
                                } else {
                                    adapter.notifyItemRemoved(position);
                                    // Asks rows from the removed position onward to rebind, so
                                    // their listeners pick up their new positions. Example:
                                    // removing index 2 of 5 calls notifyItemRemoved(2), then
                                    // notifyItemRangeChanged(2, 4).
                                    adapter.notifyItemRangeChanged(position, getItemCount());
                                }
                                dialog.cancel();
                            } catch (IndexOutOfBoundsException e) {
                                dialog.cancel();
                                dataAdapter.refresh();
                            }
                        }
                    }
                });

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
