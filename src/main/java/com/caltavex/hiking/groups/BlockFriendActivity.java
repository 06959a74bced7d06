/*
 * Lists the users that the signed-in user has blocked, read from BlockUser/block/<uid> in
 * Firebase. Each load is a single read that builds a new list, shows or hides the "none"
 * placeholder, and swaps in a new BlockedFriendAdapter. The adapter can call getRefresh to run the
 * same load again, for example after an entry changes. A read error shows the placeholder and a
 * toast with Firebase's message.
 */
package com.caltavex.hiking.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.contacts.BlockedFriendAdapter;
import app.model.Friendship;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BlockedFriendAdapter calls back through RefreshListener to ask this screen to reload.
 */
public class BlockFriendActivity extends AppCompatActivity implements BlockedFriendAdapter.RefreshListener{

    public UserSessionPrefs sessionManager;
    public ArrayList<Friendship> blockUserArrayList;
    public RecyclerView recyclerView;
    public String uid;
    public BlockedFriendAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView none;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_friend);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(com.caltavex.hiking.R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        sessionManager = new UserSessionPrefs(BlockFriendActivity.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
         // The uid from the session selects which user's block list is read.
         uid = user.get("uid");
        blockUserArrayList = new ArrayList<>();
        recyclerView =findViewById(R.id.recyclerView);
        none =findViewById(R.id.none);
        // Loaded from onCreate, and again when the adapter asks for a refresh (getRefresh).
        chechMatchList();
    }

    private void chechMatchList(){
        // A fresh list per request so a repeated call starts from an empty list.
        final ArrayList<Friendship> loadedList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(uid)
                         .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When no children exist under this user, the placeholder shows and an
                        // empty adapter is still installed, clearing any rows left from an earlier
                        // load.
                        if(dataSnapshot.exists()){
                            none.setVisibility(View.GONE);
                            for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                                // Convert the child's raw value into a blocked user entry
                                Friendship user = postSnapshot.getValue(Friendship.class);
                                loadedList.add(user);
                            }
                        }else {
                            none.setVisibility(View.VISIBLE);
                        }
                        // The field is replaced rather than added to, so rows from an earlier load
                        // never mix with this one.
                        blockUserArrayList = loadedList;
                        recyclerView.setHasFixedSize(true);
                        layoutManager = new LinearLayoutManager(BlockFriendActivity.this);
                        // Reverse layout together with stack-from-end shows the entries in reverse
                        // order, so the last child read appears first.
                        layoutManager.setReverseLayout(true);
                        layoutManager.setStackFromEnd(true);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        adapter = new BlockedFriendAdapter(BlockFriendActivity.this,blockUserArrayList);
                        recyclerView.setAdapter(adapter);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read the placeholder and the error message are shown, and
                        // any list already on screen stays as it was.
                        none.setVisibility(View.VISIBLE);
                        Toast.makeText(BlockFriendActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Reloads the list when BlockedFriendAdapter asks for a refresh.
     */
    @Override
    public void getRefresh() {
        chechMatchList();
    }
}
