/*
 * Lists the users who liked a story, showing each one's name, avatar and a status button. For each
 * row it reads the signed-in uid from UserSessionPrefs and starts two independent one-shot
 * Firebase reads. One fetches the liker's profile under User/<uid>. The other looks up that uid in
 * the signed-in user's friend list and hides the button when a match exists. A reply can arrive
 * after its row has been recycled, so each reply compares a view tag set at bind time with its own
 * uid and is dropped if they differ.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.StoryLike;
import app.model.UserProfile;
import app.storage.UserSessionPrefs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    public Context context;

    public List<StoryLike> arrayList;
    public FriendPopupListener adapter;


    public interface FriendPopupListener {

        void popupMenu(String link, String headline, long timestamp, String imageUrl, TextView view);
    }

    public FriendsAdapter(Context context, ArrayList<StoryLike> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // A context that does not implement FriendPopupListener makes this cast throw
        // ClassCastException.
        adapter = (FriendsAdapter.FriendPopupListener) context;
    }

    @Override
    public int getItemCount() {
        if (arrayList == null) return 0;
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, final int position) {
        try {
            UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
            HashMap<String, String> user = userSessionPrefs.getUserDetails();
            final String currentUid = user.get("uid");
            // The tag is set before either read starts, so the friend-list reply can tell whether
            // the button still belongs to this uid.
            holder.status.setTag(arrayList.get(position).getUid());

            // The signed-in user's own row hides the button and skips the friend lookup. A null
            // currentUid throws here, and the catch drops the rest of the bind.
            if (currentUid.equals(arrayList.get(position).getUid())) {
                holder.status.setVisibility(View.GONE);
            } else {
                getFriendList(currentUid, arrayList.get(position).getUid(), holder.status);
            }
            // The profile read runs for every row, including the signed-in user's own.
            senterInfo(currentUid, arrayList.get(position).getUid(), holder.imageView, holder.name, arrayList.get(position).getUid(), holder.status);

        } catch (NullPointerException e) {
            // A NullPointerException while binding is only printed, which leaves the row partly
            // filled.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_like_views, parent, false);
        return new FriendViewHolder(view);
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView imageView;
        public ImageButton status;

        public FriendViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            status = itemView.findViewById(R.id.status);

        }
    }

    /**
     * Tags name with userId before the read, so a reply for a uid no longer bound to this row is
     * ignored. With no profile, the name is cleared and the person drawable is shown, so a
     * recycled row does not keep the previous user's details.
     */
    private void senterInfo(String currentUid, final String storyUId, final ImageView friendImage, final TextView name, final String userId, final ImageButton status) {

        name.setTag(userId);
        FirebaseDatabase.getInstance().getReference().child("User").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (!userId.equals(name.getTag())) return;
                if (dataSnapshot.exists()) {
                    UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);

                    name.setText(userProfile.getName());

                    try {
                        if(userProfile.getImageUri() == null || userProfile.getImageUri().equals("")) {
                            friendImage.setImageResource(R.drawable.person);
                        }else {
                            friendImage.setTag(userProfile.getImageUri());

                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.person)
                                    .error(R.drawable.person);

                            // The person drawable is both placeholder and error image, so a
                            // loading or failed image shows the default avatar.
                            RequestManager requestManager = Glide.with(context);
                            requestManager.setDefaultRequestOptions(options);
                            requestManager.load(userProfile.getImageUri()).into(friendImage);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                } else {
                    name.setText("");
                    friendImage.setImageResource(R.drawable.person);

                }
            }

            // A cancelled read leaves the row as it was.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Queries Friends/FrinedList/<currentUId> for children whose friendUid equals other_uid. One
     * or more matches count as a friend.
     */
    private void getFriendList(String currentUId, final String other_uid, final ImageButton status) {

        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(currentUId).orderByChild("friendUid").equalTo(other_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The button is hidden when dataSnapshot.exists() holds and shown otherwise, so every
                // reply for the uid the button is still bound to sets its visibility explicitly.
                if (!other_uid.equals(status.getTag())) return;
                if (dataSnapshot.exists()) {
                    status.setVisibility(View.GONE);
                } else {
                    status.setVisibility(View.VISIBLE);
                }
            }

            // If the query is cancelled, the button keeps its current visibility, which for a
            // recycled view may be the previous row's.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
}
