/*
 * Shows the FAQ categories stored under FAQ/category in the Firebase Realtime Database as a list.
 * Each resume triggers one single-value read. The callback converts every child into a
 * FaqCategory, replaces the contents of the shared arrayList, orders it by position, and installs
 * a fresh layout manager and adapter on the RecyclerView. If a child cannot be converted, the list
 * is left unchanged and a short toast reports it.
 */
package com.caltavex.hiking.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.FaqCategoryAdapter;
import app.model.FaqCategory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FAQActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    /**
     * Created in onCreate and refilled in place by every read, so it must exist before onResume
     * triggers the first query.
     */
    public ArrayList<FaqCategory> arrayList;
    public FaqCategoryAdapter dataAdapter;
    public LinearLayoutManager layoutManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        arrayList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the list is fetched again each time the
        // screen returns to the foreground.
        getFaq();
    }

    private void getFaq() {
        // The single-value listener fires once per call and is then removed, so each getFaq call
        // leads to at most one onDataChange.
        FirebaseDatabase.getInstance().getReference().child("FAQ").child("category").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {

                    FaqCategory category;
                    ArrayList<FaqCategory> loaded = new ArrayList<>();

                    for(DataSnapshot dataSnapshot: snapshot.getChildren()){
                        // getValue maps the child onto FaqCategory and throws DatabaseException
                        // when the data does not fit the class, which lands in the catch below.
                        category = dataSnapshot.getValue(FaqCategory.class);
                        loaded.add(category);
                    }
                    // Clearing before refilling keeps repeated callbacks, from each resume or each
                    // data change, from appending duplicates.
                    arrayList.clear();
                    arrayList.addAll(loaded);
                    // Positions are compared as strings, ignoring case, so "1", "10" and "2" sort
                    // in that order rather than numerically.
                    Collections.sort(arrayList, new Comparator<FaqCategory>() {
                        @Override
                        public int compare(FaqCategory o1, FaqCategory o2) {
                            return o1.getPosition().compareToIgnoreCase(o2.getPosition());
                        }
                    });
                    // The list is reversed here and the layout below is reversed too; with reverse
                    // layout item 0 sits at the bottom, so on screen the categories read top to
                    // bottom in ascending position order.
                    Collections.reverse(arrayList);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(FAQActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    layoutManager.setReverseLayout(true);
                    layoutManager.setStackFromEnd(true);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // A new adapter is built on every load, over the same arrayList instance.
                    dataAdapter = new FaqCategoryAdapter(FAQActivity.this, arrayList);
                    recyclerView.setAdapter(dataAdapter);
                }catch (DatabaseException e){
                    e.printStackTrace();
                    Toast.makeText(FAQActivity.this, "Could not load FAQ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
