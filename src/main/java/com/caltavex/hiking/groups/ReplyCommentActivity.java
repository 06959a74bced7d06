/*
 * Shows one story comment followed by its replies, and lets the signed-in user post a new reply.
 * onCreate reads the user's uid and account id from session prefs and the parent comment's fields
 * from the launching intent. onResume then loads the replies with a single read of the story's
 * comment node, keeping only active entries whose type is "reply@" plus the parent id. Posting
 * writes a new entry to that same node. A successful write, a swipe refresh or an adapter callback
 * all restart this activity with its original intent, so onResume reloads the list; the parent
 * fields stored on the activity feed both the load path and the post path.
 */
package com.caltavex.hiking.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltavex.hiking.R;

import app.contacts.CommentsAdapter;
import app.model.StoryComment;
import app.storage.UserSessionPrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReplyCommentActivity extends AppCompatActivity implements CommentsAdapter.CommentActionListener {

    public RecyclerView recyclerView;
    public ImageButton sendComment;
    public EditText textcomment;
    public TextView title;

    public String storyId;

    public String commentId;
    public String comment;
    public String sentbyUid;

    public long timestamp;
    public boolean status;
    /**
     * A reply is marked by appending the parent comment id to this prefix, so a reply to "C-9"
     * gets the type "reply@C-9". Top-level comments live in the same database node and are told
     * apart only by this type.
     */
    public String type = "reply@";

    public String accountId;
    public String uid;
    //Session Manager Class
    public UserSessionPrefs sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // bindView must run before the send listener below and before onResume, because both of
        // them use the views it looks up.
        bindView();

        sessionManager = new UserSessionPrefs(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // uid
        uid = user.get("uid");
        accountId = user.get("accountID");

        // Get the comment being replied to
        try {
            commentId = getIntent().getStringExtra("commentId");
            storyId = getIntent().getStringExtra("storyId");
            sentbyUid = getIntent().getStringExtra("sentbyUid");
            comment = getIntent().getStringExtra("comment");
            // When these extras are absent, the timestamp defaults to 0 and the status to false.
            timestamp = getIntent().getLongExtra("timestamp", 0);
            status = getIntent().getBooleanExtra("status", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is only whitespace is rejected, but the text that is sent is the
                // untrimmed original.
                if (textcomment.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ReplyCommentActivity.this, "Write comments", Toast.LENGTH_SHORT).show();
                } else {
                    sendComments(textcomment.getText().toString(), storyId);
                }
            }
        });

     /* Swipe to refresh */
        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary, R.color.green, R.color.white, R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // getRefersh finishes and restarts the activity; setRefreshing(false) then
                        // clears the spinner on the instance that is being closed.
                        getRefersh();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the load happens in onResume, the list is rebuilt each time the activity comes
        // to the front, including after every restart by getRefersh.
        getComments(recyclerView,commentId);
    }

    private void bindView() {
        recyclerView = findViewById(R.id.recyclerView);
        sendComment = findViewById(R.id.send);
        textcomment = findViewById(R.id.textcomment);
        textcomment.requestFocus();
        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.showSoftInput(textcomment, InputMethodManager.SHOW_IMPLICIT);
    }

    /*--------------------------- Get Replies--------------------------------*/

    private void getComments(final RecyclerView recyclerView, final String commentId) {

        // The parent comment is rebuilt from the intent extras rather than read from the database,
        // and it is placed first in the list so it still shows when there are no replies.
        final StoryComment Comment = new StoryComment(commentId, storyId, sentbyUid, comment, type, timestamp, status);


        final ArrayList<StoryComment> commentList = new ArrayList<>();
        commentList.add(Comment);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference databaseReference = firebaseDatabase.getReference().child("Comments").child("StoryComments").child(storyId);

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When the story node does not exist, the list holds only the parent, and it is
                // still bound to the RecyclerView below.
                if (dataSnapshot.exists()) {

                    Iterable<DataSnapshot> snapshotIterator = dataSnapshot.getChildren();
                    Iterator<DataSnapshot> iterator = snapshotIterator.iterator();
                    while (iterator.hasNext()) {

                        DataSnapshot next = iterator.next();
                        StoryComment storyComment = next.getValue(StoryComment.class);
                        // Keeps only active replies to this parent; for parent "C-9", an entry
                        // typed "reply@C-9" is kept but one typed "reply@C-10" is not.
                        if (storyComment.isStatus() && storyComment.getType().equals("reply@" + commentId)) {
                            commentList.add(storyComment);
                        }
                    }
                    // The parent entry added above takes part in this sort along with the replies.
                    Collections.sort(commentList, new Comparator<StoryComment>() {
                        @Override
                        public int compare(StoryComment lhs, StoryComment rhs) {
                            return String.valueOf(lhs.getTimestamp()).compareToIgnoreCase(String.valueOf(rhs.getTimestamp()));
                        }
                    });
                }
                // Each load sets a fresh layout manager and adapter, replacing whatever the
                // RecyclerView showed before.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(ReplyCommentActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                CommentsAdapter commentsAdapter = new CommentsAdapter(ReplyCommentActivity.this, commentList);
                recyclerView.setAdapter(commentsAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ReplyCommentActivity.this, "Could not load comments: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*--------------------------- SEND COMMENT--------------------------------*/
    private void sendComments(String comment, String getStoryId) {

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference().child("Comments").child("StoryComments").child(getStoryId);

        long getTimeStamp = System.currentTimeMillis();
        // The id joins the account id and the local clock in milliseconds, so account "A1" at 1234
        // ms gives "C-A11234". The stored timestamp comes from the server and can differ from the
        // number in the id.
        String commentId = "C-" + accountId + getTimeStamp;
        final Map map = new HashMap();
        map.put("commentId", commentId);
        map.put("storyId", getStoryId);
        map.put("comment", comment);
        map.put("status", true);
        map.put("uid", uid);
        // this.commentId is the parent id taken from the intent; the local commentId declared
        // above is the new reply's own id.
        map.put("type", type + this.commentId);
        map.put("timestamp", ServerValue.TIMESTAMP);

        // setValue writes the whole map under the new id and replaces any entry that already has
        // that id.
        databaseReference
                .child(commentId)
                .setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            getRefersh();
                        } else {
                            Toast.makeText(ReplyCommentActivity.this, "Reply could not be posted", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Restarts the activity with its original intent so the parent extras are read again. The
     * overridePendingTransition(0, 0) calls around finish and startActivity suppress the close and
     * open animations, so the reload looks like it happens in place.
     */
    private void getRefersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickReply() {
        textcomment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textcomment, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void getAdapterRefersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
