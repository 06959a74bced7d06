/*
 * Shows a list of received gifts in a RecyclerView and lets the user accept each one for coins.
 * Binding a row reads the signed-in user from session prefs and fills the row. It then loads the
 * sender's name and image asynchronously, choosing the lookup by sender type. Tapping Accept
 * starts a chain of Firebase calls, each started from the previous one's success. The chain reads
 * the user's EarnedCoins entry, adds the gift's coins in a transaction, saves the new total to
 * session prefs, marks the receiver's gift entry as claimed and writes a TransactionDetails
 * record. It then updates the local list and calls back to the hosting context. The uid and
 * account fields are shared state: every bind overwrites them, and every later step of the chain
 * reads them.
 */
package app.friends;

import android.content.Context;
import android.os.Handler;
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
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import app.model.CoinsRecord;
import app.model.GiftRecord;
import app.model.UserProfile;
import app.date.DateUtils;
import app.network.NetworkUtils;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder>{

    /**
     * List shared with the caller. Positions captured at bind time index into it, and claim steps
     * change item status in place.
     */
    public List<Gift> arrayList;
    public Context context;
    /**
     * Reference to this adapter, used inside anonymous listeners to call notifyItemChanged.
     */
    public GiftAdapter giftAdapter;
    /**
     * The context cast to ClaimCallback. It receives the list, the position and the new balance
     * after each successful claim.
     */
    public ClaimCallback adapter;
    /**
     * Reloaded from UserSessionPrefs on every onBindViewHolder. The claim chain reads uid and
     * myAccountId when each async step runs, not when the tap happened.
     */
    public String uid, name, myAccountId;

    /**
     * The context must implement ClaimCallback, or the cast throws ClassCastException during
     * construction.
     */
    public GiftAdapter(ArrayList<Gift> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        this.adapter = (ClaimCallback) context;
        giftAdapter = this;
    }

    /**
     * Queries Admin/data for children whose type equals "admin". It reads each child both as a
     * GiftRecord, for the status flag, and as a UserProfile, for name and image. If several
     * children have status true, each overwrites the label, so the last one wins. The name
     * parameter shadows the field of the same name.
     */
    private void getAdminData(long coins, final TextView name, final ImageView imageView){
        FirebaseDatabase.getInstance().getReference().child("Admin/data")
                .orderByChild("type").equalTo("admin")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            for (DataSnapshot ds : snapshot.getChildren()){
                                GiftRecord record = ds.getValue(GiftRecord.class);
                                if (record.isStatus()){
                                    UserProfile profile = ds.getValue(UserProfile.class);
                                    try {
                                        name.setText("Gift from "+profile.getName()
                                                +" of "+coins+" HiCoins with the message as below:\n");
                                        // A null or empty image URI leaves the person placeholder
                                        // that setdata already loaded.
                                        if (profile.getImageUri() != null && !profile.getImageUri().equals("")){
                                            Glide.with(context)
                                                    .setDefaultRequestOptions(
                                                            new RequestOptions().placeholder(R.drawable.gift_icon_logo)
                                                                    .error(R.drawable.gift_icon_logo)
                                                    )
                                                    .load(profile.getImageUri())
                                                    .into(imageView);
                                        }
                                    }catch (IllegalArgumentException | NullPointerException ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // No admin entry exists, so the label names the app and the gift icon
                            // is shown instead.
                            try {
                                name.setText("Gift from HiKing App"+" of "+coins
                                        +" HiCoins with the message as below:\n");
                                Glide.with(context)
                                        .setDefaultRequestOptions(
                                                new RequestOptions().placeholder(R.drawable.gift_icon_logo)
                                                        .error(R.drawable.gift_icon_logo)
                                        )
                                        .load(R.drawable.gift_icon_logo)
                                        .into(imageView);
                            }catch (IllegalArgumentException | NullPointerException ex){
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On a cancelled read, only the short app name is shown, without the coin
                        // amount.
                        try {
                            name.setText("HiKing");
                            Glide.with(context)
                                    .setDefaultRequestOptions(
                                            new RequestOptions().placeholder(R.drawable.gift_icon_logo)
                                                    .error(R.drawable.gift_icon_logo)
                                    )
                                    .load(R.drawable.gift_icon_logo)
                                    .into(imageView);
                        }catch (IllegalArgumentException | NullPointerException ex){
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the user's EarnedCoins entry, found by its uid child, to get the current balance as a
     * base for the transaction. Each matching record calls updateDetailsGifter once, so more than
     * one match adds the gift that many times. With no match, or on cancel, nothing further runs,
     * even though the row already shows Received.
     */
    private void getCoinsDataOfGifter(final Gift model, final int position, final long timestamp, String senderName){
        FirebaseDatabase.getInstance().getReference().child("EarnedCoins")
                .orderByChild("uid").equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            for (DataSnapshot ds : snapshot.getChildren()){
                                CoinsRecord record = ds.getValue(CoinsRecord.class);
                                if (record != null && record.getUid().equals(uid)){
                                    long coins = record.getCoins();
                                    updateDetailsGifter(model, coins, position, timestamp, senderName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Same lookup as getCoinsDataOfGifter, but continues into updateDetailsHiKing. The
     * onBindViewHolder branch for senderType 159 uses it.
     */
    private void getCoinsDataOfHiKing(final Gift model, final int position, final long timestamp, String senderName){
        FirebaseDatabase.getInstance().getReference().child("EarnedCoins")
                .orderByChild("uid").equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            for (DataSnapshot ds : snapshot.getChildren()){
                                CoinsRecord record = ds.getValue(CoinsRecord.class);
                                if (record != null && record.getUid().equals(uid)){
                                    long coins = record.getCoins();
                                    updateDetailsHiKing(model, coins, position, timestamp, senderName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Writes the claim record under TransactionDetails/uid/orderId, then updates local state.
     */
    private void getTransDetailsGifter(final Gift model, final long finalTotalCoins, final int position,
                                long timestamp, String senderName ) {
        // The order id is "O-", then the account id, then the last floor(n/2) digits of the
        // n-digit timestamp. For example, timestamp 1700000000123 has 13 digits, so the start is
        // 13 - 6 = 7 and the suffix is "000123".
        String orderId = "O-"+myAccountId+(timestamp+"").substring(((timestamp+"").length() - (timestamp+"").length()/2),(timestamp+"").length());
        // The variable holds the remarks text: the sender name, then the gift message.
        String mobileNo = "Gift from "
                + senderName
                + "\nwith the message as below:\n\n"+model.getMessage();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("TransactionDetails");
        Map<String, Object> transObject = new HashMap<>();
        transObject.put("orderId", orderId);
        // A null value in updateChildren removes that child, so no productId is stored.
        transObject.put("productId", null);
        transObject.put("uid", uid);
        transObject.put("coins", model.getCoins());
        transObject.put("totalHiCoins", finalTotalCoins);
        transObject.put("status", false);
        transObject.put("remarks", mobileNo);
        transObject.put("type", 79456);
        // The server fills in its own time here. The local timestamp is used only to build
        // orderId.
        transObject.put("timestamp", ServerValue.TIMESTAMP);
        // updateChildren merges fields, so a second claim that makes the same orderId overwrites
        // that record's fields.
        databaseReference.child(uid).child(orderId).updateChildren(transObject)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only after the record is written does the local item become status
                        // false. That hides Accept on rebind and passes the updated list to the
                        // callback.
                        if (task.isSuccessful()){
                            arrayList.get(position).setStatus(false);
                            giftAdapter.notifyItemChanged(position);
                            adapter.getClaim(arrayList, position, finalTotalCoins);
                            // Gifts with senderType other than 159 also mark the sender's copy as
                            // claimed. The toast then comes from updateSender.
                            if (arrayList.get(position).getSenderType() != 159){
                                updateSender(arrayList.get(position));
                            } else {
                                Toast.makeText(context, "Successfully received", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Same as getTransDetailsGifter. It is reached from the senderType 159 click branch, so the
     * toast branch normally runs.
     */
    private void getTransDetailsHiKing(final Gift model, final long finalTotalCoins, final int position,
                                       long timestamp, String senderName ) {
        String orderId = "O-"+myAccountId+(timestamp+"").substring(((timestamp+"").length() - (timestamp+"").length()/2),(timestamp+"").length());
        String mobileNo = "Gift from "
                + senderName
                + "\nwith the message as below:\n\n"+model.getMessage();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("TransactionDetails");
        Map<String, Object> transObject = new HashMap<>();
        transObject.put("orderId", orderId);
        transObject.put("productId", null);
        transObject.put("uid", uid);
        transObject.put("coins", model.getCoins());
        transObject.put("totalHiCoins", finalTotalCoins);
        transObject.put("status", false);
        transObject.put("remarks", mobileNo);
        transObject.put("type", 79456);
        transObject.put("timestamp", ServerValue.TIMESTAMP);
        databaseReference.child(uid).child(orderId).updateChildren(transObject)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            arrayList.get(position).setStatus(false);
                            giftAdapter.notifyItemChanged(position);
                            adapter.getClaim(arrayList, position, finalTotalCoins);
                            if (arrayList.get(position).getSenderType() != 159){
                                updateSender(arrayList.get(position));
                            } else {
                                Toast.makeText(context, "Successfully received", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Resets a recycled row before its async loads arrive: placeholder image, button labels, which
     * button shows, empty text and both tags.
     */
    private void setdata(List<Gift> arrayList, int position, GiftViewHolder holder) {
        Glide.with(context)
                .setDefaultRequestOptions(
                        new RequestOptions().placeholder(R.drawable.person)
                                .error(R.drawable.person)
                )
                .load(R.drawable.person)
                .into(holder.imageView);
        boolean status = arrayList.get(position).isStatus();
        String claimedText = "Received";
        holder.claim.setText("  Accept  ");
        holder.claimed.setText(claimedText);
        // status true means unclaimed, so Accept is shown and Received is hidden.
        if (status){
            holder.claim.setVisibility(View.VISIBLE);
            holder.claimed.setVisibility(View.GONE);
        } else {
            holder.claim.setVisibility(View.GONE);
            holder.claimed.setVisibility(View.VISIBLE);
        }
        holder.name.setText("");
        // An empty plain tag makes the non-159 Accept handler ignore taps until userImage stores
        // the sender's name.
        holder.name.setTag("");
        // Clearing the keyed tag invalidates any token from an earlier userImage call on this
        // view. A late reply for the row's previous gift is then dropped.
        holder.name.setTag(R.id.name, null);
    }

    /**
     * Adds the gift's coins to EarnedCoins/uid/coins inside a Firebase transaction, so concurrent
     * changes are not lost. Firebase may run doTransaction first with no cached value and rerun it
     * with the server value. The balance read earlier is the base only in that null case. For
     * example, base 50 and gift 20 give 70 on a null first pass. If the server holds 55, the rerun
     * gives 75.
     */
    private void updateDetailsGifter(final Gift model, final long coins, final int position,
                              final long timestamp, String senderName) {
        //adding coins!
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);

        mDatabase.child("coins").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        Long current = currentData.getValue(Long.class);
                        currentData.setValue((current != null ? current : coins) + model.getCoins());
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                        // Continues only if the transaction committed with a numeric result. On
                        // error or abort the chain stops silently.
                        if (error == null && committed && currentData != null && currentData.getValue(Long.class) != null){
                            final long finalTotalCoins = currentData.getValue(Long.class);
                            UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
                            // Caches the new total locally before the gift entry is marked
                            // claimed.
                            sessionPrefs.createEarnedCoinSession(finalTotalCoins);
                            updateReceiver(model, finalTotalCoins, position, timestamp, senderName);
                        }
                    }
                });
    }

    /**
     * Same transaction as updateDetailsGifter, continuing into updateReceiverHiKing.
     */
    private void updateDetailsHiKing(final Gift model, final long coins, final int position,
                              final long timestamp, String senderName) {
        //adding coins!
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);

        mDatabase.child("coins").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        Long current = currentData.getValue(Long.class);
                        currentData.setValue((current != null ? current : coins) + model.getCoins());
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                        if (error == null && committed && currentData != null && currentData.getValue(Long.class) != null){
                            final long finalTotalCoins = currentData.getValue(Long.class);
                            UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
                            sessionPrefs.createEarnedCoinSession(finalTotalCoins);
                            updateReceiverHiKing(model, finalTotalCoins, position, timestamp, senderName);
                        }
                    }
                });
    }

    /**
     * Sets status false at Gift/ReceiverHiCoins/uid/giftId, and only on success writes the
     * transaction record. The coins have already been added by this point.
     */
    private void updateReceiver(final Gift model, final long finalTotalCoins, final int position,
                         final long timestamp, final String senderName){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("Gift/ReceiverHiCoins");
        Map<String, Object> updateObject = new HashMap<>();
        updateObject.put("status",false);
        databaseReference.child(uid).child(model.getGiftId()).updateChildren(updateObject)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            getTransDetailsGifter(model, finalTotalCoins, position, timestamp, senderName);
                        }
                    }
                });
    }

    /**
     * Same as updateReceiver, continuing into getTransDetailsHiKing.
     */
    private void updateReceiverHiKing(final Gift model, final long finalTotalCoins, final int position,
                                final long timestamp, final String senderName){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("Gift/ReceiverHiCoins");
        Map<String, Object> updateObject = new HashMap<>();
        updateObject.put("status",false);
        databaseReference.child(uid).child(model.getGiftId()).updateChildren(updateObject)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            getTransDetailsHiKing(model, finalTotalCoins, position, timestamp, senderName);
                        }
                    }
                });
    }

    /**
     * Sets status false on the sender's copy at Gift/SenderHiCoins/sendByUid/giftId. The success
     * toast appears only if that write succeeds.
     */
    private void updateSender(final Gift model){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("Gift/SenderHiCoins");
        Map<String, Object> updateObject = new HashMap<>();
        updateObject.put("status",false);
        databaseReference.child(model.getSendByUid()).child(model.getGiftId()).updateChildren(updateObject)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            Toast.makeText(context, "Successfully received", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Loads the sender's User entry to label the row and store the sender's name as the plain tag,
     * which the Accept handler reads.
     */
    private void userImage(String senderUid, final long coins, final TextView name, final ImageView imageView) {
        // A fresh object per call acts as a request token. If the row is rebound before the reply
        // arrives, the stored token changes and the reply is ignored.
        final Object token = new Object();
        name.setTag(R.id.name, token);
        FirebaseDatabase.getInstance().getReference().child("User")
                .child(senderUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (name.getTag(R.id.name) != token) return;
                        if (snapshot.exists()) {
                            UserProfile profile = snapshot.getValue(UserProfile.class);
                            try {
                                name.setText("Gift from "+profile.getName()
                                        +" of "+coins+" HiCoins with the message as below:\n");
                                // The plain tag becomes the sender name passed into the
                                // transaction remarks. If the profile is missing, the tag stays
                                // empty and Accept does nothing.
                                name.setTag(profile.getName());
                                if (profile.getImageUri() != null && !profile.getImageUri().equals("")){
                                    Glide.with(context)
                                            .setDefaultRequestOptions(
                                                    new RequestOptions().placeholder(R.drawable.person)
                                                            .error(R.drawable.person)
                                            )
                                            .load(profile.getImageUri())
                                            .into(imageView);
                                }
                            }catch (IllegalArgumentException | NullPointerException ex){
                                ex.printStackTrace();
                            }

                        } else {
                            // The sender has no User entry, so the default avatar is set and the
                            // label stays empty.
                            imageView.setImageResource(R.drawable.person);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Loads a User entry and shows only the profile name, with no coin text and no token check
     * against recycled rows. The view parameter is not read.
     */
    private void userImageOfAmbassador(String senderUid, final TextView view, final TextView name,
                                       final ImageView imageView) {
        FirebaseDatabase.getInstance().getReference().child("User")
                .child(senderUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            UserProfile profile = snapshot.getValue(UserProfile.class);
                            try {
                                name.setText(profile.getName());
                                if (profile.getImageUri() != null && !profile.getImageUri().equals("")){
                                    Glide.with(context)
                                            .setDefaultRequestOptions(
                                                    new RequestOptions().placeholder(R.drawable.person)
                                                            .error(R.drawable.person)
                                            )
                                            .load(profile.getImageUri())
                                            .into(imageView);
                                }
                            }catch (IllegalArgumentException | NullPointerException ex){
                                ex.printStackTrace();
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
        // The count follows the shared list, so the caller must notify the adapter after changing
        // it.
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final GiftViewHolder holder, final int position) {
        // The session is read on every bind, so uid, name and myAccountId always reflect the most
        // recently bound row's session read.
        HashMap<String, String> map = new UserSessionPrefs(context).getUserDetails();
        uid = map.get("uid");
        name = map.get("name");
        myAccountId = map.get("accountID");
        // The accountId view shows the gift message, not an account id.
        holder.date.setText("Date: "+ DateUtils.getTimeDateFull(arrayList.get(position).getTimestamp()));
        holder.accountId.setText(arrayList.get(position).getMessage());
        // Resetting comes before the async lookups so that their results are not cleared
        // afterwards.
        setdata(arrayList, position, holder);

        // Sender types 753 and 1452 have a User profile to load. Every other type uses the admin
        // lookup, which never sets the plain name tag.
        if (arrayList.get(position).getSenderType() == 753 || arrayList.get(position).getSenderType() == 1452){
            userImage(arrayList.get(position).getSendByUid(), arrayList.get(position).getCoins(),
                    holder.name, holder.imageView);
        }else {
            getAdminData(arrayList.get(position).getCoins(), holder.name, holder.imageView);
        }
        if (arrayList.get(position).getSenderType() != 159){
            holder.claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (NetworkUtils.isConnected(context)){
                            // Requires the sender name that userImage stored. With an empty tag
                            // the tap is ignored, and a null tag throws a NullPointerException,
                            // which is caught below.
                            if (!holder.name.getTag().equals("")){
                                // The button is disabled after five seconds on the main looper.
                                // Its visibility changes at once on the next lines.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.claim.setEnabled(false);
                                    }
                                }, 5000);
                                holder.claim.setVisibility(View.GONE);
                                holder.claimed.setVisibility(View.VISIBLE);
                                // Taken at tap time and used only to build the transaction order
                                // id.
                                final long timestamp = System.currentTimeMillis();
                                String senderName = holder.name.getTag().toString().trim();
                                getCoinsDataOfGifter(arrayList.get(position), position, timestamp, senderName);
                            }
                        } else {
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }catch (NullPointerException ex){
                        ex.printStackTrace();
                    }

                }
            });
        }else {
            // App gifts (senderType 159) skip the name-tag check and use a fixed sender name in
            // the remarks.
            holder.claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (NetworkUtils.isConnected(context)){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.claim.setEnabled(false);
                                }
                            }, 5000);
                            holder.claim.setVisibility(View.GONE);
                            holder.claimed.setVisibility(View.VISIBLE);
                            final long timestamp = System.currentTimeMillis();
                            getCoinsDataOfHiKing(arrayList.get(position), position, timestamp, "HiKing App");
                        } else {
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }catch (NullPointerException ex){
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gift_claim,parent,false);
        return new GiftViewHolder(view);
    }

    /**
     * Implemented by the hosting context. getClaim receives the list with the item at position
     * already set to status false, plus the new coin total.
     */
    public interface ClaimCallback{
        void getClaim(List<Gift> arrayList, int position, long updatedBalance);
    }

    /**
     * Looks up the row's views once per inflated layout. The name view also carries the sender
     * name as its plain tag and a request token under R.id.name.
     */
    public class GiftViewHolder extends RecyclerView.ViewHolder{

        public TextView name, claimed, claim, date, accountId;
        public ImageView imageView;
        public GiftViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            claimed = itemView.findViewById(R.id.claimed);
            claim = itemView.findViewById(R.id.claim);
            accountId = itemView.findViewById(R.id.accountId);
            date = itemView.findViewById(R.id.date);
        }
    }
}
