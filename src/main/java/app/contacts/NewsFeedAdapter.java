/*
 * Binds a list of Story records to RecyclerView rows, filling each row first from the story's own
 * fields and then from several one-shot Firebase Realtime Database reads: author profile, tagged
 * users, mood, like state and count, and comment state and count. Each asynchronous read compares
 * the story id it was started for with an id stored as a keyed tag on its target view, so a reply
 * that arrives after the row was recycled for another story is dropped. Plain string tags on the
 * same views ("like"/"dislike", "exist"/"no_exist", "101"/"101101") hold fetched state that the
 * click handlers read later. Clicks toggle likes, open the post or the author's profile, or open a
 * popup menu for editing, deleting, reporting and tagging. The hosting Context must implement
 * StoryCallbacks, which the adapter calls to ask for a full refresh or to open tag lists.
 */
package app.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.caltavex.hiking.groups.UserAccount;
import com.caltavex.hiking.groups.ViewPostStory;

import app.browser.ChromeTabOpener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.StoryViewHolder> {
    public Context context;
    public List<Story> arrayList;
    /**
     * The host context cast to StoryCallbacks. Report, delete, tag removal and a failed local
     * update all call its refresh(), and the name and tag menu actions call its tag list methods.
     */
    public StoryCallbacks dataAdapter;
    /**
     * Shared by every row and replaced on each bind, so after a scroll it points to the controller
     * of the most recently bound row, not to every row's controller.
     */
    public MediaController mediaController;
    /**
     * Refers to this adapter so that anonymous callbacks, where "this" is the listener, can call
     * notifyItemChanged.
     */
    public NewsFeedAdapter adapter;

    public NewsFeedAdapter(Context context, ArrayList<Story> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        adapter = this;
        // The cast throws ClassCastException at construction when the context does not implement
        // StoryCallbacks, so the host must implement it before the adapter is created.
        dataAdapter = (StoryCallbacks) context;
    }

    /**
     * Looks up each child view once per inflated row. The same holder is reused for different
     * stories as the list scrolls, which is why every asynchronous callback checks the keyed tags
     * set during binding.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder {

        public TextView Message, postTime, name, like, Comment;

        public ImageView  profileImage, imageUri ;
        public ImageButton update_menu;
        public VideoView videoUri;
        /**
         * const1 is the like area and const2 opens the post. Their listeners are attached in
         * onBindViewHolder.
         */
        public ConstraintLayout const1, const2;

        public StoryViewHolder(View view) {
            super(view);

            Message = view.findViewById(R.id.message);

            profileImage = view.findViewById(R.id.profileImage);

            postTime = view.findViewById(R.id.postTime);
            imageUri = view.findViewById(R.id.imageUri);
            videoUri = view.findViewById(R.id.videoUri);
            name = view.findViewById(R.id.name);
            like = view.findViewById(R.id.like);
            update_menu = view.findViewById(R.id.changemenu);
            Comment = view.findViewById(R.id.comment);
            const1 = view.findViewById(R.id.const1);
            const2 = view.findViewById(R.id.const2);
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the layout parameters resolve against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_stories2, parent, false);

        return new StoryViewHolder(itemView);
    }

    /**
     * Fills a row in three stages: it resets the fields that load asynchronously, sets the content
     * from the Story object, and starts the database reads. It then attaches listeners that
     * capture this bind's position, holder and current user uid. If a story is bound with a null
     * story id, a NullPointerException is caught by the inner or outer catch, and the row is left
     * partly bound.
     */
    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {

        try {

            // Reads the signed-in user's details from session preferences on every bind. The uid
            // is captured by the click listeners and the ownership checks below.
            UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
            HashMap<String, String> user = userSessionPrefs.getUserDetails();
            String imageUri = user.get("ImageUri");
            final String uid = user.get("uid");
            String name = user.get("name");
            String AID = user.get("accountID");

            // A new controller is created per bind and anchored to this row's video view. It is
            // attached to the VideoView only when the story has a video.
            mediaController = new MediaController(context);
            mediaController.setAnchorView(holder.videoUri);

            // Resets the author image, image tag and name before the asynchronous author lookup.
            // Without this, a recycled holder would briefly show the previous story's author, and
            // the profile click could use the old image tag.
            holder.profileImage.setImageResource(R.drawable.person);
            holder.profileImage.setTag(null);
            holder.name.setText("Loading...");

            // The epoch timestamp is turned into display text by RelativeDateUtils.changeDate.
            long time = arrayList.get(position).getTimestamp();
            String datetime = RelativeDateUtils.changeDate(time);
            holder.postTime.setText(datetime);

            try {
                if (arrayList.get(position).getStory() != null) {
                    holder.Message.setVisibility(View.VISIBLE);
                    holder.Message.setText(arrayList.get(position).getStory());
                    // Replaces the text set on the line above with newline-free text, truncated
                    // with a "View More" link when it is over 150 characters.
                    setMessageMoew(holder.Message, arrayList.get(position).getStory());
                }else {
                    holder.Message.setVisibility(View.GONE);
                }
                // Image and video are handled independently. Each view is hidden when its URI is
                // null, so a recycled row never keeps the previous story's media.
                if (arrayList.get(position).getImageUri() != null) {
                    mediaController.setVisibility(View.GONE);
                    RequestManager request = Glide.with(context);
                    // Glide shows the story2 drawable while the image loads.
                    request.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.story2));
                    request.load(arrayList.get(position).getImageUri()).into(holder.imageUri);
                    holder.imageUri.setVisibility(View.VISIBLE);
                } else {
                    holder.imageUri.setVisibility(View.GONE);
                }
                // setVideoURI only prepares the video. No start call is made here, so playback
                // begins only through the attached media controller.
                if (arrayList.get(position).getVideoUri() != null) {
                    holder.videoUri.setVisibility(View.VISIBLE);
                    Uri video = Uri.parse(arrayList.get(position).getVideoUri());
                    holder.videoUri.setMediaController(mediaController);
                    holder.videoUri.setVideoURI(video);
                    holder.videoUri.requestFocus();
                    holder.videoUri.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                        }
                    });


                } else {
                    holder.videoUri.setVisibility(View.GONE);
                }

                // "no_exist" is the default until isTaggedList finds active tagged users. The
                // keyed tag stores this row's story id, which senterInfo, isTaggedList,
                // getTagName, checkFeeling and checkFeelingWithTagList compare against before
                // writing to the view.
                holder.name.setTag("no_exist");
                holder.name.setTag(R.id.name, arrayList.get(position).getStoryId());
                // Keyed story-id tags used as the recycle guard by isLike, likeCount and
                // updateLikes (like) and by isCommented and commentCount (comment).
                holder.like.setTag(R.id.like, arrayList.get(position).getStoryId());
                holder.Comment.setTag(R.id.comment, arrayList.get(position).getStoryId());
                // Starts the author chain: senterInfo, then isTaggedList, then either
                // checkFeeling, or getTagName followed by checkFeelingWithTagList. Each step
                // overwrites the name text with a richer version.
                senterInfo(holder.profileImage, holder.name, arrayList.get(position).getSentByUid(), arrayList.get(position).getStoryId());


                // isLike sets the like view's plain tag to "like" or "dislike", which the const1
                // click handler reads to choose between adding and removing a like.
                isLike(holder.like, uid, arrayList.get(position).getStoryId());
                likeCount(holder.like, arrayList.get(position).getStoryId());
                isCommented(holder.Comment, uid, arrayList.get(position).getStoryId());
                commentCount(holder.Comment, arrayList.get(position).getStoryId());

                holder.const1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (NetworkUtils.isConnected(context)) {

                                // Until isLike's reply arrives, the plain tag is null. equals then
                                // throws a NullPointerException, which is caught below, so a tap
                                // made that early does nothing.
                                if (holder.like.getTag().equals("dislike")) {
                                    // Disabled while the write is pending so repeated taps cannot
                                    // start overlapping writes. It is re-enabled in the completion
                                    // callback whether or not the write succeeded.
                                    holder.const1.setEnabled(false);
                                    DatabaseReference beerRef = FirebaseDatabase.getInstance().getReference().child("Likes")
                                            .child("StoryLikes").child(arrayList.get(position).getStoryId());

                                    // The like record is keyed by the user's uid, so each user has
                                    // at most one like per story, and liking again overwrites the
                                    // same child.
                                    String likeId = uid;
                                    System.currentTimeMillis();

                                    Map<String, Object> userMap = new HashMap<String, Object>();
                                    userMap.put("likeId", likeId);
                                    userMap.put("uid", uid);
                                    userMap.put("likePath", "");
                                    userMap.put("storyId", arrayList.get(position).getStoryId());
                                    userMap.put("status", true);
                                    // ServerValue.TIMESTAMP is a placeholder that the database
                                    // server replaces with its own time when it stores the record.
                                    userMap.put("timestamp", ServerValue.TIMESTAMP);

                                    beerRef.child(uid).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                                                holder.like.setTag("like");
                                                // The count shown is re-read from the server by
                                                // updateLikes rather than incremented locally.
                                                updateLikes(arrayList.get(position).getStoryId(), holder.like);

                                            }
                                            holder.const1.setEnabled(true);
                                        }
                                    });

                                } else {
                                    // Unlike branch: it finds this user's like records by their
                                    // uid field and requests removal of each. The icon and tag
                                    // flip as soon as each removal is requested, without waiting
                                    // for it to finish.
                                    holder.const1.setEnabled(false);
                                    FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(arrayList.get(position).getStoryId()).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    (ds.getRef()).removeValue();
                                                    holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                                                    holder.like.setTag("dislike");
                                                    updateLikes(arrayList.get(position).getStoryId(), holder.like);
                                                }
                                            }
                                            // Runs even when no matching record was found, so the
                                            // like area becomes tappable again in that case too.
                                            holder.const1.setEnabled(true);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            } else
                                Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show();
                        }catch (NullPointerException e){
                            // Also covers the null tag case described above.
                            e.printStackTrace();
                        }
                    }
                });

                 // const2, the message text and the whole row all open the post through viewPost.
                 // By the time any of them is tapped, the menu tag has been set during this bind,
                 // so toString has a value to work on.
                 holder.const2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });

                holder.Message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });

                // Installed after setMessageMoew, so it replaces the LinkMovementMethod that
                // method sets for long messages. Tapping "View More" or "Show Less" makes
                // setMessageMoew's span handlers install LinkMovementMethod again. Links are
                // opened through ChromeTabOpener.
                holder.Message.setMovementMethod(new LinkClickMethod() {
                    @Override
                    public void onLinkClick(String uri) {
                        new ChromeTabOpener(context, uri).openChromeTab();
                    }
                });

                // Opens the author's UserAccount screen. The image URL comes from the tag that
                // senterInfo sets only when the author has a non-empty image URL. Otherwise the
                // tag is still null from the reset above, toString throws a caught
                // NullPointerException, and nothing opens.
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, UserAccount.class);
                            String sentByUid = arrayList.get(position).getSentByUid();
                            String ImageUri = holder.profileImage.getTag().toString();

                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter's
                            // context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putInt("REFERENCE", 10001);
                            bundle.putString("UID", sentByUid);
                            bundle.putString("IMAGE", ImageUri);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }

                });



                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });


            }catch (NullPointerException e){
                e.printStackTrace();
            }

            // "101101" is the default until isTaggedView replies. It becomes "101" only when the
            // current user has an active tag record on this story. This runs outside the inner
            // try, so the menu still gets its tags if content binding failed.
            holder.update_menu.setTag("101101");
            holder.update_menu.setTag(R.id.changemenu, arrayList.get(position).getStoryId());
            isTaggedView(holder.update_menu, uid, arrayList.get(position).getStoryId());

            // The story's author with active tagged users opens the tag list. A viewer tagged on
            // the post opens the tagged view list. Everyone else opens the post.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (uid.equals(arrayList.get(position).getSentByUid())) {
                            // The "exist" tag is set by isTaggedList only after it finds at least
                            // one active tagged uid. Before that reply arrives, a tap by the
                            // author opens the post instead.
                            if (holder.name.getTag().equals("exist")) {
                                dataAdapter.tagItemslist(uid, arrayList.get(position).getSentByUid(), arrayList.get(position).getStoryId());
                            } else
                                viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                        } else if (holder.update_menu.getTag().toString().equals("101")) {
                            dataAdapter.tagItemslistview(arrayList.get(position).getSentByUid(), arrayList.get(position).getStoryId());
                        } else
                            viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });

            holder.update_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Menu items are shown according to the viewer's role: owner, tagged
                        // viewer or other viewer. The position used throughout is the one captured
                        // when the row was bound.
                        PopupMenu popup = new PopupMenu(context, v);
                        popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());

                        // Owner: view, edit, delete and a tag item titled "Edit Tag". Report is
                        // hidden.
                        if (uid.equals(arrayList.get(position).getSentByUid())) {
                            popup.getMenu().findItem(R.id.viewpost).setVisible(true);
                            popup.getMenu().findItem(R.id.editpost).setVisible(true);
                            popup.getMenu().findItem(R.id.deletepost).setVisible(true);
                            popup.getMenu().findItem(R.id.reportpost).setVisible(false);
                            popup.getMenu().findItem(R.id.tagpost).setVisible(true);
                            popup.getMenu().findItem(R.id.tagpost).setTitle("Edit Tag");
                         } else {

                            try {

                                // Tagged viewer: view, report and a tag item titled "Remove Tag".
                                // Edit and delete are hidden.
                                if(holder.update_menu.getTag().toString().equals("101")) {
                                    popup.getMenu().findItem(R.id.viewpost).setVisible(true);
                                    popup.getMenu().findItem(R.id.editpost).setVisible(false);
                                    popup.getMenu().findItem(R.id.deletepost).setVisible(false);
                                    popup.getMenu().findItem(R.id.tagpost).setVisible(true);
                                    popup.getMenu().findItem(R.id.tagpost).setTitle("Remove Tag");
                                    popup.getMenu().findItem(R.id.reportpost).setVisible(true);

                                } else {
                                    // Any other viewer sees only view and report.
                                    popup.getMenu().findItem(R.id.viewpost).setVisible(true);
                                    popup.getMenu().findItem(R.id.editpost).setVisible(false);
                                    popup.getMenu().findItem(R.id.deletepost).setVisible(false);
                                    popup.getMenu().findItem(R.id.tagpost).setVisible(false);
                                    popup.getMenu().findItem(R.id.reportpost).setVisible(true);

                                }

                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }




                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each case dismisses the popup before acting and returns true to
                                // consume the click. Unknown ids are consumed as well.
                                switch (item.getItemId()) {
                                    case R.id.deletepost:
                                        popup.dismiss();
                                        try {
                                            deletePost(arrayList.get(position).getStoryId(), arrayList, position);
                                        }catch (NullPointerException e){
                                            e.printStackTrace();
                                        }


                                        return true;
                                    case R.id.reportpost:


                                        popup.dismiss();
                                        try {
                                            reportBox(uid, arrayList.get(position).getStoryId());
                                        }catch (NullPointerException e){
                                            e.printStackTrace();
                                        }

                                        return true;
                                    case R.id.viewpost:

                                        popup.dismiss();
                                        try {
                                            viewPost(arrayList.get(position), holder.update_menu.getTag().toString());
                                        }catch (NullPointerException e){
                                            e.printStackTrace();
                                        }

                                        return true;
                                    case R.id.editpost:
                                        popup.dismiss();
                                        try {
                                            editPost(arrayList.get(position).getStoryId(), arrayList.get(position).getStory(), holder.Message, arrayList, position);
                                        }catch (NullPointerException e){
                                            e.printStackTrace();
                                        }

                                        return true;
                                    case R.id.tagpost:


                                        popup.dismiss();
                                        try {

                                            // The author edits the tag list through the host. A
                                            // viewer with the "101" tag removes their own tag. Any
                                            // other viewer falls through and nothing happens.
                                            if (uid.equals(arrayList.get(position).getSentByUid())) {
                                                dataAdapter.tagItemslist(uid, arrayList.get(position).getSentByUid(), arrayList.get(position).getStoryId());
                                            } else
                                            if(holder.update_menu.getTag().toString().equals("101"))
                                                removeTag(uid, arrayList.get(position).getStoryId());
                                        }catch (NullPointerException e){
                                            e.printStackTrace();
                                        }

                                        return true;
                                    default:
                                        return true;
                                }
                            }
                        });
                        popup.show();
                    }catch (NullPointerException | IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }

                }
            });

        }catch (NullPointerException e){
            e.printStackTrace();
        }


    }




    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return arrayList == null ? 0: arrayList.size();
    }


    /**
     * Shows a confirmation dialog that, on OK, writes true at ReportPost/post/storyId/uid. Keying
     * by uid limits each user to one report per story. The dialog closes and the host refreshes
     * once the write completes, whether or not it succeeded.
     */
    private void reportBox(final String uid, final String storyId){


        final View view = LayoutInflater.from(context).inflate(R.layout.layout_report_box, null);

        //Creating the AlertBox
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        //This are the components of the layout. We just have to search for those element. TextView , EditText, Button, etc.
        TextView title = view.findViewById(R.id.text);

        Button updateBtn = view.findViewById(R.id.okBtn);
        Button canceButton = view.findViewById(R.id.cancelBtn);

        alertDialog.setView(view);

        final AlertDialog dialog = alertDialog.create();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabase.getInstance().getReference().child("ReportPost").child("post").child(storyId).child(uid).setValue(true)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                dialog.cancel();
                                dataAdapter.refresh();
                            }
                        });

            }
        });

        canceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        // Touching outside does not close the dialog, so it closes only through its buttons or the
        // completed report.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Opens an edit dialog prefilled with the current story text. When the device is connected,
     * Update passes the trimmed text to updateStory and closes the dialog at once. The list row is
     * changed only when the server write succeeds.
     */
    private void editPost(final String storyID, final String oldstory, final TextView messageView, final List<Story> arrL, final int position){

        final View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_story, null);

        //Creating the AlertBox
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        //This are the components of the layout. We just have to search for those element. TextView , EditText, Button, etc.
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
        HashMap<String, String> user = userSessionPrefs.getUserDetails();
        String uid = user.get("uid");
        TextView title = view.findViewById(R.id.title);
        title.setText("Edit your post");
        final EditText story = view.findViewById(R.id.story);
        //Setting items of the layout to alertbox
        story.setText(oldstory);
        story.requestFocus();
        // Asks for the soft keyboard on the focused input. With SHOW_IMPLICIT, the system may
        // decline to show it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(story, InputMethodManager.SHOW_IMPLICIT);
        Button updateBtn = view.findViewById(R.id.updateBtn);
        Button canceButton = view.findViewById(R.id.cancelBtn);

        alertDialog.setView(view);

        final AlertDialog dialog = alertDialog.create();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(context)){

                    // Whitespace-only input trims to "" in both branches. For example, "  " is
                    // sent as "", so the story text is cleared, not rejected.
                    if(story.getText().toString().trim().isEmpty()){
                        updateStory("", storyID, messageView, arrL, position);
                    }else
                        updateStory(story.getText().toString().trim(), storyID, messageView, arrL, position);

                    // Closed before the write completes. An offline tap keeps the dialog open and
                    // shows a toast instead.
                    dialog.cancel();
                } else
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        canceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Soft-deletes a story after confirmation by setting its status field to false under
     * NewsStories. The record is kept. The host refreshes only when the update succeeds, while the
     * dialog closes as soon as the write is started.
     */
    private void deletePost(final String storyId,final List<Story> arrayL, final int position){


        final View view = LayoutInflater.from(context).inflate(R.layout.layout_delete_story, null);

        //Creating the AlertBox
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        //This are the components of the layout. We just have to search for those element. TextView , EditText, Button, etc.
        TextView title = view.findViewById(R.id.title);
        //Setting items of the layout to alertbox
        title.setText("Do you really want to delete this post?");
        Button updateBtn = view.findViewById(R.id.updateBtn);
        Button canceButton = view.findViewById(R.id.cancelBtn);

        alertDialog.setView(view);

        final AlertDialog dialog = alertDialog.create();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(context)){

                                    DatabaseReference beerRef = FirebaseDatabase.getInstance().getReference("NewsStories").child(storyId);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("status", false);

                                    beerRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                    dataAdapter.refresh();

                                            }

                                        }
                                    });
                                    dialog.cancel();



                } else
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        canceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        // Unlike the report and edit dialogs, this one also closes when the user touches outside
        // it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Sets the like icon and the "like"/"dislike" plain tag from whether any like record for this
     * story has a uid field equal to the current user.
     */
    private void isLike(final TextView like, final String uid, final String storyId){
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Drops the reply if the view has been rebound to another story since the query
                // started.
                if (!storyId.equals(like.getTag(R.id.like))) return;
                if (dataSnapshot.exists()) {

                    like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                    like.setTag("like");
                } else {
                    like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                    like.setTag("dislike");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns the comment icon on only when the current user has at least one comment on the story
     * with status true. For example, two comments by the user, one with status false, give a count
     * of 1 and the icon on. Two inactive comments give 0 and the icon off.
     */
    private void isCommented(final TextView comment, final String uid, final String storyId){
        FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(comment.getTag(R.id.comment))) return;
                int count = 0;
                if (dataSnapshot.exists()) {

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoryComment commment = ds.getValue(StoryComment.class);
                        if (commment.isStatus())
                            count++;
                    }

                    if (count > 0) {
                        comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_on, 0, 0, 0);
                    } else {
                        comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_off, 0, 0, 0);
                    }
                } else
                    comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_off, 0, 0, 0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets the menu button tag from the current user's tag records on the story. With several
     * records, the last child read decides. For example, if one record is active and a later one
     * inactive, the tag ends as "101101".
     */
    private void isTaggedView(final ImageButton updateMenu, final String uid, final String storyId){
        FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(updateMenu.getTag(R.id.changemenu))) return;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoryTag tagList = ds.getValue(StoryTag.class);

                        if (tagList.isStatus())
                            updateMenu.setTag("101");
                       else
                            updateMenu.setTag("101101");
                    }

                } else {
                    updateMenu.setTag("101101");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Collects the uids of active tag records on the story. If there are any, it marks the name
     * "exist" and resolves the first tagged user's name. If the story has no tag records at all,
     * it shows the author alone and checks for a mood.
     */
    private void isTaggedList(final TextView name, final String storyId, final StringBuilder userName){
        // Created per call and filled only inside the callback, so each lookup starts with an
        // empty list.
        final ArrayList<String> uidList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(name.getTag(R.id.name))) return;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoryTag tagList = ds.getValue(StoryTag.class);
                        if(tagList.isStatus())
                            uidList.add(tagList.getUid());
                    }

                    // Tag records that exist but are all inactive leave the list empty, and the
                    // name is marked "no_exist".
                    if (uidList.size() > 0) {
                        name.setTag("exist");
                        getTagName(name, uidList, userName,storyId);
                    } else
                        name.setTag("no_exist");
                } else {
                    name.setTag("no_exist");
                    name.setText(userName);
                    checkFeeling(storyId, name, userName);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads only the first tagged uid's profile and builds the companion text from the list size.
     * For example, three uids for a first user named Bo give "Bo and 2 others". One uid gives just
     * "Bo".
     */
    private void getTagName(final TextView name, final ArrayList<String> uid, final StringBuilder userName, final String storyId) {
        FirebaseDatabase.getInstance().getReference().child("User").child(uid.get(0)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(name.getTag(R.id.name))) return;
                if (dataSnapshot.exists()) {
                    UserProfile profile = dataSnapshot.getValue(UserProfile.class);

                    String other_user = "";

                    if (uid.size() == 1)
                        other_user =  profile.getName();
                    else
                        other_user =  profile.getName() + " and " + (uid.size() - 1) + " others";

                    // Shows the author name while the mood query runs. checkFeelingWithTagList
                    // then replaces it with the combined text.
                    name.setText(userName);

                    checkFeelingWithTagList(storyId, name, userName, other_user);


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Looks for a Feeling-Activity record whose storyId matches. If one is found, the name becomes
     * the author's mood line with its icon. With several matches, the last one read is shown.
     */
    private void checkFeeling(final String storyId, final TextView name, final StringBuilder userName){
        FirebaseDatabase.getInstance().getReference().child("Feeling-Activity").orderByChild("storyId").equalTo(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(name.getTag(R.id.name))) return;
                if (dataSnapshot.exists()) {

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoryMood sMood = ds.getValue(StoryMood.class);
                        name.setText(getImageFromAssetsFile(context, userName, sMood));
                    }

                } else {
                    name.setText(userName);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The tagged counterpart of checkFeeling. Without a mood record it shows, for example, "Ann is
     * with Bo and 2 others".
     */
    private void checkFeelingWithTagList(final String storyId, final TextView name, final StringBuilder userName, final String other_user){
        FirebaseDatabase.getInstance().getReference().child("Feeling-Activity").orderByChild("storyId").equalTo(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(name.getTag(R.id.name))) return;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoryMood sMood = ds.getValue(StoryMood.class);
                        name.setText(getImageFromAssetsFileList(context, userName, other_user, sMood));
                    }

                } else {
                    name.setText(userName + " is with " + other_user);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    } // for a tagList


    /**
     * Counts every child under the story's like node, whatever its status field holds, and formats
     * the number with NumberFormatter.prettyCount. A story with no likes shows empty text instead
     * of 0.
     */
    private void likeCount(final TextView like, final String storyId) {
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(like.getTag(R.id.like))) return;
                 if (dataSnapshot.exists()) {
                     long total = dataSnapshot.getChildrenCount();
                     like.setText(NumberFormatter.prettyCount(total));
                }else  like.setText("");
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The status-true filter runs in the query, so only active comments are counted. No active
     * comments gives empty text.
     */
    private void commentCount(final TextView comment, final String storyId) {
        FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(storyId).orderByChild("status").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(comment.getTag(R.id.comment))) return;
                if (dataSnapshot.exists()) {
                    long total = dataSnapshot.getChildrenCount();
                    if(total > 0)
                    comment.setText(NumberFormatter.prettyCount(total));
                    else comment.setText("");
                }else  comment.setText("");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Loads the author's profile, sets the name, and starts the tag and mood chain with the name
     * in a StringBuilder. The image URL is stored in the profile image tag only when it is
     * non-empty, and the profile click handler depends on that tag.
     */
    private void senterInfo(final ImageView profileImage, final TextView name, final String sentByUid, final String storyId) {
        FirebaseDatabase.getInstance().getReference().child("User").child(sentByUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(name.getTag(R.id.name))) return;
                if (dataSnapshot.exists()) {
                    UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                    String user = userProfile.getName();
                    String ImageUri = userProfile.getImageUri();
                    name.setText(user);
                    StringBuilder userName = new StringBuilder(user);
                    isTaggedList(name, storyId, userName);

                    try{
                        // A null or empty URL keeps the default person drawable, and no image tag
                        // is set.
                        if(ImageUri != null && !ImageUri.equals("")) {
                            profileImage.setTag(ImageUri);
                            RequestManager request2 = Glide.with(context);
                            request2.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            request2.load(ImageUri).into(profileImage);
                        }else profileImage.setImageResource(R.drawable.person);
                    } catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Re-reads the like count after a like or unlike, using the same counting and recycle guard as
     * likeCount.
     */
    private void updateLikes(final String storyId, final TextView like) {
        FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!storyId.equals(like.getTag(R.id.like))) return;
                if (dataSnapshot.exists()) {
                    long total = dataSnapshot.getChildrenCount();
                    like.setText(NumberFormatter.prettyCount(total));
                }else  like.setText("");
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Removes every newline, then truncates text longer than 150 characters. For a 200-character
     * message, the short form is the first 150 characters plus "..." (153), then "\n" at index
     * 153, with "View More" from 154 to 163 styled and clickable. Tapping it shows all 200
     * characters followed by "\nShow Less". That span runs from 200 to 210 and restores the short
     * form.
     */
    private void setMessageMoew(final TextView messagetextView, String text) {
        final String messageText = text.replace("\n", "");
       final int maxLength = 150;

        // formatting the text if text is greater than the maxixmum length that need to be shown initially
        if (messageText.length() > maxLength) {
            String message = messageText.substring(0, maxLength) + "...";

            // The short form is kept in a final variable so that the "Show Less" handler can
            // restore this exact object instead of rebuilding it.
            final SpannableString shortSpan = new SpannableString(message + "\n" + "View More");

            shortSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    SpannableString longerString = new SpannableString(messageText + "\n" + "Show Less");

                    longerString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            messagetextView.setText(shortSpan);
                            // LinkMovementMethod is needed for ClickableSpan taps to reach their
                            // onClick handlers.
                            messagetextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }, messageText.length(), longerString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    longerString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), messageText.length(), longerString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    longerString.setSpan(new StyleSpan(Typeface.BOLD), messageText.length(), longerString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    messagetextView.setText(longerString);
                    messagetextView.setMovementMethod(LinkMovementMethod.getInstance());

                }
            }, message.length() + 1, shortSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            shortSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), message.length() + 1, shortSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shortSpan.setSpan(new StyleSpan(Typeface.BOLD), message.length() + 1, shortSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messagetextView.setText(shortSpan);
            messagetextView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // Messages of 150 characters or fewer are shown in full, but still with their newlines
            // removed.
            messagetextView.setText(messageText);
        }
    }

    /**
     * Builds "Name is [suffix ]feeling" followed by two spaces, and puts the mood icon over the
     * last space. For example, "Ann", no suffix and "happy" give "Ann is happy  " (14 characters),
     * with the ImageSpan on index 13. The icon is read from Feelings/ when the mood type equals
     * 10111 and from Activities/ otherwise, named after image_name plus ".png".
     */
    public SpannableStringBuilder getImageFromAssetsFile(Context context, StringBuilder name, StoryMood mood) {
        AssetManager am = context.getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = am.open(10111 == mood.getType() ? "Feelings/" + mood.getImage_name() + ".png" :
                    "Activities/" + mood.getImage_name() + ".png");
            bitmap = BitmapFactory.decodeStream(inputStream);
            // If the asset cannot be opened, the IOException is caught before this line, and the
            // bitmap stays null.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
           String feel = "";
        if (mood.getSuffix() != null) {
            feel = name + " is "+mood.getSuffix()+" "+mood.getFeeling() + "  ";
        } else  feel = name + " is "+mood.getFeeling() + "  ";

        SpannableStringBuilder ssb = new SpannableStringBuilder(feel);

        ssb.setSpan(new ImageSpan(context, bitmap), feel.length() - 1,
                feel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * Same as getImageFromAssetsFile, but spaces are stripped from the image name, and the
     * displayed text appends the companions. feel is built only to find where the icon goes: it
     * shares feel_'s prefix, so feel.length() - 1 lands on the second of the three spaces before
     * "with".
     */
    public SpannableStringBuilder getImageFromAssetsFileList(Context context, StringBuilder name, String uname, StoryMood mood) {
        AssetManager am = context.getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = am.open(10111 == mood.getType() ? "Feelings/" + mood.getImage_name().replace(" ", "") + ".png" :
                    "Activities/" + mood.getImage_name().replace(" ","") + ".png");
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String feel = "";
        String feel_ = "";
        if (mood.getSuffix() != null) {
            // For example, "Ann", no suffix, "happy" and "Bo" give "Ann is happy   with Bo", and
            // feel, "Ann is happy  ", puts the icon at index 13.
            feel_ = name + " is "+mood.getSuffix()+" "+mood.getFeeling() +"   with "+uname;
            feel = name + " is "+mood.getSuffix()+" "+mood.getFeeling() + "  ";
        }else  {
            feel_ = name + " is "+mood.getFeeling()+"   with "+uname;
            feel = name + " is "+mood.getFeeling() + "  ";
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(feel_);

        ssb.setSpan(new ImageSpan(context, bitmap), feel.length() - 1,
                feel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }


    /**
     * Finds the current user's tag records on the story. For each one, it writes a summary entry
     * through updateSummary, requests removal of the record and asks the host to refresh. With
     * several matching records, the refresh is requested once per record.
     */
    private void removeTag(final String uid, final String storyId){
        FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        updateSummary(storyId, uid);
                        (ds.getRef()).removeValue();
                        dataAdapter.refresh();

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes a record under TagList/tagsSummary/storyId/uid, keyed by "TAG-" plus the session
     * account id plus the current time in milliseconds, so repeated calls add new children instead
     * of overwriting. On success it shows a "removed" toast.
     */
    private void updateSummary(final String storyId, final String uid) {
        UserSessionPrefs prefs = new UserSessionPrefs(context);
        final HashMap<String, String> userDetails = prefs.getUserDetails();
        final String AID = userDetails.get("accountID");
        DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("TagList").child("tagsSummary").child(storyId).child(uid);

        String Id = "TAG-"+AID+System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        map.put("tagId", Id);
        map.put("uid", uid);
        map.put("storyId", storyId);
        map.put("status", true);
        map.put("timestamp", ServerValue.TIMESTAMP);

        usersRef.child(Id).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(task.isSuccessful()){
                    Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Writes the new text to the story's story field. Only after the server confirms does it patch
     * the in-memory Story, the visible text and the row. notifyItemChanged rebinds the row, so
     * setMessageMoew reapplies truncation to the new text.
     */
    private void updateStory(final String story, final String storyId, final TextView messageView, final List<Story> arrL, final int position){
        DatabaseReference beerRef = FirebaseDatabase.getInstance().getReference().child("NewsStories").child(storyId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("story", story);
        beerRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {

                    try {
                        arrL.get(position).setStory(story);
                        messageView.setText(story);
                        adapter.notifyItemChanged(position);
                    }catch (IndexOutOfBoundsException e){
                        dataAdapter.refresh();
                    }

                }

            }
        });
    }

    /**
     * Opens ViewPostStory with only the story id as an extra.
     */
    private void viewPost(Story story, String view){
        Intent intent;
            intent = new Intent(context, ViewPostStory.class);
        intent.putExtra("storyId", story.getStoryId());
        context.startActivity(intent);
    }


    /**
     * Implemented by the Context passed to the constructor. refresh reloads the feed, tagItemslist
     * opens the author's tag list, and tagItemslistview opens the list for a tagged viewer.
     */
    public  interface StoryCallbacks {
        void refresh();
        void tagItemslist(String uid, String sentByUid, String storyId);
        void tagItemslistview(String uid, String storyId);
        void delete(String storyId);
    }

}
