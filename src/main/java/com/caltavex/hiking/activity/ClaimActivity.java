/*
 * Lists the signed-in user's step milestones for today and yesterday, read once from the realtime
 * database, and credits HiCoins when the list adapter reports a claim through one of the three
 * item callbacks. A claim plays sound, vibration and confetti, writes the milestone's status flag
 * back under StepCounter, then credits the reward. If the session's anniversary flag is on with
 * type 1, updateCoinsDatbase first checks active events for a multiplier; otherwise getMethod
 * credits the plain amount. getMethod raises the server balance, the on-screen wallet and the
 * session balance, then writes a transaction record. An ad carousel is loaded alongside and
 * auto-advanced by a Timer until an ad is clicked or the screen is destroyed.
 */
package com.caltavex.hiking.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.date.DateUtils;
import app.model.PromoCampaign;
import app.model.SpendMilestone;
import app.storage.UserSessionPrefs;
import app.ui.adapters.ClaimAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Registers itself as the ClaimAdapter listener, so every claim tapped in the list runs through
 * the onFirst/Second/ThirdItemClicked methods below.
 */
public class ClaimActivity extends AppCompatActivity implements ClaimAdapter.ClaimListener {


    public ArrayList<SpendMilestone> arrayList;

    public Toolbar toolbar;

    public RecyclerView recyclerView;

    public UserSessionPrefs session;

    /**
     * uid names the user's nodes under StepCounter, EarnedCoins and TransactionDetails; all three
     * come from the session in onCreate.
     */
    public String uid, StringDate, accountId;

    public ClaimAdapter claimAdapter;

    public TextView wallet, noted;

    /**
     * Local copy of the earned balance: loaded from the session key "earnedcoins", raised by
     * getMethod and reloaded in onResume.
     */
    public long coins;

    public LinearLayoutManager layoutManager;
    public ConstraintLayout note;


    public MediaPlayer claimMusicPlayer;

    /**
     * When true, leaving this screen by toolbar or back key starts MainActivity instead of simply
     * returning to the previous screen.
     */
    public boolean backPressed = false;
    public ImageButton information;

    /**
     * Last status values passed by the adapter callbacks; each is written to its own StepCounter
     * key by the matching updateCounterDatbase method.
     */
    public boolean status1, status2, status3;

    public View adsLayout;
    public ClickableViewPager viewPagerView;
    /**
     * Page index the carousel timer moves to next; it wraps to 0 after the last ad.
     */
    public int currentIndexOfAds = 0;
    public Timer timerAds;
    /**
     * Carousel period in milliseconds; setViewPager replaces it with the first ad's duration when
     * one can be read.
     */
    public long adsDelay = 5000;
    public Menu menu;
    /**
     * Set in onDestroy so the looping glow animation in setGlow stops restarting itself.
     */
    private boolean screenDestroyed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim);
        try {
            // The extra is absent on a normal launch, so the default false keeps normal back
            // behaviour.
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MediaPlayer.create returns null when the sound cannot be loaded, so this guard
                // lets the screen close without the sound.
                try {
                    if (claimMusicPlayer.isPlaying()) {
                        claimMusicPlayer.pause();
                        claimMusicPlayer.seekTo(0);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (backPressed) {
                    Intent intent = new Intent(ClaimActivity.this, MainActivity.class);
                    startActivity(intent);
                }


                // The activity finishes in both branches; with backPressed set it is replaced by
                // MainActivity rather than stacked under it.
                finish();
            }
        });
        session = new UserSessionPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();

        // The claim callbacks, the list query and the ledger writes all build their database paths
        // from uid, so it must be set before recycler1 runs.
        uid = user.get("uid");
        accountId = user.get("accountID");
        HashMap<String, Long> value1 = session.getCoinsDetails();
        coins = value1.get("earnedcoins");
        wallet = findViewById(R.id.wallet);
        recyclerView = findViewById(R.id.recyclerView);
        wallet.setText(coins + "");
        arrayList = new ArrayList<>();

        information = findViewById(R.id.information);


        note = findViewById(R.id.note);
        noted = findViewById(R.id.noted);

        HashMap<String, Boolean> value2 = session.getAnniversary();
        HashMap<String, Long> value3 = session.getAnniversaryEndDate();
        HashMap<String, Integer> value4 = session.getAnniversaryType();

        claimMusicPlayer = MediaPlayer.create(this, R.raw.confetti_new);
        // The start and end dates are only shown in the note text; the multiplier actually applied
        // to a claim is decided later from the event records.
        String startDate = DateUtils.getTimeDateWithDot(value3.get("anniversary_start_date"));
        String endDate = DateUtils.getTimeDateWithDot(value3.get("anniversary_end_date"));
        long multiply_of = value3.get("anniversary_multiply_of");

        boolean anniversary = value2.get("anniversary");
        int anniversary_type = value4.get("anniversary_type");
        // The note only appears for anniversary type 1, the same condition the claim callbacks use
        // to check events for a multiplier.
        if (anniversary && anniversary_type == 1) {
            // Each line shows base × multiplier; for example with anniversary_multiply_of 2 the
            // first line reads "30X2 = 60 HiCoins for 3K steps".
            noted.setText("Note: In Energetic Week" + " (" + startDate + " - " + endDate + ")," + " HiCoin doubles for each step target! "

                    +
                    "\n- 30X" + multiply_of + " = " + getTotalCoins(multiply_of, 30) + " HiCoins for 3K steps" +
                    "\n- 50X" + multiply_of + " = " + getTotalCoins(multiply_of, 50) + " HiCoins for 5K steps" +
                    "\n- 80X" + multiply_of + " = " + getTotalCoins(multiply_of, 80) + " HiCoins for 7K steps");
            note.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
        }


        setGlow();


        // Starts the one-time database read that fills arrayList and attaches the adapter; the
        // list stays empty until that read returns.
        recycler1();


        wallet.setOnClickListener(view -> {

        });

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        // Needs viewPagerView assigned on the line above, because the ads callback shows or hides
        // it.
        getAdsActivity();


    }

    /**
     * Asks the ads API for the ads of this screen's code; the carousel is shown and started only
     * when at least one ad comes back.
     */
    private void getAdsActivity() {

        String code = "CODE-1008";

        new AdsApi()
                .getAdsActivity(code, new AdsCallback() {
                    @Override
                    public void onCallback(ArrayList<AdsItem> arrayList) {
                        try {
                            if (arrayList.size() > 0) {
                                viewPagerView.setVisibility(View.VISIBLE);
                                setViewPager(arrayList);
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
     * Plays the claim feedback: sound from the start, a 100 ms vibration after a 200 ms delay, and
     * a three-second confetti burst.
     */
    private void claimmethod() {
        try {
            claimMusicPlayer.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The vibration runs on the Timer's own thread 200 ms after the sound starts; the system
        // vibrator service can be used from any thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // VibrationEffect exists only from API 26, so older devices take the
                    // millisecond overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 200);
        // A NoClassDefFoundError from the confetti library is caught so a claim still credits
        // coins even if the animation cannot run.
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.referral_icon);

            Shape.DrawableShape drawableShape = new Shape.DrawableShape(drawable, true);

            KonfettiView konfettiView = findViewById(R.id.konfettiView);
            // Throws at once if the layout lacks the confetti view, before any particle system is
            // built on it.
            Objects.requireNonNull(konfettiView);
            ParticleSystem land = new ParticleSystem(konfettiView);


            int green = Color.YELLOW;
            int blue = Color.BLUE;
            int red = Color.RED;

            int[] colors = {green, blue, red};


            land.addColors(colors);
            // A 0–359 degree range sends particles in every direction.
            land.setDirection(0.0, 359.0);
            land.setSpeed(1.0f, 5.0f);


            land.setFadeOutEnabled(true);
            // Each particle fades out and disappears after 2000 ms.
            land.setTimeToLive(2000L);


            land.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE, drawableShape);

            // Particles are 12 dp in size with mass 5.
            land.addSizes(new Size(12, 5.0f));

            float f2 = 50.0f;

            land.setPosition(-f2, konfettiView.getWidth() + f2, -f2, -f2);


            // Emits 300 particles per second for 3000 ms.
            land.streamFor(300, 3000L);

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }


    /**
     * Multiplies a base reward by the event multiplier; for example multiply_of 2 and 50 base
     * coins gives 100.
     */
    private long getTotalCoins(long multiply_of, long oldCoins) {
        return oldCoins * multiply_of;
    }


    /**
     * Writes one ledger record for a credited claim under TransactionDetails/uid/orderId and shows
     * a toast once the write succeeds.
     */
    private void createTransactionTable(long coins, String remarks, int type, long timestamp, String bugDay, int i, boolean isToday) {

        DatabaseReference transactionReference = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");

        session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();

        String accountId = user.get("accountID");

        // The id joins "O-", the account id, the claim day without dashes and the step type, so
        // the same account, day and type yield the same id and a repeat write merges into the same
        // record.
        String orderId = "O-" + accountId + bugDay.replace("-", "") + type;


        // Plain claims (i == 0) and multiplied claims (i == 1) get separate code sets; an unlisted
        // type keeps 0.
        int cType = 0;

        if (i == 0) {

            // claim method
            if (type == 3) {
                cType = 1001;
            } else if (type == 5) {
                cType = 1007;
            } else if (type == 6) {
                cType = 1002;
            } else if (type == 7) {
                cType = 1008;
            } else if (type == 10) {
                cType = 1003;
            }

        } else {

            //anniversary

            if (type == 3) {
                cType = 10011;
            } else if (type == 5) {
                cType = 10025;
            } else if (type == 6) {
                cType = 10021;
            } else if (type == 7) {
                cType = 10028;
            } else if (type == 10) {
                cType = 10031;
            }

        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("uid", uid);
        // With updateChildren a null value removes that child, so any earlier productId under this
        // order is cleared.
        map.put("productId", null);
        map.put("coins", coins);
        // getMethod adds the credit to this.coins before calling here, so this is the balance
        // after the claim.
        map.put("totalHiCoins", this.coins);
        map.put("status", false);
        map.put("remarks", remarks);
        map.put("type", cType);


        map.put("redeemDate", bugDay);
        // The stored timestamp is the server's write time, filled in by the database.
        map.put("timestamp", ServerValue.TIMESTAMP);

        transactionReference.child(uid).child(orderId).updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // isToday only chooses the wording, for today's or yesterday's
                            // milestone.
                            if (isToday) {
                                Toast.makeText(ClaimActivity.this, "You have successfully earned " + coins + " HiCoins today", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ClaimActivity.this, "You have successfully earned " + coins + " HiCoins for yesterday", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });

    }

    /**
     * Pulses the information button between alpha 0.5 and 0.1 in an 800 ms loop: fade down 400 ms,
     * fade up 400 ms, then restart.
     */
    private void setGlow() {

        ObjectAnimator alpha2To5 = ObjectAnimator.ofFloat(information, "alpha", 0.5f, 0.1f);
        alpha2To5.setDuration(400);

        ObjectAnimator alpha5To2 = ObjectAnimator.ofFloat(information, "alpha", 0.1f, 0.5f);
        alpha5To2.setDuration(400);


        AnimatorSet animSet = new AnimatorSet();
        // The fade-up is ordered after the fade-down, so one pass of the set returns the button to
        // 0.5.
        animSet.play(alpha5To2).after(alpha2To5);


        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Without this check the set would keep restarting after the activity is
                // destroyed.
                if (!screenDestroyed) {
                    animSet.start();
                }
            }
        });

        animSet.start();

    }

    /**
     * Reads StepCounter/uid once, keeps the entries dated today or yesterday, and then attaches a
     * fresh ClaimAdapter over them.
     */
    public void recycler1() {

        FirebaseDatabase.getInstance().getReference()
                .child("StepCounter").child(uid)

                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        try {


                            DataSnapshot dataSnapshot = snapshot;
                            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                            while (iterator.hasNext()) {
                                DataSnapshot ds = iterator.next();

                                SpendMilestone spendMilestone = ds.getValue(SpendMilestone.class);


                                /// Date Setup


                                Calendar cal_date = Calendar.getInstance();
                                // Dates use "yyyy-M-dd": month without padding and day padded to
                                // two digits, so the stored date strings must use the same form to
                                // match.
                                String currentDate2 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(cal_date.getTime());
                                // Moves the calendar back one day to build yesterday's string in
                                // the same format.
                                cal_date.add(Calendar.DATE, -1);
                                String previousDate = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(new Date(cal_date.getTimeInMillis()));


                                // An entry with no date throws here and is skipped for today; the
                                // next block catches the same case for yesterday.
                                try {
                                    if (spendMilestone.getDate().equals(currentDate2)) {
                                        arrayList.add(spendMilestone);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }


                                try {

                                    try {
                                        DateUtils.getTimeDate(session.getTimeStamp().get("timestamp"));
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                    // One entry can match at most one of the two days, so it is
                                    // added at most once.
                                    if (spendMilestone.getDate().equals(previousDate)) {
                                        arrayList.add(spendMilestone);
                                    }


                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        recyclerView.setHasFixedSize(true);

                        //for recyclerview and linearlayoutmanger
                        layoutManager = new LinearLayoutManager(ClaimActivity.this);
                        //Reverse a Layout
                        layoutManager.setReverseLayout(true);
                        // With reverse layout the last item added is drawn first, and stackFromEnd
                        // anchors the list from that end.
                        layoutManager.setStackFromEnd(true);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // Passing this activity as listener routes every claim in the list to the
                        // item callbacks below.
                        claimAdapter = new ClaimAdapter(arrayList, ClaimActivity.this);
                        recyclerView.setAdapter(claimAdapter);


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Merges only the status3k key into the claimed day's StepCounter node, leaving its other
     * fields untouched.
     */
    private void updateCounterDatbase1(String StringDate1) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status3k", status1);
        FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(StringDate1).updateChildren(map);
    }

    /**
     * Same as above for the status6k key, set from status2.
     */
    private void updateCounterDatbase2(String StringDate2) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status6k", status2);
        FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(StringDate2).updateChildren(map);
    }

    /**
     * Same as above for the status10k key, set from status3.
     */
    private void updateCounterDatbase3(String StringDate3) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status10k", status3);
        FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(StringDate3).updateChildren(map);
    }

    /**
     * Credits coins: raises the local balance, asks the server to add the same amount atomically,
     * updates the wallet and session, then writes the ledger record.
     */
    private void getMethod(long coins, String remarks, int type, long timestamp, String bugDay, int i, boolean isTodayDay) {
        //firebase database add and session create

        this.coins = this.coins + coins;
        DatabaseReference Transactiondetails = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);
        HashMap<String, Object> map = new HashMap<>();
        // ServerValue.increment adds on the server, so concurrent credits from other devices are
        // summed rather than overwritten.
        map.put("coins", ServerValue.increment(coins));

        // No completion listener is attached; the local balance and session are updated whether or
        // not this write succeeds.
        Transactiondetails.updateChildren(map);

        wallet.setText(this.coins + "");
        session.createEarnedCoinSession(this.coins);

        createTransactionTable(coins, remarks, type, timestamp, bugDay, i, isTodayDay);


    }

    /**
     * Credits a claim, multiplied when an active type-1 event covers the claim day; it queries
     * events whose status is true.
     */
    private void updateCoinsDatbase(long coins, int type, long timestamp, String bugDay, boolean isTodayDay) {

        FirebaseDatabase.getInstance().getReference("EventHiCoins").child("Events").orderByChild("status").equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String remarks = "";
                        try {


                            DataSnapshot dataSnapshot = snapshot;

                            // Plain remarks by step type; an unlisted type leaves them empty.
                            if (type == 3) {
                                remarks = "Earned HiCoins of 3K steps";
                            } else if (type == 5) {
                                remarks = "Earned HiCoins of 5K steps";
                            } else if (type == 6) {
                                remarks = "Earned HiCoins of 6K steps";
                            } else if (type == 7) {
                                remarks = "Earned HiCoins of 7K steps";
                            } else if (type == 10) {
                                remarks = "Earned HiCoins of 10K steps";
                            }

                            // With no active events the claim gets the plain credit at once.
                            if (dataSnapshot.exists()) {

                                // One credit a claim: an event that multiplies it ends the loop, and
                                // the plain credit waits for the last event.
                                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                                while (iterator.hasNext()) {

                                    DataSnapshot ds = iterator.next();
                                    PromoCampaign promoCampaign = ds.getValue(PromoCampaign.class);


                                    // The query already filters on status, so this check only
                                    // repeats it for each child read.
                                    if (promoCampaign.isStatus()) {

                                        // Only type-1 events can multiply; any other type falls
                                        // through to the plain credit on the last child.
                                        if (promoCampaign.getType() == 1) {


                                            // Parses the event's start, end and the current time
                                            // at seconds precision to test whether the event is
                                            // running now.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
                                            Date date = null;
                                            Date date1 = null;
                                            Date date2 = null;


                                            // A ParseException from these three lines leaves the
                                            // loop for the outer catch, which credits nothing.
                                            date = formatter.parse(DateUtils.getTimeDateFull(promoCampaign.getEndDate()));
                                            date1 = formatter.parse(DateUtils.getTimeDateFull(promoCampaign.getStartDate()));
                                            date2 = formatter.parse(DateUtils.getTimeDateFull(System.currentTimeMillis()));


                                            if (DateUtils.isDateInBetweenIncludingEndPoints(date1, date, date2)) {
                                                // event is running now, checked further below
                                            } else {
                                                // Case : OUT OF RANGE
                                                if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                                                continue;

                                            }


                                            if (date2.after(date)) {
                                                // use of regular date method
                                                if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                                            } else {
                                                // Day-precision check: the claim day must fall
                                                // between the event's creation day and end day, so a
                                                // claim for yesterday is multiplied only if
                                                // yesterday lay inside that range.
                                                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());


                                                Date dateCompareOne = null;
                                                Date dateCompareTwo = null;
                                                Date dateCompareThree = null;

                                                try {
                                                    // DateFormat.parse reads from the start of the text,
                                                    // so the day pattern takes the date part of the full
                                                    // timestamp and ignores the time after it.
                                                    dateCompareOne = formatter1.parse(DateUtils.getTimeDateFull(promoCampaign.getEndDate()));
                                                    dateCompareTwo = formatter1.parse(DateUtils.getTimeDateFull(promoCampaign.getTimestamp()));
                                                    dateCompareThree = formatter1.parse(bugDay);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    if (DateUtils.isDateInBetweenIncludingEndPoints(dateCompareTwo, dateCompareOne, dateCompareThree)) {
                                                        // use of double coins method in 3,5,6,7,10

                                                        long totalCoins = coins * promoCampaign.getMultiply();

                                                        if (type == 3) {
                                                            remarks = "Earned HiCoins " + "X" + promoCampaign.getMultiply()
                                                                    + " of 3K steps in Energetic week";
                                                        } else if (type == 5) {
                                                            remarks = "Earned HiCoins " + "X" + promoCampaign.getMultiply()
                                                                    + " of 5K steps in Energetic week";
                                                        } else if (type == 6) {
                                                            remarks = "Earned HiCoins " + "X" + promoCampaign.getMultiply()
                                                                    + " of 6K steps in Energetic week";
                                                        } else if (type == 7) {
                                                            remarks = "Earned HiCoins " + "X" + promoCampaign.getMultiply()
                                                                    + " of 7K steps in Energetic week";
                                                        } else if (type == 10) {
                                                            remarks = "Earned HiCoins " + "X" + promoCampaign.getMultiply()
                                                                    + " of 10K steps in Energetic week";
                                                        }

                                                        // i = 1 selects the event transaction codes in
                                                        // createTransactionTable.
                                                        getMethod(totalCoins, remarks,
                                                                type, timestamp, bugDay, 1, isTodayDay);
                                                        // Ending the loop here keeps later events from
                                                        // adding a second, plain credit for the same claim.
                                                        break;
                                                    } else {
                                                        // A running event that does not cover the claim day
                                                        // credits the plain amount only when it is the last
                                                        // child; otherwise later events are still checked.
                                                        if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);

                                                    }


                                                } catch (NullPointerException e) {
                                                    if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                                                }
                                            }
                                        } else {
                                            if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                                        }
                                    } else {
                                        if (!iterator.hasNext()) getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                                    }

                                }


                            } else {
                                getMethod(coins, remarks, type, timestamp, bugDay, 0, isTodayDay);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }


                });
    }

    /**
     * Sets up the ad carousel: one adapter over the list, a click handler that opens the tapped
     * ad, and a Timer that advances pages.
     */
    private void setViewPager(ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adapter = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(adapter);


        try {
            timerAds = new Timer(); //At this line a new Thread will be created
        } catch (NullPointerException e) {
        }

        try {
            // Uses the first ad's duration as the period; an empty list throws here and the 5000
            // ms default is kept.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager v) {
                try {

                    // The tapped page decides which ad's url, id and activity code are opened.
                    final int currentIndexOfAdsx = v.getCurrentItem();

                    try {
                        //cancel
                        if (timerAds != null) {
                            // Clicking an ad stops auto-advance for the rest of this screen;
                            // nothing starts the timer again.
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {
                    }


                    if (adsList != null) {
                        // The click time is passed to the ads API as the session id.
                        long sessionId = System.currentTimeMillis();
                        new AdsApi()
                                .intentUrl(ClaimActivity.this, adsList.get(currentIndexOfAdsx).getUrl(), adsList.get(currentIndexOfAdsx).getAdsId(), adsList.get(currentIndexOfAdsx).getActivityCode(), sessionId);
                    }

                } catch (RuntimeException e) {

                }
            }
        });

        // The first page change comes after 4000 ms, then one every adsDelay ms.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's thread, so the page change is posted to the view's
                // UI thread.
                viewPagerView.post(new Runnable() {

                    @Override
                    public void run() {

                        // Wraps after the last page; with 3 ads the index goes 0→1, 1→2, then 2+2
                        // > 3 resets it to 0.
                        if ((currentIndexOfAds + 2) > adsList.size()) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds = currentIndexOfAds + 1;
                        }

                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        Log.e("Timer " + viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));

                    }
                });
            }
        }, 4000, adsDelay);
    }


    /**
     * Stops the claim sound, then opens MainActivity when backPressed is set, or falls back to the
     * default back action.
     */
    @Override
    public void onBackPressed() {
        try {

            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }


            try {
                if (backPressed) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after starting MainActivity keeps this screen from staying
                    // underneath it.
                    finish();
                } else super.onBackPressed();
            } catch (NullPointerException e) {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Stops the glow loop and the carousel timer so neither touches the views after the activity
     * is gone.
     */
    @Override
    public void onDestroy() {
        screenDestroyed = true;
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
        try {
            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }
        } catch (NullPointerException e) {

        }


    }

    /**
     * Reloads the balance from the session so the wallet matches whatever getMethod or another
     * screen stored there.
     */
    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, Long> value1 = session.getCoinsDetails();
        coins = value1.get("earnedcoins");
        wallet.setText(coins + "");
    }

    /**
     * First-milestone claim: replays the feedback, marks status3k for the claimed day, then
     * credits coins1 as step type 3.
     */
    @Override
    public void onFirstItemClicked(long coins, String StringDate, boolean status1, long coins1, long bugTimeStamp, boolean isTodayDay) {
//firebase database add and session create


        HashMap<String, Boolean> value2 = session.getAnniversary();
        HashMap<String, Integer> value4 = session.getAnniversaryType();
        boolean anniversary = value2.get("anniversary");
        int anniversary_type = value4.get("anniversary_type");


        // Kept in fields because updateCounterDatbase1 reads status1 from the field, not from a
        // parameter.
        this.status1 = status1;
        this.StringDate = StringDate;

        // Rewinding first makes claimmethod replay the sound from the start even if a previous
        // claim's sound is still playing.
        try {
            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        session.createStepNotification1(false);

        claimmethod();


        // The status is written before the credit, and is not rolled back if the credit later
        // fails.
        updateCounterDatbase1(StringDate);

        // Anniversary type 1 routes through the event lookup, which may multiply the amount;
        // otherwise the plain 3K credit is made at once.
        if (anniversary && anniversary_type == 1) {
            updateCoinsDatbase(coins1, 3, bugTimeStamp, StringDate, isTodayDay);
        } else {
            getMethod(coins1, "Earned HiCoins of 3K steps", 3, bugTimeStamp, StringDate, 0, isTodayDay);
        }





    }

    /**
     * Second-milestone claim: same sequence as the first, but it marks status6k and credits as
     * step type 5.
     */
    @Override
    public void onSecondItemClicked(long coins, String StringDate, boolean status2, long coins1, long bugTimeStamp, boolean isTodayDay) {
//        firebase database add and session create

        HashMap<String, Boolean> value2 = session.getAnniversary();
        HashMap<String, Integer> value4 = session.getAnniversaryType();
        boolean anniversary = value2.get("anniversary");
        int anniversary_type = value4.get("anniversary_type");

        this.status2 = status2;
        try {
            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        session.createStepNotification2(false);
        claimmethod();

        updateCounterDatbase2(StringDate);

        // Same routing as the first claim, with type 5 remarks and codes.
        if (anniversary && anniversary_type == 1) {
            updateCoinsDatbase(coins1, 5, bugTimeStamp, StringDate, isTodayDay);
        } else {
            getMethod(coins1, "Earned HiCoins of 5K steps", 5, bugTimeStamp, StringDate, 0, isTodayDay);
        }


    }

    /**
     * Third-milestone claim: same sequence, marking status10k and crediting as step type 7.
     */
    @Override
    public void onThirdItemClicked(long coins, String StringDate, boolean status3, long coins1, long bugTimeStamp, boolean isTodayDay) {

//        firebase database add and session create

        HashMap<String, Boolean> value2 = session.getAnniversary();
        HashMap<String, Integer> value4 = session.getAnniversaryType();
        boolean anniversary = value2.get("anniversary");
        int anniversary_type = value4.get("anniversary_type");


        this.status3 = status3;
        try {
            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        session.createStepNotification3(false);
        claimmethod();

        updateCounterDatbase3(StringDate);
        // Same routing as the first claim, with type 7 remarks and codes.
        if (anniversary && anniversary_type == 1) {
            updateCoinsDatbase(coins1, 7, bugTimeStamp, StringDate, isTodayDay);
        } else {
            getMethod(coins1, "Earned HiCoins of 7K steps", 7, bugTimeStamp, StringDate, 0, isTodayDay);
        }


    }


}
