/*
 * Lets the user pick one or more active categories and passes their IDs to ShoppingActivity.
 * getCategory1 reads Category/List once from the Firebase Realtime Database, keeps only items
 * whose status is true, sorts them by name and shows them through a CategoryAdapter that reports
 * taps back to ItemClick. ItemClick keeps categoryIdList in step with those taps, and the apply
 * button sends the list only when it is not empty. Tapping the category header clears the
 * selection and reloads the list, while the reset button restarts the whole activity.
 */
package com.caltavex.hiking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.CategoryAdapter;
import app.model.CategoryItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilterActivity extends AppCompatActivity implements CategoryAdapter.ItemClickListener {
    public TextView resetBtn, category1, applyFilter;
    public RecyclerView recyclerView;

    /**
     * Shared by ItemClick, which edits it, and the apply handler, which sends it; it holds IDs
     * only, not names.
     */
    public ArrayList<String> categoryIdList = new ArrayList<>();

    private void getCategory1(){
        ArrayList<CategoryItem> categoryItems = new ArrayList<>();
        categoryItems.clear();

        FirebaseDatabase.getInstance().getReference().child("Category").child("List").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the node is missing, nothing is loaded and the RecyclerView keeps the
                // visibility it already had.
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        CategoryItem categoryItem = dataSnapshot.getValue(CategoryItem.class);
                        // Categories whose status is false are skipped, so they can never be
                        // selected.
                        if (categoryItem.isStatus())
                            categoryItems.add( categoryItem);
                    }

                    Collections.sort(categoryItems, new Comparator<CategoryItem>() {
                        @Override
                        public int compare(CategoryItem o1, CategoryItem o2) {
                            // Names are compared ignoring case, so "alpine" sorts before "Beach".
                            return o1.getCategory().compareToIgnoreCase(o2.getCategory());
                        }
                    });

                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(FilterActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // Passing this activity as the listener routes every item tap to ItemClick.
                    CategoryAdapter dataAdapter = new CategoryAdapter(categoryItems, FilterActivity.this);
                    recyclerView.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(FilterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void ItemClick(String catId, String catName, String action) {

        if (action.equals("add")){
            categoryIdList.add(catId);
        }else{
            categoryIdList.remove(catId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(v ->  finish());
        resetBtn = toolbar.findViewById(R.id.resetBtn);
        category1 = findViewById(R.id.category1);
        recyclerView = findViewById(R.id.recyclerView);
        applyFilter = findViewById(R.id.applyFilter);


        category1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        category1.setTextColor(Color.BLACK);
        getCategory1();

        category1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                category1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                category1.setTextColor(Color.BLACK);
                // The list is cleared before the reload so it does not keep IDs chosen in the
                // previous adapter.
                categoryIdList.clear();
                getCategory1();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting with the same intent rebuilds the screen, dropping every selection;
                // the zero transitions suppress the exit and entry animations.
                Intent intent = getIntent();
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection only a toast appears; otherwise the IDs go out under the
                // "category" extra.
                if (categoryIdList.size() > 0){
                    Intent intent = new Intent(FilterActivity.this, ShoppingActivity.class);

                    intent.putStringArrayListExtra("category", categoryIdList);
                    startActivity(intent);
                }else{
                    Toast.makeText(FilterActivity.this, "Select Filter", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
