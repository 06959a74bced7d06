/*
 * Shows a list of blocked friendships and lets the user lift the block on any row. Each bound row
 * reads the friend's profile from the User node to fill its name, account id and picture. Tapping
 * unblock with a connection runs two steps in order: unblockFriend writes a log entry under
 * BlockUser/blockLog, then deleteBlockTable removes the matching entries under BlockUser/block and
 * drops the row from the list. The hosting Context must implement RefreshListener, and
 * getRefresh() is the fallback whenever a callback finds the list changed or a value missing.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.model.Friendship;
import app.model.UserProfile;
import app.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockedFriendAdapter extends RecyclerView.Adapter<BlockedFriendAdapter.BlockedFriendViewHolder> {

    public Context context;
    /**
     * This is the caller's list itself, so removing a row here also removes it from the caller's
     * list.
     */
    public List<Friendship> arrayList;
    /**
     * Points back to this same adapter, and the Firebase callback uses it to announce the removed
     * row.
     */
    public BlockedFriendAdapter adapter;
    public RefreshListener refreshAdapter;

    public BlockedFriendAdapter(Context context, ArrayList<Friendship> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        adapter = this;
        // The cast throws ClassCastException unless the Context implements RefreshListener, so
        // only such a host can build this adapter.
        refreshAdapter = (RefreshListener) context;
    }

    /**
     * Queries BlockUser/block/<uid> for children whose friendUid equals the row's friendUid. If
     * any exist, it deletes them all and then removes the row. If none match, the list and the
     * view stay unchanged.
     */
    private void deleteBlockTable(List<Friendship> unblockFriendListModelList, int position) {

        FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(unblockFriendListModelList.get(position).getUid()).orderByChild("friendUid").equalTo(unblockFriendListModelList.get(position).getFriendUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {

                    if (snapshot.exists()) {

                        // Every child in the result is removed, then the row at position once.
                        for (DataSnapshot deleteBlock : snapshot.getChildren()) {
                            deleteBlock.getRef().removeValue();
                        }
                        // The position is the one taken at tap time. If the list has shrunk since
                        // then, remove throws IndexOutOfBoundsException and the host is asked to
                        // refresh instead.
                        unblockFriendListModelList.remove(position);
                        // This is called after the remove, so the RecyclerView's item count
                        // already matches the list.
                        adapter.notifyItemRemoved(position);
                    }
                } catch (NullPointerException e) {
                    refreshAdapter.getRefresh();
                } catch (IndexOutOfBoundsException o) {
                    refreshAdapter.getRefresh();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Reads the blockLog node once only to reach the callback, and the snapshot itself is not
     * inspected. The log entry is written and deleteBlockTable starts without waiting for that
     * write to finish.
     */
    private void unblockFriend(List<Friendship> unblockFriendListModelList, int position, long timestamp) {


        DatabaseReference blockLog = FirebaseDatabase.getInstance().getReference().child("BlockUser").child("blockLog").child(unblockFriendListModelList.get(position).getUid());

        blockLog.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // The log id is the tap time with "B-" in front, so a timestamp of 42 gives
                    // "B-42".
                    String blockId = "B-" + timestamp;
                    String uId = unblockFriendListModelList.get(position).getUid();
                    String friendUid = unblockFriendListModelList.get(position).getFriendUid();
                    Friendship blocklogModel = new Friendship(blockId, uId, friendUid, timestamp);
                    String blockLogId = unblockFriendListModelList.get(position).getId();
                    // The entry is stored under the row's own id, so unblocking the same row again
                    // overwrites it instead of adding a second entry.
                    blockLog.child(blockLogId).setValue(blocklogModel);
                    deleteBlockTable(unblockFriendListModelList, position);
                } catch (NullPointerException e) {
                    refreshAdapter.getRefresh();
                } catch (IndexOutOfBoundsException o) {
                    refreshAdapter.getRefresh();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Reads User/<accountId> once and fills the given views when the data arrives. When no record
     * exists, only the image falls back to the person drawable, and both text views keep whatever
     * they showed before.
     */
    private void userImage(String accountId, TextView username, TextView accountid, ImageView imageView) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("User");
        DatabaseReference personRef = reference.child(accountId);
        personRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // maps the snapshot's raw value onto the profile model
                    UserProfile userProfile = snapshot.getValue(UserProfile.class);
                    try {
                        username.setText(userProfile.getName());
                        accountid.setText(userProfile.getAccountId());


                        // A null or empty URI starts no request and shows the person drawable.
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            RequestManager imageRequest = Glide.with(context);
                            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            imageRequest.load(userProfile.getImageUri()).into(imageView);
                        } else {
                            // Clearing first cancels any Glide load still pending for this
                            // recycled ImageView, so a late image cannot replace the person
                            // drawable.
                            Glide.with(context).clear(imageView);
                            imageView.setImageResource(R.drawable.person);
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                } else {
                    imageView.setImageResource(R.drawable.person);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedFriendViewHolder holder, int position) {

        try {
            // The profile is looked up by friendUid, so the row shows the blocked person and not
            // the owner's uid.
            userImage(arrayList.get(position).getFriendUid(), holder.name, holder.accountid, holder.imageView);
            holder.unblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection nothing is written, and only a short toast appears.
                    if (NetworkUtils.isConnected(context)) {
                        try {
                            // The timestamp and position are taken at tap time, and a missing
                            // position ends in getRefresh().
                            unblockFriend(arrayList, holder.getAdapterPosition(), System.currentTimeMillis());
                        } catch (IndexOutOfBoundsException e) {
                            refreshAdapter.getRefresh();
                        }

                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException during binding is logged, which can leave the row only partly
            // bound.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public BlockedFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_blocked_friend, parent, false);
        return new BlockedFriendViewHolder(view);
    }

    public class BlockedFriendViewHolder extends RecyclerView.ViewHolder {

        public TextView name, accountid;
        public TextView unblock;
        public ImageView imageView;

        public BlockedFriendViewHolder(@NonNull View itemView) {
            super(itemView);
            accountid = itemView.findViewById(R.id.accountid);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            unblock = itemView.findViewById(R.id.unblock);
        }
    }

    /**
     * The host Context implements this. getRefresh() is called when an unblock cannot finish
     * against the current list.
     */
    public interface RefreshListener {
        void getRefresh();
    }

}
