/*
 * Shows the signed-in user's pending incoming friend requests from the Firebase Realtime Database
 * and lets the user accept or cancel each one. A live listener on the user's own friend list keeps
 * only entries marked RECEIVED_REQUEST, then one read of the User node turns them into Contact
 * rows for ContactRequestAdapter, which calls back into onClickRequestFriend. Accepting chains
 * asynchronous writes: both users' friend entries, then both users' log entries, then a push
 * through the FCM HTTP endpoint or, with no stored device token, a stored Notification record.
 * Cancelling deletes the matching entry on both sides and logs it for this user; on success these
 * chains end by restarting the activity through getRefresh, so the list is read again.
 */
package com.caltavex.hiking.groups;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import app.contacts.ContactRequestAdapter;
import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.model.Contact;
import app.model.FriendStatus;
import app.model.NotificationItem;
import app.model.UserProfile;
import app.storage.UserSessionPrefs;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's RequestFriendListener, so each row button press arrives in
 * onClickRequestFriend with the row's name, uid and the status chosen for it.
 */
public class RequestActivity extends AppCompatActivity implements ContactRequestAdapter.RequestFriendListener {

    public RecyclerView request_friendRecyclerView;
    public ContactRequestAdapter requestAdapter;
    public LinearLayoutManager layoutManager;
    public TextView none;

    /**
     * Rows backing the adapter; chechRequestList clears and refills it on every read, and a new
     * adapter is built over this same list each time.
     */
    public ArrayList<Contact> request_list_Data = new ArrayList();
    public ProgressDialog pdLoading;
    public TextView Heading_request;

    /**
     * Session values read once in onCreate from UserSessionPrefs; uid keys this user's friend list
     * and logs, so every database path below depends on it being set before checkRequest runs.
     */
    public String uid, accountId, myImage, name;


    //------------------
    private NotificationApi apiService;
    /**
     * When true, leaving by back or by the toolbar arrow explicitly starts MainActivity before
     * finishing; it comes from the launching intent's "backPressed" extra and defaults to false.
     */
    public boolean backPressed = false;
    /**
     * Kept so onDestroy can detach the live listener that checkRequest adds, using the same path.
     */
    private ValueEventListener friendListListener;

    private static final String NOTIFICATION = "BECOME_FRIEND";
    private static final String IMAGE_REQUEST = "IMAGE_REQUEST";

    /**
     * Layout used below: Friends/FrinedList/<uid>/<entry> holds each user's friend entries and
     * Friends/FrinedLogs/<uid>/<millis> holds logs; each record carries friendStatus, friendUid,
     * timestamp and status.
     */
    private static final String NODE_FRIENDLIST = "Friends";
    private static final String NODE_FRIEND_LOGS = "FrinedLogs";
    private static final String NODE_FRIEND = "FrinedList";
    private static final String FRIEND_STATUS = "friendStatus";
    private static final String FRIEND_STATUS_TIMESTAMP = "timestamp";
    private static final String FRIEND_STATUS_STATUS = "status";

    private static final String FRIEND_UID = "friendUid";
    private static final String CANCEL = "CANCEL";

    /**
     * Status that marks an entry in this user's list as an incoming request still waiting for an
     * answer.
     */
    private static final String RECEIVED_REQUEST = "RECEIVED_REQUEST";
    private static final String NODE_DEVICETOKEN = "DeviceToken";



    private static final String NODE_NOTIFICATION = "Notification";
    /**
     * Base URL handed to RetrofitClient in readyForNotification for the FCM send call.
     */
    private static final String URL = "https://fcm.googleapis.com/";





    //---------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request);
        try{
            // The flag travels in the same intent that getRefresh later reuses, so it survives
            // each restart.
            backPressed = getIntent().getBooleanExtra("backPressed",false);
        }
        catch(NullPointerException e) {
            e.printStackTrace(); }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The standard up arrow is turned off; the custom icon set next, with its own click
        // handler, takes its place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Same rule as onBackPressed: with the flag set MainActivity is started first,
                    // and in both cases this activity finishes.
                    if(backPressed){
                        Intent intent  = new Intent(RequestActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }catch (NullPointerException e){
                    finish();
                }

            }
        });


        ImageView notification = toolbar.findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(RequestActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity in the task forward and closes what
                // sits above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Must run before checkRequest, which builds its listener path from uid.
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(this);
        HashMap<String, String> user = userSessionPrefs.getUserDetails();
        uid = user.get("uid");
        accountId = user.get("accountID");
        name = user.get("name");
        myImage = user.get("ImageUri");


        // Shown until the first list is rendered; the same dialog is reused with "Updating..." for
        // accept clicks and is dismissed at the end of each accept chain.
        pdLoading = new ProgressDialog(this);
        pdLoading.setCanceledOnTouchOutside(false);
        pdLoading.setMessage("\tLoading...");
        pdLoading.show();


        Heading_request = findViewById(R.id.heading_request);
        request_friendRecyclerView = findViewById(R.id.request_friend);
        none = findViewById(R.id.none);
        checkRequest();
    }

    @Override
    public void onBackPressed() {
          try{
              // With the flag set MainActivity is started before finishing, so back lands there
              // even when it is not below this activity.
              if(backPressed){
                  Intent intent = new Intent(RequestActivity.this, MainActivity.class);
                  startActivity(intent);
                  finish();
              }else{
                  super.onBackPressed();
              }
          }
          catch (NullPointerException e){
              super.onBackPressed();


          }

    }

    @Override
    protected void onDestroy() {
        if (friendListListener != null) {
            // The path must match the one used in checkRequest exactly, or the listener stays
            // attached after the activity is gone.
            FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND).child(uid).removeEventListener(friendListListener);
        }
        super.onDestroy();
    }

    /**
     * Adds a persistent listener, so it fires once at start and again on every change to this
     * user's friend list, each time feeding chechRequestList.
     */
    private void checkRequest() {
        final ArrayList<FriendStatus> request_list = new ArrayList<>();
        request_list.clear();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        friendListListener = reference.child(NODE_FRIENDLIST).child(NODE_FRIEND).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Cleared on each event so a repeated change rebuilds the list rather than
                // appending duplicates.
                request_list.clear();
                // A missing node means no entries at all, so the empty state is shown directly
                // without reading the User node.
                if (snapshot.exists()){
                    for (DataSnapshot keys : snapshot.getChildren()) {
                        FriendStatus user = keys.getValue(FriendStatus.class);
                        String status = user.getFriendStatus();
                        // Example: entries with statuses RECEIVED_REQUEST, ACCEPT and
                        // RECEIVED_REQUEST leave two items; anything not exactly RECEIVED_REQUEST
                        // is skipped.
                        if (status.equals(RECEIVED_REQUEST)) {
                            request_list.add(user);

                        }

                    }
                    // Called even when no entry matched, so chechRequestList also produces the
                    // empty view for a list holding only other statuses.
                    chechRequestList(request_list);
                }
                else {
                    pdLoading.dismiss();

                    none.setVisibility(View.VISIBLE);
                    Heading_request.setVisibility(View.GONE);
                    request_friendRecyclerView.setVisibility(View.GONE);



                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Joins the pending entries with user profiles by reading the whole User node once, matching
     * each profile's uid against every request's friendUid and building a Contact with the
     * request's status and the fixed values "A" and "".
     */
    public void chechRequestList(final ArrayList<FriendStatus> request_list) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("User").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                request_list_Data.clear();
                for (DataSnapshot keys : dataSnapshot.getChildren()) {
                    UserProfile user = keys.getValue(UserProfile.class);

                    // Example: requests from b and d with users a, b, c, d yields two Contacts,
                    // added in the order the users are read, not the order of the requests.
                    for(int k=0; k<request_list.size();k++) {

                        String uid_request = request_list.get(k).getFriendUid();
                        if (user.getUid().equals(uid_request)) {
                            String name = user.getName();
                            String phone = user.getPhone();
                            String uid = user.getUid();
                            String imageUri = user.getImageUri();

                            String friendStatus = request_list.get(k).getFriendStatus();
                            Contact profile = new Contact(uid, name, phone, imageUri, friendStatus, "A","");
                            request_list_Data.add(profile);

                        }
                    }
                    // This block sits inside the loop over users, so visibility and a fresh
                    // adapter are set once per user node; the pass for the last user leaves the
                    // final state, which by then reflects every match.
                    if(request_list_Data.size()>=1) {
                        none.setVisibility(View.GONE);
                        Heading_request.setVisibility(View.VISIBLE);
                        request_friendRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else{//show No friedna available
                        none.setVisibility(View.VISIBLE);
                        Heading_request.setVisibility(View.GONE);
                        request_friendRecyclerView.setVisibility(View.GONE);


                    }

                    pdLoading.dismiss();

                    // Layout manager, animator and adapter are replaced on every pass, so the view
                    // always shows the latest request_list_Data.
                    request_friendRecyclerView.setHasFixedSize(true);
                    // use a linear layout manager
                    layoutManager = new LinearLayoutManager(RequestActivity.this);
                    request_friendRecyclerView.setLayoutManager(layoutManager);
                    request_friendRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    // specify an adapter
                    requestAdapter = new ContactRequestAdapter(RequestActivity.this, request_list_Data);
                    request_friendRecyclerView.setAdapter(requestAdapter);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClickRequestFriend(String profile_name, String profile_info, String profile_uid, String requestStatus) {
        // One client time is taken per click and reused as the log key in every write of the
        // chain, so both users' log entries for this action share the same key.
        long timestamp = System.currentTimeMillis();
        // Cancel runs without the progress dialog; any other status is treated as an answer to the
        // request and re-checked before writing.
        if (requestStatus.equals(CANCEL)) {
            deleteCancelRequestinMyUid(profile_name,profile_uid,requestStatus,timestamp);
        }
        else {
            pdLoading.setMessage("\tUpdating...");
            pdLoading.show();
            checkFriendRequestStatus(profile_name,profile_uid,requestStatus,timestamp);

        }


    }

    /**
     * Re-reads this user's entry for the other user before writing, since the list on screen may
     * be stale; only an entry still at RECEIVED_REQUEST leads to the accept writes.
     */
    private void checkFriendRequestStatus(final String profile_name, final String profile_uid, final String requestStatus, final long timestamp) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child(NODE_FRIENDLIST).child(NODE_FRIEND).child(uid).orderByChild(FRIEND_UID).equalTo(profile_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot keys : snapshot.getChildren()) {

                        FriendStatus friendStatus = keys.getValue(FriendStatus.class);
                        // Example: if the other user withdrew their request, the entry no longer
                        // reads RECEIVED_REQUEST, so the alert is shown and nothing is written.
                        if(friendStatus.getFriendStatus().equals(RECEIVED_REQUEST)){
                            //Add the  friendUid in my friendlist
                            AddFriendList2(profile_uid, timestamp, requestStatus);
                        }
                        else{
                            pdLoading.dismiss();
                            alertBoxforRequest(profile_name);

                        }

                    }
                } else {
                       //Refresh the life update
                    getRefresh();
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Restarts the activity with the intent that launched it and no transition animations, which
     * detaches the old listener in onDestroy and reloads the list from scratch.
     */
    private void getRefresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }

    /**
     * The refresh runs on dismiss rather than on the OK button, so closing the dialog in any way
     * reloads the list.
     */
    private void alertBoxforRequest(String profile_name){
        AlertDialog.Builder message  = new AlertDialog.Builder(this);
        message.setPositiveButton(android.R.string.ok, null);
        message.setMessage("Request is cancelled by "+profile_name );
        message.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getRefresh();
            }
        });
        message.show();
    }


    /**
     * First write of the accept chain: stores this user's entry for the other user with the chosen
     * status; the next step runs only when this write succeeds.
     */
    private void AddFriendList2(final String profile_uid, final long timestamp, final String requestStatus) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND).child(uid);

        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put(FRIEND_STATUS, requestStatus);
        hashMap.put(FRIEND_UID, profile_uid);
        // The stored timestamp is the server's time, while the click's client time is only passed
        // along as the log key.
        hashMap.put(FRIEND_STATUS_TIMESTAMP, ServerValue.TIMESTAMP);
        hashMap.put(FRIEND_STATUS_STATUS,true);
        // Keyed by the other user's uid, so writing again for the same pair overwrites this entry
        // instead of adding one.
        reference.child(profile_uid).setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            updateFriend2(profile_uid, uid, timestamp, requestStatus);
                        }
                    }
                });

    }
    /**
     * Writes the mirror entry in the other user's list, keyed by this user's uid, so both sides
     * hold the same status; its uid parameter receives the field uid.
     */
    private void updateFriend2(final String friend_uid, final String uid, final long timestamp, final String friendStatus) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND).child(friend_uid);
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put(FRIEND_STATUS, friendStatus);
        hashMap.put(FRIEND_UID, uid);
        hashMap.put(FRIEND_STATUS_TIMESTAMP, ServerValue.TIMESTAMP);
        hashMap.put(FRIEND_STATUS_STATUS,true);
        reference.child(uid).setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            // applyFriend is passed as true, so both log entries written for an
                            // accept carry status true.
                            updateRequestUidFriendLog(uid, friendStatus, friend_uid, true, timestamp);
                        }
                    }
                });


    }
    /**
     * Last step of the cancel chain: logs the cancel under this user's logs with status true and
     * reloads the activity once the write succeeds.
     */
    private void updateRequestMyUidFriendLog(final String uid, final String requestStatus, final String friendUid, final long timestamp) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND_LOGS).child(uid);
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put(FRIEND_STATUS, requestStatus);
        hashMap.put(FRIEND_UID, friendUid);
        hashMap.put(FRIEND_STATUS_TIMESTAMP, ServerValue.TIMESTAMP);
        hashMap.put(FRIEND_STATUS_STATUS,true);
        // Example: a click taken at millis 5000 writes under FrinedLogs/<uid>/"5000"; two actions
        // in the same millisecond would share one key and the later write replaces the earlier.
        reference.child(timestamp + "").setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            getRefresh();
                        }
                    }
                });

    }

    /**
     * Writes this user's log entry; for any status other than CANCEL it continues to the other
     * user's log, while CANCEL stops here and only dismisses the dialog.
     */
    private void updateRequestUidFriendLog(final String uid, final String requestStatus, final String friendUid,
                                           final boolean applyFriend, final long timestamp) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND_LOGS).child(uid);
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put(FRIEND_STATUS, requestStatus);
        hashMap.put(FRIEND_UID, friendUid);
        hashMap.put(FRIEND_STATUS_TIMESTAMP, ServerValue.TIMESTAMP);
        hashMap.put(FRIEND_STATUS_STATUS, applyFriend);
        reference.child(timestamp + "")
                .setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                                if(!requestStatus.equals(CANCEL)){
                                        updateRequestfriendUidFriendLog(uid, requestStatus, friendUid, applyFriend, timestamp);
                                }
                                else{
                                        //progress dismiss
                                    pdLoading.dismiss();
                                }
                        }
                    }
                });
    }


    /**
     * Mirrors the log under the other user's uid with friendUid set to this user, then ends the
     * accept chain by notifying that user.
     */
    private void updateRequestfriendUidFriendLog(final String uid, final String requestStatus, final String friendUid,
                                                 final boolean applyFriend, final long timestamp) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(NODE_FRIENDLIST).child(NODE_FRIEND_LOGS).child(friendUid);
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put(FRIEND_STATUS, requestStatus);
        hashMap.put(FRIEND_UID, uid);
        hashMap.put(FRIEND_STATUS_TIMESTAMP, ServerValue.TIMESTAMP);
        hashMap.put(FRIEND_STATUS_STATUS, applyFriend);
        reference.child(timestamp + "")
                .setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                              if(task.isSuccessful()){
                                  // The dialog is dismissed before the notification step, so the
                                  // user is not blocked while the device token is looked up and
                                  // sent.
                                  pdLoading.dismiss();

                                  //using accept Case..
                                  readyForNotification(friendUid);
                              }
                    }
                });
    }

    /**
     * Start of the cancel chain: finds this user's entries for the other user with a friendUid
     * query and removes each one.
     */
    private void deleteCancelRequestinMyUid(final String profile_name, final String profile_uid, final String requestStatus, final long timestamp) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child(NODE_FRIENDLIST).child(NODE_FRIEND).child(uid).orderByChild(FRIEND_UID).equalTo(profile_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot keys : snapshot.getChildren()) {
                        // removeValue is not awaited, so the next step starts without waiting for
                        // the delete to finish.
                        keys.getRef().removeValue();
                        // Runs once per matching entry; with no match nothing further happens and
                        // the activity is not reloaded.
                        deleteCancelRequestinFriendUid(profile_name,profile_uid,requestStatus,timestamp);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Removes the other user's entries that point back at this user, then logs the cancel for this
     * user once per removed entry.
     */
    private void deleteCancelRequestinFriendUid(final String profile_name, final String profile_uid, final String requestStatus, final long timestamp) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child(NODE_FRIENDLIST).child(NODE_FRIEND).child(profile_uid).orderByChild(FRIEND_UID).equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot keys : snapshot.getChildren()) {
                        keys.getRef().removeValue();
                        updateRequestMyUidFriendLog(uid, requestStatus, profile_uid, timestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    //------------
    //Notification
    //----------
    public void readyForNotification(String uid){
        // Sets apiService, which sendNotifications reads, so a send always has to go through this
        // method first.
        apiService = RetrofitClient.getClient(URL).create(NotificationApi.class);
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(RequestActivity.this);
        HashMap<String, String> user = userSessionPrefs.getUserDetails();
        String name = user.get("name");
        // The image value is a marker prefix joined to this user's uid, for example uid "u1" gives
        // "IMAGE_REQUESTu1", not an image address.
        String imageUri = IMAGE_REQUEST + user.get("uid");
        String  message =  name + " has accepted your friend request";
        getDeviceTokenfromServer(uid,message,NOTIFICATION,imageUri, "New Friend");

    }
    /**
     * Looks up the target user's stored device token: with a token the message is pushed through
     * FCM, without one it is only saved under the Notification node.
     */
    private void getDeviceTokenfromServer(final String uid, final String message, final String target, final String imageUri, final String notificationTitle) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child(NODE_DEVICETOKEN).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // The node is read as a DeviceTokenRecord, so a user holds a single token at
                    // DeviceToken/<uid>.
                    DeviceTokenRecord deviceTokenRecord = snapshot.getValue(DeviceTokenRecord.class);
                    String token = deviceTokenRecord.getToken();
                    sendNotifications(token,notificationTitle,message,target,imageUri);

                }
                else{
                    //Store the notification Only
                    storeNotification(target,notificationTitle,message,imageUri, uid);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void sendNotifications(String token, String notificationTitle, String message, String target, String imageUri) {
        // The fourth field is sent empty; title, message, target and the image marker fill the
        // other four.
        NotificationData data = new NotificationData(notificationTitle,message,target,"",imageUri);
        NotificationMessage notificationMessage = new NotificationMessage(data,token);
        Call<SendResult> call = apiService.sendNotifcation(notificationMessage);
        call.enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(Call<SendResult> call, Response<SendResult> response) {
                // The activity reloads only when the HTTP status is 200 and the body reports
                // success as 1; any other result leaves the screen as it is.
                if (response.code() == 200) {
                    if (response.body().success == 1) {
                        getRefresh();
                    }

                }
            }

            @Override
            public void onFailure(Call<SendResult> call, Throwable t) {

            }
        });
    }

    /**
     * Saves a NotificationItem under Notification/<uid>/<key> for the target user, marked true and
     * stamped with the current client time both as a string and as a number.
     */
    public void storeNotification(String target, String notificationTitle, String message, String imageUri, String uid){
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        long timestamp = System.currentTimeMillis();
        String time = "" + timestamp;
        DatabaseReference dref = firebaseDatabase.child(NODE_NOTIFICATION);
        // The push key is made on the client, once, before the listener is added.
        String keyId = dref.push().getKey();
        final DatabaseReference reference = dref;
        // The single read of the whole Notification node only triggers the write; the snapshot's
        // contents are not used.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{

                    NotificationItem sender = new NotificationItem(target, time, notificationTitle, message, imageUri,"","",true,timestamp);
                    // The key comes from push(), so items for one user sort by creation time; the
                    // activity reloads right after starting the write, without waiting for it.
                    reference.child(uid).child(keyId).setValue(sender);
                    getRefresh();

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
