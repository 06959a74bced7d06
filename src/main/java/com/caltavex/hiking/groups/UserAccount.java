/*
 * Shows another user's profile with their name, picture, account ID, coin, step and cashback
 * totals and their news stories, and lets the signed-in user unfriend, block or unblock them.
 * onCreate reads the signed-in uid from the session, then getIntents reads the profiled user's uid
 * into friendUid, which the coin, step and cashback loaders need, so it must run before them. Each
 * Firebase Realtime Database read is a one-shot listener whose callback fills a field and a view;
 * stories load only after isReported has collected reported story keys. Unfriend, block and
 * unblock each chain several callbacks that remove or write friendship and block records, then
 * close or restart the activity.
 */
package com.caltavex.hiking.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import app.storage.UserSessionPrefs;
import app.format.NumberFormatter;
import app.network.NetworkUtils;
import app.contacts.NewsStoriesAdapter;
import app.model.CashbackOrder;
import app.model.CoinsRecord;
import app.model.Friendship;
import app.model.FriendStatus;
import app.model.SpendMilestone;
import app.model.Story;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements NewsStoriesAdapter.DataRefresher so the stories adapter can ask this screen to reload
 * through refresh().
 */
public class UserAccount extends AppCompatActivity implements NewsStoriesAdapter.DataRefresher {


    /**
     * uid is the signed-in user from the session and friendUid is the profiled user from the
     * intent; name starts as the intent value and is replaced by the stored name once
     * getUsersData's reply arrives.
     */
    public String uid,friendUid,name,accountId,imageUri,mobile;
    public ImageView UserImage;
    public TextView Name,referid,none,Steps,CoinsData,Cashbacks;
    /**
     * Running totals that start at 0 and are only ever added to by the loaders, which run once per
     * onCreate, so each total reflects a single pass over the database.
     */
    public long steps = 0, coins = 0,cashback=0;
    public NewsStoriesAdapter postAdapter;
    public RecyclerView recyclerViewStoryPost;
    public ProgressBar progressBar;
    /**
     * Keys of stories the viewer has reported, filled by isReported and read by getStories to drop
     * those stories from the list.
     */
    public ArrayList<String> reportedIdList=new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public ImageButton menuBtn,backBtn;
    /**
     * 0 until checkBlockStatus finds a block record for friendUid, then 1; it decides which menu
     * items appear.
     */
    public int block = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        // Only the "uid" entry of the session details is used here; it identifies the viewer for
        // the friend-list, block and report queries.
        UserSessionPrefs sessionManager = new UserSessionPrefs(this);
        HashMap<String, String> getUserDetails = sessionManager.getUserDetails();
        uid = getUserDetails.get("uid");

        // Views must be bound before getIntents, which sets the menu visibility, attaches the menu
        // listener and loads the picture into those views.
        bindViews();//find views
        getIntents();//intents
        getCoinsData();
        getStepsData();
        getCashbackData();
        // Paints the name with a three-colour gradient that runs from the origin to the point
        // (text width, text size) and is mirrored beyond it; the width comes from the text the
        // view holds at this moment. A NullPointerException here is caught and only logged, so the
        // screen still opens.
        try{
            Name.setTextColor(getResources().getColor(R.color.colorPrimary));
            float width = Name.getPaint().measureText(Name.getText().toString());
            Shader textShader=new LinearGradient(0, 0, width, Name.getTextSize(),
                    new int[]{
                            Color.parseColor("#f9b429"),
                            Color.parseColor("#f59a16"),
                            Color.parseColor("#f07c01"),}, null, Shader.TileMode.MIRROR);
            Name.getPaint().setShader(textShader);

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews(){
        Name=findViewById(R.id.name);
        referid=findViewById(R.id.referid);
        none=findViewById(R.id.none);
        Steps=findViewById(R.id.steps);
        CoinsData=findViewById(R.id.coins);
        Cashbacks=findViewById(R.id.cashbacks);
        UserImage=findViewById(R.id.captureImage);
        recyclerViewStoryPost=findViewById(R.id.recyclerViewStoryPost);
        progressBar=findViewById(R.id.progressBar);
        menuBtn=findViewById(R.id.menuBtn);
        backBtn=findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    private void getIntents()
    {
        // getExtras() returns null when the intent has no extras; the first getString then throws,
        // and the catch below skips the rest of this method, including the menu listener, the
        // picture load and the story loading.
        Bundle getband=getIntent().getExtras();
        try {
            name=getband.getString("NAME");
            imageUri=getband.getString("IMAGE");
            friendUid=getband.getString("UID");
            mobile=getband.getString("MOBILE");
            accountId=getband.getString("ACCOUNT_ID");
            getband.getInt("REFERENCE",0);

            // On the viewer's own profile the menu button is hidden, so no unfriend or block
            // option is offered against oneself.
            if (uid.equals(friendUid))
            {
                menuBtn.setVisibility(View.INVISIBLE);
            }
            // Starts two independent reads: the stored profile, which may overwrite name and the
            // picture, and the block record, which sets block.
            getUsersData(friendUid);
            checkBlockStatus(friendUid);

            // Shows the picture passed in the intent at once, with the person drawable as
            // placeholder and as fallback on error; getUsersData may replace it later with the
            // stored picture.
            RequestManager requestManager= Glide.with(UserAccount.this);
            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
            requestManager.load(imageUri).into(UserImage);

            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(UserAccount.this, menuBtn);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.friend_menu, popup.getMenu());

                    // The popup is rebuilt on every tap, so it reflects whatever value block holds
                    // at that moment: 0 offers unfriend and block, 1 offers only unblock.
                    if (block == 0){
                        popup.getMenu().findItem(R.id.unfriend).setVisible(true);
                        popup.getMenu().findItem(R.id.block).setVisible(true);
                        popup.getMenu().findItem(R.id.unblock).setVisible(false);
                    }else
                    {
                        popup.getMenu().findItem(R.id.unfriend).setVisible(false);
                        popup.getMenu().findItem(R.id.block).setVisible(false);
                        popup.getMenu().findItem(R.id.unblock).setVisible(true);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each choice passes the current time as the timestamp used later for
                            // log and block record keys, and passes name, which by then may be the
                            // stored name rather than the intent value.
                            switch (item.getItemId()) {
                                case R.id.unfriend:
                                    popup.dismiss();
                                    checkFriendStatus(friendUid, System.currentTimeMillis(), "UNFRIEND",name);
                                    break;
                                case R.id.block:
                                    // Block and unblock need a connection; without one they show a
                                    // toast and leave the popup open. Unfriend does not check.
                                    if (NetworkUtils.isConnected(UserAccount.this)){
                                        popup.dismiss();
                                        blockthisperson(friendUid, System.currentTimeMillis(),name);
                                    }else Toast.makeText(UserAccount.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    break;
                                case R.id.unblock:
                                    if (NetworkUtils.isConnected(UserAccount.this)){
                                        popup.dismiss();
                                        Unblockthisperson(friendUid, System.currentTimeMillis(),name);
                                    }else Toast.makeText(UserAccount.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();//showing popup menu
                }
            });
            // Passes the viewer's uid, so the reported list holds stories the viewer has reported;
            // isReported then loads the profiled user's stories itself.
            isReported(uid);
            // The bar stays visible until getStories' reply or its cancellation hides it.
            progressBar.setVisibility(View.VISIBLE);

        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the single coins record for friendUid; when the node is missing the record is null and
     * the view shows the formatted value of the starting 0.
     */
    private void getCoinsData(){
        FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CoinsRecord coinsRecord = dataSnapshot.getValue(CoinsRecord.class);
                if (coinsRecord != null) coins = coinsRecord.getCoins();
                CoinsData.setText(NumberFormatter.prettyCount(coins));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sums the counter of every child under StepCounter/friendUid. For example, children with
     * counters 1200 and 800 give steps = 2000. The view is updated after each child, so with no
     * children its text is left as the layout set it.
     */
    private void getStepsData() {
        FirebaseDatabase.getInstance().getReference().child("StepCounter").child(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                for (DataSnapshot snapshot : snapshotIterable) {
                    SpendMilestone spendMilestone = snapshot.getValue(SpendMilestone.class);
                    if (spendMilestone != null){
                        steps = steps + spendMilestone.getCounter();
                    }
                    Steps.setText(NumberFormatter.prettyCount(steps));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The query already filters on uid equal to friendUid. For example, entries with cashback 50
     * of type "cashback" and 20 of any other type give cashback = 50.
     */
    private void getCashbackData() {
        FirebaseDatabase.getInstance().getReference().child("CashbackTransactionDetails").orderByChild("uid").equalTo(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no matching entries the view keeps its layout text, since setText runs only
                // inside this branch.
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    // Every entry whose uid matches friendUid adds its cashback when its type is
                    // "cashback".
                    for (DataSnapshot snapshot : snapshotIterable) {
                        CashbackOrder cashbackTrans = snapshot.getValue(CashbackOrder.class);
                        if (cashbackTrans != null) {
                            if (cashbackTrans.getUid().equals(friendUid)) {
                                if (cashbackTrans.getType().equals("cashback")){
                                    cashback = cashback + cashbackTrans.getCashback();
                                }
                            }
                        }
                    }
                    try{
                        Cashbacks.setText(NumberFormatter.prettyCount(cashback));
                        // This second setText replaces the formatted text, so the view shows the
                        // rupee sign followed by the raw total, for example "₹50".
                        Cashbacks.setText("\u20B9" +cashback);
                    }catch (NullPointerException e){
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
     * Loads the profiled user's stored profile; when the node is missing nothing changes, so the
     * intent's name and picture stay on screen.
     */
    private void getUsersData(String frienduid){

        FirebaseDatabase.getInstance().getReference().child("User").child(frienduid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    UserProfile otherUser = dataSnapshot.getValue(UserProfile.class);
                    // Updating name as well as the view keeps the unfriend and block dialogs using
                    // the stored name.
                    Name.setText(otherUser.getName());
                    name = otherUser.getName();
                    try{
                        // The stored picture replaces the intent picture only when it is non-null
                        // and non-empty; an IllegalArgumentException from Glide is caught and
                        // logged so the account ID line below still gets set.
                        if(otherUser.getImageUri() != null && !otherUser.getImageUri().equals("") )
                        {
                            RequestManager requestManager= Glide.with(UserAccount.this);
                            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            requestManager.load(otherUser.getImageUri()).into(UserImage);
                        }
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }

                    // Shows the account ID from the stored profile, not the ACCOUNT_ID extra.
                    referid.setText("Account ID: "+otherUser.getAccountId());

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

     /**
      * Clears the list first so a repeated call does not keep keys from an earlier pass.
      */
     public  void isReported(String useruid){
        reportedIdList.clear();
        // Selects children of ReportPost/post whose child named by the given uid equals true and
        // keeps only their keys.
        FirebaseDatabase.getInstance().getReference().child("ReportPost").child("post").orderByChild(useruid).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        String key = snapshot.getKey();
                        reportedIdList.add(key);
                    }
                }
                // getStories is called from this callback, on success whether or not any reports
                // were found, so the reported list is complete before stories are filtered.
                getStories(friendUid);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Reads every news story ordered by timestamp and keeps those with status true sent by
     * frienduid, minus any whose id the viewer reported.
     */
    private void getStories(String frienduid){

        ArrayList<Story> storyArrayList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("NewsStories").orderByChild("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        Story story = snapshot.getValue(Story.class);
                        // A story is added when its sender matches and then removed again if its
                        // id is in the reported list; removal compares by equals, so with keys
                        // ["s1"] a story with id "s1" is added and removed in the same pass.
                        if (story.isStatus()){

                            if (story.getSentByUid().equals(frienduid)){
                                storyArrayList.add(story);
                            }

                            if (reportedIdList.size() > 0){
                                for (String key : reportedIdList){
                                    if (story.getStoryId().equals(key)){
                                        storyArrayList.remove(story);
                                    }
                                }
                            }
                        }
                    }
                    // An empty filtered list shows the "none" view; the adapter below is still
                    // attached, with no items.
                    if (storyArrayList.size() >0){
                        recyclerViewStoryPost.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else {
                        progressBar.setVisibility(View.GONE);
                        none.setVisibility(View.VISIBLE);
                    }

                    recyclerViewStoryPost.setHasFixedSize(true);
                    layoutManager =new LinearLayoutManager(UserAccount.this);
                    // Reverse layout with stack-from-end places the last item, the one with the
                    // largest timestamp, at the top, so the newest story is shown first.
                    layoutManager.setStackFromEnd(true);
                    layoutManager.setReverseLayout(true);
                    recyclerViewStoryPost.setLayoutManager(layoutManager);
                    recyclerViewStoryPost.setItemAnimator(new DefaultItemAnimator());
                    // The adapter gets this activity, which it can use as its DataRefresher.
                    postAdapter = new NewsStoriesAdapter(UserAccount.this,storyArrayList);
                    recyclerViewStoryPost.setAdapter(postAdapter);
                }else {
                    progressBar.setVisibility(View.GONE);
                    none.setVisibility(View.VISIBLE);
                }

            }
            // On a failed read the bar is hidden and "none" is shown, so the screen does not keep
            // spinning.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                none.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Asks for confirmation in the story-delete layout with its title replaced; only the confirm
     * button starts the removal chain, while cancel or a touch outside just closes the dialog.
     */
    private  void unfriend(String uid , String referUid, String friendStatus, long timestamp,String fname){

        View deleteDialogView = LayoutInflater.from(this).inflate(
                R.layout.layout_delete_story,null);
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        TextView title = deleteDialogView.findViewById(R.id.title);
        title.setText("Do you really want to Unfriend "+fname+"?");
        final Button delte = deleteDialogView.findViewById(R.id.updateBtn);
        Button cancel = deleteDialogView.findViewById(R.id.cancelBtn);
        builder.setView(deleteDialogView);
        final AlertDialog alertDialog =builder.create();
        delte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the removal starts, so a second tap cannot start
                // it twice.
                alertDialog.dismiss();
                deleteFriendinMyUid(uid ,referUid, friendStatus, timestamp);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    private  void unfriend2(String uid , String referUid, String friendStatus, long timestamp,String fname){

        View deleteDialogView = LayoutInflater.from(this).inflate(
                R.layout.layout_delete_story,null);
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        TextView title = deleteDialogView.findViewById(R.id.title);
        title.setText("Do you really want to Unfriend "+fname+"?");
        final Button delte = deleteDialogView.findViewById(R.id.updateBtn);
        Button cancel = deleteDialogView.findViewById(R.id.cancelBtn);
        builder.setView(deleteDialogView);
        final AlertDialog alertDialog =builder.create();
        delte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                deleteFriendinMyUid(uid ,referUid, friendStatus, timestamp);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Looks up the viewer's friend-list entries whose friendUid equals refer. An entry whose
     * status already equals sendStatus ("UNFRIEND" from the menu) shows alertBox; any other status
     * opens the confirmation dialog, once per matching entry. No entry at all also shows alertBox.
     */
    private void checkFriendStatus(String refer , long timestamp, String sendStatus, String fname) {


        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid).orderByChild("friendUid").equalTo(refer).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        FriendStatus friendStatus = snapshot.getValue(FriendStatus.class);
                        if (friendStatus.getFriendStatus().equals(sendStatus))
                        {
                            alertBox(fname);

                        }else {
                            unfriend(uid,refer,sendStatus,timestamp,fname);
                        }
                    }
                }else {

                    alertBox(fname);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same lookup as checkFriendStatus, but a live friendship is removed at once without a
     * confirmation dialog; blockFriend uses it after writing a block record.
     */
    private void checkFriendStatus2(String refer , long timestamp, String sendStatus, String fname) {



        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid).orderByChild("friendUid").equalTo(refer).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        FriendStatus friendStatus = snapshot.getValue(FriendStatus.class);
                        if (friendStatus.getFriendStatus().equals(sendStatus))
                        {
                            alertBox(fname);

                        }else {
                            deleteFriendinMyUid(uid,refer,sendStatus,timestamp);
                        }
                    }
                }else {

                    alertBox(fname);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }



    /**
     * First step of removal: deletes every entry for friendUid in the viewer's friend list, then,
     * for each deleted entry, starts removing the mirror entry in the friend's list. With no
     * matching entry nothing further happens.
     */
    private  void deleteFriendinMyUid(String myuid , String friendUid, String friendStatus, long timestamp){

        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(myuid).orderByChild("friendUid").equalTo(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        snapshot.getRef().removeValue();

                        deleteFriendinFriendUid(myuid,friendUid,friendStatus,timestamp);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }
    /**
     * Second step: deletes the entries for myuid in the friend's list and, for each one, writes a
     * log entry for the viewer. If the friend's list holds no such entry, no log is written and
     * the screen stays open.
     */
    private  void deleteFriendinFriendUid(String myuid , String friendUid, String friendStatus, long timestamp){

        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(friendUid).orderByChild("friendUid").equalTo(myuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){
                        snapshot.getRef().removeValue();

                        updateMyUidFriendLog(myuid,friendStatus,friendUid,timestamp);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Final step: writes a log entry under FrinedLogs/myuid keyed by the client timestamp as text,
     * so timestamp 1234 gives key "1234". The timestamp field inside uses the server time
     * placeholder, so the stored value comes from the server, not the device.
     */
    private  void updateMyUidFriendLog(String myuid , String friendStatus, String friendUid, long timestamp){

        DatabaseReference friendlog = FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedLogs").child(myuid);
        HashMap<String,Object> fds = new HashMap<>();
        fds.put("friendStatus",friendStatus);
        fds.put("friendUid",friendUid);
        fds.put("timestamp", ServerValue.TIMESTAMP);
        fds.put("status",true);
        // updateChildren sets only these four fields, so any other fields already under the same
        // key are left in place.
        friendlog.child(timestamp+"").updateChildren(fds).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The screen closes only when task.isSuccessful() is true. If the write fails, the screen
                // stays open with no message.
                if (task.isSuccessful()){
                    finish();

                }
            }
        });
    }


    /**
     * Reports that the friendship is already gone; any way the dialog is closed, the OK button,
     * back or a touch outside, finishes the activity.
     */
    private void alertBox(String name)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setPositiveButton(android.R.string.ok,null);
        builder.setMessage("Your friend " + name + " already removed you");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * blockFriend runs only when OK is pressed; other dismissals cancel the block.
     */
    private  void blockthisperson(String friendUid , long timestamp, String fname){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setMessage("You want to block "+fname);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                blockFriend(friendUid, timestamp);

            }
        });
        builder.show();
    }

    /**
     * Like blockthisperson, unblockFriend runs only when OK is pressed.
     */
    private  void Unblockthisperson(String friendUid , long timestamp, String fname){

        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setMessage("You want to unblock "+fname);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                unblockFriend(friendUid, timestamp);

            }
        });
        builder.show();
    }

    /**
     * Reads the viewer's block node once only to get a callback; the snapshot is not inspected, so
     * a new record is written even if one for this friend already exists.
     */
    private void blockFriend(String friendUid , long timestamp){

        DatabaseReference userSendrequestEntryLog = FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(uid);

        userSendrequestEntryLog.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The record key joins "B-" with the timestamp, so timestamp 1234 gives "B-1234";
                // two blocks at the same millisecond would share a key.
                String friendUidABlock = "B-"+timestamp;
                Friendship friend = new Friendship(friendUidABlock,uid,friendUid,timestamp);
                userSendrequestEntryLog.child(friendUidABlock).setValue(friend);
                // Blocking also ends the friendship: checkFriendStatus2 removes a live friendship
                // or, when none is found, shows alertBox, which closes the screen.
                checkFriendStatus2(friendUid, System.currentTimeMillis(), "UNFRIEND",name);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Writes a record of the unblock under BlockUser/blockLog with the same "B-" plus timestamp
     * key as a block, then removes the active block records.
     */
    private void unblockFriend(String friendUid , long timestamp){

        DatabaseReference userSendrequestEntryLog = FirebaseDatabase.getInstance().getReference().child("BlockUser").child("blockLog").child(uid);

        userSendrequestEntryLog.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String friendUidABlock = "B-"+timestamp;
                Friendship friend = new Friendship(friendUidABlock,uid,friendUid,timestamp);
                userSendrequestEntryLog.child(friendUidABlock).setValue(friend);
                // Removal runs after setValue is issued, not after it completes; the log write and
                // the deletion proceed independently.
                deleteBlockTable(friendUid);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }
    /**
     * Deletes every block record the viewer holds for fFriendUid, then restarts the screen so
     * block and the menu are rebuilt from the database.
     */
    private  void deleteBlockTable(String fFriendUid){

        FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(uid).orderByChild("friendUid").equalTo(fFriendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
                    for (DataSnapshot snapshot : snapshotIterable){

                        snapshot.getRef().removeValue();
                    }
                    // The restart happens only when a block record existed; otherwise the screen
                    // stays as it is and block keeps its value.
                    getRefresh();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Any block record for frienduid in the viewer's block node sets block to 1; block is never
     * set back to 0 here, only by a restart.
     */
    private void checkBlockStatus(String frienduid) {

        FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(uid).orderByChild("friendUid").equalTo(frienduid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    block = 1;

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Restarts this screen with the same intent, so every loader runs again with fresh zeroed
     * totals.
     */
    private void getRefresh(){
        Intent intent=getIntent();
        finish();
        // Passing 0 for both animations around finish and start makes the restart appear in place,
        // without the usual transition.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Callback for NewsStoriesAdapter.DataRefresher; it restarts the screen in the same way as
     * getRefresh.
     */
    @Override
    public void refresh() {
        Intent intent=getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
