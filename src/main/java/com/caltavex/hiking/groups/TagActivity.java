/*
 * Lets the user pick which friends to tag. It reads the user id from the launching intent and
 * listens to that user's friend records, and for each record whose status is "FRIEND" it listens
 * to the matching User profile. Each profile becomes a FriendItem, marked as tagged when its uid
 * is already in FavoritesStore. On every profile update the shared TagList is re-sorted and handed
 * to a fresh TagFriendsAdapter2. Adapter clicks arrive through ItemClick and change the store at
 * once, and every Firebase listener is kept in fields so a new friend list or onDestroy can detach
 * it.
 */
package com.caltavex.hiking.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.contacts.TagFriendsAdapter2;
import app.model.FriendItem;
import app.model.FriendStatus;
import app.model.UserProfile;
import app.storage.FavoritesStore;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers itself as the adapter's ItemClickListener, so each row toggle comes back through
 * ItemClick below.
 */
public class TagActivity extends AppCompatActivity implements TagFriendsAdapter2.ItemClickListener {
    public String uid;
    /**
     * Rows on screen, shared by every profile listener; each listener keeps at most one entry
     * here, and the list is emptied whenever the friend list changes.
     */
    public ArrayList<FriendItem> TagList = new ArrayList<>();

    public TagFriendsAdapter2 dataAdapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public SearchView searchView;

    public Button tagBtn;

    public FavoritesStore tagfriends;

    /**
     * Uids already tagged, reloaded from FavoritesStore each time the friend list is rebuilt.
     */
    public ArrayList<String> getTagList=new ArrayList<>();
    public UserSessionPrefs session ;

    private DatabaseReference friendsRef;
    private ValueEventListener friendsListener;
    /**
     * Index-paired with profileListeners: entry i of each belongs to the same friend, which is how
     * a listener is later detached from the right reference.
     */
    private final ArrayList<DatabaseReference> profileRefs = new ArrayList<>();
    private final ArrayList<ValueEventListener> profileListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        tagfriends = new FavoritesStore();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Listening starts before the views below are looked up; Firebase delivers callbacks on
        // the main thread after onCreate returns, so recyclerView is set by the time the first
        // profile arrives.
        try {
            uid=getIntent().getStringExtra("uid");
            gettingFriendsList(uid);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout3);
        searchView = appBarLayout.findViewById(R.id.search_bar);
        recyclerView = findViewById(R.id.recyclerView);
        tagBtn = findViewById(R.id.tagBtn);

        // Both callbacks filter the same way. An empty query restores the full list through
        // updateList, and other text goes to the adapter's filter. With no adapter yet, a query of
        // three or more characters shows "No Match found" and a shorter one does nothing. An empty
        // query before any adapter exists raises NullPointerException, which the catch logs.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    if (query.isEmpty()) {
                        dataAdapter.updateList();
                    }else {
                        if (dataAdapter != null){
                            dataAdapter.getFilter().filter(query);
                        }else if (query.length() >= 3){
                            Toast.makeText(TagActivity.this, "No Match found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.isEmpty()) {
                        dataAdapter.updateList();
                    }else {
                        if (dataAdapter != null){
                            dataAdapter.getFilter().filter(newText);
                        }else if (newText.length() >= 3){
                            Toast.makeText(TagActivity.this, "No Match found", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Clearing the search relaunches this activity with its own intent and no transition
        // animations, so the list is rebuilt from Firebase and the stored tags.
        ImageView close_btn = searchView.findViewById(R.id.search_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        // The result intent carries no data, because the chosen tags were already written to
        // FavoritesStore one click at a time in ItemClick; 1001 is the result code returned to the
        // caller.
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                setResult(1001,intent);
                finish();
            }
        });


    }


    /**
     * Attaches a lasting listener to this user's entry under Friends/FrinedList and reruns
     * getFriendsNAme with the collected uids every time it changes.
     */
    private void gettingFriendsList(String uid) {

        // Captured by the listener and reused across callbacks, so it is cleared before each
        // rebuild to drop uids from an earlier snapshot.
        ArrayList<String> uidList2 = new ArrayList<>();

        friendsRef = FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedList")
                .child(uid);
        friendsListener = friendsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the node does not exist nothing is rebuilt, so rows from a previous
                        // snapshot stay on screen.
                        if (dataSnapshot.exists()) {
                            uidList2.clear();

                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                {

                                    FriendStatus value = postSnapshot.getValue(FriendStatus.class);

                                    // Only entries whose status is exactly "FRIEND" are kept; for
                                    // example, two FRIEND children and one with another status
                                    // give a list of two uids.
                                    if (value.getFriendStatus().equals("FRIEND")) {
                                        uidList2.add(value.getFriendUid());
                                    }

                                }
                            }
                            getFriendsNAme(uidList2);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }

                });


    }


    /**
     * Rebuilds the rows for the given uids. It detaches every profile listener from the previous
     * call, empties TagList and then attaches one new listener per uid. A uid listed twice gets
     * two listeners and two rows.
     */
    private void getFriendsNAme(ArrayList<String> uidList2) {

        // Tagged uids are reloaded here so rows built in this round reflect the store as it is
        // now.
        getTagList= tagfriends.getFavorites(getApplicationContext());

        for (int i = 0; i < profileRefs.size(); i++) {
            profileRefs.get(i).removeEventListener(profileListeners.get(i));
        }
        profileRefs.clear();
        profileListeners.clear();
        // An existing adapter is told the list was emptied, so it does not keep showing old rows
        // before the first new profile arrives.
        TagList.clear();
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }


        for (int i = 0; i < uidList2.size(); i++) {
            // One listener per friend. Each profile that arrives is added to TagList, replacing
            // its earlier entry, and the adapter is rebuilt over the whole list, so the screen
            // fills in as results come back.
            DatabaseReference profileRef = FirebaseDatabase.getInstance().getReference()
                    .child("User")
                    .child(uidList2.get(i).toString());
            profileRefs.add(profileRef);
            profileListeners.add(profileRef.addValueEventListener(new ValueEventListener() {
                        // The item this listener last added, so a later update to the same profile
                        // replaces its row instead of adding a second one; it is null on the first
                        // callback, when remove finds nothing to take out.
                        FriendItem shown;
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                try {
                                    UserProfile value = dataSnapshot.getValue(UserProfile.class);
                                    String id = value.getUid();
                                    String username = value.getName();
                                    String image = value.getImageUri();
                                    boolean flag=false;
                                    try {
                                        // The row is tagged when its uid appears in getTagList; a
                                        // null list leaves every row untagged.
                                        if(getTagList!=null) {
                                            for (int i = 0; i < getTagList.size(); i++) {
                                                if (getTagList.get(i).toString().equals(value.getUid())){
                                                    flag=true;
                                                }
                                            }
                                        }
                                    }catch (IndexOutOfBoundsException e){
                                        e.printStackTrace();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    FriendItem item = new FriendItem(id, username, image, flag);

                                    TagList.remove(shown);
                                    shown = item;
                                    TagList.add(item);

                                } catch (NullPointerException e) {
                                    e.printStackTrace();

                                }

                            }

                            // shortList according to status

                            Collections.sort(TagList, new Comparator<FriendItem>() {
                                @Override
                                public int compare(FriendItem o1, FriendItem o2) {
                                    // Compares the booleans as text, where "false" sorts before
                                    // "true". With the reverse below, tagged friends come first:
                                    // [A untagged, B tagged] sorts to [A, B] and reverses to [B,
                                    // A]. The sort is stable, so the reverse also flips arrival
                                    // order within each group.
                                    return (o1.isStatus() + "").compareToIgnoreCase(o2.isStatus() + "");
                                }
                            });
                            Collections.reverse(TagList);

                            // A new layout manager and adapter are built over the whole TagList on
                            // every profile callback, so a filter applied to the previous adapter
                            // no longer applies.
                            recyclerView.setHasFixedSize(true);

                            // use a linear layout manager
                            layoutManager = new LinearLayoutManager(TagActivity.this);
                            recyclerView.setLayoutManager(layoutManager);

                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            // specify an adapter
                            dataAdapter = new TagFriendsAdapter2(TagList, TagActivity.this);
                            recyclerView.setAdapter(dataAdapter);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }));
        }
    }



    /**
     * Detaches the friend-list listener and every profile listener so Firebase stops calling into
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (friendsRef != null) {
            friendsRef.removeEventListener(friendsListener);
        }
        for (int i = 0; i < profileRefs.size(); i++) {
            profileRefs.get(i).removeEventListener(profileListeners.get(i));
        }
    }

    /**
     * Called by the adapter when a row is toggled. A status2 of "add" stores fid in
     * FavoritesStore, and any other value removes it. The store is written right away, not when
     * the Tag button is pressed.
     */
    @Override
    public void ItemClick(String fid, String status1, String status2) {
        if (status2.equals("add")) {
            tagfriends.addFavorite(this, fid);
        }else {
            tagfriends.removeFavorite(this, fid);
        }
    }
}
