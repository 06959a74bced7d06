/*
 * Shows the user's stored notifications newest first, with an auto-scrolling ad strip above them.
 * onCreate reads the session, starts a one-time read of the user's remote notification node, loads
 * stored items into arrayList and requests ads. onResume then removes duplicates, sorts, trims the
 * list to 30 and binds it to a RecyclerView, or shows the empty view instead. Remote items are
 * copied into local storage and deleted from the database, and then the activity restarts itself
 * so they load. A Timer moves the ad pager on the main thread until an ad is clicked or the
 * activity is destroyed.
 */
package com.caltavex.hiking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.date.DateUtils;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;
import app.ui.adapters.NotificationAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements NotificationAdapter.RefreshListener so the adapter can ask for a full reload through
 * getRefresh.
 */
public class NotifiActivity extends AppCompatActivity implements NotificationAdapter.RefreshListener {

    /**
     * Notifications shown in the list; onCreate replaces it with the stored list and onResume
     * reorders it in place, so the adapter built there holds this same list object.
     */
    public ArrayList<NotificationItem> arrayList;
    public NotificationAdapter adapter;
    public String uid;

    public RecyclerView recyclerView;
    public RelativeLayout No_View;
    public LinearLayoutManager layoutManager;
    public String accountId;
    public String date;
    public UserSessionPrefs session;
    public NotificationStorage notificationStorage;
    public ArrayList<NotificationItem> distinctData;
    /**
     * Set from the "backPressed" intent extra; when true, leaving this screen opens MainActivity
     * instead of returning to the screen below.
     */
    public boolean backPressed = false;
    public Toolbar toolbar;

    // Ads.....
    public View adsLayout;
    /**
     * Index of the ad the timer showed last; it is read and written only inside the Runnable
     * posted to the pager, so every update happens on the main thread.
     */
    public int currentIndexOfAds = 0;
    public Timer timerAds;
    /**
     * Period of the ad timer in milliseconds; setViewPager replaces it with the first ad's
     * duration and falls back to 5000 when that read throws.
     */
    public long adsDelay = 5000;
    public ClickableViewPager viewPagerView;

    @Override
    public void onResume() {
        super.onResume();
        try {

            // arrayList is loaded in onCreate, which runs before onResume; a null list or view
            // lands in the outer catch and is only logged.
            if (arrayList.size() == 0) {
                No_View.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                try {

                    // Copying through a HashSet drops items that NotificationItem's equals and
                    // hashCode treat as equal, but it loses their order, so the sort has to come
                    // after it.
                    HashSet<NotificationItem> listSet = new HashSet<>(arrayList);
                    arrayList.clear();
                    arrayList.addAll(listSet);

                    Collections.sort(arrayList, new Comparator<NotificationItem>() {
                        public int compare(NotificationItem s1, NotificationItem s2) {
                            // Compares the decimal text of each timestamp, ignoring case, rather
                            // than the long values.
                            return String.valueOf(s1.getTimestamp()).compareToIgnoreCase(String.valueOf(s2.getTimestamp()));
                        }
                    });
                    int size = arrayList.size();

                int limit = 30;

               // Keeps only the last 30 items in sort order: with 45 items, subList(0, 15) is
               // cleared and 30 remain, and that trimmed list is saved back before the reverse.
               if(size>limit){
                   arrayList.subList(0, size - limit).clear();
                   notificationStorage.saveFavorites(this, arrayList);
               }
                    // Reversing after the trim and save puts the items that sorted last at the top
                    // of the screen, while storage keeps the ascending order.
                    Collections.reverse(arrayList);

                    if (arrayList.size() == 0) {
                        No_View.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        No_View.setVisibility(View.GONE);
                    }

                    recyclerView.setHasFixedSize(true);
                    //Initialize layout manager
                    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // A new adapter and layout manager are built on every resume, so the list
                    // shows the reordering done above.
                    adapter = new NotificationAdapter(this, arrayList);
                    recyclerView.setAdapter(adapter);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void checkNotification() {

        // One-time read of Notification/<uid>; the listener runs later, after onCreate has already
        // loaded local storage.
        FirebaseDatabase.getInstance().getReference().child("Notification").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String unid = snapshot.getKey();
                    // Processing goes on only when the snapshot key equals uid.
                    if (unid.equals(uid)) {

                        try {
                            // A child that yields a null item throws NullPointerException before
                            // removeValue, so it is logged, stays in the database, and the loop
                            // moves on to the next child.
                            for (Iterator<DataSnapshot> it = snapshot.getChildren().iterator(); it.hasNext(); ) {
                                DataSnapshot ds = it.next();
                                NotificationStorage storage = new NotificationStorage();
                                try {
                                    NotificationItem item = ds.getValue(NotificationItem.class);
                                    String target = item.getTarget();
                                    String id = item.getId();
                                    String title = item.getTitle();
                                    String body = item.getBody();
                                    String imageUri = item.getImageUri();
                                    String name = item.getName();
                                    String coins = item.getCoins();
                                    long timeStamp = item.getTimestamp();
                                    // Deleting each child after reading it means the next read of
                                    // this node returns only notifications added since.
                                    ds.getRef().removeValue();
                                    // The rebuilt item copies every field read above and passes
                                    // true for the boolean argument.
                                    NotificationItem item1 = new NotificationItem(target, id, title, body, imageUri, name, coins, true, timeStamp);
                                    storage.addFavorite(NotifiActivity.this, item1);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Restarting with the same intent and no transition animation runs
                            // onCreate again, which reloads storage with the items just added and
                            // keeps the backPressed extra.
                            Intent refresh = getIntent();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(refresh);
                            overridePendingTransition(0, 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

    }

    /**
     * Get Ads for Specific Activity
     */
    private void getAdsActivity() {
        String activityCode = "CODE-1010";

        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity(activityCode, new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsList) {
                // A null adsList throws NullPointerException, which is a RuntimeException, so the
                // pager is hidden in that case as well as for an empty list.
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

    /**
     * @param adsList
     *                Ads scrolling Method
     */
    private void setViewPager(ArrayList<AdsItem> adsList) {


        AdsPagerAdapter adapter = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(adapter);

        try {
            timerAds = new Timer();
        } catch (NullPointerException ignore) {

        }

        try {
            // The first ad's duration sets the rotation period for the whole list; an empty list
            // throws IndexOutOfBoundsException and the 5000 ms default is kept.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {

                try {

                    // The current page index picks which ad's URL, id and activity code are sent
                    // to AdsApi.intentUrl, along with the click time.
                    int index = viewPager.getCurrentItem();

                    try {
                        // Cancelling and clearing the timer stops auto-rotation after the first
                        // click; onDestroy then finds timerAds null and does nothing.
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException ignored) {

                    }

                    if (adsList != null) {

                        long timeStamp = System.currentTimeMillis();

                        AdsApi adsApi = new AdsApi();
                        adsApi.intentUrl(NotifiActivity.this, adsList.get(index).getUrl(),
                                adsList.get(index).getAdsId(), adsList.get(index).getActivityCode(), timeStamp);
                    }


                } catch (RuntimeException ignore) {

                }

            }
        });

        // Advance to the next ad every adsDelay ms, starting after 4 seconds
        long delay = adsDelay;

        // The Timer calls run on its own background thread, where the pager must not be changed;
        // that is why the update is posted to the view.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post the update to the main thread
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to 0 once the next index would pass the end: with 3 ads the
                        // sequence is 1, 2, 0, 1, and with one ad 0 + 2 > 1, so it stays on 0.
                        currentIndexOfAds = (currentIndexOfAds + 2 > adsList.size()) ? 0 : currentIndexOfAds + 1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);

                        // Logs the page now shown and the current time at error level on each
                        // tick.
                        Log.e("Timer " + String.valueOf(viewPagerView.getCurrentItem()),
                                DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, delay);


    }

    @Override
    public void getRefresh() {
        // Called by NotificationAdapter through RefreshListener; it restarts the screen with its
        // own intent and no animation, so onCreate and onResume rebuild the list from storage.
        Intent refresh = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(refresh);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            // With backPressed set, MainActivity is started and this activity finished; otherwise
            // the default back behaviour runs, which is also the fallback on NullPointerException.
            if (backPressed) {
                Intent i = new Intent(NotifiActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifi);

        try {
            // A missing extra gives false, so plain back behaviour is the default.
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        session = new UserSessionPrefs(this);
        session.createNotify(false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike onBackPressed, the toolbar arrow finishes in both cases and starts
                    // MainActivity first only when backPressed is true.
                    if (backPressed) {
                        Intent i = new Intent(NotifiActivity.this, MainActivity.class);
                        startActivity(i);
                    }

                    finish();

                } catch (NullPointerException e) {
                    finish();
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        No_View = findViewById(R.id.notificationView);

        HashMap<String, String> user = session.getUserDetails();
        // uid from the session is the child key checkNotification reads under Notification.
        uid = user.get("uid");
        accountId = user.get("accountID");
        Calendar calendar = Calendar.getInstance();
        // The pattern yyyy-M-dd gives an unpadded month and a two-digit day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date = dateFormat.format(calendar.getTime());

        // This empty list is replaced a few lines below by the stored list.
        arrayList = new ArrayList<>();

        try {
            // The read starts before local items load, but its callback runs later and does not
            // touch arrayList; it writes to storage and restarts the activity.
            checkNotification();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Load the stored notifications
        notificationStorage = new NotificationStorage();
        arrayList = notificationStorage.getFavorites(getApplicationContext());

        //Get Ads.....
        adsLayout = findViewById(R.id.layout);
        // The ad pager sits inside the included view with id layout, so it is looked up from
        // adsLayout.
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        getAdsActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the task from posting page changes to a pager whose activity is
        // gone.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }


    }

}
