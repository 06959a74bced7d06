/*
 * Runs the refer-a-friend screen: it shows the user's account id as the referral code, totals
 * referral coins from Firebase and lists sorted terms. The invite button offers either a plain
 * text share or a dialog of swipeable share cards built from steps, coins, cashback and event
 * images. numSteps is shared state: a sensor broadcast and a one-time Firebase query fill it, and
 * the card dialog reads it. Two Timers auto-advance the card pager and an ad pager fed by AdsApi.
 * onDestroy cancels both, stops the glow loop and unregisters the receiver registered in onCreate.
 */
package com.caltavex.hiking.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.date.DateUtils;
import app.hiking.rate.CoinAccount;
import app.model.EventBanner;
import app.model.ReferenceCategory;
import app.model.SpendMilestone;
import app.share.ShareImage;
import app.share.SharePagerAdapter;
import app.storage.ImageStorage;
import app.storage.UserSessionPrefs;
import app.ui.adapters.ReferenceAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReferActivity extends AppCompatActivity {

    /**
     * Session values read in onCreate: uid keys the Firebase queries, accountId is the referral
     * code, and name fills the invite text.
     */
    public String uid;
    public String accountId;
    public String name;
    public UserSessionPrefs session;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    /**
     * Name of the Firebase root node that holds the terms categories; it is also handed to
     * ReferenceAdapter.
     */
    public static final String REFERENCE = "Invite-tnc";
    public Button InviteBtn;
    public ImageView banner;
    public TextView coinsTextView, referid, EarnCoins, note, noted;
    public ConstraintLayout noteRefer;
    public SharePagerAdapter viewPagerAdapter;
    public ViewPager viewPager;
    public int  delay = 3000;
    /**
     * Step count for the share cards. -1 means not yet known, so getOptionShare queries Firebase
     * before opening the dialog. Any other value, including 0 from a broadcast without the extra,
     * opens the dialog at once.
     */
    public long numSteps = -1;
    /**
     * Page shown by the share-card pager. Both the page listener and the auto-advance timer write
     * it, so a manual swipe and the timer continue from the same page.
     */
    public int currentIndex = 0;
    public boolean statusView = false;
    public LinearLayout SliderDots;
    public int count = 0;
    private Uri mInvitationUrl;
    public ImageButton information, information2;
    public boolean backPressed = false;
    /**
     * Listens for SENSOR_FILTER broadcasts while the activity lives. It is registered in onCreate
     * and unregistered in onDestroy, and that pairing must stay intact.
     */
    public BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without STEPSCOUNT sets 0, which hides the step card in ViewImages.
            numSteps = intent.getLongExtra("STEPSCOUNT", 0);
        }
    };

    //ads
    public ClickableViewPager viewPagerView;
    /**
     * timer turns the share-card pages and timerAds turns the ad pages. Each is set to null after
     * cancel, so later null checks know it is gone.
     */
    public Timer timer, timerAds;
    public View adsLayout;
    /**
     * Index of the current ad page; only the ad timer changes it.
     */
    public int currentIndexOfAds = 0;
    /**
     * Period of the ad timer in ms. setViewPager replaces it with the first ad's duration.
     */
    public long adsDelay = 5000;
    /**
     * Set in onDestroy; it stops the repeating glow animation from restarting.
     */
    private boolean screenDestroyed = false;

    /**
     * Builds and shows the share-card dialog. Cards come in this order: event cards when an
     * anniversary is active, then a steps, HiCoin and cashback card for each value not equal to
     * "0". A dot row mirrors the pages, and a Timer advances the pager until the user touches it
     * or the dialog is dismissed.
     */
    public void ViewImages() {
        Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setContentView(R.layout.layout_invite_image);
        // The pages stop turning once the dialog closes
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
        viewPager = dialog.findViewById(R.id.viewPager);
        SliderDots = dialog.findViewById(R.id.SliderDots);
        UserSessionPrefs session = new UserSessionPrefs(this);
        String userImage = session.getUserDetails().get("ImageUri");

        HashMap<String, Long> coins = session.getCoinsDetails();
        // Counts become strings here; the checks below compare them to "0".
        String earnedCoins = coins.get("earnedcoins") + "";

        HashMap<String, Long> cash = session.getCashBackDetails();
        String cashBack = cash.get("cashback") + "";

        final ArrayList<ShareImage> list = new ArrayList<>();
        list.clear();

        HashMap<String, Boolean> anniversaries = session.getAnniversary();
        HashMap<String, Long> anniversariesTimes = session.getAnniversaryEndDate();
        boolean anniversary = anniversaries.get("anniversary");
        long start_date = anniversariesTimes.get("anniversary_start_date");
        long end_date = anniversariesTimes.get("anniversary_end_date");
        HashMap<String, Integer> anniversaryType = session.getAnniversaryType();
        // The event type from the session picks the referral code for the event card: 1 gives
        // EVENT149, 2 gives EVENT150 and 3 gives EVENT151. Any other type adds no event card.
        int type = anniversaryType.get("anniversary_type");

        if (anniversary) {
            String url = session.getAnniversaryReferImage().get("anniversary_refer_image");
            // Default code. The extra event images below use it when type is not 1, 2 or 3.
            String referCode = "EVENT149";
            if (type == 1) {
                referCode = "EVENT149";
                list.add(new ShareImage(referCode, start_date, end_date, url));
            } else if (type == 2) {
                referCode = "EVENT150";
                list.add(new ShareImage(referCode, start_date, end_date, url));
            } else if (type == 3) {
                referCode = "EVENT151";
                list.add(new ShareImage(referCode, start_date, end_date, url));
            }

            // Extra event images are added only when the session flag says so, and each gets the
            // same code and date range as the main event card. A null flag unboxes to a
            // NullPointerException, which is caught so the dialog still opens without them.
            try {
                ImageStorage imageStorage = new ImageStorage();
                boolean more = session.getAnniversaryMoreImages().get("anniversary_more_images");
                ArrayList<EventBanner> imagesList = new ArrayList<>();
                if (more) {
                    imagesList = imageStorage.getAllImages(ReferActivity.this);

                    if (imagesList != null)
                        for (int i = 0; i < imagesList.size(); i++) {
                            list.add(new ShareImage(referCode, start_date, end_date, imagesList.get(i).getUrl()));
                        }
                }
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
        }

        // The step, HiCoin and cashback cards carry no dates or image URL; SharePagerAdapter
        // receives the values themselves as separate arguments.
        String stepsCount = numSteps + "";
        if (!stepsCount.equals("0")) {
            list.add(new ShareImage("STEP149", 0, 0, ""));
        }
        if (!earnedCoins.equals("0")) {
            list.add(new ShareImage("HICOIN149", 0, 0, ""));
        }
        if (!cashBack.equals("0")) {
            list.add(new ShareImage("CASHBACK149", 0, 0, ""));
        }

        viewPagerAdapter = new SharePagerAdapter(
                ReferActivity.this,
                userImage, stepsCount, earnedCoins,
                cashBack, list);
        viewPager.setAdapter(viewPagerAdapter);
        // The dot count follows the adapter, not the list, so each page gets one dot.
        int dotsCount = viewPagerAdapter.getCount();

        // A single page needs no indicator, so the dot row is hidden.
        if (dotsCount == 1) {
            SliderDots.setVisibility(View.GONE);
        }

        final ImageView[] dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getDrawable(R.drawable.non_active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 8 on each side.
            params.setMargins(8, 0, 8, 0);
            SliderDots.addView(dots[i], params);
        }

        // A new user with no steps, coins, cashback or event has no card, and so no dot.
        if (dotsCount > 0)
            dots[0].setImageDrawable(getDrawable(R.drawable.active_dot));

        /* ViewPager Listener */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Every dot is reset and then the selected one is marked, so only one dot shows as
                // active.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getDrawable(R.drawable.non_active_dot));
                }
                currentIndex = position;
                dots[position].setImageDrawable(getDrawable(R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Any touch on the pager stops auto-advance for the rest of this dialog. Returning false
        // lets the pager still handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // The first turn comes after 4 s, then one every 2 s. TimerTask runs on a background
        // thread, so the page change is posted to the pager's UI thread.
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    viewPager.post(new Runnable() {
                        public void run() {

                            if ((currentIndex + 1) > list.size())
                                currentIndex = 0;
                            else
                                currentIndex += 1;

                            viewPager.setCurrentItem(currentIndex);
                        }
                    });
                }
            }, 4000L, 2000L);
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Looks up the screen's widgets. It must run after setContentView and before any code in
     * onCreate that uses these fields.
     */
    private void bindViews() {
        banner = findViewById(R.id.imageView1);
        coinsTextView = findViewById(R.id.coinText);
        InviteBtn = findViewById(R.id.invite);
        referid = findViewById(R.id.referid);
        EarnCoins = findViewById(R.id.textView10);
        note = findViewById(R.id.note);
        noted = findViewById(R.id.noted);
        information = findViewById(R.id.information);
        information2 = findViewById(R.id.information2);
        noteRefer = findViewById(R.id.noteRefer);
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Asks AdsApi for ads of activity code CODE-1006. The pager is shown and filled only when at
     * least one ad comes back; an empty list, or a RuntimeException while showing the ads, hides
     * it.
     */
    private void getAdsActivity() {

        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1006", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsItem) {
                try {
                    if (adsItem.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsItem);
                    } else
                        viewPagerView.setVisibility(View.GONE);


                } catch (RuntimeException error) {
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fades the button 0.5 → 0.1 → 0.5 over 800 ms. Restarting from onAnimationEnd repeats this
     * until the activity is destroyed.
     */
    private void setGlow(final ImageButton img) {

        final ObjectAnimator objectAnim = ObjectAnimator.ofFloat(img, "alpha", 0.5f, 0.1f);
        objectAnim.setDuration(400);

        final ObjectAnimator objectAnim2 = ObjectAnimator.ofFloat(img, "alpha", 0.1f, 0.5f);
        objectAnim2.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(objectAnim2).after(objectAnim);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!screenDestroyed) {
                    // Restarting from inside its own end callback replays the same set. setGlow is
                    // called once per info button, so each button runs its own set.
                    mAnimationSet.start();
                }
            }
        });
        mAnimationSet.start();
    }

    /**
     * Reads today's step record for this user from StepCounter/uid, matched on the date field. The
     * share dialog opens once data arrives, whether or not a record was found; on cancellation
     * nothing opens.
     */
    private void getCountStep() {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        Calendar c = Calendar.getInstance();
        // The month has no zero padding, the day does, and the device's default locale is used.
        // The string must match how date is stored in StepCounter, or equalTo finds nothing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        String date = df.format(c.getTime());
        mDatabase.child("StepCounter").child(uid)
                .orderByChild("date")
                .equalTo(date).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is false when no record carries today's date.
                if (dataSnapshot.exists()) {
                    for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final SpendMilestone post;
                        try {
                            //Getting the data from snapshot
                            post = snapshot.getValue(SpendMilestone.class);
                            if (post != null) {
                                // Only a record whose uid matches is taken; if several match, the
                                // last one read wins.
                                if (post.getUid().equals(uid))
                                    numSteps = post.getCounter();
                            }
                        } catch (DatabaseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No record for today means zero steps, which hides the step card.
                    numSteps = 0;
                }
                ViewImages();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows a two-choice dialog. Banner opens the card dialog, fetching the step count first if it
     * is still -1, and text sends the plain invite. Either choice closes this dialog.
     */
    private void getOptionShare() {
        final View optionShare = LayoutInflater.from(this).inflate(R.layout.layout_share, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        final RadioButton bannerShare = optionShare.findViewById(R.id.bannerShare);
        final RadioButton textShare = optionShare.findViewById(R.id.textShare);

        dialog.setView(optionShare);
        final AlertDialog alertDialog = dialog.create();

        bannerShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bannerShare.setChecked(true);
                if (numSteps == -1) {
                    getCountStep();
                } else {
                    ViewImages();
                }
                alertDialog.cancel();
            }
        });

        textShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                textShare.setChecked(true);
                inviteFriend();
                alertDialog.cancel();
            }
        });

        // Touching outside dismisses the dialog without a choice.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * uid and accountId are read from the session before getReferralCount uses uid. A
     * NullPointerException anywhere in the large try block skips the rest of that block, but the
     * glow animations below still start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);

        try {
            // When true, back and the toolbar arrow start MainActivity before finishing.
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        } catch (NullPointerException error) {
            error.printStackTrace();
        }

        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (backPressed) {
                            Intent main = new Intent(ReferActivity.this, MainActivity.class);
                            startActivity(main);
                        }
                        finish();
                    } catch (NullPointerException error) {
                        finish();
                    }
                }
            });

            adsLayout = findViewById(R.id.layout);
            viewPagerView = adsLayout.findViewById(R.id.viewPager);
            getAdsActivity();

            IntentFilter filter = new IntentFilter("SENSOR_FILTER");
            registerReceiver(br, filter);

            session = new UserSessionPrefs(this);
            HashMap<String, String> user = session.getUserDetails();
            name = user.get("name");
            accountId = user.get("accountID");
            uid = user.get("uid");

            bindViews();

            HashMap<String, Boolean> anniversaries = session.getAnniversary();
            HashMap<String, Long> anniversariesTimes = session.getAnniversaryEndDate();
            HashMap<String, Integer> anniversaryType = session.getAnniversaryType();

            long start_date = anniversariesTimes.get("anniversary_start_date");
            long end_date = anniversariesTimes.get("anniversary_end_date");

            String sStartDate = DateUtils.getTimeDateWithDot(start_date);
            String sEndDate = DateUtils.getTimeDateWithDot(end_date);
            // Event multiplier used in the note. With multiply 2, the note reads 15X2 = 30 HiCoins
            // for you and 10X2 = 20 for the friend.
            long multiply = anniversariesTimes.get("anniversary_multiply_of");

            boolean anniversary = anniversaries.get("anniversary");
            int type = anniversaryType.get("anniversary_type");

            // The referral note and its info button appear only for an active event of type 2.
            // Otherwise the note box is INVISIBLE and keeps its space, while the text and button
            // are GONE.
            if (anniversary && type == 2) {
                noted.setText(
                        "Note: In Friend Time (" +
                                sStartDate + " - " + sEndDate + "), HiCoin doubles for each referral! \n- 15X" + multiply + " = " + getTotalCoins(multiply, 15L) + " HiCoins for you\n- 10X" + multiply + " = "
                                + getTotalCoins(multiply, 10L) + " HiCoins for friend\n");
                noteRefer.setVisibility(View.VISIBLE);
                noted.setVisibility(View.VISIBLE);
                information2.setVisibility(View.VISIBLE);

            } else {
                noteRefer.setVisibility(View.INVISIBLE);
                noted.setVisibility(View.GONE);
                information2.setVisibility(View.GONE);
            }

            try {
                // The account id is shown as the user's referral code, the same one inviteFriend
                // puts in the message.
                referid.setText(accountId);
                getReferralCount();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }

            InviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOptionShare();
                }
            });
        } catch (NullPointerException error) {
            error.printStackTrace();
        }

        setGlow(information);
        setGlow(information2);
    }

    /**
     * Builds a plain text invite with the user's name in place of %s and accountId as the code,
     * and offers it through the system share sheet. If no app can take text/plain sends, nothing
     * happens.
     */
    private void inviteFriend() {
        String message = String.format("%s invites you to download HiKing app! Use the referral code " +
                "\"" + accountId + "\" to get bonus 10 HiCoins on successful sign up.\n\n" +
                "Tap here to download HiKing app now ➡ " + "https://play.google.com/store/apps/details?id=com.caltavex.hiking", name);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Sums the coins of every entry under ReferTable/uid and shows the total; for entries worth
     * 10, 10 and 20 it shows 40. With no node, the label keeps its layout text.
     */
    private void getReferralCount() {
        final ArrayList<CoinAccount> coins = new ArrayList<>();
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference citiesRef = rootRef.child("ReferTable").child(uid);

        citiesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            CoinAccount coinAccount = child.getValue(CoinAccount.class);
                            coins.add(coinAccount);
                        }
                        long earnedCoins = 0;
                        for (int i = 0; i < coins.size(); i++) {
                            earnedCoins += coins.get(i).getCoins();
                        }
                        EarnCoins.setText(earnedCoins + "");
                    }
                } catch (NullPointerException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Coins per referral during the event: the base reward times the event multiplier.
     */
    private long getTotalCoins(long multiply, long reward) {
        return multiply * reward;
    }

    /**
     * Loads the terms categories from REFERENCE/category, sorts them and sets a fresh adapter.
     * onResume calls it, so each return to the screen reloads the list.
     */
    private void gettnc() {
        final ArrayList<ReferenceCategory> categories = new ArrayList<>();
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference citiesRef = rootRef.child(REFERENCE).child("category");

        citiesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    categories.clear();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        ReferenceCategory category = child.getValue(ReferenceCategory.class);
                        categories.add(category);
                    }
                    //sort

                    Collections.sort(categories, new Comparator<ReferenceCategory>() {
                        public int compare(ReferenceCategory obj1, ReferenceCategory obj2) {
                            // Positions are compared as text, ignoring case, so "10" sorts before
                            // "2".
                            return obj1.getPosition().compareToIgnoreCase(obj2.getPosition());
                        }
                    });

                    recyclerView.setHasFixedSize(true);

                    recyclerView.setLayoutManager(new LinearLayoutManager(ReferActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    RecyclerView.Adapter adapter = new ReferenceAdapter(ReferActivity.this, categories, REFERENCE);
                    recyclerView.setAdapter(adapter);
                } catch (DatabaseException error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The shimmer runs while the screen is in front; onPause and onStop stop it.
     */
    @Override
    public void onResume() {
        super.onResume();
        gettnc();
        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        container.startShimmer();
    }

    /**
     * screenDestroyed is set first so a glow cycle ending now will not restart. Both timers are
     * cancelled so no further page turns are scheduled, and the receiver from onCreate is
     * released.
     */
    @Override
    public void onDestroy() {
        screenDestroyed = true;
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceiver(br);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ShimmerFrameLayout container =  findViewById(R.id.shimmer_view_container);
        container.stopShimmer();
    }

    @Override
    public void onStop() {
        super.onStop();
        ShimmerFrameLayout container =  findViewById(R.id.shimmer_view_container);
        container.stopShimmer();
    }

    /**
     * Fills the ad pager and starts auto-rotation. The first turn comes after 4 s, then one every
     * adsDelay ms, taken from the first ad's duration or 5000 when that read throws.
     */
    private void setViewPager(final ArrayList<AdsItem> adsItems) {

        AdsPagerAdapter viewPagerAdapter = new AdsPagerAdapter(ReferActivity.this, adsItems);
        viewPagerView.setAdapter(viewPagerAdapter);

        try {
            timerAds = new Timer();
        } catch (NullPointerException error) {
        }
        try {
            adsDelay = adsItems.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000L;
        }

        // A tap stops auto-rotation and opens the tapped ad through AdsApi, passing the tap time
        // in ms.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try {
                    int viewPagerCurrentItem = viewPager.getCurrentItem();
                    try {
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {

                    }
                    if (adsItems != null) {
                        long time = System.currentTimeMillis();
                        AdsApi adsApi = new AdsApi();
                        adsApi.intentUrl(ReferActivity.this,
                                adsItems.get(viewPagerCurrentItem).getUrl(),
                                adsItems.get(viewPagerCurrentItem).getAdsId(),
                                adsItems.get(viewPagerCurrentItem).getActivityCode(),
                                time);
                    }
                } catch (RuntimeException e) {

                }
            }
        });

        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    public void run() {

                        // Wraps to the first ad after the last: with 3 ads the index goes 0, 1, 2,
                        // 0, and with 1 ad it stays 0.
                        if ((currentIndexOfAds + 1 + 1) > adsItems.size())
                            currentIndexOfAds = 0;
                        else
                            currentIndexOfAds += 1;

                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        // Logs each turn with the page number and the current time.
                        Log.e("Timer " + viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * When the screen was opened with backPressed true, back starts MainActivity and closes this
     * screen; otherwise normal back handling runs. A NullPointerException also falls back to the
     * default.
     */
    @Override
    public void onBackPressed() {
        try {
            if (backPressed) {
                Intent main = new Intent(ReferActivity.this, MainActivity.class);
                startActivity(main);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException error) {
            super.onBackPressed();
        }
    }
}
