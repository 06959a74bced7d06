/*
 * Shows a ranking of the signed-in user's friends by step count or HiCoins, for today or for the
 * current Monday-to-today week, together with a scrolling banner message, a friend-request badge
 * and a rotating ad pager. The friend uids arrive in the launching intent. Each load sends one
 * Firebase read per friend, and each reply adds that friend's total to a shared list. The list is
 * then re-sorted and redrawn, so the screen fills in one reply at a time. The SPIN and SORT fields
 * hold the current type and period. Every loader and spinner callback reads them. The dates they
 * compare against come from getDates, which onResume runs.
 */
package com.caltavex.hiking.Ranking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.date.DateUtils;
import app.model.CashbackOrder;
import app.model.CoinRedemption;
import app.model.FriendStatus;
import app.model.SpendMilestone;
import app.model.UserCounter;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.ranking.StepRankAdapter;
import app.storage.UserSessionPrefs;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.groups.FindFriends;
import com.caltavex.hiking.groups.FriendListActivity;
import com.caltavex.hiking.groups.NewsFeedActivity;
import com.caltavex.hiking.groups.UserAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the listener for the type spinner, so the onItemSelected and
 * onNothingSelected overrides below serve that spinner only. The sort spinner has its own
 * anonymous listener.
 */
public class RankingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public String uid;
    public String accountId;
    public String name;
    public StepRankAdapter stepRankAdapter;
    public ImageButton Medal;
    /**
     * Uids to rank, taken from the "friendsList" intent extra. The loaders index into this list
     * from their async callbacks, so it must not be reordered while a load is running.
     */
    public ArrayList<String> friendsUidList;
    public TextView countFriendRequest;
    public TextView none;
    /**
     * Profile picture address from the session. showSelfRanking loads it with Glide, or shows the
     * default person drawable when it is null or blank.
     */
    public String imageUri;
    /**
     * English weekday name of the current day, which getDates uses to work out how many days to
     * step back to reach Monday.
     */
    public String dayToday;
    public LinearLayoutManager layoutManager;
    private Spinner spinner;
    private Spinner sortSpinner;
    private static final String[] paths = {"Step Ranking", "HiCoin Ranking"};
    private static final String[] sorts = {"Daily", "Weekly"};
    public CardView layout_step_rank;
    public TextView NameView, Value, Ranked;
    public ImageView ProfileImage;
    /**
     * Selected ranking type: 0 before any load, 1 for steps, 2 for HiCoins. Loader callbacks
     * compare against it and drop replies that belong to a type no longer selected.
     */
    public int SPIN = 0;
    /**
     * Selected period: 1 for daily, matched against todayDate, and 2 for weekly, matched against
     * dateList. Sort-spinner position 0 maps to 1 and position 1 maps to 2.
     */
    public int SORT = 0;
    /**
     * Today's date in "yyyy-M-dd" form (month unpadded, day two digits), set by getDates and
     * compared with the stored milestone dates.
     */
    public String todayDate;
    /**
     * Last HTML built for the marquee WebView. setMovingText reloads it in some branches without
     * rebuilding it, so it can carry over text from an earlier load.
     */
    public String moving;
    public ConstraintLayout Header;
    public WebView movingText;
    /**
     * Dates from this week's Monday through today, in the same format as todayDate, used by the
     * weekly period.
     */
    public ArrayList<String> dateList = new ArrayList<>();
    /**
     * Monday's date from the last getDates run. It is also the fallback start of the range when
     * the weekday name matches none of the seven branches.
     */
    public String previousDate = "";
    //Ads
    public ClickableViewPager viewPagerView;
    public View adsLayout;
    /**
     * Auto-advance timer for the ad pager. A click on an ad sets it to null, and so does
     * onDestroy.
     */
    public Timer timerAds;
    /**
     * Page index the timer moves to next. It wraps to 0 after the last ad.
     */
    public int currentIndexOfAds = 0;
    /**
     * Repeat period in milliseconds for the ad timer. It is overwritten by the first ad's duration
     * when one can be read.
     */
    public long adsDelay = 5000;
    public CardView cardView1, cardView2, cardView5;

    /**
     * Request code that ties the READ_CONTACTS request in permission() to its result in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_CONTACTS = 79;
    public ImageView ImageButton8;
    public RecyclerView recyclerView;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        // Runs after onCreate and each time the screen returns to the foreground, so the badge and
        // the date window are refreshed on every return.
        super.onResume();

        // Recounts pending friend requests so the badge reflects requests handled on other
        // screens.
        isgettingRequest(uid, countFriendRequest);
        // Recomputes todayDate and dateList. The loader callbacks read these fields, and they are
        // assigned only here.
        getDates();
    }

    /**
     * Builds the toolbar, reads the session user, binds the views, starts a steps/weekly load for
     * the passed friend list, wires both spinners and the navigation cards, then fetches the ads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        ImageView notification = toolbar.findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP removes any activities above an existing MainActivity, and finish()
                // removes this screen as well.
                Intent intent = new Intent(RankingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });
        // Session prefs supply the own uid, account id, display name and image address. uid is
        // used to find the user's own row in each ranking.
        UserSessionPrefs session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");

        accountId = user.get("accountID");
        name = user.get("name");
        imageUri = user.get("ImageUri");

        recyclerView = findViewById(R.id.recyclerView);
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView5 = findViewById(R.id.cardView5);
        movingText = findViewById(R.id.movingText);

        layout_step_rank = findViewById(R.id.include);
        Value = findViewById(R.id.value);
        Ranked = findViewById(R.id.ranked);
        NameView = findViewById(R.id.name);
        ImageButton8 = findViewById(R.id.imageButton8);

        Medal = findViewById(R.id.medal);
        ProfileImage = findViewById(R.id.profileImage);
        Header = findViewById(R.id.constraintLayout);

        // The WebView only shows the marquee text, so scrollbars, focus and selection are turned
        // off to keep it from taking input.
        movingText.setVerticalScrollBarEnabled(false);
        movingText.setHorizontalScrollBarEnabled(false);
        movingText.setFocusable(false);
        movingText.setFocusableInTouchMode(false);
        movingText.setSelected(false);

        countFriendRequest = findViewById(R.id.countFriendRequest);
        none = findViewById(R.id.none);

        friendsUidList = new ArrayList<>();

        // A missing extra leaves friendsUidList null. calling() then hits a NullPointerException,
        // which it catches and logs itself, and no initial load happens.
        try {
            friendsUidList = getIntent().getStringArrayListExtra("friendsList");
            calling();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }


        spinner = findViewById(R.id.typeSpinner);
        sortSpinner = findViewById(R.id.sortSpinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.layout_spinner_textview, paths);
        adapter.setDropDownViewResource(R.layout.layout_spinner_checkview);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                R.layout.layout_spinner_textview, sorts);
        adapter1.setDropDownViewResource(R.layout.layout_spinner_checkview);
        sortSpinner.setAdapter(adapter1);
        // Defaults the period to weekly. The listener is attached afterwards, and the Spinner
        // reports this selection to it once laid out, which sets SORT to 2.
        sortSpinner.setSelection(1);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    SORT = 1;
                } else {
                    SORT = 2;
                }
                // Only the step and coin loaders are reachable from here.
                if (SPIN == 1) {
                    getStepsData();
                } else if (SPIN == 2) {
                    getCoinsData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Note that overridePendingTransition is called before startActivity here, unlike
                // the usual pattern of calling it right after.
                Intent intent = new Intent(RankingActivity.this, FriendListActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFindfriendBtn();
            }
        });

        cardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(RankingActivity.this, NewsFeedActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent1);
            }
        });
        ImageView imageView8 = findViewById(R.id.imageView8);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The small icons next to the spinners open their dropdowns, so either the
                    // icon or the spinner can change the selection.
                    spinner.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sortSpinner.performClick();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);

        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary,
                R.color.green,
                R.color.white,
                R.color.colorAccent);

        //when refresing the screen
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Stops the spinner animation at once instead of waiting for the async reads. The
            // reload then redraws the list as each reply comes back.
            @Override
            public void onRefresh() {

                mSwipeRefreshLayout.setRefreshing(false);
                if (SPIN == 1) {
                    getStepsData();
                } else if (SPIN == 2) {
                    getCoinsData();
                }
            }
        });


        //Init ads view
        adsLayout = findViewById(R.id.layout);
        // The ad pager lives inside an included layout, so it is looked up from that layout rather
        // than from the activity root.
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
    }

    /**
     * Requests the ads for this screen's activity code. The pager is shown and started only when
     * at least one ad comes back.
     */
    private void getAdsActivity() {

        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1018", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsItems) {

                try {
                    // An empty list hides the pager. Any RuntimeException in this path, such as a
                    // null list on size(), also hides it.
                    if (adsItems.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsItems);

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
     * Attaches the ads to the pager, sets up click-through to an ad's link, and starts a timer
     * that advances the pager on its own. It needs a non-empty list, because the delay is read
     * from element 0.
     */
    private void setViewPager(final ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adsPagerAdapter = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(adsPagerAdapter);

        try {
            timerAds = new Timer();
        } catch (NullPointerException e) {

        }
        try {
            // The delay comes from the first ad only and applies to every page. If it cannot be
            // read, the default of 5000 ms is used.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        // A click stops the auto-advance for the rest of this screen's life, then opens the
        // clicked page's ad through AdsApi. The current time is passed along with the url and ids.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try {
                    int imagePosition = viewPager.getCurrentItem();
                    try {
                        // Cancelling before opening the link stops the timer from moving the pager
                        // while the user follows the ad.
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {

                    }

                    if (adsList != null) {

                        long timeStamp = System.currentTimeMillis();
                        AdsApi adsApi = new AdsApi();
                        // The ad is chosen by the pager's current item, so the adapter's page
                        // order must match adsList.
                        adsApi.intentUrl(RankingActivity.this, adsList.get(imagePosition).getUrl(),
                                adsList.get(imagePosition).getAdsId(),
                                adsList.get(imagePosition).getActivityCode(), timeStamp);

                    }
                } catch (RuntimeException e) {

                }


            }
        });


        // First tick after 4000 ms, then one every adsDelay ms. TimerTask runs on a background
        // thread, so the page change is posted to the pager's UI thread.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Wraps when the current index is already the last one. With 3 ads: 0→1,
                        // 1→2, and at 2 the test 2+2>3 resets the index to 0.
                        if (currentIndexOfAds + 2 > adsList.size()) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds++;
                        }
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        Log.e("Timer " + viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, adsDelay);


    }


    /**
     * Restarts this activity with the same intent, with transition animations turned off on both
     * the finish and the start.
     */
    private void getRefersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Cancels the ad timer so its tasks stop posting page changes to the pager after the
        // activity is gone.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the step ranking. For each friend it reads every milestone under StepCounter/<uid>
     * and sums the counters that fall in the selected period. Each reply adds one UserCounter,
     * re-sorts the shared list and redraws the list, the own-rank card and the banner, so with N
     * friends the screen redraws up to N times.
     */
    private void getStepsData() {

        // Shared by all of this load's callbacks. A new load starts a fresh list, so replies from
        // an earlier load never mix into it.
        final ArrayList<UserCounter> rankingArrayList = new ArrayList<>();

        // Sends one single-value read per friend. Replies can arrive in any order, and each one
        // uses finalI to know which friend it belongs to.
        for (int i = 0; i < friendsUidList.size(); i++) {
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("StepCounter").child(friendsUidList.get(i).toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Drops the reply when the user has switched to HiCoins since this load started.
                if (SPIN != 1) {
                    return;
                }
                long lifeSteps = 0;
                String fuid = friendsUidList.get(finalI).toString();
                // A friend with no StepCounter node still gets an entry, with a total of 0, so
                // every friend shows up in the list.
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    for (DataSnapshot my : children) {
                        SpendMilestone spendMilestone = null;
                        spendMilestone = my.getValue(SpendMilestone.class);
                        // Only milestones whose own uid field matches the friend are counted.
                        if (spendMilestone != null &&
                                spendMilestone.getUid().equals(friendsUidList.get(finalI).toString())) {
                            // Daily mode sums entries dated todayDate. Weekly mode sums entries
                            // whose date appears in dateList. Since each date appears once in
                            // dateList, an entry is added at most once.
                            if (SORT == 1) {
                                if (todayDate.equals(spendMilestone.getDate())) {
                                    lifeSteps = lifeSteps + spendMilestone.getCounter();
                                }
                            } else {
                                for (int i = 0; i < dateList.size(); i++) {
                                    if (dateList.get(i).equals(spendMilestone.getDate())) {
                                        lifeSteps = lifeSteps + spendMilestone.getCounter();
                                    }
                                }
                            }
                        }

                    }

                }
                // One entry per reply. After the k-th reply the list holds k friends.
                UserCounter userCounter = new UserCounter(fuid, lifeSteps);
                rankingArrayList.add(userCounter);

                if (rankingArrayList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Sorting ascending and then reversing gives descending totals. For totals
                    // 300, 0, 1200, the sort gives 0, 300, 1200 and the reverse gives 1200, 300,
                    // 0.
                    Collections.sort(rankingArrayList, new Comparator<UserCounter>() {
                        public int compare(UserCounter o1, UserCounter o2) {
                            return (int) o1.getCount() - (int) o2.getCount();

                        }
                    });
                    // The list is now in descending order, which setMovingText and showSelfRanking
                    // depend on for positions.
                    Collections.reverse(rankingArrayList);

                    // The banner type argument is 1 for steps, 2 for HiCoins and 3 for cashback.
                    // It picks the unit wording and the empty message.
                    if (SORT == 2) {
                        setMovingText(rankingArrayList, "this week", 1);
                    } else if (SORT == 1) {
                        setMovingText(rankingArrayList, "today", 1);
                    }

                    // With the totals in descending order, a zero at the head means no friend has
                    // a positive total yet, so the empty state is shown instead of the list.
                    if (rankingArrayList.get(0).getCount() != 0) {
                        showSelfRanking(rankingArrayList, "Steps");
                        recyclerView.setVisibility(View.VISIBLE);
                        none.setVisibility(View.GONE);
                        recyclerView.setHasFixedSize(true);
                        layoutManager = new LinearLayoutManager(RankingActivity.this);
                        recyclerView.setLayoutManager(layoutManager);
                        stepRankAdapter = new StepRankAdapter(RankingActivity.this, rankingArrayList, "Steps");
                        recyclerView.setAdapter(stepRankAdapter);
                        // Caches one view per entry, so rows are not rebound while scrolling.
                        recyclerView.setItemViewCacheSize(rankingArrayList.size());

                    } else {
                        // The own-rank card is hidden explicitly here because showSelfRanking is
                        // skipped in this branch.
                        whenAllisZerosOrNullSteps();
                        layout_step_rank.setVisibility(View.GONE);

                    }

                } else {
                    none.setVisibility(View.VISIBLE);
                    whenAllisZerosOrNullSteps();
                    recyclerView.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        }
    }


    /**
     * Builds the HiCoin ranking the same way as getStepsData, but reads TransactionDetails/<uid>.
     * It sums coins by transaction date, leaving out three transaction types. It does not show the
     * own-rank card.
     */
    private void getCoinsData() {

        final ArrayList<UserCounter> rankingArrayList = new ArrayList<>();
        rankingArrayList.clear();
        for (int i = 0; i < friendsUidList.size(); i++) {
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("TransactionDetails").child(friendsUidList.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Drops the reply when the user has switched back to steps since this load
                    // started.
                    if (SPIN != 2) {
                        return;
                    }

                    long coinstotal = 0;
                    String fuid = friendsUidList.get(finalI).toString();
                    if (dataSnapshot.exists()) {
                        Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                        CoinRedemption coinRedemption = null;
                        for (DataSnapshot my : children) {
                            coinRedemption = my.getValue(CoinRedemption.class);
                            if (coinRedemption != null &&
                                    coinRedemption.getUid().equals(friendsUidList.get(finalI).toString())) {
                                // Transactions of these three type codes add nothing to the total.
                                // All other types count.
                                if (coinRedemption.getType() != 1004 &&
                                        coinRedemption.getType() != 10323 &&
                                        coinRedemption.getType() != 45654) {
                                    if (SORT == 1) {
                                        // Dates come from the transaction timestamp through
                                        // DateUtils.getTimeDate. They match only when that helper
                                        // produces the same "yyyy-M-dd" form as todayDate and
                                        // dateList.
                                        if (todayDate.equals(DateUtils.getTimeDate(coinRedemption.getTimestamp()))) {
                                            coinstotal = coinstotal + coinRedemption.getCoins();
                                        }
                                    } else {
                                        for (int i = 0; i < dateList.size(); i++) {
                                            if (dateList.get(i).equals(DateUtils.getTimeDate(coinRedemption.getTimestamp()))) {
                                                coinstotal = coinstotal + coinRedemption.getCoins();
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                    // Friends with no transactions are still added, with 0 coins.
                    UserCounter userCounter = new UserCounter(fuid, coinstotal);
                    rankingArrayList.add(userCounter);

                    if (rankingArrayList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        Collections.sort(rankingArrayList, new Comparator<UserCounter>() {
                            public int compare(UserCounter o1, UserCounter o2) {
                                return (int) o1.getCount() - (int) o2.getCount();
                            }
                        });
                        Collections.reverse(rankingArrayList);
                        if (SORT == 2) {

                            setMovingText(rankingArrayList, "this week", 2);
                        } else if (SORT == 1) {
                            setMovingText(rankingArrayList, "today", 2);

                        }
                        // Same head-of-list zero test as for steps. With every friend at 0 coins,
                        // the empty HiCoin message is shown.
                        if (rankingArrayList.get(0).getCount() != 0) {

                            recyclerView.setVisibility(View.VISIBLE);
                            none.setVisibility(View.GONE);
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(RankingActivity.this);
                            recyclerView.setLayoutManager(layoutManager);
                            stepRankAdapter = new StepRankAdapter(RankingActivity.this, rankingArrayList, "HiCoins");
                            recyclerView.setAdapter(stepRankAdapter);
                            recyclerView.setItemViewCacheSize(rankingArrayList.size());

                        } else {
                            whenAllisZerosOrNullHiCoins();
                        }
                    } else {
                        none.setVisibility(View.VISIBLE);
                        whenAllisZerosOrNullHiCoins();
                        recyclerView.setVisibility(View.INVISIBLE);

                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /**
     * Builds a cashback ranking: per friend it queries CashbackTransactionDetails by the uid
     * child, then sums the cashback of orders typed "cashback" in the selected period. Unlike the
     * step and coin loaders, its callbacks do not check SPIN.
     */
    private void getCashBack() {
        final ArrayList<UserCounter> rankingArrayList = new ArrayList<>();
        rankingArrayList.clear();

        for (int i = 0; i < friendsUidList.size(); i++) {
            final int finalI = i;


            // The query filters on the server by the uid child, so each reply holds only that
            // friend's orders.
            FirebaseDatabase.getInstance().getReference().child("CashbackTransactionDetails").orderByChild("uid").equalTo(friendsUidList.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {


                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    // The total stays 0 when the query matches nothing, so the friend is still
                    // listed.
                    long cashbackTotal = 0;
                    String fuid = friendsUidList.get(finalI).toString();
                    if (dataSnapshot.exists()) {
                        Iterable<DataSnapshot> cashbackTrnxDetailsChildren = dataSnapshot.getChildren();
                        CashbackOrder cashbackOrder = null;
                        for (DataSnapshot my : cashbackTrnxDetailsChildren) {
                            cashbackOrder = my.getValue(CashbackOrder.class);

                            // Both the uid match and the type string "cashback" are needed for an
                            // order to count.
                            if (cashbackOrder != null &&
                                    cashbackOrder.getUid().equals(friendsUidList.get(finalI).toString()) && cashbackOrder.getType().equals("cashback")) {
                                if (SORT == 1) {
                                    if (todayDate.equals(DateUtils.getTimeDate(cashbackOrder.getTimestamp()))) {
                                        cashbackTotal = cashbackTotal + cashbackOrder.getCashback();
                                    }
                                } else {
                                    for (int i = 0; i < dateList.size(); i++) {

                                        if (dateList.get(i).equals(DateUtils.getTimeDate(cashbackOrder.getTimestamp()))) {
                                            cashbackTotal = cashbackTotal + cashbackOrder.getCashback();
                                        }

                                    }
                                }

                            }

                        }
                    }
                    UserCounter userCounter = new UserCounter(fuid, cashbackTotal);
                    rankingArrayList.add(userCounter);

                    // Sorted into descending order and redrawn on each reply, as in the other
                    // loaders, with banner type 3.
                    if (rankingArrayList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        Collections.sort(rankingArrayList, new Comparator<UserCounter>() {
                            public int compare(UserCounter o1, UserCounter o2) {
                                return (int) o1.getCount() - (int) o2.getCount();

                            }
                        });
                        Collections.reverse(rankingArrayList);
                        if (SORT == 2) {
                            setMovingText(rankingArrayList, "this week", 3);
                        } else if (SORT == 1) {
                            setMovingText(rankingArrayList, "today", 3);

                        }

                        // Only a positive leader total shows the list. Otherwise the shopping
                        // prompt is shown.
                        if (rankingArrayList.get(0).getCount() != 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            none.setVisibility(View.GONE);
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(RankingActivity.this);
                            recyclerView.setLayoutManager(layoutManager);
                            stepRankAdapter = new StepRankAdapter(RankingActivity.this, rankingArrayList, "Cashbacks");
                            recyclerView.setAdapter(stepRankAdapter);

                        } else {
                            whenAllisZerosOrNullCashBacks();
                        }
                    } else {
                        whenAllisZerosOrNullCashBacks();
                        none.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);


                    }
                }


                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /**
     * First load after onCreate: steps, weekly, which matches the sort spinner's default position.
     * A null friend list throws on size(), which is caught here.
     */
    private void calling() {
        try {
            if (friendsUidList.size() > 0 && friendsUidList != null) {
                SPIN = 1; //step
                SORT = 2;
                getStepsData();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    /**
     * Type-spinner callback. Position 0 loads steps and position 1 loads HiCoins. SPIN is set
     * before the load starts so that its callbacks pass their guard. With no friends, or a null
     * list, nothing changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0:
                try {
                    if (friendsUidList.size() > 0 && friendsUidList != null) {
                        SPIN = 1; //step
                        getStepsData();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();

                }
                break;


            case 1:

                try {
                    if (friendsUidList.size() > 0 && friendsUidList != null) {
                        SPIN = 2; //coin
                        getCoinsData();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Handles only the contacts request from permission(). When granted, the app checks for a
     * connection before opening FindFriends, as permission() does for an existing grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults array, which can happen when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (NetworkUtils.isConnected(this)) {

                    Intent intent = new Intent(this, FindFriends.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please give permission manually", Toast.LENGTH_SHORT).show();

            }
        }
    }

    public void onClickFindfriendBtn() {
        permission();

    }

    /**
     * Opens FindFriends once READ_CONTACTS is granted and the device is online. Without the
     * permission it asks for it, first showing an explanation dialog when the system says a
     * rationale is needed.
     */
    private void permission() {


        // An existing grant skips every request and goes straight to the connectivity check below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_title));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage(getString(R.string.contact_permission_message));
                // The request is made from the dismiss listener, so OK, back or tapping outside
                // all lead on to the system prompt.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                    }
                });
                builder.show();
            } else {

                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            }
        } else {
            // FindFriends is only opened online. Offline, a toast is shown instead.
            if (NetworkUtils.isConnected(this)) {

                Intent intent = new Intent(this, FindFriends.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts the entries under Friends/FrinedList/<uid> whose status is "RECEIVED_REQUEST" and
     * shows the count on the badge.
     */
    private void isgettingRequest(String uid, final TextView countFriendRequest) {

        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, the badge keeps whatever visibility and text it
                // already had.
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    int count = 0;
                    for (DataSnapshot my : children) {
                        FriendStatus friendStatus = my.getValue(FriendStatus.class);
                        // Any other status string is ignored by the count.
                        if (friendStatus.getFriendStatus().equals("RECEIVED_REQUEST")) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        countFriendRequest.setVisibility(View.VISIBLE);
                        // Counts above nine show as "9+". For example, 12 requests display "9+"
                        // and 3 display "3".
                        if (count > 9) countFriendRequest.setText("9+");
                        else countFriendRequest.setText("" + count);
                    } else {
                        countFriendRequest.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Finds the user's 1-based rank in the descending list and, when it is 10 or worse, pins a
     * card showing the user's name, photo, total and rank, with a series icon. If the user's uid
     * is not in the list, the position stays 0 and the card is hidden.
     */
    private void showSelfRanking(ArrayList<UserCounter> rankingArrayList, String series) {
        int myPosition = 0;
        long myCounter = 0;
        // The loop runs to the end without breaking, so if the uid appears more than once, the
        // last match wins.
        for (int i = 0; i < rankingArrayList.size(); i++) {
            if (rankingArrayList.get(i).getUid().equals(uid)) {
                myPosition = i + 1;
                myCounter = rankingArrayList.get(i).getCount();

            }
        }
        // A rank of 10 or worse gets the pinned card, presumably because better ranks are near the
        // top of the list. For example, 12th place shows "12" and that total.
        if (myPosition >= 10) {
            layout_step_rank.setVisibility(View.VISIBLE);
            // The rank is stored as the view's tag as well as its text.
            Ranked.setTag(myPosition);
            NameView.setText(name);
            // A blank or missing address skips Glide and shows the default person drawable. Glide
            // also falls back to it on a placeholder or a load error.
            if (imageUri != null && !imageUri.equals("")) {
                RequestManager glide = Glide.with(this);
                RequestOptions profileImage = new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person);
                glide.setDefaultRequestOptions(profileImage);
                glide.load(imageUri).into(ProfileImage);

            } else {
                ProfileImage.setImageResource(R.drawable.person);
            }
            Value.setText("" + myCounter);
            Ranked.setText("" + myPosition);
            Ranked.setVisibility(View.VISIBLE);

            if (series.equals("Steps")) {
                ImageButton8.setImageResource(R.drawable.shoe_prints);
            } else if (series.equals("HiCoins")) {
                ImageButton8.setImageResource(R.drawable.coin);

            } else {
                ImageButton8.setImageResource(R.drawable.cashback);
            }
            Header.setBackground(getDrawable(R.drawable.rank_boader));


            // Hides the pinned card while the user drags or once the list stops at the bottom, and
            // brings it back when the list stops at the top. Scrolling that stops mid-list leaves
            // it as the last rule set it.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canScrollVertically(1) is false at the bottom edge, and
                    // canScrollVertically(-1) is false at the top edge.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        layout_step_rank.setVisibility(View.GONE);
                    }
                    if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        layout_step_rank.setVisibility(View.VISIBLE);
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        layout_step_rank.setVisibility(View.GONE);
                    }
                }
            });


            // Tapping the card opens the user's own account page with REFERENCE 10001 and the
            // user's uid, but only when the device is online.
            layout_step_rank.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnected(RankingActivity.this)) {
                        try {
                            Intent intent = new Intent(RankingActivity.this, UserAccount.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle extras = new Bundle();
                            extras.putInt("REFERENCE", 10001);
                            extras.putString("UID", uid);
                            intent.putExtras(extras);
                            startActivity(intent);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(RankingActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } else {
            // Ranks 1 to 9, and a missing uid, hide the card.
            layout_step_rank.setVisibility(View.GONE);
        }


    }


    /**
     * Filters the given uid list in place: it empties the list, then re-adds each uid whose
     * BlockUser/block/<uid> node has no entry with friendUid equal to the user's uid. The re-adds
     * happen in the async callbacks, so the list is empty at first and fills in reply order.
     */
    private void checkIngBlocked(final ArrayList<String> list) {
        // The copy keeps the original uids to check after list is cleared.
        ArrayList<String> ls = new ArrayList<>(list);
        list.clear();
        for (int i = 0; i < ls.size(); i++) {
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("BlockUser").child("block").child(ls.get(i).toString()).orderByChild("friendUid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        // A match under that uid's block node means the uid is left out.
                        list.add(ls.get(finalI));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Picks the banner message from the user's place in the descending list. First place gets a
     * crown message. Places 2 and 3 name the friend directly above. Places 4 and below name the
     * third-placed friend. The named cases load asynchronously through getUserName. Type is 1 for
     * steps, 2 for HiCoins and 3 for cashback.
     */
    private void setMovingText(final ArrayList<UserCounter> rankingArrayList, final String day, final int Type) {

        // A list of one occurs on the first reply of every load, since each callback adds a single
        // entry.
        if (rankingArrayList.size() > 1) {
            int position = 0;
            // If the user's uid is absent, position stays 0 and the user is treated as first.
            for (int i = 0; i < rankingArrayList.size(); i++) {
                if (rankingArrayList.get(i).getUid().equals(uid)) {
                    position = i;
                    break;
                }
            }

            // At the top with a positive total, the crown text is built. With a zero total, moving
            // keeps its earlier text, which the next line reloads.
            if (position == 0) {
                if (rankingArrayList.get(0).getCount() != 0) {
                    moving = "<html><FONT color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Wow! You are the HiKing </i> \uD83D\uDC51\n <i> of " + day + "!" + "</i></b></marquee></FONT></html>";

                }
                movingText.loadDataWithBaseURL(null, moving, "text/html; charset=utf-8", "utf8", null);
            } else if (position == 1) {
                int userPos = 0;
                long coins = 0;

                // Second place names the leader at index 0, with the leader's total. Nothing is
                // loaded when the leader is at 0.
                if (rankingArrayList.get(0).getCount() != 0) {
                    userPos = position;
                    coins = rankingArrayList.get(0).getCount();
                    getUserName(rankingArrayList.get(0).getUid(), coins, userPos, day, Type);

                }

            } else if (position == 2) {
                int userPos = 0;
                long coins = 0;
                // Third place names index 1, the friend just above, and skips when that total is
                // 0.
                if (rankingArrayList.get(1).getCount() != 0) {
                    userPos = position;
                    coins = rankingArrayList.get(1).getCount();
                    getUserName(rankingArrayList.get(1).getUid(), coins, userPos, day, Type);

                }


            } else if (position > 2) {
                int userPos = 0;
                long coins = 0;

                // From fourth place on, the message always names index 2, the third-placed friend,
                // and passes the user's 0-based position. For example, at index 5 the message
                // names whoever is at index 2.
                userPos = position;
                coins = rankingArrayList.get(2).getCount();
                getUserName(rankingArrayList.get(2).getUid(), coins, userPos, day, Type);

            }

        } else if (rankingArrayList.size() == 1) {
            // The single entry is treated as the user's own result. Zero falls through to the
            // empty message for the given type.
            if (rankingArrayList.get(0).getCount() != 0) {
                moving = "<html><FONT color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Wow! You are the HiKing </i> \uD83D\uDC51\n <i> of " + day + "!" + "</i></b></marquee></FONT></html>";
                movingText.loadDataWithBaseURL(null, moving, "text/html; charset=utf-8", "utf8", null);

            } else {
                if (Type == 1) {
                    whenAllisZerosOrNullSteps();
                } else if (Type == 2) {
                    whenAllisZerosOrNullHiCoins();

                } else {

                    whenAllisZerosOrNullCashBacks();
                }

            }
        }
    }

    /**
     * Fetches the named friend's profile and builds the banner from the name, the total, the
     * period word and the place. The uid parameter is the friend's and shadows the field. The
     * WebView is updated only when the profile node exists.
     */
    private void getUserName(String uid, final long coins, final int userPosition, final String day, final int type) {

        FirebaseDatabase.getInstance().getReference().child("User").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                    // The name is HTML-escaped because it is inserted into markup loaded into the
                    // WebView, so characters such as < or & show up as text.
                    String friendName = TextUtils.htmlEncode(String.valueOf(userProfile.getName()));

                    // userPosition is the user's 0-based index, which equals the friend's 1-based
                    // place for indexes 1 and 2. For example, index 1 means the named friend is
                    // first.
                    if (userPosition == 1) {
                        if (type == 1) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 1st with " + coins + " Steps " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else if (type == 2) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 1st by earning " + coins + " HiCoins " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";
                        } else {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 1st by earning Cashback of Rs. " + coins + " " + day + ", shop more to earn more!" + "</i></b></marquee></FONT></html>";

                        }
                    } else if (userPosition == 2) {
                        if (type == 1) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 2nd with " + coins + " Steps " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else if (type == 2) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 2nd by earning " + coins + " HiCoins " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 2nd by earning Cashback of Rs. " + coins + " " + day + ", shop more to earn more!" + "</i></b></marquee></FONT></html>";

                        }
                    } else if (userPosition == 3) {
                        if (type == 1) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd with " + coins + " Steps " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else if (type == 2) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd by earning " + coins + " HiCoins " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd by earning Cashback of Rs. " + coins + " " + day + ", shop more to earn more!" + "</i></b></marquee></FONT></html>";

                        }
                    } else {
                        // Any other position, which setMovingText only passes for index 3 or
                        // higher, gets the "3rd" wording, matching the index-2 friend named there.
                        if (type == 1) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd with " + coins + " Steps " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else if (type == 2) {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd by earning " + coins + " HiCoins " + day + ", you need to walk harder to catch up!" + "</i></b></marquee></FONT></html>";

                        } else {
                            moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>" + friendName + " ranks 3rd by earning Cashback of Rs. " + coins + " " + day + ", shop more to earn more!" + "</i></b></marquee></FONT></html>";

                        }
                    }
                    // Runs once per profile reply. When several replies land close together, the
                    // last one to arrive sets the banner.
                    movingText.loadDataWithBaseURL(null, moving, "text/html; charset=utf-8", "utf8", null);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Empty state for steps: shows the "none" view, hides the list and loads the walking prompt.
     * The same text is kept in moving for later reloads.
     */
    private void whenAllisZerosOrNullSteps() {
        none.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Start walking to earn HiCoins now!" + "</i></b></marquee></FONT></html>";
        movingText.loadDataWithBaseURL(null, "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Start walking to earn HiCoins now!" + "</i></b></marquee></FONT></html>", "text/html; charset=utf-8", "utf8", null);

    }

    /**
     * Empty state for HiCoins. It uses the same walking prompt as the step version.
     */
    private void whenAllisZerosOrNullHiCoins() {
        none.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Start walking to earn HiCoins now!" + "</i></b></marquee></FONT></html>";
        movingText.loadDataWithBaseURL(null, "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Start walking to earn HiCoins now!" + "</i></b></marquee></FONT></html>", "text/html; charset=utf-8", "utf8", null);
    }

    /**
     * Empty state for cashback, with a shopping prompt instead of the walking one.
     */
    private void whenAllisZerosOrNullCashBacks() {
        none.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        moving = "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Shop more, Earn more! Go shopping from top brands now!" + "</i></b></marquee></FONT></html>";
        movingText.loadDataWithBaseURL(null, "<html><FONT  color='#f79f19'; FACE='courier'><marquee behavior='scroll' direction='left' scrollamount=5><b><i>Shop more, Earn more! Go shopping from top brands now!" + "</i></b></marquee></FONT></html>", "text/html; charset=utf-8", "utf8", null);
    }

    /**
     * Returns every calendar day from previousDate through todaysDate, inclusive, as "yyyy-M-dd"
     * strings. For example, Monday to Wednesday gives three entries. When the start comes after
     * the end, the list is empty.
     */
    public ArrayList<String> getDaysBetweenDatesIncluded(String todaysDate, String previousDate) {
        ArrayList<String> stringList = new ArrayList<>();
        ArrayList<Date> dates = new ArrayList<Date>();
        Date date1 = null;
        Date date2 = null;

        // The format must match the one getDates uses for todayDate and previousDate, or parsing
        // and equality checks against stored dates will fail.
        java.text.DateFormat df = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        try {
            date1 = df.parse(previousDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = df.parse(todaysDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // step one calendar day from the previous date up to today
        long endTime = date2.getTime();
        // The Calendar starts at the parsed start date, which is midnight. Because the end date is
        // also midnight, the <= test includes the last day.
        Calendar day = Calendar.getInstance();
        day.setTime(date1);
        // Adding DATE steps one calendar day at a time, so the count is independent of the length
        // of a day.
        for (; day.getTimeInMillis() <= endTime; day.add(Calendar.DATE, 1)) {
            dates.add(day.getTime());
        }

        for (int i = 0; i < dates.size(); i++) {
            // Formatting with the same DateFormat puts every entry in the exact form compared
            // against todayDate.
            stringList.add(df.format(dates.get(i)));

        }
        return stringList;

    }

    /**
     * Sets todayDate, finds this week's Monday by stepping back from today according to the
     * weekday name, stores it in previousDate and fills dateList with Monday through today. The
     * weekly period reads dateList, and the daily period reads todayDate.
     */
    private void getDates() {
        Calendar c = Calendar.getInstance();
        // The day name is formatted in English so that it matches the branches below.
        dayToday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime());
        // todayDate uses the default locale, while the day name uses English. The day name is only
        // used for branching.
        Calendar now = Calendar.getInstance();
        java.text.DateFormat dateFormatter = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        todayDate = dateFormatter.format(now.getTime());
        SimpleDateFormat dateFormatter2;
        Date date;
        String monday;

        // Each weekday steps back to Monday: Sunday −6, Saturday −5, down to Monday 0. The
        // branches treat Monday as the first day of the week, so a Sunday window spans seven days.
        if (dayToday.equalsIgnoreCase("SUNDAY")) {
            c.add(Calendar.DATE, -6);
            dateFormatter2 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
            date = new Date(c.getTimeInMillis());
            monday = dateFormatter2.format(date);
        } else if (dayToday.equalsIgnoreCase("SATURDAY")) {
            c.add(Calendar.DATE, -5);
            dateFormatter2 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
            date = new Date(c.getTimeInMillis());
            monday = dateFormatter2.format(date);

        } else if (dayToday.equalsIgnoreCase("FRIDAY")) {
            c.add(Calendar.DATE, -4);
            Date monDay = new Date(c.getTimeInMillis());
            monday = dateFormatter.format(monDay);

        } else if (dayToday.equalsIgnoreCase("THURSDAY")) {
            c.add(Calendar.DATE, -3);
            Date monDay = new Date(c.getTimeInMillis());
            monday = dateFormatter.format(monDay);

        } else if (dayToday.equalsIgnoreCase("WEDNESDAY")) {
            c.add(Calendar.DATE, -2);
            Date monDay = new Date(c.getTimeInMillis());
            monday = dateFormatter.format(monDay);

        } else if (dayToday.equalsIgnoreCase("TUESDAY")) {
            c.add(Calendar.DATE, -1);
            Date monDay = new Date(c.getTimeInMillis());
            monday = dateFormatter.format(monDay);

        } else if (dayToday.equalsIgnoreCase("MONDAY")) {
            c.add(Calendar.DATE, 0);
            Date monDay = new Date(c.getTimeInMillis());
            monday = dateFormatter.format(monDay);

        } else {
            // When no weekday name matches, the range starts from the previousDate already held,
            // and the field is not updated.
            dateList = getDaysBetweenDatesIncluded(todayDate, previousDate);
            return;
        }

        // Saved so that a later call that hits the fallback branch reuses this Monday.
        previousDate = monday;
        dateList = getDaysBetweenDatesIncluded(todayDate, previousDate);

    }

}
