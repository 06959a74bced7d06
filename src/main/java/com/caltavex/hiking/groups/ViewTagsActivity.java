/*
 * Shows the names of users tagged in one story, given by the storyId extra, as bold text rows in a
 * LinearLayout. A live listener on TagList/tags/storyId collects the uid of every tag whose status
 * is true. It hands that list to viewTagList, which reads each user's profile under User once and
 * appends a TextView with the name. onDestroy removes the tag listener.
 */
package com.caltavex.hiking.groups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.model.StoryTag;
import app.model.UserProfile;

import java.util.ArrayList;

public class ViewTagsActivity extends AppCompatActivity {

    public String storyId;
    public LinearLayout linearLayout;
    private ValueEventListener tagsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tags);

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

        linearLayout=findViewById(R.id.linearLayout);
        try{
            storyId = getIntent().getStringExtra("storyId");
            getUidFromStory(storyId);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * On every change the uid list and the shown rows are cleared before refilling, so names do
     * not pile up across updates. The "No Tags" toast appears only when the node is absent. A node
     * whose tags all have status false shows an empty screen and no toast.
     */
    private void getUidFromStory(String storyId) {
        ArrayList<String> arrayList = new ArrayList<>();
        tagsListener = FirebaseDatabase.getInstance().getReference().child("TagList").child("tags")
                .child(storyId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        arrayList.clear();
                        linearLayout.removeAllViews();
                        if (dataSnapshot.exists()){
                            for (DataSnapshot ds: dataSnapshot.getChildren()){

                                StoryTag tagList = ds.getValue(StoryTag.class);
                                if(tagList.isStatus()) {
                                    arrayList.add(tagList.getUid());
                                }
                            }

                            viewTagList(arrayList);

                        }else{
                            Toast.makeText(ViewTagsActivity.this, "No Tags", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Starts one single read per uid under User, so n tags cost n reads. Rows are added as the
     * reads complete, which need not match the list order. A uid with no User node adds no row.
     */
    private void viewTagList(ArrayList<String> arrayList) {
        for (int i = 0; i<arrayList.size(); i++){

            FirebaseDatabase.getInstance().getReference().child("User")
                    .child(arrayList.get(i))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);

                                TextView textView = new TextView(ViewTagsActivity.this);
                                textView.setText(userProfile.getName());
                                // The padding is in pixels and the text size in scaled pixels, as
                                // these TextView setters take them.
                                textView.setPadding(10,10,10,10);
                                textView.setTypeface(Typeface.DEFAULT_BOLD);
                                textView.setTextSize(18);
                                linearLayout.addView(textView);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // The reference was not stored, so the same path is built again. Firebase finds the
        // listener by its location and the listener object.
        if (tagsListener != null) {
            FirebaseDatabase.getInstance().getReference().child("TagList").child("tags")
                    .child(storyId).removeEventListener(tagsListener);
        }
        super.onDestroy();
    }


}
