/*
 * Shows a product whose details arrive as intent extras, fills the page from Firebase Realtime
 * Database, and runs a redeem flow that spends the user's coins. A tap on the buy area opens a
 * confirm dialog. From there the chain is getCoinsData (read balance), then updateDetails (server
 * decrement), then getTransDetails (transaction record, refund on failure), then
 * generateCashBackTransaction (daily order record, then open the offer link). Each step starts
 * only from the previous step's success callback. The image carousel shares imagesUrl, timer,
 * currentIndex and statusView between getImageFromDataBase, showImage, run, the scroll touch
 * listener and viewImage. Terms, instructions, additional terms and the connection listener are
 * loaded separately and only change their own views.
 */
package com.caltavex.hiking.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import app.ui.adapters.ImagePagerAdapter;
import app.ui.adapters.PhotoPagerAdapter;
import app.ui.adapters.QaAdapter;
import app.browser.ChromeTabOpener;
import app.model.BadgeRecord;
import app.model.CoinsRecord;
import app.model.ProductImage;
import app.model.TermsItem;
import app.network.NetworkUtils;
import app.storage.ProductStorage;
import app.storage.ShoppingOrderStore;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing ImagePagerAdapter.ImageClickListener routes taps on carousel pages to viewImage,
 * which stops the slideshow before opening the full-screen viewer.
 */
public class ViewProductActivity extends AppCompatActivity implements ImagePagerAdapter.ImageClickListener {
    private static final int TIME_INTERVAL = 1000;
    /**
     * Set to true only after the daily order write succeeds and the offer link has been opened;
     * onRestart shows the caution dialog whenever this is true.
     */
    public boolean shopStatus=false;
    private long mBackPressed;
    /**
     * uid and accountId come from the session prefs and the rest from intent extras; any of them
     * can stay null when a lookup throws, because the NullPointerException is caught and the
     * remaining assignments are skipped.
     */
    public String image,productId,nameofCompany,descriptionCompany,descriptionProduct,companyId
            ,companyImage,link,name,uid,accountId;
    public TextView DescriptionCompany,DescriptionProduct;
    /**
     * price comes from the "price" extra and defaults to 0 when absent; totalCoins starts from the
     * session, is replaced by the server value in getCoinsData, lowered in updateDetails and
     * raised back in getTransDetails when the record write fails.
     */
    public long price,totalCoins,totalCashbacks;
    public TextView redeemBtn;
    public ConstraintLayout BuyBtn;
    public LinearLayout viewAdditional;
    public UserSessionPrefs sessionManager;
    public TextView toolbar_title;
    public ImageView productimage,coinsImage;
    public ProgressBar progressBar;
    public RecyclerView recyclerView,recyclerView2;
    /**
     * Source list for both pagers and for ViewImageActivity; the 5 is only an initial capacity,
     * not a limit on how many images it holds.
     */
    public ArrayList<Uri> imagesUrl = new ArrayList<>(5);
    public LinearLayout SliderDots;
    public ImagePagerAdapter mViewPagerAdapter;
    public ViewPager viewPager;
    /**
     * Page the slideshow advances from; the timer moves it forward and onPageSelected resets it
     * after a manual swipe, so auto-advance continues from where the user stopped.
     */
    public int currentIndex =0 ;
    /**
     * True when no product images were found and only the single intent image is shown; run is not
     * started while this is true.
     */
    public boolean statusView=false;
    /**
     * Null means no slideshow is running; the scroll touch listener starts one only while it is
     * null, and viewImage and onDestroy cancel it and set it back to null.
     */
    public Timer timer;
    /**
     * Tick counter for setProgressBar; it is reset to 0 and counts up to 100.
     */
    public int count=0;
    public ScrollView scrollView;
    public CardView cardView13;
    public boolean status;
    /**
     * Kept so the same listener on .info/connected can be detached before a new one is attached in
     * onResume, and again in onDestroy.
     */
    private ValueEventListener connect;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product);

        //setting the Tool bar
        Toolbar toolbar =  findViewById(R.id.toolbar);

        toolbar_title =toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the
        // default title is hidden because toolbar_title shows the company name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        redeemBtn=findViewById(R.id.redeemBtn);
        progressBar=findViewById(R.id.progressBar);
        DescriptionProduct=findViewById(R.id.description);
        DescriptionCompany=findViewById(R.id.descriptionCompany);
        viewAdditional=findViewById(R.id.linearlayout3);
        cardView13=findViewById(R.id.cardView13);
        BuyBtn=findViewById(R.id.display_Btn);
        coinsImage=findViewById(R.id.coins);
        productimage=findViewById(R.id.productimage);
        viewPager = findViewById(R.id.viewPager);
        scrollView=findViewById(R.id.scrollView);
        SliderDots = findViewById(R.id.SliderDots);
        recyclerView =findViewById(R.id.recyclerView);
        recyclerView2 =findViewById(R.id.recyclerView2);




        ///Getting The HashMap in Session Manager class
        sessionManager = new UserSessionPrefs(getApplicationContext());
        // An exception at any lookup stops the assignments after it, leaving them at their
        // defaults (null strings, zero counts), and the activity carries on with those values.
        try {
            HashMap<String, String> user = sessionManager.getUserDetails();

            uid = user.get("uid");
            accountId = user.get("accountID");
            totalCoins = sessionManager.getCoinsDetails().get("earnedcoins");
            totalCashbacks = sessionManager.getCashBackDetails().get("cashback");
        }catch (NullPointerException NE){
            NE.printStackTrace();
        }

        ///Getting the product details passed in the intent extras
        Bundle bundle =getIntent().getExtras();
        // A null bundle makes the first getString throw; the catch then skips all labels and both
        // Firebase loads. getLong and getBoolean return 0 and false for absent keys.
        try {
            nameofCompany=bundle.getString("company_name");
            toolbar_title.setText(nameofCompany);
            descriptionCompany=bundle.getString("description");
            descriptionProduct=bundle.getString("descriptionProduct");

            companyImage =bundle.getString("company_image");
            name =bundle.getString("product_name");
            image =bundle.getString("image");
            companyId =bundle.getString("companyId");
            productId =bundle.getString("productId");

            link=bundle.getString("link");
            price=bundle.getLong("price");
            status=bundle.getBoolean("status");

            // The label shows the raw coin price, for example a price of 250 gives "Redeem @ 250".
            redeemBtn.setText("Redeem @ "+price);
            DescriptionCompany.setText(descriptionCompany);
            DescriptionProduct.setText(descriptionProduct);
            // Shows the intent image at once; getImageFromDataBase later hides this view once the
            // pager takes over.
            Glide.with(ViewProductActivity.this).load(image).into(productimage);

            //get Image Product
            getImageFromDataBase(productId);

            //get Additional Terms
            getAdditionalTerms(productId);
        }catch (NullPointerException NE){
            NE.printStackTrace();
        }


        // The timestamp is taken once at tap time and passed down the whole chain, so the
        // transaction and daily order IDs built from it share the same digit suffix.
        BuyBtn.setOnClickListener(view -> {
            if (NetworkUtils.isConnected(ViewProductActivity.this)) {
                long timestamp = System.currentTimeMillis();
                buyProduct(timestamp);
            } else {
                Toast.makeText(ViewProductActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // addValueEventListener keeps the listener attached until it is removed, so it must be
        // detached here or it would keep toggling views of a destroyed activity.
        if (connect != null) {
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connect);
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }catch (RuntimeException RE){
            RE.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShimmerFrameLayout shimmerFrameLayout =
                findViewById(R.id.shimmer_view_container);
        //stop the shimmer animation
        shimmerFrameLayout.stopShimmer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // shopStatus becomes true when the offer link is opened, so returning from it shows the
        // caution dialog; visibleAll undoes the loading state that the confirm button set.
        if (shopStatus){
            showAlertBox();
        }
        visibleAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-run on every resume; getNetworkConnection removes the previous listener first, so at
        // most one is attached.
        getNetworkConnection();
        //get Terms and Condition
        gettnc("TermsNConditions",recyclerView);
        //get Instruction
        gettnc2("Instruction",recyclerView2);

        ShimmerFrameLayout shimmerFrameLayout =
                findViewById(R.id.shimmer_view_container);
        //start the shimmer animation
        shimmerFrameLayout.startShimmer();

        // DOWN and UP/CANCEL both restart the slideshow when none is running, which brings it back
        // after viewImage cancelled it; returning false lets the ScrollView still handle the
        // scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked()== MotionEvent.ACTION_DOWN){
                    if (!statusView && timer==null){
                        run();
                    }
                }else if (motionEvent.getActionMasked()== MotionEvent.ACTION_UP ||
                        motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL){

                    if (!statusView && timer==null){
                        run();
                    }
                }
                return false;
            }
        });
        updateBadge();

    }

    @Override
    public void onStop() {
        super.onStop();
        ShimmerFrameLayout shimmerFrameLayout =
                findViewById(R.id.shimmer_view_container);
        //stop the shimmer animation
        shimmerFrameLayout.stopShimmer();
    }

    ///save the ribbon highlight of this product locally if it is not stored yet
    private void updateBadge(){
        // Reads ribbon entries whose productId child equals this product and stores each one
        // locally unless the stored list already contains it.
        ProductStorage productStorage=new ProductStorage();
        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Hideable").orderByChild("productId").equalTo(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                BadgeRecord recyclerView = snapshot.getValue(BadgeRecord.class);
                                if (recyclerView!=null){
                                    // The stored list is read again for each record; contains
                                    // relies on BadgeRecord's equals to decide whether a record
                                    // counts as already stored.
                                    ArrayList<BadgeRecord> dataList = productStorage.getProducts(ViewProductActivity.this);
                                    boolean status = false;
                                    if (dataList != null&& dataList.size() > 0) {
                                        status = dataList.contains(recyclerView);
                                    }
                                    if (!status){
                                        productStorage.addProducts(ViewProductActivity.this,recyclerView);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    private void getNetworkConnection() {
        Query con = FirebaseDatabase.getInstance().getReference(".info/connected");
        // Without this removal each resume would add another listener and the visibility update
        // would run once per listener.
        if (connect != null) {
            con.removeEventListener(connect);
        }
        connect = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // .info/connected reports the client's connection to the database as true or
                    // false; a null value throws on unboxing, the catch swallows it, and the
                    // button keeps its current visibility.
                    if (dataSnapshot.getValue(Boolean.class)) {
                        BuyBtn.setVisibility(View.VISIBLE);
                    } else {
                        BuyBtn.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    //No off actions required here
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        con.addValueEventListener(connect);
    }


    ///get Image of product
    private void getImageFromDataBase(String productId){

        // Each child under ProductDetail/ProductImage/<productId> is read as a ProductImage and
        // its imageUri is appended to imagesUrl.
        FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("ProductImage").child(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A null record or null imageUri throws inside the loop, and the catch
                        // then skips the visibility and pager setup that follows.
                        try {

                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        final ProductImage recyclerView = snapshot.getValue(ProductImage.class);
                                        imagesUrl.add(Uri.parse(recyclerView.getImageUri()));
                                    }
                                }

                            //viewPage if images count > 0 then showImage
                            if (imagesUrl.size()>0){
                                //viewPager view visible
                                statusView= false;
                                viewPager.setVisibility(View.VISIBLE);
                                SliderDots.setVisibility(View.VISIBLE);
                                productimage.setVisibility(View.GONE);
                                showImage();
                            }else {
                                //only the single product image is shown in the viewPager
                                statusView=true;
                                viewPager.setVisibility(View.VISIBLE);
                                SliderDots.setVisibility(View.VISIBLE);
                                productimage.setVisibility(View.GONE);
                                if (image!=null){
                                    Glide.with(ViewProductActivity.this).load(image).into(productimage);
                                    // The list is cleared first so it holds exactly the one intent
                                    // image.
                                    imagesUrl.clear();
                                    imagesUrl.add(Uri.parse(image));
                                    mViewPagerAdapter = new ImagePagerAdapter(ViewProductActivity.this, imagesUrl);
                                    viewPager.setAdapter(mViewPagerAdapter);
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Toast.makeText(ViewProductActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * First advance after 3000 ms, then every 2000 ms. TimerTask runs on a background thread, so
     * the page change is posted to the pager's UI thread. A new Timer is created and stored on
     * each call.
     */
    public void run() {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    viewPager.post(() -> {
                        // Wraps to the first page, for example with 3 images the index goes 0, 1,
                        // 2, 0; with an empty list the condition is always true and the index
                        // stays 0.
                        currentIndex = (currentIndex + 1 >= imagesUrl.size()) ? 0 : currentIndex + 1;
                        viewPager.setCurrentItem(currentIndex);
                    });
                }
            }, 3000, 2000);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the carousel pager, starts the slideshow when statusView is false, and adds one dot
     * per page with the first lit. The page listener lights the selected dot and syncs
     * currentIndex.
     */
    private void showImage() {
        mViewPagerAdapter = new ImagePagerAdapter(ViewProductActivity.this, imagesUrl);
        viewPager.setAdapter(mViewPagerAdapter);
        if (!statusView){
            run();
        }

        try {
            // Adding bottom dots
            int dotscount = mViewPagerAdapter.getCount();
            // A single page needs no indicator, so the dot row is hidden while the dots are still
            // built.
            if (dotscount == 1) {
                SliderDots.setVisibility(View.GONE);
            }
            ImageView[] dots = new ImageView[dotscount];

            for (int i = 0; i < dotscount; i++) {
                dots[i] = new ImageView(ViewProductActivity.this);
                dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dots[i].setLayoutParams(params);

                SliderDots.addView(dots[i], params);
            }

            dots[0].setImageDrawable(getDrawable(R.drawable.rectangle_on));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every dot is reset before the selected one is lit, so exactly one dot is on
                    // after each page change.
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));
                    }
                    currentIndex = position;
                    dots[position].setImageDrawable(getDrawable(R.drawable.rectangle_on));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same pager-with-dots setup as showImage but inside a dialog with PhotoPagerAdapter; it
     * neither touches currentIndex nor starts the slideshow. Tapping outside closes the dialog.
     */
    private void showImageDialogBox() {
        View view = LayoutInflater.from(ViewProductActivity.this).inflate(R.layout.layout_image_slide,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewProductActivity.this);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        LinearLayout linearLayout = view.findViewById(R.id.SliderDots);
        PhotoPagerAdapter mPhotoAdapter = new PhotoPagerAdapter(ViewProductActivity.this, imagesUrl);
        viewPager.setAdapter(mPhotoAdapter);

        try {
            // Adding bottom dots
            int dotscount = mPhotoAdapter.getCount();
            if (dotscount==1){
                linearLayout.setVisibility(View.GONE);
            }
            ImageView[] dots = new ImageView[dotscount];

            for (int i = 0; i < dotscount; i++) {
                dots[i] = new ImageView(ViewProductActivity.this);
                dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dots[i].setLayoutParams(params);

                linearLayout.addView(dots[i], params);
            }

            dots[0].setImageDrawable(getDrawable(R.drawable.rectangle_on));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));
                    }

                    dots[position].setImageDrawable(getDrawable(R.drawable.rectangle_on));

                }
                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });
        }catch (NullPointerException NE){

            NE.printStackTrace();
        }

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    ///show one image in a dialog
    private void showSingleImage(String imageUrl) {
        View view = LayoutInflater.from(ViewProductActivity.this).inflate(R.layout.layout_single_image,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewProductActivity.this);
        ImageView imageView = view.findViewById(R.id.imageViewMain);
        RequestBuilder requestBuilder = Glide.with(ViewProductActivity.this).asDrawable();
        requestBuilder = requestBuilder.load(imageUrl);
        requestBuilder.into(imageView);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    private void showBigImage(int position){
        // Passes the tapped position and the whole imagesUrl list, which can go into the bundle
        // because Uri is Parcelable, so the viewer can open on the same page.
        Intent intent=new Intent(this, ViewImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle=new Bundle();
        bundle.putInt("position",position);
        bundle.putParcelableArrayList("uri",imagesUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    ///fill the progress bar up to 100 in steps of 15 ms
    private void setProgressBar(ProgressBar progressBar) {
        count = 0;
        Timer progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    int progress = ++count;
                    progressBar.setProgress(progress);
                    if (count == 100) {
                        progressTimer.cancel();
                    }
                } catch (NullPointerException e) {
                }
            }
        }, 0L, 15L);
    }

    /// getting the TermsNConditions for ProductName
    private void gettnc(String firebasePath,RecyclerView recyclerView){

        // Reads <firebasePath>/Product ordered by its position child, starting at "A". In the
        // database's ordering, children whose position is null, a boolean, a number or a string
        // sorting before "A" are left out.
        ArrayList<TermsItem> dataList = new ArrayList<>();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                Query query = reference.child(firebasePath).child("Product");
                query.orderByChild("position")
                .startAt("A")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {
                                if (dataSnapshot.exists()) {
                                    dataList.clear();
                                    Iterable<DataSnapshot> snapshotIterator = dataSnapshot.getChildren();
                                    Iterator<DataSnapshot> iterator = snapshotIterator.iterator();


                                    while (iterator.hasNext()) {
                                        final TermsItem recyclerView = iterator.next().getValue(TermsItem.class);
                                        dataList.add(recyclerView);
                                    }
                                    // The client sort ignores case, unlike the server order, for
                                    // example "C" comes before "b" on the server but after it
                                    // here. A null position throws a NullPointerException, which
                                    // this catch does not handle.
                                    Collections.sort(dataList, new Comparator<TermsItem>() {
                                        @Override
                                        public int compare(TermsItem termsItem, TermsItem t1) {
                                            return termsItem.getPosition().compareToIgnoreCase(t1.getPosition());
                                        }
                                    });
                                    // The RecyclerView is set up only when data exists; with no
                                    // data it is hidden and keeps any earlier adapter.
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(ViewProductActivity.this));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                                    QaAdapter qaAdapter = new QaAdapter(ViewProductActivity.this, dataList);
                                    recyclerView.setAdapter(qaAdapter);


                                }else {
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }catch (DatabaseException DE){
                                DE.printStackTrace();
                            }

                        }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


    }

    ///getting the instructions Details
    private void gettnc2(String firebasePath,RecyclerView recyclerView){

        // Same as gettnc except every child under <firebasePath>/Product is included, with no
        // server ordering or range filter.
        ArrayList<TermsItem> dataList = new ArrayList<>();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Query query = reference.child(firebasePath).child("Product");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        dataList.clear();
                        Iterable<DataSnapshot> snapshotIterator = dataSnapshot.getChildren();
                        Iterator<DataSnapshot> iterator = snapshotIterator.iterator();


                        while (iterator.hasNext()) {
                            final TermsItem recyclerView = iterator.next().getValue(TermsItem.class);
                            dataList.add(recyclerView);
                        }
                        // Positions compare as strings, so "1", "2" and "10" come out as "1",
                        // "10", "2".
                        Collections.sort(dataList, new Comparator<TermsItem>() {
                            @Override
                            public int compare(TermsItem termsItem, TermsItem t1) {
                                return termsItem.getPosition().compareToIgnoreCase(t1.getPosition());
                            }
                        });
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ViewProductActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        QaAdapter qaAdapter = new QaAdapter(ViewProductActivity.this, dataList);
                        recyclerView.setAdapter(qaAdapter);


                    }else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }catch (DatabaseException DE){
                    DE.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }


    ///getting the Additional terms and conditions of Product
    private void getAdditionalTerms(String productId){
        // Each child under ProductDetail/AdditionalTerms/<productId> is a string term added as a
        // numbered TextView to viewAdditional; with no children the whole card is hidden.
        FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("AdditionalTerms").child(productId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    if (dataSnapshot.exists()){
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            final String recyclerView = snapshot.getValue(String.class);
                            TextView textView=new TextView(ViewProductActivity.this);
                            // The numeric key plus one is added before the string joins, so key
                            // "0" with text "No refunds" shows "1. No refunds". A key that is not
                            // a number throws NumberFormatException, which is not caught here.
                            textView.setText(Long.parseLong(snapshot.getKey())+1+". "+recyclerView);
                            textView.setPadding(10, 10, 10, 10);
                            textView.setBackgroundColor(Color.WHITE);
                            // Views are appended, never cleared, so each call adds its terms below
                            // any already shown; onCreate is the only caller.
                            viewAdditional.addView(textView);
                        }

                    } else{
                        cardView13.setVisibility(View.GONE);
                    }
                } catch (DatabaseException | NullPointerException DE){
                    DE.printStackTrace();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the confirm dialog. Confirming disables the buy area, swaps the price label for the
     * progress spinner and starts getCoinsData. Cancelling undoes that state through visibleAll.
     */
    private void buyProduct(final long timestamp) {

        View view = LayoutInflater.from(ViewProductActivity.this).inflate(R.layout.layout_buy_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewProductActivity.this);
        TextView messageText = view.findViewById(R.id.message);
        String message="Do you want to Redeem this offer @ "+price+" HiCoins?";
        messageText.setText(message);
        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        Button buyBtn = view.findViewById(R.id.buyBtn);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        buyBtn.setOnClickListener(view12 -> {

            BuyBtn.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            redeemBtn.setVisibility(View.INVISIBLE);
            coinsImage.setVisibility(View.GONE);
            getCoinsData(link,price,timestamp);
            alertDialog.cancel();
        });

        cancelBtn.setOnClickListener(v -> {
            alertDialog.cancel();
            visibleAll();
        });
        alertDialog.show();

    }

    /**
     * One-button dialog showing the shop_caution string; the button only dismisses it.
     */
    public void showAlertBox(){

        LayoutInflater inflater = LayoutInflater.from(ViewProductActivity.this);
        View view=inflater.inflate(R.layout.layout_status,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(ViewProductActivity.this);
        TextView messageText=view.findViewById(R.id.message);
        messageText.setText(getString(R.string.shop_caution));
        Button buy_btn=view.findViewById(R.id.buyBtn);
        builder.setView(view);

        AlertDialog alertDialog =builder.create();
        buy_btn.setOnClickListener(v -> {
            alertDialog.cancel();
        });
        alertDialog.show();

    }


    ///deduct the price from the user's HiCoins
    private void updateDetails(String link, long coins,long timestamp) {
        // totalCoins was just set from the server in getCoinsData. For example, a balance of 500
        // and a price of 200 passes, and the local total becomes 300.
        if (totalCoins >= coins) {
            totalCoins=totalCoins-coins;
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);
            Map<String,Object> taskMap = new HashMap<>();
            // ServerValue.increment applies the change on the server, so the stored balance drops
            // by exactly coins even if it changed since it was read. The local totalCoins is
            // derived from the read value instead.
            taskMap.put("coins", ServerValue.increment(-coins));
            reference.updateChildren(taskMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only a successful decrement saves the new total to the session and
                            // continues to the transaction record.
                            if (task.isSuccessful()) {
                                //saving the value in sessionmanager
                                sessionManager.createEarnedCoinSession(totalCoins);
                                getTransDetails(coins,link,totalCoins,timestamp);
                            }
                        }
                    });

        }else {
            visibleAll();
            Toast.makeText(ViewProductActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Undoes the loading state set by the confirm button; called on cancel, on insufficient
     * balance, on lookup failure, on a failed record write and on restart.
     */
    public void visibleAll(){
        BuyBtn.setEnabled(true);
        coinsImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        redeemBtn.setVisibility(View.VISIBLE);
    }

    //record the redeem transaction
    private void getTransDetails(long coins,String link,long totalHiCoins,long timestamp){
        // remarks is the product name with every "@@ " removed. A null name makes contains throw,
        // and the catch leaves remarks null.
        String remarks=name;
        try {
            if (remarks.contains("@@ ")){
                remarks=name.replace("@@ ","");
            }
        }catch (NullPointerException NE){
            remarks=name;
        }
        String tempDate=timestamp+"";
        // The ID suffix is the last half of the timestamp digits, rounded down. For example,
        // "1234567890123" has 13 digits, 13 / 2 = 6, so the substring starts at 7 and gives
        // "890123", and account "A1" yields "O-A1890123".
        final String orderID = "O-"+accountId+tempDate.substring(tempDate.length() - tempDate.length() / 2, tempDate.length());


        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("TransactionDetails").child(uid).child(orderID);

        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("orderId", orderID);
        taskMap.put("productId", productId);
        taskMap.put("uid", uid);
        taskMap.put("coins", coins);
        taskMap.put("totalHiCoins", totalHiCoins);
        taskMap.put("status", true);
        taskMap.put("remarks", remarks);
        taskMap.put("type", 1004);
        // ServerValue.TIMESTAMP is filled in by the database server, while the tap-time timestamp
        // only shapes the order ID.
        taskMap.put("timestamp", ServerValue.TIMESTAMP);

        ref.updateChildren(taskMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The order ID is kept locally only after the server write succeeds;
                            // the daily order step then reuses the same ID and timestamp.
                            ShoppingOrderStore shoppingOrderStore=new ShoppingOrderStore();
                            shoppingOrderStore.addOrder(ViewProductActivity.this,orderID);
                            generateCashBackTransaction(orderID, link,timestamp);


                        } else {
                            // A failed record write returns the coins with a server increment of
                            // +coins and restores the local and session totals, so the earlier
                            // decrement is reversed.
                            FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid).child("coins").setValue(ServerValue.increment(coins));
                            totalCoins = totalCoins + coins;
                            sessionManager.createEarnedCoinSession(totalCoins);
                            visibleAll();
                            Toast.makeText(ViewProductActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

    }

    //record the daily order and open the offer link
    private void generateCashBackTransaction(String orderID, final String link,long timestamp) {
        String uname =name;
        // The local name declared below shadows the product-name field, which is why the product
        // name is saved into uname first. The "uname" key gets the user's name and "pname" the
        // product name.
        sessionManager = new UserSessionPrefs(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        String accountID=user.get("accountID");
        String name = user.get("name");

        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("DailyOrders");

        String tempDate=timestamp+"";
        // Uses the same half-timestamp suffix as the order ID with a "D-" prefix, so the two IDs
        // differ only in prefix and account field.
        final String dailyOrderID = "D-"+accountID+tempDate.substring(tempDate.length() - tempDate.length() / 2, tempDate.length());


        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("uname", name);
        taskMap.put("orderId", orderID);
        taskMap.put("dailyOrderId", dailyOrderID);
        // price is the same value buyProduct passed down as coins, so this matches the amount
        // deducted.
        taskMap.put("coins", price);
        taskMap.put("uid", uid);
        taskMap.put("productId",productId);
        taskMap.put("status", true);
        taskMap.put("accountId",accountID);
        taskMap.put("pname",uname);

        taskMap.put("timestamp", ServerValue.TIMESTAMP);
        ref.child(dailyOrderID).updateChildren(taskMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            shopStatus=true;
                            // The account ID is appended directly to link with no separator;
                            // shopStatus is set first so onRestart shows the caution dialog when
                            // the user comes back.
                            ChromeTabOpener chromeTabOpener =new ChromeTabOpener(ViewProductActivity.this,link+accountID);
                            chromeTabOpener.openChromeTab();

                        } else {
                            Toast.makeText(ViewProductActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

    }


    ///get total HiCoins
    private void getCoinsData(String link,final long coins, final long timestamp) {

        // Finds EarnedCoins children whose uid child equals the user's uid. Each matching record
        // sets totalCoins to its stored coins and calls updateDetails.
        Query query = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").orderByChild("uid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean found = false;
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> snapshotIterator = dataSnapshot.getChildren();
                    Iterator<DataSnapshot> iterator = snapshotIterator.iterator();
                    while (iterator.hasNext()) {
                        CoinsRecord coinsRecord = iterator.next().getValue(CoinsRecord.class);


                        if (coinsRecord!=null){
                            if (coinsRecord.getUid().equals(uid)) {
                                found = true;
                                totalCoins = coinsRecord.getCoins();
                                updateDetails(link,coins,timestamp);
                            }
                        }

                    }
                }
                // No matching record, or only null or mismatched ones, ends the flow by restoring
                // the buy button.
                if (!found) {
                    visibleAll();
                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                visibleAll();
            }
        });

    }

    @Override
    public void viewImage(ArrayList<Uri> uri, int position) {
        // Cancelling the slideshow stops pages advancing while the viewer is open; the null check
        // avoids calling cancel when none is running, and the scroll touch listener can start a
        // new one afterwards.
        if (timer!=null) {
            // Stopping the timer
            timer.cancel();
            timer = null;
        }
        showBigImage(position);
    }

}
