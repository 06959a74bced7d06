/*
 * Shows the signed-in user's received gifts, coin balance and a rotating ad banner. onCreate reads
 * the user and cached coin count from UserSessionPrefs, shows that count at once, then
 * getCoinsData replaces it with the stored value from Firebase. Each onResume reloads the gift
 * list into a RecyclerView, newest first. A Timer steps the ad ViewPager forward until an ad is
 * clicked or the activity is destroyed. The backPressed intent flag decides whether leaving goes
 * to MainActivity or just closes this screen.
 */
package com.caltavex.hiking.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.model.CoinsRecord;
import app.friends.Gift;
import app.friends.GiftAdapter;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GiftAdapter reports a claim through getClaim, which refreshes the wallet text.
 */
public class GetGiftActivity extends AppCompatActivity implements GiftAdapter.ClaimCallback{

    /**
     * Created in setViewPager; set to null once cancelled so later cancel calls are skipped.
     */
    public Timer timerAds;
    public View adsLayout;
    public ClickableViewPager viewPagerView;
    public RecyclerView recyclerView;
    public ArrayList<Gift> giftArrayList;
    public TextView wallet ,none;
    /**
     * Starts as the session's cached value and is overwritten by getCoinsData when a matching
     * record is found.
     */
    public long coins;
    public String uid,myAccountId,name;
    public GiftAdapter dataAdapter;
    public UserSessionPrefs session;
    /**
     * Read from the "backPressed" intent extra; defaults to false when the extra is absent.
     */
    public boolean backPressed = false;

    @Override
    public void onBackPressed() {
        try {
            // With the flag set, back opens MainActivity and finishes this screen instead of the
            // default back behaviour.
            if (backPressed) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_gift);
        try {
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        session = new UserSessionPrefs(GetGiftActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(com.caltavex.hiking.R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike system back, the toolbar arrow always finishes, and it also starts
                    // MainActivity when the flag is set.
                    if (backPressed) {
                        Intent intent = new Intent(GetGiftActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }catch (NullPointerException e){
                    finish();
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        none     = findViewById(R.id.none);
        giftArrayList = new ArrayList<>();

        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        name = user.get("name");
        myAccountId = user.get("accountID");

        // The cached count is shown immediately so the wallet is not blank while the Firebase read
        // in getCoinsData is pending.
        HashMap<String, Long> userCoins = session.getCoinsDetails();
        coins = userCoins.get("earnedcoins");

        wallet = findViewById(R.id.wallet);
        wallet.setText(coins+"");

        getCoinsData();


        adsLayout         = findViewById(R.id.layout);
        viewPagerView     = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
    }

    /**
     * Shared between the timer task and the UI thread; it is only changed inside the posted
     * Runnable, so reads and writes happen on the main thread.
     */
    public int currentIndexOfAds = 0 ;
    public long adsDelay          = 5000;
    private void getAdsActivity() {
        AdsApi ads = new AdsApi();
        // The callback shows the pager only for a non-empty ad list and hides it when the list is
        // empty or handling it throws.
        ads.getAdsActivity("CODE-1012",new AdsCallback() {
                    @Override
                    public void onCallback(final ArrayList<AdsItem> model) {
                        try {
                          if(model.size() >0){
                              viewPagerView.setVisibility(View.VISIBLE);
                              setViewPager(model);
                          }else {
                              viewPagerView.setVisibility(View.GONE);
                          }
                        }catch (RuntimeException e){
                            viewPagerView.setVisibility(View.GONE);
                        }
                    }
                });
    }
    private void setViewPager( final ArrayList<AdsItem> model) {
        AdsPagerAdapter adapter = new AdsPagerAdapter(GetGiftActivity.this,model);
        viewPagerView.setAdapter(adapter);
        try {
         timerAds = new Timer();
        } catch (NullPointerException e) {
            // do nothing
        }
        try {
            // The first ad's duration becomes the rotation period for every ad; if reading it
            // throws, the 5000 ms default is used.
            adsDelay =  model.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try{
                    int position = viewPager.getCurrentItem();
                    try {
                        // Clicking an ad stops the automatic rotation for the rest of this
                        // activity's life, since nothing schedules a new timer.
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {
                        //do nothing
                    }
                    if (model != null) {
                        long startTime = System.currentTimeMillis();
                        AdsApi api = new AdsApi();
                        // The click time is passed along with the ad's URL, id and activity code
                        // so AdsApi gets the moment the ad was opened.
                        api.intentUrl(GetGiftActivity.this,model.get(position).getUrl(),model.get(position).getAdsId(),model.get(position).getActivityCode(),startTime);

                    }
                }catch (RuntimeException e){
                    //do nothing
                }
            }
        });

        // Rotate through the ads, wrapping back to the first one after the last
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the page change is posted to the view
                // pager to run on the UI thread; the first run comes after 4000 ms, then every
                // adsDelay ms.
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int newPosition;
                        // Wraps to 0 when the next index would be past the end: with 3 ads, index
                        // 1 becomes 2, and index 2 gives 2 + 2 = 4 > 3, so it becomes 0; with 1 ad
                        // it stays at 0.
                        if ((currentIndexOfAds + 2) > model.size()) {
                            newPosition = 0;
                        } else {
                            newPosition = currentIndexOfAds + 1;
                        }
                        currentIndexOfAds = newPosition;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        },4000, adsDelay);

    }




    private void getCoinsData(){
        // A single read of EarnedCoins records whose uid child equals this user's uid.
        FirebaseDatabase.getInstance().getReference().child("EarnedCoins").orderByChild("uid")
                .equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                       @Override
                       public void onDataChange(DataSnapshot dataSnapshot) {
                          if(dataSnapshot.exists()){
                              for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                                  // Convert the child's raw value into a coins record
                                  CoinsRecord user = postSnapshot.getValue(CoinsRecord.class);
                                  if(user!=null){
                                      // If several records match, each one overwrites coins in
                                      // turn, so the last child returned decides the balance.
                                      if(user.getUid().equals(uid)){
                                          coins = user.getCoins();
                                          wallet.setText(""+coins);
                                          // Stores the fetched balance so the next screen that
                                          // reads the session starts with this value.
                                          session.createEarnedCoinSession(coins);
                                      }
                                  }
                              }
                          }
                       }
                       // A cancelled read leaves the cached balance on screen.
                       @Override
                       public void onCancelled(DatabaseError databaseError) {}
                   });
    }

    private void getGifts(){
        // Cleared first because onResume calls this every time the screen returns, and stale gifts
        // would otherwise be added twice.
        giftArrayList.clear();
        FirebaseDatabase.getInstance().getReference().child("Gift/ReceiverHiCoins").child(uid)
                .orderByChild("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            none.setVisibility(View.GONE);

                            for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                                // Convert the child's raw value into a gift
                                Gift user = postSnapshot.getValue(Gift.class);
                                giftArrayList.add(user);
                            }
                        }else {
                            none.setVisibility(View.VISIBLE);
                        }
                        try {
                            Collections.sort(giftArrayList, new Comparator<Gift>() {
                                @Override
                                public int compare(Gift chat, Gift t1) {

                                    // Arguments are swapped to sort in descending order:
                                    // timestamps 100 and 200 end up as 200, then 100, so the
                                    // newest gift is listed first.
                                    return Long.compare(t1.getTimestamp(),chat.getTimestamp());
                                }
                            });
                            recyclerView.setHasFixedSize(true);
                            LinearLayoutManager layoutManager1 = new LinearLayoutManager(GetGiftActivity.this);
                            recyclerView.setLayoutManager(layoutManager1);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            // A new adapter is built on each load, so it always holds the freshly
                            // sorted list.
                            dataAdapter = new GiftAdapter(giftArrayList, GetGiftActivity.this);
                            recyclerView.setAdapter(dataAdapter);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @Override
    public void getClaim(List<Gift> model, int position,long coins) {
        // Only the displayed text changes; the coins field and the session value keep their
        // earlier values.
        wallet.setText(""+coins);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes a claim or a new gift show up after returning from another screen.
        getGifts();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the task from posting page changes to a view pager whose activity is
        // gone.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
    }
}
