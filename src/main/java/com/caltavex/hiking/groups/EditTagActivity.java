/*
 * Lets a user pick friends to tag on one story, or, in view mode, lists who is tagged, using
 * Firebase Realtime Database. onCreate reads the intent extras and loads the story's active tags
 * into getTagList. It then loads either the viewer's friends (edit mode) or only the tagged users'
 * profiles (when the "view" extra is 123456), adding each one as a FriendItem to TagList and
 * rebinding the adapter. Adapter callbacks stage picks in a FavoritesStore and queue removals in
 * removingList; the tag button writes new tag entries, deletes queued ones and finishes with
 * result 1002. Each new tag then sends a push message through the FCM HTTP endpoint, or stores a
 * Notification record if the friend has no device token.
 */
package com.caltavex.hiking.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.appbar.AppBarLayout;
import com.caltavex.hiking.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.DeviceTokenRecord;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.storage.FavoritesStore;
import app.storage.UserSessionPrefs;
import app.contacts.TagFriendsAdapter;
import app.model.FriendItem;
import app.model.FriendStatus;
import app.model.NotificationItem;
import app.model.StoryTag;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's listener so rows can report taps back through ItemClick and
 * itemRemoving; each load path replaces dataAdapter with a new TagFriendsAdapter over the shared
 * TagList.
 */
public class EditTagActivity extends AppCompatActivity implements TagFriendsAdapter.TagFriendListener {
    //view objects
    public Button tagBtn;
    public RecyclerView recyclerView;
    public SearchView searchView;

    public UserSessionPrefs session;

    /**
     * Intent extras: uid is the current user's key for the friend list and summary path, storyId
     * names the story node under TagList/tags, accountId prefixes generated tag ids, and name is
     * placed in the notification text.
     */
    public String accountId,uid,storyId,name;
    /**
     * Value of the "view" extra, 0 when absent; 123456 switches to read-only mode, which hides
     * tagBtn, skips the friend load and is passed to each adapter.
     */
    public int code;

    public TagFriendsAdapter dataAdapter;

    /**
     * Rows shown in the list; every profile response appends to it and nothing clears it, so each
     * rebuilt adapter sees all rows loaded so far.
     */
    public ArrayList<FriendItem> TagList = new ArrayList<>();
    /**
     * Uids of users whose tag on this story has status true; isTaggedView fills it, and it is used
     * to mark friends as already tagged.
     */
    public ArrayList<String> getTagList = new ArrayList<>();
    /**
     * Staging store for friends picked to be tagged: ItemClick adds and removes uids, the tag
     * button reads them, addTag drops each one once written, and onDestroy clears it.
     */
    public FavoritesStore tagfriends;
    /**
     * Uids queued by itemRemoving for untagging; duplicates are kept, so a repeated uid is queried
     * again.
     */
    public ArrayList<String> removingList = new ArrayList<>();



    public LinearLayoutManager layoutManager;

    public NotificationApi apiService;

    /**
     * Last value returned by nextIdTime; starts at 0 and only grows.
     */
    private long lastIdTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);
        tagfriends = new FavoritesStore();

        //init View
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout3);
        searchView = appBarLayout.findViewById(R.id.search_bar);
        recyclerView = findViewById(R.id.recyclerView);

        tagBtn = findViewById(R.id.tagBtn);
        // The extras are read in one try block; a NullPointerException raised here is printed, and
        // setup of search and the tag button still runs.
        try {
            uid = getIntent().getStringExtra("uid");
            storyId = getIntent().getStringExtra("storyId");
            accountId = getIntent().getStringExtra("accountId");
            name = getIntent().getStringExtra("name");
            code = getIntent().getIntExtra("view",0);
            // Started before the mode check so both modes have getTagList; the read is
            // asynchronous, so in edit mode the friend load runs alongside it.
            isTaggedView(storyId);

            if (code == 123456){
                tagBtn.setVisibility(View.GONE);
            }else {
                gettingFriendsList(uid);
                tagBtn.setVisibility(View.VISIBLE);
            }
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

        //searching
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query restores the full list, and a non-empty one filters the adapter.
                // With no adapter yet, a query of three or more characters shows "No Match found",
                // and the NullPointerException from updateList on an empty query is printed.
                try {
                    if (query.isEmpty()){
                        dataAdapter.updateList();
                    }else {
                        if (dataAdapter != null){
                            dataAdapter.getFilter().filter(query);
                        }else {
                            if (query.length() >= 3){
                                Toast.makeText(EditTagActivity.this,"No Match found",Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                // Returning false lets SearchView apply its default handling of the submit.
                return false;
            }

            //search as you type
            @Override
            public boolean onQueryTextChange(String query) {
                // Same handling as submit, run on every keystroke, so the list narrows while
                // typing.
                try {
                    if (query.isEmpty()){
                        dataAdapter.updateList();
                    }else {
                        if (dataAdapter != null){
                            dataAdapter.getFilter().filter(query);
                        }else {
                            if (query.length() >= 3){
                                Toast.makeText(EditTagActivity.this,"No Match found",Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                return false;
            }
        });

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the query restores the unfiltered list through onQueryTextChange, and
                // the staged picks and queued removals stay with this screen.
                searchView.setQuery("", false);
            }
        });


        // Commits the edit: staged picks go to storeTAgList and queued removals to removingList.
        // Both only start Firebase operations, so result 1002 is set and the screen finishes
        // without waiting for them.
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> tag = new ArrayList<>();
                tag.clear();
                ArrayList<String> storedTaggList = tagfriends.getFavorites(getApplicationContext());
                // A null or empty store means nothing was picked, and no tag query is made.
                if (storedTaggList != null){
                    if (storedTaggList.size() > 0){
                        storeTAgList(storedTaggList,storyId);
                    }
                }

                if (removingList.size()>0){
                    removingList();
                }
                    Intent intent = new Intent();
                    setResult(1002, intent);
                    finish();
            }
        });

    }


    /**
     * Reads the user's friend entries once and keeps the uids whose friendStatus is exactly
     * "FRIEND", passing them to getFriendsNAme. If the node is missing, nothing is loaded and the
     * list stays empty.
     */
    private void gettingFriendsList(String uid){
        final ArrayList<String> friendList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    friendList.clear();
                    for (DataSnapshot snapshotchild:dataSnapshot.getChildren()){
                        FriendStatus status = snapshotchild.getValue(FriendStatus.class);
                        if (status.getFriendStatus().equals("FRIEND")){
                            friendList.add(status.getFriendUid());
                        }
                    }

                   getFriendsNAme(friendList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads every tag under this story once and keeps the uids whose status is true; inactive
     * entries are ignored. In view mode it then loads those users' profiles; a missing node leaves
     * getTagList empty.
     */
    private void isTaggedView(String storyId){

            FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            StoryTag storyTag = snapshot.getValue(StoryTag.class);
                            if (storyTag.isStatus()){
                                getTagList.add(storyTag.getUid());
                            }
                        }

                    }
                    if (code == 123456){

                        viewTagList(getTagList);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

    }


    /**
     * Issues one profile read per friend uid. Responses arrive in any order, and each one adds a
     * row and rebuilds the adapter, so the list fills in step by step.
     */
    private void getFriendsNAme(final ArrayList<String> friendList){
        for (int i=0;i<friendList.size();i++){
            FirebaseDatabase.getInstance().getReference().child("User").child(friendList.get(i).toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        try {
                            UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                            String uid = userProfile.getUid();
                            String userName = userProfile.getName();
                            String imageUri = userProfile.getImageUri();

                            // A friend counts as tagged when their uid appears in getTagList as it
                            // stands when this response arrives.
                            boolean isTagged =false;
                            try {
                                if (getTagList != null){
                                    for (int k=0;k<getTagList.size();k++){
                                        if (getTagList.get(k).toString().equals(userProfile.getUid())){
                                            isTagged = true;
                                        }
                                    }

                                }
                            }catch (IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }

                            FriendItem list = new FriendItem(uid,userName,imageUri,isTagged);
                            TagList.add(list);

                        }catch (NullPointerException npe){
                            npe.printStackTrace();
                        }

                    }

                    // isStatus becomes the string "true" or "false". Since "false" sorts before
                    // "true", ascending order puts untagged friends first; for example, [A true, B
                    // false] sorts to [B, A].
                    Collections.sort(TagList, new Comparator<FriendItem>() {
                        @Override
                        public int compare(FriendItem friendItem, FriendItem t1) {
                            String statuse1 = ""+friendItem.isStatus();
                            String statuse2 = ""+t1.isStatus();
                            return statuse1.compareToIgnoreCase(statuse2);

                        }
                    });

                    // Reversing the sorted list puts tagged friends first, so [B false, A true]
                    // becomes [A, B]; the order within each group is also flipped.
                    Collections.reverse(TagList);

                    // The layout manager and adapter are rebuilt on every response, including one
                    // for a missing profile, so a filter applied to the previous adapter is not
                    // carried over.
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(EditTagActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    dataAdapter = new TagFriendsAdapter(TagList,EditTagActivity.this,storyId,code);
                    recyclerView.setAdapter(dataAdapter);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }



    @Override
    public void ItemClick(String uid, String storyId, String action) {
        if (action.equals("add")){
            tagfriends.addFavorite(this,uid);

        }else {
            tagfriends.removeFavorite(this,uid);
        }

    }

    /**
     * Writes a NotificationItem for friendUid under Notification/<friendUid>/<key>. The key comes
     * from push() on the Notification node, so it is generated locally. The write runs after a
     * one-time read of that node, and the numeric timestamp is taken when this method is called.
     */
    private void storeNotification(final String target, final String title, final String body, final String imageUri, final String friendUid){
        DatabaseReference rootRef =  FirebaseDatabase.getInstance().getReference();
        long timeStamp = System.currentTimeMillis();
        final String timeStamp2 = ""+timeStamp;

        final DatabaseReference ref = rootRef.child("Notification");
        final String key = ref.push().getKey();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    NotificationItem notificationItem = new NotificationItem(target,timeStamp2,title,body,imageUri,"","",true,timeStamp);
                    ref.child(friendUid).child(key).setValue(notificationItem);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }




    /**
     * Builds the tag notification for one friend. The body uses name and the current user's stored
     * sex: "female" in any letter case picks "her", and anything else picks "his". The type is
     * TAG_STORY, and the image field is "TAG_IMAGE" followed by storyId. The session must hold a
     * "sex" entry, because its value is dereferenced. This method also creates apiService, which
     * sendNotifications needs.
     */
    private void getFirstTimeNotified2( String appMessage, String friendUid, String storyId) {
        apiService = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        UserSessionPrefs session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();
        String userName = "";
        String sex = user.get("sex");
        String sex2 = sex.toString();
        if (sex2.equalsIgnoreCase("female")) {
            userName = name + " has tagged you in her story";
        } else {
            userName = name + " has tagged you in his story";
        }
        String imageUriEdited = "TAG_IMAGE" +storyId;
        String type = "TAG_STORY";
        String imageUri = user.get("ImageUri");
        // A missing stored image becomes an empty string, so the sender-image field is never null.
        if (imageUri == null){
            imageUri = "";
        }else {
            imageUri = user.get("ImageUri");
        }
        // Arguments go in the order getDeviceTokenfromServer expects: receiver, body text, type,
        // story image tag, title (appMessage) and the sender's image. For example, name "Sam" with
        // sex "female" gives the body "Sam has tagged you in her story".
        getDeviceTokenfromServer(friendUid,userName,type,imageUriEdited,appMessage,imageUri);

    }


    /**
     * Reads the receiver's DeviceToken node once. If it exists, its token is used to push the
     * message; otherwise the same title, body, type and story image are stored as a Notification
     * for the receiver, without the sender's image.
     */
    private void getDeviceTokenfromServer(final String receivedId,final String likeCommentMessage, final String  type,
                                            final String imageUri, final String title, final String fullImageUri) {
        FirebaseDatabase.getInstance().getReference().child("DeviceToken").child(receivedId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceTokenRecord deviceTokenRecord = dataSnapshot.getValue(DeviceTokenRecord.class);
                    //converting firebase object to token object
                    String token = deviceTokenRecord.getToken();
                    sendNotifications(token, title,likeCommentMessage, type, imageUri, fullImageUri);


                }else {
                    // no device token: store the notification instead of pushing it
                    storeNotification(type,title,likeCommentMessage,imageUri,receivedId);


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    /**
     * Requires apiService, which getFirstTimeNotified2 creates. NotificationData receives
     * fullImageUri before imageUri, the reverse of this method's parameter order. The call is
     * enqueued, so this method returns at once; the success count is read only on HTTP 200, and
     * failures are not reported.
     */
    public void sendNotifications(String requiredToken, String title, final String likeCommentMessage, final String type,
                                  final String imageUri, final String fullImageUri) {
        NotificationData data = new NotificationData(title, likeCommentMessage, type, fullImageUri, imageUri);
        final NotificationMessage sender = new NotificationMessage(data, requiredToken);
        apiService.sendNotifcation(sender).enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(Call<SendResult> call, Response<SendResult> response) {
                if (response.code() == 200) {
                    SendResult result = response.body();
                    int success = result.success;
                }
            }

            @Override
            public void onFailure(Call<SendResult> call, Throwable error) {

            }
        });

    }


    /**
     * For each staged uid, queries this story's tags for entries with that uid. The index is
     * captured in finalI so the callback reads the same uid. The parameter shadows the field of
     * the same name.
     */
    private void storeTAgList(ArrayList<String> getTagList,final String storyId){

        try {
            for (int i=0;i<getTagList.size();i++){
                final int finalI = i;
                FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).orderByChild("uid").equalTo(getTagList.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A tag is added once when the friend has no active entry for this story.
                        // Active entries are left alone.
                        if (dataSnapshot.exists()){
                            boolean hasActive = false;
                            for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                                StoryTag storyTag = snapshot.getValue(StoryTag.class);
                                if (storyTag.isStatus()){
                                    hasActive = true;
                                }
                            }
                            if (!hasActive){
                                addTag(getTagList.get(finalI));
                            }

                        }else {

                            addTag(getTagList.get(finalI));
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns a millisecond value greater than any earlier one from this instance, so ids stay
     * distinct even for calls in the same millisecond or if the clock steps back. For example,
     * last 1000 and now 1000 gives 1001, while last 1000 and now 1500 gives 1500.
     */
    private long nextIdTime(){
        long now = System.currentTimeMillis();
        lastIdTime = Math.max(now, lastIdTime + 1);
        return lastIdTime;
    }

    /**
     * Writes one active tag for uid under TagList/tags/<storyId>/<tagId>. The timestamp is
     * ServerValue.TIMESTAMP, so the database fills in its own time.
     */
    private void addTag(final String uid){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId);
        long timeStamp = nextIdTime();
        // tagId joins the account id and a millis value unique per call, e.g. accountId "a1" at
        // 1000 ms gives "TAG-a11000".
        String tagId = "TAG-"+accountId+timeStamp;
        HashMap<String,Object> tag = new HashMap<>();
        tag.put("tagId",tagId);
        tag.put("uid",uid);
        tag.put("storyId",storyId);
        tag.put("status",true);
        tag.put("timestamp", ServerValue.TIMESTAMP);

        // The uid is dropped from the staging store and the tag notification is sent only after
        // the write succeeds. On failure the uid stays staged and nothing is sent.
        databaseReference.child(tagId).updateChildren(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){
                    tagfriends.removeFavorite(EditTagActivity.this,uid);
                    getFirstTimeNotified2("You are tagged",uid,storyId);
                }
            }
        });
    }

    /**
     * Records a removal under TagList/tagsSummary/<storyId>/<accountId parameter>. removingList
     * passes the activity's uid as that parameter, while the tagId still uses the accountId field
     * through this.accountId. The write's completion is not acted on.
     */
    private void updateSummary(String storyId,String uid,String accountId){
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("TagList").child("tagsSummary").child(storyId).child(accountId);
        long timeStamp = nextIdTime();
        String tagId = "TAG-"+this.accountId+timeStamp;
        HashMap<String,Object> tag = new HashMap<>();
        tag.put("tagId",tagId);
        tag.put("uid",uid);
        tag.put("storyId",storyId);
        tag.put("status",true);
        tag.put("timestamp", ServerValue.TIMESTAMP);

        databaseReference.child(tagId).updateChildren(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){
                }
            }
        });
    }

    @Override
    public void itemRemoving(String accountId) {
        removingList.add(accountId);
    }

    /**
     * For each queued uid, finds this story's tag entries with that uid, writes a summary record
     * for each match and then deletes the entry. Inactive entries are removed too, and a uid with
     * no entries does nothing.
     */
    private void removingList(){
        for (int i=0;i<removingList.size();i++){
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId).orderByChild("uid").equalTo(removingList.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()){
                        for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                            updateSummary(storyId,removingList.get(finalI),uid);
                            snapshot.getRef().removeValue();
                        }


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tagfriends.clearStorage(this);
    }

    /**
     * View-mode loader: one profile read per tagged uid. Each user found is added as a tagged row,
     * and the adapter is rebuilt on every response as in getFriendsNAme, but without sorting.
     */
    private void viewTagList(final ArrayList<String> getTagList){
        for (int i=0;i<getTagList.size();i++){
            FirebaseDatabase.getInstance().getReference().child("User").child(getTagList.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                        String uid = userProfile.getUid();
                        String userName = userProfile.getName();
                        String imageUri = userProfile.getImageUri();
                        boolean isTagged =true;
                        FriendItem list = new FriendItem(uid,userName,imageUri,isTagged);
                        TagList.add(list);
                    }
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(EditTagActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    dataAdapter = new TagFriendsAdapter(TagList,EditTagActivity.this,storyId,code);
                    recyclerView.setAdapter(dataAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }
}
