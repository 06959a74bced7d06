/*
 * Binds a list of story comments to rows, laying out the first row as the main comment and every
 * later row as a reply. Each bind reads the signed-in uid from UserSessionPrefs, fills in the text
 * and relative time, and starts a one-shot Firebase read of the author's profile under User/<uid>
 * that later fills in the name and avatar. On the signed-in user's own replies, a delete button
 * opens a popup. Its delete action sets the comment's status to false in Firebase and, on success,
 * asks the host through CommentActionListener to refresh. The host context must implement that
 * interface, because the constructor casts it.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.browser.ChromeTabOpener;
import app.date.RelativeDateUtils;
import app.links.LinkClickMethod;
import app.model.StoryComment;
import app.model.UserProfile;
import app.storage.UserSessionPrefs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    public Context context;
    public List<StoryComment> arrayList;
    /**
     * Receives reply taps and the refresh request that follows a successful delete.
     */
    public CommentActionListener adapter;

    /**
     * onClickReply carries no comment data, so the call alone does not tell the host which row was
     * tapped. getAdapterRefersh is called only after a status write succeeds.
     */
    public interface CommentActionListener{

        void onClickReply();
        void getAdapterRefersh();
    }

    public CommentsAdapter(Context context, ArrayList<StoryComment> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // A context that does not implement CommentActionListener makes this cast throw
        // ClassCastException.
        adapter = (CommentActionListener) context;

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (arrayList == null) return 0;
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder maps it back.
        // For example, position 0 gets layout_comments and positions 1, 2 and onward get
        // layout_comments_reply.
        if (position == 0) {
            return R.layout.layout_comments;
        }
        return R.layout.layout_comments_reply;

    }


    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        try {
            UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
            HashMap<String, String> user = userSessionPrefs.getUserDetails();
            // If the session holds no uid, currentUid is null. The equals call below then throws
            // NullPointerException, the catch swallows it, and the rest of the row stays unbound.
            final String currentUid = user.get("uid");

            // The delete button shows only on the signed-in author's rows after the first.
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            if (currentUid.equals(arrayList.get(position).getUid()) && position!= 0) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }

            holder.comment.setText(arrayList.get(position).getComment());
            // A tapped link's URL is handed to ChromeTabOpener.openChromeTab with this adapter's
            // context.
            holder.comment.setMovementMethod(new LinkClickMethod() {
                @Override
                public void onLinkClick(String url) {
                    new ChromeTabOpener(context, url).openChromeTab();

                }
            });

            long long_date = arrayList.get(position).getTimestamp();
            holder.commentTime.setText(RelativeDateUtils.changeDate(long_date));


            // The name and avatar appear only when the Firebase reply arrives, which is after
            // onBindViewHolder has returned.
            senterInfo(holder.userImage, holder.username, arrayList.get(position).getUid());

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the value captured when the row was bound. The ids and the owner
                    // check in popupMenu therefore read whatever item sits at that index in
                    // arrayList at tap time.
                    popupMenu(holder.delete, arrayList.get(position).getCommentId(), arrayList.get(position).getStoryId(), position);

                }
            });

            holder.replyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onClickReply();
                }
            });

            holder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the profile name set by senterInfo. Until that reply arrives,
                    // String.valueOf turns the missing tag into the text null.
                    Toast.makeText(context, "id "+String.valueOf(holder.username.getTag())+" "+arrayList.get(position).getUid(), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (NullPointerException e) {
            // A NullPointerException anywhere in binding is only printed. The row keeps whatever
            // was set before the failing step.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        int layout;
        // viewType is the layout id returned by getItemViewType. Any value other than
        // layout_comments inflates the reply layout.
        if (viewType == R.layout.layout_comments){
            layout = R.layout.layout_comments;
            inflater = LayoutInflater.from(parent.getContext());
        }else {
            layout = R.layout.layout_comments_reply;
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(layout, parent, false);
        return new CommentViewHolder(view);
    }



    /**
     * Both layouts are searched for the same view ids. An id that a layout lacks leaves that field
     * null, and the bind step that uses it ends in the caught NullPointerException.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView username, comment, commentTime, replyComment;
        public ImageView userImage;
        public ImageButton delete;


        public CommentViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment);
            userImage = itemView.findViewById(R.id.userImage);
            delete = itemView.findViewById(R.id.delete);
            commentTime = itemView.findViewById(R.id.commentTime);
            replyComment = itemView.findViewById(R.id.replyComment);
        }
    }

    /**
     * Reads User/<userId> once with addListenerForSingleValueEvent. Later profile changes
     * therefore do not reach the row until it is bound again.
     */
    private void senterInfo(final ImageView userImage, final TextView username, String userId) {

        FirebaseDatabase.getInstance().getReference().child("User").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // There is no else branch. When dataSnapshot.exists() is false, the row keeps whatever
                // name and image it showed before.
                if (dataSnapshot.exists()) {

                    UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);

                    username.setText(userProfile.getName());
                    // The name is also stored as the tag that the username tap toast reads.
                    username.setTag(userProfile.getName());

                    try {
                        // A null or empty URI shows the person drawable.
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.person)
                                    .error(R.drawable.person);

                            // The person drawable serves as both placeholder and error image, so a
                            // slow or failed load still shows an avatar.
                            RequestManager requestManager = Glide.with(context);
                            requestManager.setDefaultRequestOptions(options);
                            requestManager.load(userProfile.getImageUri()).into(userImage);
                        } else {
                            Glide.with(context).clear(userImage);
                            userImage.setImageResource(R.drawable.person);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }
            }

            // A cancelled read leaves the row unchanged and reports nothing.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a menu from pop_menu in which delete is at most the only visible item. View, edit and
     * report are hidden for every user, and delete shows only when the signed-in uid owns the
     * comment at position. The accountID value is read but not used below.
     */
    private void popupMenu(ImageButton delete, final String commentId, final String storyId, final int position) {


        PopupMenu popup = new PopupMenu(context, delete);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());

        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
        HashMap<String, String> user = userSessionPrefs.getUserDetails();
        String currentUid = user.get("uid");
        String checkTime = user.get("accountID");

        if (currentUid.equals(arrayList.get(position).getUid())) {
            popup.getMenu().findItem(R.id.viewpost).setVisible(false);
            popup.getMenu().findItem(R.id.editpost).setVisible(false);
            popup.getMenu().findItem(R.id.deletepost).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.viewpost).setVisible(false);
            popup.getMenu().findItem(R.id.editpost).setVisible(false);
            popup.getMenu().findItem(R.id.deletepost).setVisible(false);
        }

        popup.getMenu().findItem(R.id.reportpost).setVisible(false);


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Edit and report only dismiss the popup. Delete dismisses first and then starts
                // the asynchronous write. Returning true marks the click as handled for any item.
                switch (item.getItemId()) {
                    case R.id.editpost:
                        popup.dismiss();
                        break;
                    case R.id.deletepost:
                        popup.dismiss();

                        deleteComment(commentId, storyId);
                        break;
                    case R.id.reportpost:
                        popup.dismiss();
                        break;

                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    private void deleteComment(String commentId, String storyId) {

        // The comment is addressed by the path Comments/StoryComments/<storyId>/<commentId>.
        DatabaseReference dbStoryComment = FirebaseDatabase.getInstance().getReference().child("Comments")
                .child("StoryComments")
                .child(storyId)
                .child(commentId);


        // The comment is marked with status false through dbStoryComment.updateChildren. The list held here is
        // not changed.
        HashMap<String, Object> userStatus = new HashMap<>();
        userStatus.put("status", Boolean.FALSE);

        // updateChildren writes only the status key, so the comment's text and its other children
        // stay in the database.
        dbStoryComment.updateChildren(userStatus).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The host refreshes the list only when task.isSuccessful() holds. Otherwise nothing reports
                // the outcome.
                if (task.isSuccessful()){
                    adapter.getAdapterRefersh();

                }
            }
        });


    }
}
