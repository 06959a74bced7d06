/*
 * Shows a searchable list of active companies, optionally narrowed to those under the category ids
 * passed in the "category" extra. onCreate attaches one listener per category, which collects
 * company ids and then calls recycler1. recycler1 (re)attaches a listener on the CompanyName node,
 * then filters, deduplicates and sorts the companies by name and builds a fresh
 * CompanySearchAdapter. Either kind of snapshot can arrive first, so recycler1 runs again on every
 * category snapshot. The search box filters through the current adapter, swipe-to-refresh drops
 * the category filter, and onDestroy detaches every listener.
 */
package com.caltavex.hiking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.ui.adapters.CompanySearchAdapter;
import app.model.Company;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ShoppingActivity extends AppCompatActivity{
    public String uid, date;
    public boolean notifyIcon;
    public TextView none;
    public ImageView notificationBtn;
    public UserSessionPrefs session;
    public boolean status1=true;
    public boolean status2=true;
    public boolean status3=true;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public CompanySearchAdapter dataAdapter;
    public SearchView searchView;
    /**
     * Every active company from the latest CompanyName snapshot, before category filtering; it is
     * cleared and refilled on each snapshot.
     */
    public ArrayList<Company> arrayList;

    /**
     * Category ids from the intent. This is null when the extra is absent, and the
     * NullPointerException catches around its uses treat that as no filter.
     */
    public ArrayList<String> categoryIdList = new ArrayList<>();
    /**
     * Keys gathered from the category nodes. Snapshots are appended without clearing, so an id can
     * appear more than once; recycler1 removes the duplicate companies this produces.
     */
    public ArrayList<String> CompanyIdList = new ArrayList<>();
    // The live listeners, removed when the screen goes: the companies' one and one per category
    public ValueEventListener companyListener;
    public HashMap<String, ValueEventListener> categoryListeners = new HashMap<>();

    /**
     * Attaches a live listener to Category/Company/<id> for each category id and records it by id
     * so onDestroy can detach it. A null categoryIdList throws on the first size() call, which
     * onCreate catches, so no category listener is attached.
     */
    private void getCompanyListInCategory() {
        for(int i=0; i<categoryIdList.size();i++) {

            categoryListeners.put(categoryIdList.get(i), FirebaseDatabase.getInstance().getReference().child("Category").child("Company").child(categoryIdList.get(i))
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                    String keys = snapshot1.getKey();
                                    CompanyIdList.add(keys);
                                }
                            }
                            // The companies may have come first: they are filtered again now
                            recycler1();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    }));
        }
    }

    public ShoppingActivity(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchView = findViewById(R.id.search_bar);
        recyclerView = findViewById(R.id.recyclerView);
        none = findViewById(R.id.none);

        arrayList = new ArrayList<>();

        try{
            // getStringArrayListExtra returns null when the extra is missing.
            categoryIdList = getIntent().getStringArrayListExtra("category");
            getCompanyListInCategory();
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

        // Runs even without categories; with an empty or null category list every active company
        // is shown.
        recycler1();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                try{
                    // An empty query restores the full list through the adapter's updateList; if
                    // no adapter exists yet the call throws and is caught.
                    if(query.isEmpty()){
                        dataAdapter.updateList();
                    }else{
                        if(dataAdapter!=null){
                            dataAdapter.getFilter().filter(query);
                        }else{
                            Toast.makeText(ShoppingActivity.this,"No Match found",Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    if(newText.isEmpty()){
                        dataAdapter.updateList();
                    }else{
                        if(dataAdapter!=null){
                            dataAdapter.getFilter().filter(newText);
                        }else{
                            // Without an adapter, typing shows the toast only once the text
                            // reaches three characters, while submitting shows it for any
                            // non-empty query.
                            if(newText.length()>=3){
                                Toast.makeText(ShoppingActivity.this,"No Match found",Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
                return false;
            }
        });

        //Finding the Close icon of the SearchView
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the category filter and recreates the screen from the same Intent. The
                // zero transition animations around finish and start make it look like an in-place
                // reload.
                try{
                    categoryIdList.clear();
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
                Intent intent = getIntent();
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        final SwipeRefreshLayout mSwipeRefreshLayout =
                findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary,R.color.green,R.color.white,R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    // With categoryIdList emptied, recycler1 takes the unfiltered branch and shows
                    // every active company. The category listeners stay attached and keep calling
                    // recycler1, which then ignores their ids.
                    categoryIdList.clear();
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
                CompanyIdList.clear();
                // recycler1 removes and re-attaches the companies listener, which then delivers a
                // fresh snapshot.
                recycler1();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listeners are removed through newly built references to the same paths they were
        // attached to, before super.onDestroy.
        FirebaseDatabase.getInstance().getReference().child("CompanyName").removeEventListener(companyListener);
        DatabaseReference categories = FirebaseDatabase.getInstance().getReference().child("Category").child("Company");
        for (String categoryId : categoryListeners.keySet()) {
            categories.child(categoryId).removeEventListener(categoryListeners.get(categoryId));
        }
        super.onDestroy();
    }

    /**
     * listCompany is created once per call and captured by the listener, which replaces the one
     * an earlier call added. The adapter is rebuilt from it on every snapshot, so the search
     * listeners always reach the latest adapter.
     */
    public void recycler1(){

        ArrayList<Company> listCompany = new ArrayList<>();

        // Detaches the previous snapshot listener so each call leaves exactly one attached.
        // Otherwise every category snapshot would add another listener, and the list would be
        // rebuilt once more per update.
        if (companyListener != null) {
            FirebaseDatabase.getInstance().getReference().child("CompanyName").removeEventListener(companyListener);
        }
        companyListener = FirebaseDatabase.getInstance().getReference().child("CompanyName")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            none.setVisibility(View.INVISIBLE);
                            arrayList.clear();
                            // Each snapshot is the whole list, so the previous one's companies go
                            listCompany.clear();
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                Company company = snapshot1.getValue(Company.class);
                                // Only companies whose status is true are listed.
                                if(company.isStatus()) {
                                    arrayList.add(company);
                                }
                            }

                            try{
                                // If categories were given but no company ids have arrived yet,
                                // nothing is added and the empty-state view shows until they do.
                                if(categoryIdList.size()>0){
                                    if(CompanyIdList.size()>0){
                                        // Adds a company once per matching id, so a company under
                                        // two categories, or an id collected twice, is added
                                        // twice. For example, ids [A, A, B] with companies A and B
                                        // give [A, A, B] here, and the HashSet below reduces this
                                        // to A and B.
                                        for(String s : CompanyIdList){
                                            for (int i =0; i< arrayList.size(); i++){
                                                if(s.equals(arrayList.get(i).getCompanyId())){
                                                    listCompany.add(arrayList.get(i));
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    listCompany.addAll(arrayList);
                                }
                            }catch (NullPointerException npe){
                                // Reached when categoryIdList is null, which means no category
                                // extra, so no filter is applied.
                                listCompany.addAll(arrayList);
                            }

                            // Duplicates are judged by Company's equals and hashCode. A HashSet
                            // also loses order, so the sort comes after it.
                            HashSet<Company> hashSet = new HashSet<>(listCompany);
                            listCompany.clear();
                            listCompany.addAll(hashSet);

                            Collections.sort(listCompany, new Comparator<Company>() {
                                @Override
                                public int compare(Company o1, Company o2) {
                                    // Compares names case-insensitively, so "apple" sorts before
                                    // "Banana".
                                    return o1.getName().compareToIgnoreCase(o2.getName());
                                }
                            });

                            if (listCompany.size() > 0) {
                                none.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                none.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(ShoppingActivity.this);

                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            dataAdapter = new CompanySearchAdapter(listCompany,ShoppingActivity.this);

                            recyclerView.setAdapter(dataAdapter);


                        } else {
                            // When the node is absent only the empty-state view is shown; the
                            // previous adapter and list stay as they were.
                            none.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });}
}
