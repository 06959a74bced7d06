/*
 * Shows the details of one coin transaction passed in through intent extras, and for type 1004
 * also fills in product, company and term data read from Firebase Realtime Database. onCreate
 * binds the views, copies the extras into fields and picks one of three layouts by type; for 1004
 * it starts showImage and getAdditionalTerms, and showImage then calls getCompanyImage with the
 * matched product's company id. onResume loads two sorted lists into the two RecyclerViews through
 * gettnc, again only for type 1004. Every fetch is a single-value read whose callback writes
 * straight into views bound in onCreate, so binding must come before any fetch starts.
 */
package com.caltavex.hiking.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.model.Company;
import app.model.Product;
import app.model.TermsItem;
import app.ui.adapters.QaAdapter;
import app.date.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TnCdetailsActivity extends AppCompatActivity {
    
    public ConstraintLayout detailsConst;
    public RecyclerView recyclerView,recyclerView2;
    public TextView OrderId,Remarks,RedeemDate,Usedfor,Coins,Date,DescriptionProduct,DescriptionCompany;
    public ImageView imageView,Icon,companyImage;
    public LinearLayout viewAdditional;
    public CardView cardView13;
    /**
     * Copied from the intent extras in onCreate; they keep Java defaults (null, false, 0) when the
     * intent carries no extras.
     */
    public String orderId,uid,redeemDate,remarks;
    /**
     * Key used both to find the matching product record and to locate that product's
     * additional-terms node.
     */
    private String productId;
    public boolean status;
    public long coins,timestamp;
    /**
     * Transaction kind from the "type" extra; only 1004 starts database reads, here and in
     * onResume. With no extras it stays 0, so nothing is fetched.
     */
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tn_cdetails);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        // The navigation arrow simply finishes the activity, returning to whatever screen is
        // beneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        OrderId=findViewById(R.id.orderId);
        Remarks=findViewById(R.id.remarks);
        RedeemDate=findViewById(R.id.redeemDate);
        Usedfor=findViewById(R.id.usedfor);
        Coins=findViewById(R.id.coins);
        imageView=findViewById(R.id.imageView);
        Date=findViewById(R.id.date);
        Icon=findViewById(R.id.icon);
        companyImage=findViewById(R.id.companyImage);
        detailsConst=findViewById(R.id.detailsConst);
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView2=findViewById(R.id.recyclerView2);
        DescriptionProduct=findViewById(R.id.description);
        DescriptionCompany=findViewById(R.id.descriptionCompany);
        viewAdditional=findViewById(R.id.linearlayout3);
        cardView13=findViewById(R.id.cardView13);

        // Text, icons and visibility are set only inside this block, so an intent without extras
        // leaves every view as the layout defines it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId=extras.getString("orderId");
            productId=extras.getString("productId");
            uid =extras.getString("uid");
            coins=extras.getLong("coins");
            status=extras.getBoolean("status");
            remarks=extras.getString("remarks");
            redeemDate=extras.getString("redeemDate");
            timestamp=extras.getLong("timestamp");
            type=extras.getInt("type");

            // Concatenating with an empty string turns the long into text for setText.
            Coins.setText(""+coins);
            Date.setText(DateUtils.getTimeDateFull(timestamp));
            OrderId.setText(orderId);

            // Type 1004 shows the product section; its image, descriptions and company logo arrive
            // later from the database callbacks, and the redeem date is hidden.
            if(type==1004){
                Remarks.setText(remarks);
                Icon.setImageResource(R.drawable.debit);
                showImage(productId);
                getAdditionalTerms(productId);
                detailsConst.setVisibility(View.VISIBLE);
                RedeemDate.setVisibility(View.GONE);
                DescriptionCompany.setVisibility(View.VISIBLE);
                DescriptionProduct.setVisibility(View.VISIBLE);
            }else if(type==10323||type==45654){
                companyImage.setImageResource(R.drawable.icon_logo);
                Remarks.setText(remarks);
                RedeemDate.setText(redeemDate);
                RedeemDate.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_logo);
                Icon.setImageResource(R.drawable.debit);
                detailsConst.setVisibility(View.INVISIBLE);
                DescriptionCompany.setVisibility(View.GONE);
                DescriptionProduct.setVisibility(View.GONE);

            }else {
                companyImage.setImageResource(R.drawable.icon_logo);
                Remarks.setText(remarks);
                RedeemDate.setText(redeemDate);
                RedeemDate.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.wallet);
                Icon.setImageResource(R.drawable.credit);
                detailsConst.setVisibility(View.INVISIBLE);
                DescriptionCompany.setVisibility(View.GONE);
                DescriptionProduct.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to this screen, so both lists are
        // fetched again each time and a new adapter replaces the old one.
        if(type==1004){
            gettnc("TermsNConditions",recyclerView);
            gettnc("Instruction",recyclerView2);
        }
    }

    /**
     * Reads every child under db/Product as a TermsItem, sorts them and hands them to a new
     * QaAdapter on the given RecyclerView. The list is created fresh for each call, so results
     * from separate calls never mix.
     */
    private void gettnc(final String db, final RecyclerView recyclerView) {
        ArrayList<TermsItem> arrayList=new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(db).child("Product").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                            arrayList.clear();

                            Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                            Iterator<DataSnapshot> iterator = children.iterator();
                            while (iterator.hasNext()) {
                                DataSnapshot next = iterator.next();
                                TermsItem termsItem = next.getValue(TermsItem.class);
                                arrayList.add(termsItem);
                            }
                            // Items are ordered by their position field compared as text, ignoring
                            // case, not by their database keys; for example positions "b" and "A"
                            // give "A" first.
                            Collections.sort(arrayList, new Comparator<TermsItem>() {
                                @Override
                                public int compare(TermsItem s1, TermsItem s2) {
                                    return s1.getPosition().compareToIgnoreCase(s2.getPosition());
                                }
                            });

                            // The RecyclerView is configured inside the callback, so it has no
                            // layout manager or adapter until the first successful read.
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(TnCdetailsActivity.this));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            QaAdapter adapter=new QaAdapter(TnCdetailsActivity.this,arrayList);
                            recyclerView.setAdapter(adapter);

                    } else {
                        // A missing node hides that list entirely rather than showing it empty.
                        recyclerView.setVisibility(View.GONE);
                    }
                }catch (DatabaseException e){e.printStackTrace();}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Downloads the whole ProductDetail/Product subtree and scans it two levels deep, groups first
     * and then products, for a productId match. The scan does not stop at a match, so each
     * matching record updates the views and starts its own company lookup.
     */
    private void showImage(String productId) {
        FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("Product").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    Iterator<DataSnapshot> dataSnapshotIterator = children.iterator();

                    while (dataSnapshotIterator.hasNext()) {
                        DataSnapshot next = dataSnapshotIterator.next();
                        Iterable<DataSnapshot> children1 = next.getChildren();
                        Iterator<DataSnapshot> dataSnapshotIterator1 = children1.iterator();
                        while (dataSnapshotIterator1.hasNext()) {
                            DataSnapshot next1 = dataSnapshotIterator1.next();
                            Product product = next1.getValue(Product.class);

                            if (product.getProductId().equals(productId)) {
                                try {
                                    // Glide is used only for a non-empty image URL; the app logo
                                    // is shown while loading and on failure, and an empty URL
                                    // leaves the image from the layout.
                                    if (product.getImage()!=null && !product.getImage().equals("")) {
                                        // Glide.with on the activity ties the load to the activity
                                        // lifecycle, and the default options set on this manager
                                        // apply to the load that follows.
                                        RequestManager imageRequest = Glide.with(TnCdetailsActivity.this);
                                        imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.icon_logo)
                                                .error(R.drawable.icon_logo));
                                        imageRequest.load(product.getImage()).into(imageView);
                                    }
                                    }catch (IllegalArgumentException e){e.printStackTrace();}

                                DescriptionProduct.setText(product.getDescription());

                                // The company lookup can only start after a product match, since
                                // the company id comes from the matched product.
                                getCompanyImage(product.getCompanyId());


                            }

                        }
                    }

                } else {
                    // With no product data at all the image falls back to the app logo.
                    imageView.setImageResource(R.drawable.icon_logo);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Queries CompanyName for children whose companyId equals the given id. Each match overwrites
     * the description and logo, so with several matches the last one shown wins.
     */
    private void getCompanyImage(String companyId) {
        FirebaseDatabase.getInstance().getReference().child("CompanyName")
                .orderByChild("companyId").equalTo(companyId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            try {
                                Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                                Iterator<DataSnapshot> iterator = children.iterator();

                                while (iterator.hasNext()) {
                                    DataSnapshot next = iterator.next();
                                    Company company = next.getValue(Company.class);
                                    DescriptionCompany.setText(company.getDescription());
                                    try {
                                        if (company.getLogo()!=null && !company.getLogo().equals("")) {
                                            RequestManager imageRequest = Glide.with(TnCdetailsActivity.this);
                                            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.icon_logo)
                                                    .error(R.drawable.icon_logo));
                                            imageRequest.load(company.getLogo()).into(companyImage);
                                        }
                                    }catch (IllegalArgumentException e){e.printStackTrace();}

                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            companyImage.setImageResource(R.drawable.icon_logo);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads ProductDetail/AdditionalTerms/productId and appends one white, padded TextView per
     * child string to viewAdditional. It is called once, from onCreate, so the rows are added only
     * once.
     */
    private void getAdditionalTerms(String productId) {
        FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("AdditionalTerms").child(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            if (dataSnapshot.exists()) {
                                Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                                Iterator<DataSnapshot> dataSnapshotIterator = children.iterator();
                                while (dataSnapshotIterator.hasNext()) {
                                    DataSnapshot next = dataSnapshotIterator.next();
                                    String data = next.getValue(String.class);
                                    TextView textView= new TextView(TnCdetailsActivity.this);
                                    // The child key is parsed as a number and shifted by one
                                    // before the string is joined, so key "0" with text "x" shows
                                    // "1. x" and key "2" shows "3. ...".
                                    textView.setText(Long.parseLong(next.getKey())+1+". "+data);
                                    textView.setPadding(10,10,10,10);
                                    textView.setBackgroundColor(Color.WHITE);
                                    viewAdditional.addView(textView);
                                }

                            }
                            else {cardView13.setVisibility(View.INVISIBLE);}
                        }catch (DatabaseException e){e.printStackTrace();}
                        catch (NullPointerException nullPointerException){
                            nullPointerException.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
