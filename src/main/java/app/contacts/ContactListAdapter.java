/*
 * Shows a list of contacts in a RecyclerView and drives friend requests against a Firebase
 * Realtime Database tree under "Friends". Binding sets each row's button label from the contact's
 * sent status, and a tap flips that status locally, then starts a chain of asynchronous
 * single-value queries and updateChildren writes, each step started from the previous step's
 * callback. Sending runs checkFriendStatus, AddFriendList, updateFriend and then
 * updateFriendSummaryUId. Cancelling runs deleteFriendRequestStatus, deleteCancelRequestinMyUid,
 * deleteCancelRequestinFriendUid and then updateRequestMyUidFriendLog. Outcomes reach the hosting
 * Context through ContactActionListener, and a Filter narrows the shown rows while
 * arrayListFiltered keeps the full set.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import app.fcm.NotificationApi;
import app.model.Contact;
import app.model.FriendStatus;
import app.network.NetworkUtils;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    private NotificationApi apiService;
    public Context context;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read it, and publishResults swaps in
     * a new list object holding the filter's matches.
     */
    public List<Contact> arrayList;
    /**
     * Full list that the filter searches and updateList restores from; at construction it is the
     * very same object as arrayList.
     */
    public List<Contact> arrayListFiltered;
    public ContactActionListener dataAdapter;

    public ContactListAdapter(Context context, ArrayList<Contact> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.arrayListFiltered = arrayList;
        // The cast means the adapter can only be built with a Context that implements
        // ContactActionListener; any other Context makes the constructor throw ClassCastException.
        dataAdapter = (ContactActionListener) context;
    }

    /**
     * refresh(userId, result) is handed a contact name with "RECEIVED_REQUEST" or "CANCEL".
     * refresh() is called after a failed query or a finished cancel log write. shareApp is called
     * for rows with status NOT_INSTALLED, and readyForNotification after a request entry is
     * written.
     */
    public interface ContactActionListener {

        void refresh(String userId, String result);

        void shareApp();

        void refresh();

        void readyForNotification(final String text, final String uid);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            // The session is read again on every bind; uid is the current user's id and becomes
            // the first key in the database paths the click handler uses.
            UserSessionPrefs preference = new UserSessionPrefs(context);
            HashMap<String, String> user = preference.getUserDetails();
            final String uid = user.get("uid");
            final String userId = user.get("name");
            final String accountId = user.get("accountID");
            try {
                holder.name.setText(arrayList.get(position).getContact_name());
                // An empty account name hides the label. A null contact or account name throws,
                // and the catch below keeps the rest of the bind going, so the label keeps
                // whatever state the recycled view had.
                if (arrayList.get(position).getAccount_name().equals("")) {
                    holder.AccountName.setVisibility(View.GONE);
                } else {
                    holder.AccountName.setVisibility(View.VISIBLE);
                    holder.AccountName.setText("Username: " + arrayList.get(position).getAccount_name());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            holder.mobile.setText(arrayList.get(position).getMobileNumber());
            try {
                RequestManager requestManager = Glide.with(context);
                // Placeholder and error both use R.drawable.person, so a missing photo and a
                // failed load look the same.
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                requestManager.load(arrayList.get(position).getPhotoURI()).into(holder.imageView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // SENT shows "Cancel", CANCEL shows "Add Friend", FRIEND shows "Friend" and
            // NOT_INSTALLED shows "Invite". Any other value leaves the recycled button's previous
            // label. A null status throws, and the outer catch then skips the click setup.
            String result = arrayList.get(position).getSentStatus();
            if (result.equals("SENT")) {
                holder.InviteBtn.setText("Cancel");
            } else if (result.equals("CANCEL")) {
                holder.InviteBtn.setText("Add Friend");
            } else if (result.equals("FRIEND")) {
                holder.InviteBtn.setText("Friend");
            } else if (result.equals("NOT_INSTALLED")) {
                holder.InviteBtn.setText("Invite");
            }
            // Connectivity is checked at bind time, not at tap time. Rows bound while offline get
            // no listener, and each such bind shows its own toast.
            if (NetworkUtils.isConnected(context)) {
                holder.InviteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The status is read again at tap time, so a second tap sees what the
                        // first one set. Example: on an "Add Friend" row, CANCEL becomes SENT and
                        // the send chain starts; a tap on the same row then sees SENT and starts
                        // the cancel chain. FRIEND rows ignore taps.
                        String result = arrayList.get(position).getSentStatus();
                        if (result.equals("CANCEL")) {
                            // The local status changes before any database work, so it stays
                            // changed even if a later step fails or the chain stops early.
                            arrayList.get(position).setSentStatus("SENT");
                            String account_name = arrayList.get(position).getAccount_name();
                            String mobileNumber = arrayList.get(position).getMobileNumber();
                            String uid1 = arrayList.get(position).getUid();
                            String status = "SENT";
                            checkFriendStatus(uid, account_name, uid1, status, holder.InviteBtn, "Cancel");
                        } else if (result.equals("SENT")) {
                            arrayList.get(position).setSentStatus("CANCEL");
                            String account_name = arrayList.get(position).getAccount_name();
                            String mobileNumber = arrayList.get(position).getMobileNumber();
                            String uid1 = arrayList.get(position).getUid();
                            String status = "CANCEL";
                            deleteFriendRequestStatus(uid, account_name, uid1, status, holder.InviteBtn, "Add Friend");

                        } else if (result.equals("NOT_INSTALLED")) {
                            dataAdapter.shareApp();
                        }
                    }
                });
            } else {
                // Clearing matters because a recycled holder may still carry a listener from an
                // earlier online bind.
                holder.InviteBtn.setOnClickListener(null);
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Writes the request into the current user's friend list, then mirrors it for the friend.
    private void AddFriendList(final String uid, final String friendUid, final String friendStatus, final long timestamp, final Button inviteBtn, final String btnText) {
        // Writes to Friends/FrinedList/<uid>/<friendUid>. updateChildren merges these four fields
        // and keeps any other children of that entry. The stored timestamp is server time, while
        // the timestamp parameter is passed on only as the log key.
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        DatabaseReference myRef = rootRef.child("FrinedList");
        final DatabaseReference uidRef = myRef.child(uid);
        HashMap status = new HashMap<>();
        status.put("friendStatus", friendStatus);
        status.put("friendUid", friendUid);
        status.put("timestamp", ServerValue.TIMESTAMP);
        status.put("status", true);
        uidRef.child(friendUid).updateChildren(status).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On failure the chain stops here with no callback, and the button keeps its old
                // label.
                if (task.isSuccessful()) {
                    String friendStatus1 = friendStatus;
                    // Example: "SENT" stores SENT on the current user's side, asks for a
                    // notification and mirrors RECEIVED_REQUEST on the friend's side. "CANCEL"
                    // mirrors CANCEL and sends no notification.
                    if (!friendStatus.equals("CANCEL")) {
                        dataAdapter.readyForNotification("New friend request", friendUid);
                        friendStatus1 = "RECEIVED_REQUEST";
                    }

                    updateFriend(friendUid, uid, timestamp, friendStatus1, friendStatus, inviteBtn, btnText);
                }
            }
        });

    }


    private void checkFriendStatus(final String uid, final String name, final String uid1, final String status, final Button inviteBtn, final String btnText) {
        // Taken once so that every later step in the chain writes its log under the same key.
        final long timestamp = System.currentTimeMillis();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference frinedRef = ref.child("Friends");
        DatabaseReference logs = frinedRef.child("FrinedList");
        DatabaseReference lastStatus = logs.child(uid);
        // Looks in the current user's own list for entries whose friendUid equals uid1; each match
        // is handled separately in the loop below.
        Query query = lastStatus.orderByChild("friendUid").equalTo(uid1);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot firebases : dataSnapshot.getChildren()) {
                        FriendStatus frndStatus = firebases.getValue(FriendStatus.class);
                        // If the contact has already sent the current user a request, nothing is
                        // written and the host gets RECEIVED_REQUEST. Any other stored status is
                        // overwritten with the new one through AddFriendList.
                        if (frndStatus.getFriendStatus().equals("RECEIVED_REQUEST")) {
                            dataAdapter.refresh(name, "RECEIVED_REQUEST");
                        } else {
                            AddFriendList(uid, uid1, status, timestamp, inviteBtn, btnText);
                        }
                    }
                } else {
                    // With no entry, a CANCEL status only informs the host, while any other status
                    // creates the entry.
                    if (status.equals("CANCEL")) {
                        dataAdapter.refresh(name, "CANCEL");
                    } else {
                        AddFriendList(uid, uid1, status, timestamp, inviteBtn, btnText);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Runs when the query fails or is denied; nothing is written.
                dataAdapter.refresh();
            }
        });
    }

    // Writes the mirrored entry into the friend's list, then logs it for the current user.
    private void updateFriend(final String friendUid, final String uid, final long timestamp, final String friendStatus, final String oldStatus, final Button inviteBtn, final String btnText) {
        // Writes to Friends/FrinedList/<friendUid>/<uid>, so each user's list is keyed by the
        // other user's uid. friendStatus holds the mirrored value, while oldStatus is what the
        // current user set.
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        DatabaseReference myRef = rootRef.child("FrinedList");
        final DatabaseReference uidRef = myRef.child(friendUid);
        HashMap status = new HashMap<>();
        status.put("friendStatus", friendStatus);
        status.put("friendUid", uid);
        status.put("timestamp", ServerValue.TIMESTAMP);
        status.put("status", true);
        uidRef.child(uid).updateChildren(status).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // The log entry is written only after both list writes have succeeded.
                    updateFriendSummaryUId(uid, oldStatus, friendUid, true, timestamp, friendStatus, inviteBtn, btnText);
                }
            }
        });
    }

    /**
     * Adds a log under Friends/FrinedLogs/<uid>/<timestamp> that records the current user's own
     * status (oldStatus), not the mirrored one. Example: timestamp 1234 becomes child key "1234".
     * Two writes in the same millisecond would share the key and be merged.
     */
    private void updateFriendSummaryUId(final String uid, final String oldStatus, final String friendUid, final boolean status, final long timestamp, final String friendStatus, final Button inviteBtn, final String btnText) {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        DatabaseReference myRef = rootRef.child("FrinedLogs");
        final DatabaseReference uidRef = myRef.child(uid);
        HashMap status1 = new HashMap<>();
        status1.put("friendStatus", oldStatus);
        status1.put("friendUid", friendUid);
        status1.put("timestamp", ServerValue.TIMESTAMP);
        status1.put("status", status);
        uidRef.child(timestamp + "").updateChildren(status1).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {

                    // The button label changes only at this last step, so it reflects a completed
                    // chain and not just the tap.
                    inviteBtn.setText(btnText);

                }
            }
        });

    }

    /**
     * Writes the same shape of log record under friendUid's log, with uid as its friendUid. The
     * completion result is read but leads to no further action.
     */
    private void updateFriendSummaryfriendUid(final String uid, final String oldStatus, final String friendUid, final boolean status, final long timestamp) {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        DatabaseReference myRef = rootRef.child("FrinedLogs");
        final DatabaseReference uidRef = myRef.child(friendUid);
        HashMap status1 = new HashMap<>();
        status1.put("friendStatus", oldStatus);
        status1.put("friendUid", uid);
        status1.put("timestamp", ServerValue.TIMESTAMP);
        status1.put("status", status);
        uidRef.child(timestamp + "").updateChildren(status1).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (arrayList == null) {
            return 0;
        } else {
            return arrayList.size();
        }
    }

    /**
     * Copies first because the two fields can be the same object, as they are at construction;
     * clearing arrayList would otherwise also empty the source. After a filter, arrayList is the
     * filter's own list, and this refills it in place with every contact.
     */
    public void updateList() {

        if (arrayListFiltered != null) {
            List<Contact> source = new ArrayList<>(arrayListFiltered);
            arrayList.clear();
            arrayList.addAll(source);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views once per holder. Any id missing from layout_contact leaves its field
     * null, and the bind's NullPointerException handlers then take over.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView mobile;
        public TextView name;
        public ImageView imageView;
        public Button InviteBtn;
        public TextView AccountName;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mobile = itemView.findViewById(R.id.mobile);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            InviteBtn = itemView.findViewById(R.id.inviteBtn);
            AccountName = itemView.findViewById(R.id.accountName);
        }
    }

    /**
     * Returns the same Filter instance each time, so every search through it uses
     * arrayListFiltered as its source.
     */
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {

        // Matching is case-insensitive on contact name or mobile number, after trimming: "  Ann "
        // becomes "ann", which matches "Joanna". A non-empty pattern returns the matches. An
        // empty one returns every contact.
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Contact> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                // Every pattern searches the full set in arrayListFiltered, not the previous
                // result, so a shorter pattern widens the list again.
                filteredList.addAll(arrayListFiltered);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Contact category : arrayListFiltered) {
                    if (category.getContact_name().toLowerCase().contains(filterPattern)
                            ||
                            category.getMobileNumber().toLowerCase().contains(filterPattern)) {
                        filteredList.add(category);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Only the arrayList reference is replaced, so arrayListFiltered is untouched and
            // later filters and updateList still see every contact. Android runs performFiltering
            // on a worker thread and this method on the main thread.
            arrayList = (List) results.values;
            notifyDataSetChanged();
        }
    };

    // Looks up the current user's entry in the friend's list; removes both sides if a request or friendship exists.
    private void deleteFriendRequestStatus(final String uid, final String name, final String uid1, final String status, final Button InviteBtn, final String btnText) {
        // Fixed once so that the final log write uses this key.
        final long timestamp = System.currentTimeMillis();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference frinedRef = ref.child("Friends");
        DatabaseReference logs = frinedRef.child("FrinedList");
        // Looks in the contact's list (uid1) for the entry that points back at the current user;
        // this is the mirror of the entry checkFriendStatus reads.
        DatabaseReference lastStatus = logs.child(uid1);
        Query query = lastStatus.orderByChild("friendUid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot firebases : dataSnapshot.getChildren()) {
                        FriendStatus frndStatus = firebases.getValue(FriendStatus.class);
                        // RECEIVED_REQUEST and FRIEND both start the deletion. Any other mirrored
                        // status, such as CANCEL, leaves both lists unchanged and the host is not
                        // told.
                        if (frndStatus.getFriendStatus().equals("RECEIVED_REQUEST")) {
                            deleteCancelRequestinMyUid(uid, name, uid1, status, timestamp);
                        } else if (frndStatus.getFriendStatus().equals("FRIEND")) {
                            deleteCancelRequestinMyUid(uid, name, uid1, status, timestamp);
                        }
                    }
                } else {
                    // With no mirrored entry, nothing is deleted and the host is only told CANCEL.
                    dataAdapter.refresh(name, "CANCEL");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dataAdapter.refresh();
            }
        });
    }

    /**
     * Removes each of the current user's entries for uid1 and moves on to the contact's side once
     * per removed entry. The removeValue call is not awaited. With no match, or a failed query,
     * the chain ends with no callback.
     */
    private void deleteCancelRequestinMyUid(final String uid, final String name, final String uid1, final String status, final long timestamp) {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference frinedRef = ref.child("Friends");
        DatabaseReference logs = frinedRef.child("FrinedList");
        DatabaseReference lastStatus = logs.child(uid);
        Query query = lastStatus.orderByChild("friendUid").equalTo(uid1);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot firebases : dataSnapshot.getChildren()) {
                        firebases.getRef().removeValue();
                        deleteCancelRequestinFriendUid(uid, name, uid1, status, timestamp);
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Does the same on the contact's list for entries pointing at uid. Each removed entry triggers
     * one log write, so two matches would write twice under the same timestamp key.
     */
    private void deleteCancelRequestinFriendUid(final String uid, final String name, final String uid1, final String status, final long timestamp) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference frinedRef = ref.child("Friends");
        DatabaseReference logs = frinedRef.child("FrinedList");
        DatabaseReference lastStatus = logs.child(uid1);
        Query query = lastStatus.orderByChild("friendUid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot firebases : dataSnapshot.getChildren()) {
                        firebases.getRef().removeValue();
                        updateRequestMyUidFriendLog(uid, status, uid1, timestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Logs under Friends/FrinedLogs/<uid>/<timestamp> with the status passed down the chain, which
     * is "CANCEL" from the tap handler. The host's refresh() is called only when this write
     * succeeds.
     */
    private void updateRequestMyUidFriendLog(final String uid, final String status, final String uid1, final long timestamp) {

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Friends");
        DatabaseReference myRef = rootRef.child("FrinedLogs");
        final DatabaseReference uidRef = myRef.child(uid);
        HashMap status1 = new HashMap<>();
        status1.put("friendStatus", status);
        status1.put("friendUid", uid1);
        status1.put("timestamp", ServerValue.TIMESTAMP);
        status1.put("status", true);
        uidRef.child(timestamp + "").updateChildren(status1).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    dataAdapter.refresh();
                }
            }
        });

    }
}
