/*
 * Shows one company's active products in a two-column grid, together with the company's name and
 * logo, the user's coin balance, a favourite checkbox and a rotating ad banner. Company details
 * come from the intent extras, and REFERENCE 101 also looks them up in the CompanyName node.
 * onResume attaches the product listener and the favourite check, and onPostResume attaches the
 * coin listener. The product and coin listeners are kept in fields, so each re-attach first
 * removes the old one, and onDestroy removes both along with the ad timer. Tapping a product opens
 * ViewProductActivity with the company and product details, and the backPressed extra makes Back
 * go to MainActivity.
 */
package com.caltavex.hiking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.ui.adapters.ProductAdapter;
import app.model.Product;
import app.model.CoinsRecord;
import app.model.Company;
import app.brands.FavouriteBrand;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingListActivity extends AppCompatActivity implements ProductAdapter.OnItemClickListener {

    public Toolbar toolbar;
    public String nameofCompany, companyImage, CompanyID, cname, date, description;
    public String uid, accountId;
    public CheckBox addFavourite;

    public TextView wallet;
    public ImageView imageView;
    public TextView toolbar_title;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ArrayList<Product> itemsList;
    public ProductAdapter itemsAdapter;
    /**
     * Read from the "REFERENCE" extra (0 when absent). The value 101 makes onCreate fetch the
     * company's logo, name and description from the database.
     */
    public int REFERENCE = 0;
    /**
     * coins is the balance shown in the wallet view. It comes first from the session and is then
     * replaced by the EarnedCoins listener.
     */
    public long coins, money = 0;
    /**
     * From the "backPressed" extra; when true, both the toolbar arrow and Back open MainActivity
     * before finishing.
     */
    public boolean backPressed=false;
    public UserSessionPrefs sessionManager;
    public View adsLayout;
    public ClickableViewPager viewPagerView;
    /**
     * Page the ad timer last moved to; it is advanced on the UI thread.
     */
    public int currentIndexOfAds = 0;
    public Timer timerAds;
    /**
     * Period in milliseconds between ad page changes. It is taken from the first ad's duration, or
     * 5000 if reading that fails.
     */
    public long adsDelay = 5000l;
    /**
     * Reference and listener pairs are kept so the same listener can be removed before
     * re-attaching and in onDestroy.
     */
    private DatabaseReference productsRef;
    private ValueEventListener productsListener;
    private Query coinsQuery;
    private ValueEventListener coinsListener;

    public ShoppingListActivity(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);

        try{
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(backPressed){
                        Intent intent = new Intent(ShoppingListActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }catch (NullPointerException npe){
                    finish();
                }
            }
        });

        toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        imageView = findViewById(R.id.imageView);
        recyclerView = findViewById(R.id.recyclerView);
        wallet = findViewById(R.id.wallet);
        addFavourite = findViewById(R.id.addFavourite);

        // getExtras returns null when the intent has no extras. The NullPointerException from the
        // first getString is then caught below, skipping the header, session and image setup.
        Bundle extras = getIntent().getExtras();
        try {
            nameofCompany = extras.getString("CNAME");
            companyImage = extras.getString("IMAGE");
            CompanyID = extras.getString("CompanyID");
            description = extras.getString("description");

            REFERENCE = extras.getInt("REFERENCE");

            sessionManager = new UserSessionPrefs(getApplicationContext());
            try { // retreve the user info from session
                HashMap<String, String> user = sessionManager.getUserDetails();
                uid = user.get("uid");
                accountId = user.get("accountID");

                HashMap<String, Long> coinsEarned = sessionManager.getCoinsDetails();
                // Unboxing a missing session value throws, and the catch then skips getCoinsData
                // here; onPostResume still attaches the coin listener.
                coins = coinsEarned.get("earnedcoins");
                wallet.setText(coins + "");
                getCoinsData();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            // With REFERENCE 101 the header is first drawn from the extras and then redrawn once
            // getImage's snapshot arrives.
            if(REFERENCE==101){
                getImage();
            }

            toolbar_title.setText(nameofCompany);

            Glide.with(ShoppingListActivity.this)
                    .setDefaultRequestOptions(new RequestOptions())
                    .load(companyImage)
                    .into(imageView);

        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

        // itemsList must exist before onResume calls itemListView, which fills it.
        itemsList = new ArrayList<>();

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        getAdsActivity();

    }
    //Fetching the ads for this screen
    private void getAdsActivity() {
        // The callback hides the pager for an empty list, or when any RuntimeException is thrown
        // while showing it.
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1008", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsList) {
                try {
                    if (adsList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsList);
                    } else {
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException e) {
                    viewPagerView.setVisibility(View.GONE);


                }
            }
        });
    }
    //Slide Showing the ads
    private void setViewPager(final ArrayList<AdsItem> adsList) {

        // Builds the pager, then schedules a Timer that first fires after 4000 ms and then every
        // adsDelay ms.
        AdsPagerAdapter adapter = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(adapter);
        try {

            timerAds = new Timer();
        } catch (NullPointerException e) {
        }
        ;

        try {
            // Only the first ad's duration sets the period for the whole rotation.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000l;
        }
        ;

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager vp) {

                try {
                    // A tap stops the rotation for good by cancelling the timer. It then hands the
                    // tapped ad's URL, ad id, activity code and tap time to AdsApi.intentUrl.
                    int activeViewPagerSlide = vp.getCurrentItem();
                    try {
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }

                    } catch (RuntimeException e) {

                    }

                    try {
                        if (adsList != null) {
                            long clickedTime = System.currentTimeMillis();
                            AdsApi adsApi = new AdsApi();
                            adsApi.intentUrl(ShoppingListActivity.this, adsList.get(activeViewPagerSlide).getUrl(), adsList.get(activeViewPagerSlide).getAdsId(), adsList.get(activeViewPagerSlide).getActivityCode(), clickedTime);
                        }
                    } catch (RuntimeException e) {

                    }

                } catch (RuntimeException e) {

                }

            }
        });


        // A TimerTask runs on the Timer's background thread, so the page change is posted to the
        // pager's UI thread.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to 0 after the last page. With 3 ads the pages go 0→1 (2>3 false),
                        // 1→2 (3>3 false), then 2→0 (4>3 true). With one ad the page stays at 0.
                        currentIndexOfAds = currentIndexOfAds + 2 > adsList.size() ? 0 : currentIndexOfAds + 1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * The clicked view is cast to CheckBox, and its checked state after the click decides between
     * adding and removing the favourite.
     */
    public void addFavouriteList(View view) {

        boolean checked = ((CheckBox) view).isChecked();
        long timestamp = System.currentTimeMillis();

        if (checked) {
            addFavourite(CompanyID, timestamp);
        } else {
            removeFavourite(CompanyID);
        }
    }

    @Override
    public void onBackPressed() {
	 try{
            // When the screen was opened with backPressed true, Back starts MainActivity and
            // finishes instead of returning to the previous screen.
            if(backPressed){
                startActivity(new Intent(ShoppingListActivity.this, MainActivity.class));
		finish();
            }else{
                super.onBackPressed();
            }
        }catch (NullPointerException npe){
            super.onBackPressed();
        }
    }

    /**
     * Writes under Favourite/Brands-Product/<uid>/Brands/<companyID>, so adding the same company
     * again overwrites its entry rather than making a second one. The favouriteId is "FAVB-" plus
     * the millisecond timestamp, and the toast appears only after the write succeeds.
     */
    private void addFavourite(String companyID, long timestamp) {
        String favouriteId = "FAVB-" + timestamp;
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Favourite/Brands-Product");

        FavouriteBrand favouriteBrand = new FavouriteBrand();
        favouriteBrand.setCompanyId(companyID);
        favouriteBrand.setTimestamp(timestamp);
        favouriteBrand.setFavouriteId(favouriteId);
        favouriteBrand.setStatus(true);
        favouriteBrand.setUid(uid);

        reference.child(uid).child("Brands").child(companyID).setValue(favouriteBrand).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ShoppingListActivity.this, getString(R.string.add_favourite), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the user's favourites by companyId and keeps the listener live, so the checkbox
     * follows later changes to that entry. With no uid nothing is queried and the checkbox keeps
     * its current state.
     */
    private void checkFavourite(String companyID) {

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference reference = firebaseDatabase.getReference();
        Query checkFav = null;

        if (uid != null) {
            checkFav = reference.child("Favourite/Brands-Product").child(uid).child("Brands")
                    .orderByChild("companyId")
                    .equalTo(companyID);
        }else{
            checkFav = null;
        }
        if(checkFav!=null){
            checkFav.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    addFavourite.setChecked(snapshot.exists() ? true : false);
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }


    }

    /**
     * Reads once, then deletes every entry whose companyId matches, showing one toast per deleted
     * entry; with no match nothing happens.
     */
    private void removeFavourite(String companyID) {
        FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product").child(uid).child("Brands").orderByChild("companyId").equalTo(companyID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        snapshot1.getRef().removeValue();
                        Toast.makeText(ShoppingListActivity.this, getString(R.string.remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Finds the company by companyId and replaces the logo, name and description taken from the
     * extras, then redraws the toolbar title and image. The new description is what onClickItem
     * later passes on.
     */
    private void getImage() {

        FirebaseDatabase.getInstance().getReference().child("CompanyName").orderByChild("companyId").equalTo(CompanyID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                        Company company = snapshot1.getValue(Company.class);
                        companyImage = company.getLogo();
                        nameofCompany = company.getName();
                        description = company.getDescription();


                        toolbar_title.setText(nameofCompany);

                        Glide.with(ShoppingListActivity.this)
                                .load(companyImage)
                                .into(imageView);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Removes the previous product listener before attaching a new one, so repeated onResume calls
     * leave one listener on ProductDetail/Product/<CompanyID>.
     */
    private void itemListView() {
        if (productsRef != null) productsRef.removeEventListener(productsListener);
        productsRef = FirebaseDatabase.getInstance().getReference().child("ProductDetail")
                .child("Product").child(CompanyID);
        productsListener = productsRef
                .addValueEventListener(new ValueEventListener() {
                                           @Override
                                           public void onDataChange(DataSnapshot snapshot) {
                                               if (snapshot.exists()) {
                                                   // The list is cleared only when the node exists; if
                                                   // it is missing, the grid keeps its last contents.
                                                   itemsList.clear();
                                                   for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                                       Product product = snapshot1.getValue(Product.class);

                                                       // Only products whose status is true are shown.
                                                       if(product.isStatus()) {
                                                           itemsList.add(product);
                                                       }
                                                   }

                                                   recyclerView.setHasFixedSize(true);
                                                   recyclerView.setLayoutManager(new GridLayoutManager(ShoppingListActivity.this, 2, GridLayoutManager.VERTICAL, false));
                                                   recyclerView.setItemAnimator(new DefaultItemAnimator());
                                                   // A new adapter, with this activity as its click
                                                   // listener, is built for every snapshot.
                                                   itemsAdapter = new ProductAdapter(itemsList, ShoppingListActivity.this);
                                                   recyclerView.setAdapter(itemsAdapter);
                                               }
                                           }

                                           @Override
                                           public void onCancelled(DatabaseError error) {

                                           }
                                       }
                );

    }

    /**
     * Called from onCreate and onPostResume. Removing the previous listener first keeps a single
     * listener on the EarnedCoins query.
     */
    private void getCoinsData() {

        if (coinsQuery != null) coinsQuery.removeEventListener(coinsListener);
        coinsQuery = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").orderByChild("uid").equalTo(uid);
        coinsListener = coinsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        CoinsRecord coinsRecord = snapshot1.getValue(CoinsRecord.class);

                        if (coinsRecord != null) {
                            // If several records match, the last one in the snapshot sets the
                            // wallet.
                            if (coinsRecord.getUid().equals(uid)) {
                                coins = coinsRecord.getCoins();
                                wallet.setText(coins + "");
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Copies the company details held here, plus the tapped product's fields, into one Bundle. The
     * keys must match the ones the receiving activity looks up.
     */
    @Override
    public void onClickItem(String companyId, String pname, String image, String desc, String link, String productId, long price, boolean status) {

        try {
            Intent intent = new Intent(this, ViewProductActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("company_name", nameofCompany);
            bundle.putString("company_image", companyImage);
            bundle.putString("description",description);
            bundle.putString("descriptionProduct", desc);
            bundle.putString("product_name", pname);
            bundle.putString("image", image);
            bundle.putString("productId", productId);
            bundle.putString("link", link);
            bundle.putLong("price", price);
            bundle.putString("companyId",companyId);
            bundle.putBoolean("status",status);

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, including after returning from a product screen.
        itemListView();
        checkFavourite(CompanyID);
    }


    @Override
    public void onDestroy() {
        // Cancelling the timer stops it from posting page changes after the screen is gone.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        if (productsRef != null) productsRef.removeEventListener(productsListener);
        if (coinsQuery != null) coinsQuery.removeEventListener(coinsListener);
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getCoinsData();
    }


}
