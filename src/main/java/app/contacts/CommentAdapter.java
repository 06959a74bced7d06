/*
 * Shows the comments on a story, each with its author's name and picture, a relative time, a reply
 * count and, on the signed-in user's own comments, a delete button. Binding a row starts two
 * independent one-time Firebase reads: the author's User record, and the story's active comments,
 * from which it counts replies whose type is "reply@" plus this comment's id. Tapping the row or
 * its reply view opens ReplyCommentActivity with the comment's fields as extras, while the delete
 * button passes the work to the host through CommentActionListener. Deletion is soft:
 * deleteComment sets status to false, and checkReplyComments then does the same to each active
 * reply.
 */
package app.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.groups.ReplyCommentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.browser.ChromeTabOpener;
import app.date.RelativeDateUtils;
import app.links.LinkClickMethod;
import app.model.StoryComment;
import app.model.UserProfile;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    public Context context;
    public List<StoryComment> arrayList;
    public PopupMenu popup;
    public CommentAdapter commentApapter;
    /**
     * The host Context cast to the listener. It receives delete requests and refresh calls.
     */
    public CommentActionListener adapter;

    public CommentAdapter(Context context, ArrayList<StoryComment> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        commentApapter = this;
        // The cast throws ClassCastException unless the Context implements CommentActionListener.
        adapter = (CommentActionListener) context;
    }


    /**
     * Finds the active replies of the comment at position by scanning every active comment of the
     * story for the type "reply@<commentId>", and sets each match's status to false. getRefresh()
     * runs once for each reply changed, or once if the story has no active comments at all. When
     * active comments exist but none of them is a reply, no refresh happens.
     */
    private void checkReplyComments(List<StoryComment> commentModelList, int position) {

        DatabaseReference commentTable = FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(commentModelList.get(position).getStoryId());

        commentTable.orderByChild("status").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {


                    for (DataSnapshot comment : snapshot.getChildren()) {
                        StoryComment commentModel = comment.getValue(StoryComment.class);
                        // The match is an exact, case-sensitive string compare. For commentId
                        // "c7", only children whose type is exactly "reply@c7" are changed.
                        if (commentModel.getType().equals("reply@" + commentModelList.get(position).getCommentId())) {
                            DatabaseReference deleteReplyComment = comment.getRef().child("status");
                            deleteReplyComment.setValue(false);
                            adapter.getRefresh();

                        }
                    }

                } else {
                    adapter.getRefresh();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Deleting only sets status to false and the record stays. Replies are handled only when the
     * completed update reports task.isSuccessful() true.
     */
    private void deleteComment(List<StoryComment> listModelList, int position) {

        // The path is Comments/StoryComments/<storyId>/<commentId>. updateChildren changes only
        // the status field and leaves the rest of the comment as it is.
        DatabaseReference commentId = FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(listModelList.get(position).getStoryId()).child(listModelList.get(position).getCommentId());
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", false);
        commentId.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The same list and position passed in are used again here, after the write
                    // has completed.
                    checkReplyComments(listModelList, position);
                }
            }
        });
    }


    /**
     * Counts the active replies of one comment, then shows or hides the given view. The query
     * keeps only status true, so soft-deleted replies are not counted. If the story has no active
     * comment at all, the callback does nothing and the view keeps its earlier visibility and
     * text.
     */
    private void getReplyComments(StoryComment commentModel, TextView replyComment) {

        DatabaseReference commentTable = FirebaseDatabase.getInstance().getReference().child("Comments").child("StoryComments").child(commentModel.getStoryId());

        commentTable.orderByChild("status").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    long replyCount = 0;
                    for (DataSnapshot comment : snapshot.getChildren()) {
                        StoryComment commentModel1 = comment.getValue(StoryComment.class);
                        if (commentModel1.getType().equals("reply@" + commentModel.getCommentId())) {
                            replyCount++;

                        }
                    }

                    // Two matching children give replyCount 2 and the text "View 2 replies". Zero
                    // matches hide the view with GONE, so it takes no space.
                    if (replyCount > 0) {
                        replyComment(replyCount);
                    } else {
                        replyComment.setVisibility(View.GONE);
                    }


                }


            }

            // Only a count of exactly 1 uses the singular "reply".
            private void replyComment(long count) {
                replyComment.setVisibility(View.VISIBLE);
                if (count == 1) {
                    replyComment.setText("View " + count + " reply");
                } else {
                    replyComment.setText("View " + count + " replies");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * This sets the sender's name and picture. A null or empty image URI shows the person
     * drawable.
     */
    private void senterInfo(ImageView userImage, TextView username, String senderPersonUid) {

        DatabaseReference userDatabase = FirebaseDatabase.getInstance().getReference().child("User");
        DatabaseReference user = userDatabase.child(senderPersonUid);
        // When no User record exists, the callback leaves both views as they were.
        user.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // maps the snapshot's raw value onto the profile model
                    UserProfile userProfile = snapshot.getValue(UserProfile.class);

                    username.setText(userProfile.getName());
                    // Glide.with throws IllegalArgumentException when the Context's activity has
                    // already been destroyed. It is caught and logged, so a late callback does not
                    // crash, and the name set above is still shown.
                    try {
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            RequestManager imageRequest = Glide.with(context);
                            imageRequest.load(userProfile.getImageUri()).into(userImage);
                        } else {
                            // Clearing cancels any load still pending for this recycled view
                            // before the person drawable is set.
                            Glide.with(context).clear(userImage);
                            userImage.setImageResource(R.drawable.person);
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

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {


        try {

            holder.comment.setText(arrayList.get(position).getComment());

            // Tapping a link inside the comment text opens that URL through ChromeTabOpener.
            holder.comment.setMovementMethod(new LinkClickMethod() {
                @Override
                public void onLinkClick(String url) {
                    new ChromeTabOpener(context, url).openChromeTab();
                }
            });
            long startTimeStamp = arrayList.get(position).getTimestamp();

            holder.commentTime.setText(RelativeDateUtils.changeDate(startTimeStamp));

            // The author is looked up by the comment's uid.
            senterInfo(holder.userImage, holder.username, arrayList.get(position).getUid());

            // The reply count is written into the replyCount view. The replyComment view only gets
            // click listeners below.
            getReplyComments(arrayList.get(position), holder.replyCount);

            // The signed-in user's uid comes from UserSessionPrefs. If it is absent,
            // userUid.equals throws NullPointerException, the outer catch logs it, and none of the
            // click listeners below are attached.
            HashMap<String, String> profilePreference = new UserSessionPrefs(context).getUserDetails();
            String userUid = profilePreference.get("uid");
            String accountid = profilePreference.get("accountID");

            if (userUid.equals(arrayList.get(position).getUid())) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {

                // INVISIBLE, unlike GONE, keeps the button's space, so the row layout stays the
                // same whether or not the user owns the comment.
                holder.delete.setVisibility(View.INVISIBLE);
            }


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position passed on is the one from bind time, not the holder's
                        // current adapter position. If the list has shrunk since, the
                        // IndexOutOfBoundsException is caught and the host refreshes instead.
                        adapter.popupMenu(holder.delete, arrayList.get(position).getCommentId(), arrayList.get(position).getStoryId(), position, arrayList.get(position).getUid(), arrayList);

                    } catch (IndexOutOfBoundsException e) {
                        adapter.getRefresh();
                    }
                }
            });


            // Each reply-screen listener sends the same six extras: comment id, story id, author
            // uid as "sentbyUid", text, timestamp and status, all read from the list at the
            // bind-time position.
            holder.replyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReplyCommentActivity.class);
                    intent.putExtra("commentId", arrayList.get(position).getCommentId());
                    intent.putExtra("storyId", arrayList.get(position).getStoryId());
                    intent.putExtra("sentbyUid", arrayList.get(position).getUid());
                    intent.putExtra("comment", arrayList.get(position).getComment());
                    intent.putExtra("timestamp", arrayList.get(position).getTimestamp());
                    intent.putExtra("status", arrayList.get(position).isStatus());
                    context.startActivity(intent);
                }
            });


            // Tapping anywhere on the row opens the same reply screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReplyCommentActivity.class);

                    intent.putExtra("commentId", arrayList.get(position).getCommentId());
                    intent.putExtra("storyId", arrayList.get(position).getStoryId());
                    intent.putExtra("sentbyUid", arrayList.get(position).getUid());
                    intent.putExtra("comment", arrayList.get(position).getComment());
                    intent.putExtra("timestamp", arrayList.get(position).getTimestamp());
                    intent.putExtra("status", arrayList.get(position).isStatus());
                    context.startActivity(intent);

                }
            });

            holder.replyComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReplyCommentActivity.class);
                    intent.putExtra("commentId", arrayList.get(position).getCommentId());
                    intent.putExtra("storyId", arrayList.get(position).getStoryId());
                    intent.putExtra("sentbyUid", arrayList.get(position).getUid());
                    intent.putExtra("comment", arrayList.get(position).getComment());
                    intent.putExtra("timestamp", arrayList.get(position).getTimestamp());
                    intent.putExtra("status", arrayList.get(position).isStatus());
                    context.startActivity(intent);
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context and attachToRoot false, so the
        // RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comments, parent, false);

        return new CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView username, comment, replyCount, commentTime, replyComment;
        public ImageView userImage;
        public ImageButton delete;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);


            username = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment);
            userImage = itemView.findViewById(R.id.userImage);
            delete = itemView.findViewById(R.id.delete);
            replyCount = itemView.findViewById(R.id.replyCount);
            commentTime = itemView.findViewById(R.id.commentTime);
            replyComment = itemView.findViewById(R.id.replyComment);


        }
    }


    /**
     * The host Context implements this. popupMenu receives the delete button as anchor, along with
     * the comment's id, story id, bind-time position, author uid and the adapter's list.
     * getRefresh asks the host to reload.
     */
    public interface CommentActionListener {

        public void popupMenu(ImageButton delete, String commentId, String storyId, int position, String sentbyUid, List<StoryComment> commentModelList);

        public void getRefresh();

    }
}
