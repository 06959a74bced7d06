/*
 * Shows the signed-in user's friends from the Firebase Realtime Database as a searchable,
 * alphabetized list, with a badge for pending friend requests and a rotating ads pager. On each
 * resume it reads the user's entries under Friends/FrinedList, keeps those whose status is FRIEND
 * and whose status flag is true, then scans the whole User node to build a Contact row for each
 * matching uid. Unfriending is a chain of single-value reads and writes: check that the stored
 * status is unchanged, confirm in a dialog, delete both sides of the friendship, write a log entry
 * under FrinedLogs, then restart the activity. The uid read from session prefs in onCreate is
 * shared by all of these queries, so none of them run while it is null. Cards and menus hand off
 * to contact discovery, ranking, news feed, gift and block screens.
 */
package com.caltavex.hiking.groups;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.AlphabetOrder.RecyclerViewFastScroller;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Ranking.RankingActivity;
import com.caltavex.hiking.activity.MainActivity;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.contacts.ContactsAdapter;
import com.caltavex.hiking.gift.GiftActivity;
import app.model.Contact;
import app.model.FriendStatus;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the adapter's popup callback so that a tap on a contact row opens the unfriend menu
 * handled in popupMenu below.
 */
public class FriendListActivity extends AppCompatActivity implements ContactsAdapter.ContactPopupListener {

    public RecyclerView friendRecycleriew;
    public RecyclerViewFastScroller fast_scroller;
    public ContactsAdapter adapter;
    public LinearLayoutManager layoutManager;
    public SearchView searchView;
    /**
     * Signed-in user's id from session prefs; when null, onResume skips both friend queries and
     * the ranking card does nothing.
     */
    public String uid;
    public ImageView blockMenu;
    public PopupMenu popup;
    public TextView headingFriend,NoFriendText,countFriendRequest;
    public Button addFriends;
    public ConstraintLayout none;
    public CardView cardView2,cardView5,cardView6,cardView40;
    public ArrayList<String>friendsUidList=new ArrayList<>();
    /**
     * Taken from the launching intent; when true, back and the toolbar arrow open MainActivity
     * instead of simply returning to the previous screen.
     */
    public boolean backPressed=false;
    public View adsLayout;
    public ClickableViewPager viewPagerView;
    /**
     * Drives the ads auto-rotation; cancelled and nulled on a pager click or in onDestroy, and
     * never restarted afterwards.
     */
    public Timer timerAds;
    /**
     * Pager index last moved to by the timer; only the posted UI-thread runnable reads and writes
     * it.
     */
    public int currentIndexOfAds = 0;
    /**
     * Period in milliseconds between ad page changes; the first change uses a fixed 4000 ms delay
     * instead.
     */
    public long adsDelay=5000;



    /**
     * Builds the toolbar, reads the session uid, wires the views and swipe refresh, then starts
     * the ads request; the friend data itself loads in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        // Defaults to false when the extra is absent, so a plain launch keeps the normal back
        // behaviour.
        try {
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same rule as onBackPressed: when launched with backPressed set, open
                    // MainActivity first, then always finish this screen.
                    if (backPressed) {
                        Intent intent = new Intent(FriendListActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (NullPointerException e) {
                    finish();
                }
            }
        });

        ImageView notification=toolbar.findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendListActivity.this, MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already on the back stack and clears the screens
                // above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        UserSessionPrefs userSessionPrefs=new UserSessionPrefs(FriendListActivity.this);
        HashMap<String,String> prefsUserDetails=userSessionPrefs.getUserDetails();
        // May be null when no session is stored; later code checks for null before building
        // database paths from it.
        uid=prefsUserDetails.get("uid");

        // Must run before events, which attaches listeners to the views found here; swapping the
        // order would call methods on null views.
        findViews();
        events();

        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary, R.color.green,R.color.white,R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                       // Restarts the whole activity, so onResume reloads friends and the request
                       // badge from scratch.
                       getRefersh();
                        // The restart is already under way here, so the spinner is stopped at once
                        // rather than after data arrives.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        //For ads panel

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        // The ads pager stays visible until the callback decides whether there are any ads to
        // show.
        getAdsActivity();

    }

    private void findViews() {
        friendRecycleriew=findViewById(R.id.friendRecyclerView);
        fast_scroller = findViewById(R.id.fast_scroller);
        none=findViewById(R.id.none);
        addFriends=findViewById(R.id.addFriends);
        NoFriendText=findViewById(R.id.text);
        cardView40=findViewById(R.id.cardView40);
        headingFriend=findViewById(R.id.headingFriend);
        cardView2=findViewById(R.id.cardView2);
        cardView5=findViewById(R.id.cardView5);
        cardView6=findViewById(R.id.cardView6);
        countFriendRequest=findViewById(R.id.countFriendRequest);
        blockMenu=findViewById(R.id.blockMenu);




    }

    /**
     * Attaches every click and search listener; the search listeners depend on the adapter, which
     * exists only after chechMatchList has found at least one match.
     */
    private void events() {
        cardView40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap does nothing and shows no message.
                if (NetworkUtils.isConnected(FriendListActivity.this)) {
                    Intent intent = new Intent(FriendListActivity.this, GiftActivity.class);
                    startActivity(intent);
                }
            }
        });

        addFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
            }
        });
        blockMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built per tap and anchored to the menu icon; its only item leads to the block
                // screen.
                PopupMenu popup = new PopupMenu(FriendListActivity.this,blockMenu);
                popup.getMenuInflater().inflate(R.menu.block_friend_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        int id=menuItem.getItemId();
                        switch (id){

                            case R.id.block:
                                try{
                                    popup.dismiss();
                                    // Clears the query and restores the full list before leaving;
                                    // when no adapter exists yet the NullPointerException is
                                    // caught and the block screen still opens.
                                    searchView.setQuery("",false);
                                    adapter.updateList();

                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }

                                // This screen is not finished here, unlike the news feed card, so
                                // back returns to the friend list.
                                Intent intent=new Intent(FriendListActivity.this, BlockFriendActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                overridePendingTransition( 0, 0);
                                startActivity(intent);


                                break;
                        }
                        return true;
                    }
                });
                popup.show();

            }
        });
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();

            }
        });

        cardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen, so back from the news feed does not return to the friend
                // list.
                Intent intent = new Intent(FriendListActivity.this, NewsFeedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                overridePendingTransition( 0, 0);
                startActivity(intent);
                finish();
            }
        });

        cardView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the friend list again and opens the ranking screen with those uids.
                if (uid!=null){
                    getFriendsList();
                }
            }
        });


        searchView= findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                try {
                    // An empty query restores the full list; with no adapter yet this throws, and
                    // the catch swallows it without a toast.
                    if (newText.isEmpty()) {
                        adapter.updateList();


                    } else {
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);

                        } else {
                            Toast.makeText(FriendListActivity.this, "No Match found", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Returning false leaves SearchView to run its default handling as well.
                return false;
            }

            // Same logic as submit, run on every keystroke, so the list filters live as the user
            // types.
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.isEmpty()) {
                        adapter.updateList();


                    } else {
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);

                        } else {
                            Toast.makeText(FriendListActivity.this, "No Match found", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;

            }

        });

        // Replaces the default clear behaviour so the full list is restored too; the null check
        // covers a tap before any friends have loaded.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                // the adapter only exists once friends have been loaded
                if (adapter != null) {
                    adapter.updateList();
                }

            }
        });

    }

    /**
     * Restarts the activity with its original intent and no transition animation; used by the
     * swipe refresh.
     */
    private void getRefersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition( 0, 0);
        startActivity(intent);
        overridePendingTransition( 0,0);
    }

    /**
     * Same restart as getRefersh; used after the removal alert and after a completed unfriend, so
     * the list reflects the new database state.
     */
    private void getRefresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition( 0, 0);
        startActivity(intent);
        overridePendingTransition( 0,0);
    }

    /**
     * Reloads the request badge and friend list on every return to this screen, not only on first
     * launch, so changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (uid!=null) {
            isgettingRequest(uid,countFriendRequest);
            checksFriends();
        }
    }

    /**
     * Loads the user's FRIEND entries once and passes them to chechMatchList; an empty result
     * switches to the "none" layout.
     */
    private void checksFriends() {
       ArrayList<FriendStatus> friendList=new ArrayList<>();

        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        // The server-side query filters only on friendStatus; the loop below also needs isStatus()
        // true, so an entry with a false flag is dropped here.
        Query query=ref.orderByChild("friendStatus").equalTo("FRIEND");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    try{
                        for(DataSnapshot postSnapShot:snapshot.getChildren()){
                            FriendStatus friend= postSnapShot.getValue(FriendStatus.class);
                            if (friend.getFriendStatus().equals("FRIEND")&& friend.isStatus()){
                                friendList.add(friend);
                            }
                        }

                        // Called even when every entry was filtered out; an empty list yields no
                        // matches and the views are left as they were.
                        chechMatchList(friendList);

                    }catch (DatabaseException e){
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }


                }else{

                        // No FRIEND entries at all: hide the list and show the empty-state layout.
                        friendRecycleriew.setVisibility(View.GONE);
                        none.setVisibility(View.VISIBLE);



                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Joins friend entries with user profiles by uid and shows the result; reads the entire User
     * node in one single-value read.
     */
    private void chechMatchList(ArrayList<FriendStatus> friendList) {

        ArrayList<Contact> matchedContacts=new ArrayList<>();
        matchedContacts.clear();

        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("User");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot ds) {
                // Each user is compared against every friend entry, so the work grows with users
                // times friends; a uid matching two entries adds two rows.
                for (DataSnapshot postSnapshot:ds.getChildren()){

                 UserProfile userProfile=postSnapshot.getValue(UserProfile.class);


                    for (int i=0;i<friendList.size();i++){
                        String friendUid=friendList.get(i).getFriendUid();


                  if (userProfile.getUid().equals(friendUid)){

                      String name=userProfile.getName();
                      String phonenumber=userProfile.getPhone();
                      String uid=userProfile.getUid();
                      String uriprofile=userProfile.getImageUri();
                      String friendStatus=friendList.get(i).getFriendStatus();


                      // The status comes from the friend entry, not the profile; the last two
                      // arguments are fixed constants for every row.
                      Contact contact=new Contact(uid,name,phonenumber,uriprofile,friendStatus,"A","");
                      matchedContacts.add(contact);

                  }


                    }

                    // This block sits inside the user loop, so after each user snapshot, once at
                    // least one match exists, the list is re-sorted and a new adapter set; the
                    // last one holds every match.
                    try {

                        if (matchedContacts.size() > 0) {

                            // Sorts by name descending, ignoring case: "bob", "Alice", "carl"
                            // becomes carl, bob, Alice, which the reversed layout below draws top
                            // to bottom as Alice, bob, carl.
                            Collections.sort(matchedContacts, new Comparator<Contact>() {
                                @Override
                                public int compare(Contact contact, Contact t1) {
                                    String friendName = contact.getAccount_name();
                                    return t1.getAccount_name().compareToIgnoreCase(friendName);
                                }
                            });
                            friendRecycleriew.setVisibility(View.VISIBLE);
                            friendRecycleriew.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(FriendListActivity.this);
                            // Reverse layout puts item 0 at the bottom, and stacking from the end
                            // starts the view there; together with the descending sort the rows
                            // read A to Z from the top.
                            layoutManager.setReverseLayout(true);
                            layoutManager.setStackFromEnd(true);
                            friendRecycleriew.setLayoutManager(layoutManager);
                            friendRecycleriew.setItemAnimator(new DefaultItemAnimator());
                            // The adapter gets the same list instance that keeps growing in the
                            // outer loop; updateList and filtering work on this adapter.
                            adapter = new ContactsAdapter(FriendListActivity.this, matchedContacts);
                            friendRecycleriew.setAdapter(adapter);


                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }




                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }



    /**
     * Counts entries marked RECEIVED_REQUEST and shows the count in the given badge; if the user
     * has no entries at all, the badge is left unchanged.
     */
    private void isgettingRequest(String uidKey,TextView textView) {

        DatabaseReference ref=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uidKey);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    int count=0;
                    for (DataSnapshot postSnapShot:snapshot.getChildren()){
                        FriendStatus friendRequest= postSnapShot.getValue(FriendStatus.class);
                        if (friendRequest.getFriendStatus().equals("RECEIVED_REQUEST")){
                            count=count+1;
                        }



                    }

                    // Zero hides the badge, 1 to 9 shows the number, and anything larger is
                    // capped: 12 pending requests show as "9+".
                    if (count>0){
                        textView.setVisibility(View.VISIBLE);
                        if (count>9){
                            textView.setText("9+");
                        }else{
                            textView.setText(count+"");
                        }
                    }else{
                        textView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Opens contact discovery when READ_CONTACTS is granted; otherwise asks for it with request
     * code 1001, first explaining in a dialog when Android says a rationale is due.
     */
    public void requestContactPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_CONTACTS))
            {

                AlertDialog.Builder  builder=new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_title));
                builder.setPositiveButton(android.R.string.ok,null);
                builder.setMessage(getString(R.string.contact_permission_message));
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The request is sent when the dialog closes, however it is closed, so the
                        // system prompt always follows the explanation.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},1001);
                    }
                });
                builder.show();

            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},1001);
            }


        }else{

            getContacts();


        }




    }

    /**
     * Launched with backPressed set, back opens MainActivity and finishes; otherwise default back
     * handling applies.
     */
    @Override
    public void onBackPressed() {
        try {
            if (backPressed) {
                Intent intent = new Intent(FriendListActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }

    }

    /**
     * Handles only code 1001 from requestContactPermission; grantResults is empty when the request
     * was interrupted, which counts as a denial here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){
            case 1001:{
                if ((grantResults.length>0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)){

                    // After a fresh grant FindFriends opens on top without finishing this screen,
                    // unlike getContacts, which finishes it.
                    if (NetworkUtils.isConnected(FriendListActivity.this)) {
                        Intent intent = new Intent(FriendListActivity.this, FindFriends.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(FriendListActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(FriendListActivity.this,"You have disabled a contacts permission",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

    }

    /**
     * Cancelling the timer stops its background thread, so no more page-change runnables are
     * posted to a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerAds!=null){
            timerAds.cancel();
            timerAds = null;
        }
        if (popup!=null){
            popup.dismiss();
        }
    }
    /**
     * Closes the contact popup so it is not left showing for a screen that is no longer visible;
     * onPause does the same.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (popup!=null){
            popup.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (popup!=null){
            popup.dismiss();
        }

    }

    /**
     * Called by the adapter for a row; the name, uid, timestamp and status it passes travel
     * through the whole unfriend chain.
     */
    @Override
    public void popupMenu(String name, String referUid, long timestamp, String friendStatus, TextView textView) {

        // Kept in the field so onPause, onStop and onDestroy can dismiss it.
        popup = new PopupMenu(FriendListActivity.this,textView);
        popup.getMenuInflater().inflate(R.menu.friend_menu, popup.getMenu());

        UserSessionPrefs userSessionPrefs=new UserSessionPrefs(FriendListActivity.this);
        HashMap<String,String> prefsUserDetails=userSessionPrefs.getUserDetails();
        String uid=prefsUserDetails.get("uid");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id=menuItem.getItemId();
                switch (id){

                    case R.id.unfriend:
                        popup.dismiss();
                        checkFriendStatus(referUid,timestamp,friendStatus,name);

                       break;
                }
                return true;
            }
        });
        popup.show();

    }

    /**
     * Re-reads the user's own entry for this friend before unfriending, so a change made since the
     * list loaded is caught; no entry means nothing happens.
     */
    private void checkFriendStatus(String referUid, long timestamp, String friendStatus,String name) {

        // check if the uid is removed or not
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        Query query=reference.orderByChild("friendUid").equalTo(referUid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    for(DataSnapshot postSnapShot : dataSnapshot.getChildren()) {

                        FriendStatus friendStatus1 = postSnapShot.getValue(FriendStatus.class);

                        // A status different from the one shown in the row means the other side
                        // already changed it, so the user gets an alert instead of the confirm
                        // dialog.
                        if (!friendStatus1.getFriendStatus().equals(friendStatus)) {
                           alertBox(name);
                        } else {
                            unfriend(uid, referUid, friendStatus, timestamp, name);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Tells the user the friendship is already gone; on dismiss the screen restarts to drop the
     * stale row.
     */
    private void alertBox(String name) {
         AlertDialog.Builder  builder=new AlertDialog.Builder(this);
         builder.setPositiveButton(android.R.string.ok,null);
         builder.setMessage("Your friend " +name+" already removed you");
         builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
        getRefresh();
        }
        });
          builder.show();


    }

    /**
     * Confirmation dialog built from a custom layout; only the confirm button starts the deletion
     * chain.
     */
    private void unfriend(String uid, String referUid, String friendStatus, long timestamp,String name) {

        View view= LayoutInflater.from(FriendListActivity.this).inflate(R.layout.layout_delete_story,null);
        AlertDialog.Builder  builder=new AlertDialog.Builder(FriendListActivity.this);
        TextView deleteTitle=view.findViewById(R.id.title);
        deleteTitle.setText("Do you really want to Unfriend " + name + "?");
        Button updateBtn=view.findViewById(R.id.updateBtn);
        Button cancelBtn=view.findViewById(R.id.cancelBtn);
        builder.setView(view);
        AlertDialog dialog=builder.create();
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The dialog is not dismissed here; the restart at the end of the chain finishes
               // the whole activity.
               deleteFriendinMyUid(uid,referUid,friendStatus,timestamp);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //This is for removing my friend
    //When you unfriend with your friend please delete that friend name in your list
    private void deleteFriendinMyUid(String uid, String friendUid, String friendStatus, long timestamp) {

        // Step one of the deletion chain: delete this user's entry for the friend, then step two
        // for every entry removed.
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        Query query=reference.orderByChild("friendUid").equalTo(friendUid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    for(DataSnapshot postSnapShot : dataSnapshot.getChildren()){
                        postSnapShot.getRef().removeValue();
                        // Runs once per matching child, so duplicate entries also trigger the
                        // later steps more than once.
                        deleteFriendinFriendUid(uid,friendUid,friendStatus,timestamp);

                }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    //This removes me from the friend list of the friend I unfriended
    private void deleteFriendinFriendUid(String uid, String friendUid, String friendStatus,long timestamp) {
        // Step two: delete the friend's entry that points back at this user; each removal then
        // writes the log entry.
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(friendUid);
        Query query=reference.orderByChild("friendUid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){


                    for (DataSnapshot postSnapShot : dataSnapshot.getChildren()){
                        postSnapShot.getRef().removeValue();
                        updateMyUidFriendLog(uid,friendStatus,friendUid,timestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Final step: writes a log entry for this user keyed by the row's timestamp, then restarts the
     * screen once the write succeeds.
     */
    private void updateMyUidFriendLog(String uidKey, String friendStatus, String friendUid, long timestamp) {
        DatabaseReference databaseReference1=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedLogs").child(uidKey);
        HashMap<String,Object> map=new HashMap<>();
        map.put("friendStatus",friendStatus);
        map.put("friendUid",friendUid);
        // The key uses the timestamp passed from the row, while this field is filled in with the
        // server's own time when the write lands.
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("status",true);
        databaseReference1.child(""+timestamp).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    // On failure nothing restarts, so the removed friend still shows until the
                    // next resume or refresh.
                    getRefresh();
                }
            }
        });
    }

    /**
     * Collects the uids of active friends, adds the user's own uid and opens the ranking screen
     * with that list, finishing this one.
     */
    private void getFriendsList(){
        ArrayList<String> myfriendList=new ArrayList<>();
       DatabaseReference ref=FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
       ref.addListenerForSingleValueEvent(new ValueEventListener() {
           @Override
           public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               if (dataSnapshot.exists()){
               for (DataSnapshot postSnapShot:dataSnapshot.getChildren()){
               FriendStatus friend=postSnapShot.getValue(FriendStatus.class);
               if (friend.getFriendStatus().equals("FRIEND")&& friend.isStatus()){
                   String friendUid=friend.getFriendUid();
                   myfriendList.add(friendUid);
               }

               }
               }

               try{
                   if (uid!=null){
                       // The ranking list always contains the user: friends u1 and u2 give [u1,
                       // u2, uid], and no friend entries give just [uid].
                       myfriendList.add(uid);
                       Intent intent=new Intent(FriendListActivity.this, RankingActivity.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                       intent.putStringArrayListExtra("friendsList",myfriendList);
                       startActivity(intent);
                       finish();
                   }



               }catch (NullPointerException e){
                   e.printStackTrace();
               }




           }

           @Override
           public void onCancelled(@NonNull DatabaseError databaseError) {

           }
       });


    }

    /**
     * Opens FindFriends and finishes this screen only when online; otherwise only a toast is
     * shown.
     */
    private void getContacts() {

        if (NetworkUtils.isConnected(FriendListActivity.this)) {
            Intent intent = new Intent(FriendListActivity.this, FindFriends.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }else {
            Toast.makeText(FriendListActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * Fetches the ads for this screen's code; the callback decides whether the pager is shown.
     */
    private void getAdsActivity(){
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1022", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsItems) {

                try{
                    // An empty list hides the pager, and any runtime failure while handling the
                    // result, such as a null list, hides it too.
                    if(adsItems.size()>0){
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsItems);

                    }else{
                        viewPagerView.setVisibility(View.GONE);
                    }
                }catch (RuntimeException e){

                    viewPagerView.setVisibility(View.GONE);

                }
            }
        });
    }


    /**
     * Binds the ads to the pager, opens an ad on tap and starts the timer that advances pages.
     */
    private void setViewPager(ArrayList<AdsItem> adsItems) {

        ArrayList<AdsItem> adsList = adsItems;
        AdsPagerAdapter adsAdapter = new AdsPagerAdapter(this, adsList);

        viewPagerView.setAdapter(adsAdapter);


        try {
            timerAds = new Timer();

        }catch (NullPointerException e){

        }
        // A tap opens the ad on the current page through AdsApi, passing its URL, ad id, activity
        // code and the tap time.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try{
                   final int index=viewPager.getCurrentItem();
                    try{
                        // Auto-rotation stops for good once the user taps an ad.
                        if (timerAds!=null){
                            timerAds.cancel();
                            timerAds = null;

                        }
                    }catch (RuntimeException e){

                    }

                    if (adsList!= null) {
                        final long timestamps=System.currentTimeMillis();
                        AdsApi adsApi=new AdsApi();
                        adsApi.intentUrl(FriendListActivity.this,adsList.get(index).getUrl(),
                                adsList.get(index).getAdsId(),adsList.get(index).getActivityCode(),
                                timestamps);
                    }
                }catch (RuntimeException e){

                }
            }
        });

            // First page change after 4000 ms, then every adsDelay (5000 ms).
            timerAds.schedule(new TimerTask() { // task to be scheduled

                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the page change is
                    // posted to the view's UI thread.
                    viewPagerView.post(new Runnable() {
                        @Override
                        public void run() {

                            // Advances one page and wraps after the last: with 3 ads the index
                            // goes 0→1 (2 > 3 false), 1→2 (3 > 3 false), 2→0 (4 > 3 true).
                            currentIndexOfAds = (currentIndexOfAds+2 > adsList.size()) ? 0 : currentIndexOfAds+1;
                            viewPagerView.setCurrentItem(currentIndexOfAds);

                        }
                    });
                }
            },4000,adsDelay);


    }


}
