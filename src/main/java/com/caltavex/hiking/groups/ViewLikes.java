/*
 * Lists the users who liked one story, given by the storyId extra, in a RecyclerView. A single
 * live listener on the story's node under Likes/StoryLikes rebuilds the list of StoryLike entries
 * and a new FriendsAdapter on every change. onDestroy removes that listener. The toolbar's back
 * icon closes the screen.
 */
package com.caltavex.hiking.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.contacts.FriendsAdapter;
import app.model.StoryLike;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewLikes extends AppCompatActivity implements FriendsAdapter.FriendPopupListener{
    public String uid,storyId;
    public UserSessionPrefs sessionManager;
    public RecyclerView recyclerView;
    public FriendsAdapter likedAdapter;
    public ArrayList<StoryLike> likeModelArrayList;
    public LinearLayoutManager layoutManager;
    private DatabaseReference likesRef;
    private ValueEventListener likesListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_likes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        likeModelArrayList = new ArrayList<>();
        recyclerView=findViewById(R.id.recyclerView);
        try{
            sessionManager=new UserSessionPrefs(this);
            HashMap<String, String> profile=sessionManager.getUserDetails();
            // uid comes from the stored session and storyId from the intent. A
            // NullPointerException while reading them is only printed, and the listener below is
            // attached anyway.
            uid= profile.get("uid");
            storyId=getIntent().getStringExtra("storyId");
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        showtotalLikes(storyId);

    }

    /**
     * Each change clears likeModelArrayList and refills it from every child, so removed likes drop
     * out. When the node is absent the list ends up empty and no rows are shown.
     */
    private void showtotalLikes(String storyId) {
        likesRef = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes")
                .child(storyId);
        likesListener = likesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        likeModelArrayList.clear();
                        if (dataSnapshot.exists()){
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                StoryLike storyLike = ds.getValue(StoryLike.class);

                                likeModelArrayList.add(storyLike);

                            }
                        }


                        recyclerView.setHasFixedSize(true);
                        layoutManager = new LinearLayoutManager( ViewLikes.this);
                        // Reverse layout with stack-from-end lists the snapshot's children in
                        // reverse order, with the last child first.
                        layoutManager.setReverseLayout( true );
                        layoutManager.setStackFromEnd( true );
                        recyclerView.setLayoutManager( layoutManager );
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // The adapter and layout manager are replaced rather than notified, so
                        // each update redraws the whole list.
                        likedAdapter = new FriendsAdapter( ViewLikes.this,likeModelArrayList);
                        recyclerView.setAdapter(likedAdapter);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }



    @Override
    protected void onDestroy() {
        // The listener lives from onCreate to onDestroy, so the list keeps updating while the
        // screen is in the background.
        if (likesRef != null && likesListener != null) {
            likesRef.removeEventListener(likesListener);
        }
        super.onDestroy();
    }

    @Override
    public void popupMenu(String type, String messageId, long timestamp, String messagePath, TextView textView) {

    }
}
