/*
 * Runs the home screen of a step-counting rewards app. It shows today's steps, calories and
 * distance, lets the user claim coins at three step targets, and mirrors the coin and cashback
 * balances kept in Firebase Realtime Database. onCreateView binds views, reads the user id from
 * session preferences, and starts one-shot loads for brands, products and ads. onResume registers
 * a broadcast receiver for step updates from SensorService and starts a once-a-second loop that
 * refreshes balances, step labels, the bell icon and any running coin event. Claims go through
 * updateCoinsDatbase to the server coin count and a per-day transaction node, with numSteps, coins
 * and status1 to status3 shared between callbacks. onPause, onStop and onDestroy stop the handler
 * loops, timers and media players.
 */
package app.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cdflynn.android.library.checkview.CheckView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Ranking.RankingActivity;
import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.NotifiActivity;
import com.caltavex.hiking.receiver.CounterResetService;
import com.caltavex.hiking.service.SensorService;
import com.robinhood.ticker.TickerView;
import com.squareup.picasso.Picasso;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.date.DateUtils;
import app.hiking.settings.BatterySettingsDialog;
import app.model.BonusOffer;
import app.model.Company;
import app.model.CoinsRecord;
import app.model.EventBanner;
import app.model.FriendStatus;
import app.model.NotificationItem;
import app.model.Product;
import app.model.PromoCampaign;
import app.model.SpendMilestone;
import app.network.NetworkUtils;
import app.share.ShareImage;
import app.share.SharePagerAdapter;
import app.storage.ImageStorage;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;
import app.sync.LoadCallback;
import app.sync.SnapshotItem;
import app.sync.SnapshotKey;
import app.sync.SnapshotListener;
import app.ui.adapters.CompanyListAdapter;
import app.ui.adapters.TopProductAdapter;

import tooltip.HighlightDialog;
import tooltip.TooltipInfo;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.firezenk.bubbleemitter.BubbleEmitterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the home screen, the fragment is the touch listener for the draggable friends
 * button, so onTouch at the end of the class handles both dragging that button and tapping it.
 */
public class HomeFragment extends Fragment implements View.OnTouchListener {
    private static final float ALPHA = 0.7F;
    public static final String TAG = "StepSensorSample";
    /**
     * Request code that onActivityResult matches to report the outcome of an app update flow
     * started elsewhere with this code.
     */
    public static final int UPDATE_CODE = 123;
    /**
     * Request code passed to requestPermissions by getImageView and matched again in
     * onRequestPermissionsResult, which opens the share dialog when the permission is granted.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int REQ_PER_CODE = 1;
    private static final float CLICK_DRAG_TOLERANCE = 10; // Movement below this distance counts as a tap, not a drag.

    /**
     * The two lists below are filled by the one-shot reads in topListCompanies and itemListView
     * and handed to their adapters.
     */
    public ArrayList<Company> topCompaniesLists;
    public ArrayList<Company> offerList;
    public ArrayList<Product> topProductsLists;
    public TopProductAdapter itemsAdapter;
    public RecyclerView recyclerViewProduct;
    public CardView cardView7;
    public ImageView imageButton;
    /**
     * handler runs the once-a-second refresh (runnable), batteryHandler polls the
     * battery-optimisation state (batteryRunnable), handler2 repeats the event intro effects
     * (runnable2) and handler3 redraws the event countdown (runnable3). onPause, onStop and
     * onDestroy remove each runnable from its own handler.
     */
    public Handler handler = new Handler(), batteryHandler = new Handler(), handler2 = new Handler(), handler3 = new Handler();

    public TextView textViewStepCount, imageViewReport, textViewStepTarget, TaskOfText, textMoney;
    public TextView textViewKcalCount, wallet, textViewDistanceCount, multiplyOfText, multiplyOfText2;
    public TextView textViewReward1, textViewReward2, textViewReward3;
    public TextView topBrandTextView, topFeaturedTextView, songName, noted;
    /**
     * view is the inflated layout root; every lookup in bindViews goes through it, so bindViews
     * must not run before onCreateView has inflated the layout.
     */
    public View view, dragView, blackScreen;
    public ConstraintLayout eventCardLayout, eventCard2Layout, note;
    public BubbleEmitterView bubbleEmitter;
    public CardView cardUpdate;
    public Button updateBtn;
    /**
     * timer auto-advances the pager in the share dialog and timerAds the ads pager; each is
     * cancelled and set to null when the user touches or taps its pager, which stops auto-advance
     * for good.
     */
    public Timer timer, timerAds;
    public SeekBar seekBar;
    public CountDownTimer eventCountDownTimer = null;
    public RecyclerView recyclerViewCompany;
    public Toolbar toolbar;
    public CompanyListAdapter dataAdapter;
    public ProgressBar progressBar1, progressBar2, progressBar3;
    /**
     * True while the walkthrough tour is up; the refresh loop skips event polling and
     * setLottieAnimation skips animations until the tour's dismiss listener clears it.
     */
    public boolean flag = false;

    /**
     * Periods in milliseconds: delay for the onResume refresh loop, delay2 for repeating the event
     * intro burst, delay3 for the countdown redraw, and batterDelay for the battery check poll.
     */
    public int delay = 1000;
    public int delay2 = 300, delay3 = 1000;
    public int intentData;
    public int batterDelay = 1000;
    public LinearLayoutManager layoutManager;
    public TickerView eventText, eventText2, taskEventTimer;

    /**
     * Date key of the StepCounter record loaded or created today; createTransactionTable builds
     * order ids from it, and it stays null until getCountStep or createCounterDatabase sets it.
     */
    public String counter_date;
    /**
     * date holds today's date in "yyyy-M-dd" form, captured once in onCreateView; getCountStep
     * queries with it and sendDatainService hands it to SensorService.
     */
    public String date, image;
    public String accountId;
    public String currentDuration;
    public String totalDuration;
    public String uid;
    /**
     * Latest step count, set from the day's database record, from each receiver broadcast, or to 0
     * when a new day starts; func, getBlinks and getStartFragNotify all draw from it.
     */
    private long numSteps;
    /**
     * Local copy of the earned coin balance: read from prefs in onCreateView, replaced by each
     * getCoinsData result, and bumped locally on every credit so the next transaction can record
     * the new total.
     */
    public long coins;
    /**
     * Offset between the view's position and the finger at ACTION_DOWN, added to each later raw
     * position so the view keeps its grab point while dragged.
     */
    public float dX, dY;
    /**
     * Raw press position kept until ACTION_UP to tell a tap from a drag.
     */
    private float downRawX, downRawY;
    private CheckView checkView1;
    private CheckView checkView2;
    private CheckView checkView3;
    private long sCount;
    /**
     * Whether the first, second and third target rewards are already claimed today; they mirror
     * status3k, status6k and status10k in the day's StepCounter record and guard the claim
     * listeners against a second claim.
     */
    public boolean status1 = false;
    public boolean status2 = false;
    public boolean status3 = false;
    private float[] cachedAccelerometer = {0, 0, 0};
    private float cachedAcceleration = 0;
    private long lastStepCountTime = 0;
    public UserSessionPrefs session;
    public ImageView previous, next, play, pause, playList, eventCard, eventCard2;
    public TextView currtime, totaltime;
    public String remarks = "Earned Coins";
    public Runnable runnable, runnable2, runnable3, batteryRunnable;
    /**
     * Claim lockout flag: setEnabledFalse clears it and a delayed runnable sets it again, while
     * the claim listeners refuse with a wait toast as long as it is false.
     */
    public boolean isEnabled = true;
    /**
     * Set by bonusHiCoins so that, within this fragment instance, a repeated success of
     * addBonusTable does not write the gift transaction a second time.
     */
    public boolean bonus_transaction = false;
    /**
     * mp plays the event sound, claimMusicPlayer the confetti sound created once in onCreateView,
     * and mpLottie a seasonal sound; stopMusic releases mp and mpLottie but only rewinds
     * claimMusicPlayer so claims can reuse it.
     */
    public MediaPlayer mp, claimMusicPlayer, mpLottie;
    public VideoView videoView;
    /**
     * Multiplier of the active event most recently read by getHiCoinsEvents.
     */
    public long multiplyOf = 0;
    public LottieAnimationView lottie1, lottie2, lottie3, lottie4, lottie5, lottie6, lottie7, lottie8, lottie9, lottie10, lottie11, lottie12;
    /**
     * Page shown in the share dialog pager, moved by the auto-advance timer and by the user's
     * swipes so both continue from the same place.
     */
    public int currentIndex = 0;
    public LinearLayout SliderDots;
    public ViewPager viewPager;
    public View adsLayout;
    public SharePagerAdapter viewPagerAdapter;
    public ClickableViewPager viewPagerView;
    public boolean statusView = false;
    /**
     * Auto-advance period of the ads pager, taken from the first ad's duration in setViewPager
     * with 5000 ms as the fallback.
     */
    public long adsDelay = 5000;
    public int count = 0;
    /**
     * Page index of the ads pager driven by the timerAds task.
     */
    public int currentIndexOfAds = 0;

// ******************************* Initialisation of Views **************************************************

    private void bindViews() {
        // Every view is looked up from the inflated root here; later methods use these fields
        // without null checks, so this must run before any of them.
        songName = view.findViewById(R.id.textViewSongName);
        playList = view.findViewById(R.id.imageViewList);
        play = view.findViewById(R.id.imageViewPlay);
        pause = view.findViewById(R.id.imageViewPause);
        next = view.findViewById(R.id.imageViewNext);
        previous = view.findViewById(R.id.imageViewPrevious);
        seekBar = view.findViewById(R.id.seekBar);
        currtime = view.findViewById(R.id.currtime);
        totaltime = view.findViewById(R.id.totaltime);
        recyclerViewCompany = view.findViewById(R.id.recyclerView2);
        recyclerViewProduct = view.findViewById(R.id.recyclerView3);

        cardView7 = view.findViewById(R.id.cardView7);
        topBrandTextView = view.findViewById(R.id.comp);
        topFeaturedTextView = view.findViewById(R.id.comp2);
        textMoney = view.findViewById(R.id.money);
        wallet = view.findViewById(R.id.wallet);
        imageViewReport = view.findViewById(R.id.imageViewReport);
        textViewStepCount = view.findViewById(R.id.textViewStepCount);
        textViewStepTarget = view.findViewById(R.id.textViewStepTarget);
        textViewKcalCount = view.findViewById(R.id.textViewKcalCount);
        textViewDistanceCount = view.findViewById(R.id.textViewDistanceCount);
        // The ids cross over: textViewReward1 takes R.id.textViewReward2 and textViewReward2 takes
        // R.id.textViewReward, and progressBar1/progressBar2 are crossed the same way, so the
        // field number, not the id, tells which target a view belongs to.
        textViewReward1 = view.findViewById(R.id.textViewReward2);
        textViewReward2 = view.findViewById(R.id.textViewReward);
        textViewReward3 = view.findViewById(R.id.textViewReward3);

        checkView1 = view.findViewById(R.id.check1);
        checkView2 = view.findViewById(R.id.check2);
        checkView3 = view.findViewById(R.id.check3);
        progressBar1 = view.findViewById(R.id.progressBar2);
        progressBar2 = view.findViewById(R.id.progressBar);
        progressBar3 = view.findViewById(R.id.progressBar3);

        // Bars start hidden; getCountStep or the walkthrough path in onResume makes them visible,
        // so a bar for an already claimed target does not show before its record is read.
        progressBar1.setVisibility(View.INVISIBLE);
        progressBar2.setVisibility(View.INVISIBLE);
        progressBar3.setVisibility(View.INVISIBLE);

        dragView = view.findViewById(R.id.draggable_view);

        cardUpdate = view.findViewById(R.id.cardUpdate);
        updateBtn = view.findViewById(R.id.updateBtn);
        updateBtn.setTag("NONO");// setting default tag of update button

        bubbleEmitter = view.findViewById(R.id.bubbleEmitter);
        eventText = view.findViewById(R.id.eventText);
        multiplyOfText = view.findViewById(R.id.multiplyOfText);
        eventCard = view.findViewById(R.id.bannerImage);
        eventCardLayout = view.findViewById(R.id.eventCard);

        eventText2 = view.findViewById(R.id.eventText2);
        multiplyOfText2 = view.findViewById(R.id.multiplyOfText2);
        eventCard2 = view.findViewById(R.id.bannerImage2);
        eventCard2Layout = view.findViewById(R.id.eventCard2);

        // information is declared near the end of the class; it has to be bound here before
        // setGlow animates its alpha.
        information = view.findViewById(R.id.information);
        noted = view.findViewById(R.id.noted);
        note = view.findViewById(R.id.note);

        videoView = view.findViewById(R.id.videoView2);
        blackScreen = view.findViewById(R.id.blackScreen);

        lottie1 = view.findViewById(R.id.lottie1);
        lottie2 = view.findViewById(R.id.lottie2);
        lottie3 = view.findViewById(R.id.lottie3);
        lottie4 = view.findViewById(R.id.lottie4);
        lottie5 = view.findViewById(R.id.lottie5);
        lottie6 = view.findViewById(R.id.lottie6);
        lottie7 = view.findViewById(R.id.lottie7);
        lottie8 = view.findViewById(R.id.lottie8);
        lottie9 = view.findViewById(R.id.lottie9);
        lottie10 = view.findViewById(R.id.lottie10);
        lottie11 = view.findViewById(R.id.lottie11);
        lottie12 = view.findViewById(R.id.lottie12);

        // Calling method to perform blinking
        setGlow();
        // Uses note, bound above, whose visibility it toggles; the same check runs again on each
        // onResume.
        checkBatterSaver();

        // Needs noted and note bound above.
        showPhoneSettingView();

    }

    /**
     * Makes the battery note open the phone's settings through BatterySettingsDialog, and styles
     * the call to action inside its text.
     */
    private void showPhoneSettingView() {
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BatterySettingsDialog().openPhoneSettings(getActivity());

            }
        });


        String text = "Note: Step Counter can start counting your steps, ONLY AFTER you change your setting. Tap Here for more details.";
        // The span covers the eight characters "Tap Here": the text ends with the 26 characters
        // "Tap Here for more details.", so start is the "T" of "Tap" and end = length - 18 stops
        // right after "Here".
        final int start = text.length() - 26;
        final int end = text.length() - 18;
        SpannableString ss = new SpannableString(text);

        ss.setSpan(new UnderlineSpan(), start, end, 0);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
        ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        noted.setText(ss);
    }

    /**
     * Pulses the information button: alpha goes from 0.5 to 0.1 in 400 ms, then back to 0.5 in 400
     * ms, and the end listener restarts the set for as long as the view is attached, so the loop
     * ends by itself once the view leaves the window.
     */
    private void setGlow() {
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(information, "alpha", 0.5f, 0.1f);
        fadeIn.setDuration(400);

        final ObjectAnimator mFadeOut = ObjectAnimator.ofFloat(information, "alpha", 0.1f, 0.5f);
        mFadeOut.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(mFadeOut).after(fadeIn);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (information.isAttachedToWindow()) {
                    mAnimationSet.start();
                }
            }
        });
        mAnimationSet.start();
    }

    /**
     * Same 800 ms pulse on a progress bar; getBlinks calls it for a reached but unclaimed target,
     * and each call starts a further independent loop on that bar that runs while the bar stays
     * attached.
     */
    private void setGlow(ProgressBar progress) {
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(progress, "alpha", 0.5f, 0.1f);
        fadeIn.setDuration(400);

        final ObjectAnimator mFadeOut = ObjectAnimator.ofFloat(progress, "alpha", 0.1f, 0.5f);
        mFadeOut.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(mFadeOut).after(fadeIn);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (progress.isAttachedToWindow()) {
                    mAnimationSet.start();
                }
            }
        });
        mAnimationSet.start();
    }

    /**
     * On API 26 and up, shows the battery note while the app is still subject to battery
     * optimisation. In that case batteryRunnable checks again every batterDelay (1000 ms) and
     * keeps rescheduling itself until the user exempts the app, then hides the note and stops;
     * below API 26 nothing is shown or scheduled.
     */
    private void checkBatterSaver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PowerManager pm = (PowerManager) (getActivity().getSystemService(Context.POWER_SERVICE));
            boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
            if (!isIgnoringBatteryOptimizations) {
                // The runnable is stored in batteryRunnable so it can re-post itself and so the
                // lifecycle methods can remove it.
                batteryHandler.postDelayed(batteryRunnable = new Runnable() {
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PowerManager pm = (PowerManager) (getActivity().getSystemService(Context.POWER_SERVICE));
                                boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                                if (!isIgnoringBatteryOptimizations) {
                                    batteryHandler.postDelayed(batteryRunnable, batterDelay);
                                    note.setVisibility(View.VISIBLE);
                                } else {
                                    batteryHandler.removeCallbacks(batteryRunnable);
                                    note.setVisibility(View.GONE);
                                }
                            }
                        } catch (NullPointerException e) {
                        }

                    }
                }, batterDelay);
            } else {
                batteryHandler.removeCallbacks(batteryRunnable);
                note.setVisibility(View.GONE);
            }

        }
    }

// ******************************************** Methods to handle different UI **************************************************

    private void setEnabledFalse(long millis) {
        this.isEnabled = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isEnabled = true;
            }
        }, millis);
    }

    /**
     * Opens the share dialog: a pager of shareable images built from the running event, if any,
     * and from the user's non-zero steps, coins and cashback, with dot indicators and a timer that
     * advances the pages.
     */
    public void ViewImages() {
        final Dialog dialog = new Dialog(getActivity(), R.style.WideDialog);
        dialog.setContentView(R.layout.layout_invite_image);
        viewPager = dialog.findViewById(R.id.viewPager);
        SliderDots = dialog.findViewById(R.id.SliderDots);

        UserSessionPrefs session = new UserSessionPrefs(getActivity());
        String userName = session.getUserDetails().get("ImageUri");
        String step = numSteps + "";
        String coin = coins + "";
        // The amount comes from the displayed cashback text with its rupee sign removed, so it
        // reads "0" exactly when the label shows ₹0.
        String amount = textMoney.getText().toString().replace("₹", "");
        ArrayList<ShareImage> list = new ArrayList<>();
        list.clear();

        HashMap<String, Boolean> getAnniversary = session.getAnniversary();
        HashMap<String, Long> getAnniversaryEndDate = session.getAnniversaryEndDate();

        boolean anniversary = getAnniversary.get("anniversary");
        long anniversary_start_date = getAnniversaryEndDate.get("anniversary_start_date");
        long anniversary_end_date = getAnniversaryEndDate.get("anniversary_end_date");
        int anniversary_type = session.getAnniversaryType().get("anniversary_type");

        // Event pages are added only while the session's anniversary flag is set; getHiCoinsEvents
        // stores it for an event in its window and stopHiCoinsEvent clears it.
        if (anniversary) {
            String anniversary_refer_image = session.getAnniversaryReferImage().get("anniversary_refer_image");
            // Event type 1, 2 or 3 picks the page id for ShareImage; any other type adds no event
            // page, and event_id keeps its first value for the extra images below.
            String event_id = "EVENT149";
            if (anniversary_type == 1) {
                event_id = "EVENT149";
                list.add(new ShareImage(event_id, anniversary_start_date, anniversary_end_date, anniversary_refer_image));
            } else if (anniversary_type == 2) {
                event_id = "EVENT150";
                list.add(new ShareImage(event_id, anniversary_start_date, anniversary_end_date, anniversary_refer_image));
            } else if (anniversary_type == 3) {
                event_id = "EVENT151";
                list.add(new ShareImage(event_id, anniversary_start_date, anniversary_end_date, anniversary_refer_image));
            }


            try {
                ImageStorage storage = new ImageStorage();
                Boolean anniversary_more_images = session.getAnniversaryMoreImages().get("anniversary_more_images");
                ArrayList<EventBanner> imageArrayList = new ArrayList<>();
                // Extra pages come from the images getLoadReferImages saved in ImageStorage,
                // already ordered by their position field.
                if (anniversary_more_images) {
                    imageArrayList = storage.getAllImages(this.getActivity());
                    if (imageArrayList != null) {
                        for (int i = 0; i < imageArrayList.size(); i++) {
                            list.add(new ShareImage(event_id, anniversary_start_date, anniversary_end_date, imageArrayList.get(i).getUrl()));
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }


        // The string checks mean a zero value adds no page; for example 0 steps, 120 coins and ₹0
        // add only the coins page after any event pages.
        if (!step.equals("0")) {
            list.add(new ShareImage("STEP149", 0, 0, ""));
        }
        if (!coin.equals("0")) {
            list.add(new ShareImage("HICOIN149", 0, 0, ""));
        }

        if (!amount.equals("0")) {
            list.add(new ShareImage("CASHBACK149", 0, 0, ""));
        }

        final ArrayList<ShareImage> shareImageModels = list;
        viewPagerAdapter = new SharePagerAdapter(getActivity(), userName, step, coin, amount, shareImageModels);
        viewPager.setAdapter(viewPagerAdapter);
        // With one page the dots are hidden; with no pages no dot is created and the first-dot
        // highlight is skipped by the check below.
        final int dotscount = viewPagerAdapter.getCount();
        if (dotscount == 1) {
            SliderDots.setVisibility(View.GONE);
        }
        final ImageView[] dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getActivity().getDrawable(R.drawable.non_active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            SliderDots.addView(dots[i], params);

        }
        if (dotscount > 0) {
            dots[0].setImageDrawable(getActivity().getDrawable(R.drawable.active_dot));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the selected one and stores the position in
                // currentIndex so the auto-advance carries on from where the user swiped.
                try {
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(getActivity().getDrawable(R.drawable.non_active_dot));
                    }
                    currentIndex = position;
                    dots[position].setImageDrawable(getActivity().getDrawable(R.drawable.active_dot));
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        try {

            // A new Timer for each dialog; dialogTimer keeps a handle to it so dismissing the
            // dialog cancels it even after the touch listener has set the field to null.
            timer = new Timer();
        } catch (NullPointerException e) {
            Log.e("Timer 1", "" + timer);
        }

        final Timer dialogTimer = timer;
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Any touch on the pager cancels the auto-advance for the rest of this dialog;
                // returning false lets the pager still handle the swipe itself.
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (RuntimeException e) {
                    Log.e("Timer 2", "" + timer);
                }

                return false;
            }
        });
        try {
            // First move after 4000 ms, then every 2000 ms. TimerTask runs on the timer's own
            // thread, so the page change is posted to the pager to happen on the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            currentIndex = (currentIndex + 1 > shareImageModels.size()) ? 0 : currentIndex + 1;
                            viewPager.setCurrentItem(currentIndex);

                        }
                    });

                }
            }, 4000, 2000);
        } catch (NullPointerException e) {
            Log.e("Timer 3", "" + timer);
        }

        // Cancels the captured timer when the dialog closes, so no task keeps posting page changes
        // to a pager that is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialogTimer != null) {
                    dialogTimer.cancel();
                }
            }
        });
        dialog.show();

    }

    /**
     * Gates the share dialog on WRITE_EXTERNAL_STORAGE: opens it at once when the permission is
     * held, otherwise asks for it and leaves onRequestPermissionsResult to open the dialog after
     * the answer.
     */
    private void getImageView() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                ViewImages();
            }
        } catch (NullPointerException e) {
        }


    }

    /**
     * Shows the guided tour: twelve tooltips in order, from the cashback and coin cards through
     * the bottom navigation and floating button to the notification icon. Several targets are
     * looked up in the host activity or toolbar rather than this fragment's view, so those views
     * must exist when the tour opens.
     */
    private void launchWalkThroughDialog() {
        HighlightDialog highlightDialog = new HighlightDialog(getActivity(), Arrays.asList(
                new TooltipInfo(view.findViewById(R.id.view2), "Cashback" + "\nEarn Cashback while shopping in the app"),
                new TooltipInfo(view.findViewById(R.id.firstView), "HiCoin\nYour total HiCoin earned"),
                new TooltipInfo(view.findViewById(R.id.contLayout), "Step Counter" + "\nYour daily step counter shows your accumulated steps, Kcal & kms of today"),
                new TooltipInfo(view.findViewById(R.id.thirdView), "Step Target" + "\nAchieve your daily step targets & start earning"),
                new TooltipInfo(view.findViewById(R.id.imageViewReport), "Claim" + "\nClaim your HiCoins by achieving your daily step targets"),
                new TooltipInfo(view.findViewById(R.id.fourthView), "Refer a friend" + "\nInvite your friends & start earning"),
                new TooltipInfo(getActivity().findViewById(R.id.navigation_shopping), "Shopping" + "\n Shop from the featured brands with HiCoins to get discounts"),
                new TooltipInfo(getActivity().findViewById(R.id.navigation_activity), "Activity\nCheck your Day-to-Day transactions"),
                new TooltipInfo(getActivity().findViewById(R.id.navigation_account), "Account" + "\nManage profile,  Withdraw Cashback, Check FAQ, Help & Support, etc"), new TooltipInfo(getActivity().findViewById(R.id.fab), "Refer a friend" + "\nInvite your friends & start earning"),
                new TooltipInfo(getActivity().findViewById(R.id.draggable_view), "Friends" + "\nCheck Ranking of your friends, Post feeling/stories Moments, Manage your friend list, Add more friends, etc."),
                new TooltipInfo(toolbar.findViewById(R.id.notificationView), "Notification" + "\nGet updates on offers, status & reminders")
        ));


        highlightDialog.overlayColor = R.color.transparentColor;
        highlightDialog.spotlightColor = android.R.color.white;
        highlightDialog.textColor = android.R.color.white;
        highlightDialog.tooltipBackgroundColor = android.R.color.darker_gray;
        highlightDialog.show();

        // Dismissing clears flag so the refresh loop polls events again, and loads today's steps,
        // which the walkthrough branch of onResume did not do.
        highlightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flag = false;
                try {
                    getCountStep();
                } catch (NullPointerException e) {
                }
            }
        });

    }

    /**
     * Waits until the root layout has been laid out before opening the tour, so the highlighted
     * views have real positions and sizes; the listener then removes itself so the tour opens once
     * per call.
     */
    private void getWalkThrough() {
        ConstraintLayout rootView = view.findViewById(R.id.rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                launchWalkThroughDialog();
                ConstraintLayout rootView = getActivity().findViewById(R.id.rootView);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Plays the claim feedback: the confetti sound, a 100 ms vibration fired 200 ms later from a
     * Timer thread, and confetti falling from just above the top edge at 350 pieces per second for
     * 3 seconds, each piece living 2 seconds.
     */
    private void claimmethod() {

        try {
            claimMusicPlayer.start();
        } catch (NullPointerException e) {

        }

        Timer timerVibrate = new Timer();
        TimerTask taskTimer = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer thread; a detached fragment makes getActivity() null and
                    // the vibration is silently skipped.
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 100 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // API 26 and up takes a VibrationEffect; older versions use the plain
                        // duration overload.
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(100);
                    }
                } catch (NullPointerException e) {
                }

            }
        };
        timerVibrate.schedule(taskTimer, 200);


        try {
            Drawable drawable = getActivity().getDrawable(R.drawable.referral_icon);
            Shape.DrawableShape drawableShape = new Shape.DrawableShape(drawable, true);

            KonfettiView konfettiView = view.findViewById(R.id.konfettiView);
            konfettiView.build()
                    .addColors(Color.YELLOW, Color.BLUE, Color.RED)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE, drawableShape)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                    .streamFor(350, 3000L);

        } catch (NullPointerException e) {
        }

    }

// ******************************************* Methods to fetch data from online ********************************************************

    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SensorService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the EarnedCoins entry whose uid matches and copies its coin count to the field, the
     * wallet label and prefs; when no entry exists it creates one with 0 coins. The refresh loop
     * calls this every second, so server-side increments reach the label within about a second.
     */
    private void getCoinsData() {
        DatabaseReference fromData = FirebaseDatabase.getInstance().getReference().child("EarnedCoins");
        Query query = fromData.orderByChild("uid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        CoinsRecord coinsRecord = snapshot.getValue(CoinsRecord.class);
                        if (coinsRecord != null && coinsRecord.getUid().equals(uid)) {
                            coins = coinsRecord.getCoins();
                            wallet.setText("" + coins);
                            session.createEarnedCoinSession(coins);
                        }
                    }
                } else {
                    createHiCoinsDatabase(uid);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the current coin count once and hands it to addBonusTable for the new-user gift; the
     * loop stops at the first matching record.
     */
    private void getCoinsDataSingleTimes() {
        DatabaseReference fromData = FirebaseDatabase.getInstance().getReference().child("EarnedCoins");
        Query query = fromData.orderByChild("uid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        CoinsRecord coinsRecord = snapshot.getValue(CoinsRecord.class);
                        if (coinsRecord != null && coinsRecord.getUid().equals(uid)) {
                            coins = coinsRecord.getCoins();
                            addBonusTable(uid, coins);
                            break;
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
     * Start of the new-user gift chain, run from onResume while the prefs bonus flag is false and
     * the device is online: unless the gift node holds more than 999999999999 entries, it goes on
     * to checkUidExisted.
     */
    private void getBonusPoints() {
        FirebaseDatabase.getInstance().getReference().child("Bonus").child("first1000").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getChildrenCount() > 999999999999L) {

                } else {
                    checkUidExisted(uid);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * If this uid already has an entry under Bonus/first1000, only the local bonus flag is set,
     * which keeps later resumes from starting the chain; otherwise the gift continues with the
     * current coin count.
     */
    private void checkUidExisted(String uid) {
        FirebaseDatabase.getInstance().getReference().child("Bonus").child("first1000").orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    session.createBonusStatus(true);
                } else {
                    getCoinsDataSingleTimes();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Writes the gift entry (uid, 100 coins, account id, server timestamp) under
     * Bonus/first1000/<uid>, then writes the gift transaction unless bonus_transaction is already
     * set. The entry is keyed by uid, so a repeat call updates the same child rather than adding
     * another.
     */
    private void addBonusTable(String uid, long coins) {
        DatabaseReference fromDetails = FirebaseDatabase.getInstance().getReference().child("Bonus").child("first1000").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        long timestamp = System.currentTimeMillis();

        hashMap.put("uid", uid);
        hashMap.put("HiCoins", 100L);
        hashMap.put("accountId", accountId);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        fromDetails.updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    try {
                        if (!bonus_transaction) {
                            bonusHiCoins(coins, 100, timestamp);
                        }
                    } catch (NullPointerException e) {
                    }


                }

            }
        });
    }

    /**
     * Loads CashbackWallet/<uid>, showing and storing its cashback value, or creates the wallet
     * with 0 when the node is missing; the refresh loop repeats this every second.
     */
    private void getCashbackWalletData() {
        FirebaseDatabase.getInstance().getReference().child("CashbackWallet").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        long cashback = dataSnapshot.child("cashback").getValue(long.class);
                        textMoney.setText("₹" + cashback);
                        session.createCashbackSession(cashback);
                    } else {
                        createCashbackWallet(uid);
                    }
                } catch (NullPointerException e) {
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes uid and a cashback of 0 under CashbackWallet/<uid>; on success it shows ₹0 and stores
     * 0 in prefs. A failed write changes nothing locally, and the next getCashbackWalletData call
     * finds the node still missing and tries again.
     */
    private void createCashbackWallet(String uid) {
        long cashback = session.getCashBackDetails().get("cashback");
        DatabaseReference fromData = FirebaseDatabase.getInstance().getReference().child("CashbackWallet");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("cashback", 0L);
        fromData.child(uid).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    textMoney.setText("₹" + 0);
                    session.createCashbackSession(0L);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sets EarnedCoins/<uid> to a record of 0 coins and shows 0; the write runs once the one-time
     * read of the EarnedCoins node returns.
     */
    private void createHiCoinsDatabase(String uid) {
        DatabaseReference fromData = FirebaseDatabase.getInstance().getReference().child("EarnedCoins");
        fromData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                CoinsRecord ref = new CoinsRecord(0L, uid);
                fromData.child(uid).setValue(ref);
                wallet.setText("0");
                session.createEarnedCoinSession(0L);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

//   Method to create today's step counter record

    private void createCounterDatabase() {
        // Starts today's record at zero: numSteps resets now, and once the read of
        // StepCounter/<uid>/<date> returns, that node is replaced by a record with 0 steps and all
        // three claim flags false, counter_date is set, the local step prefs are reset and
        // SensorService is started from 0.
        numSteps = 0L;
        Calendar mcurrentTime = Calendar.getInstance();
        // "yyyy-M-dd" pads the day but not the month; getCountStep looks the record up by this
        // date field using the same pattern, so both must keep the same format or the lookup
        // misses and a fresh zero record is written.
        String date1 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date1);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SpendMilestone spendMilestone = new SpendMilestone(numSteps, uid, date1, false, false, false);
                ref.setValue(spendMilestone);
                counter_date = date1;
                try {
                    UserSessionPrefs session = new UserSessionPrefs(getActivity());
                    session.stepCountReset(0L, true);
                } catch (NullPointerException e) {
                    sendDatainService(0);
                }

                sendDatainService(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A refused or failed read leaves today without a record and tells the user with a
                // toast.
                Toast.makeText(getActivity(), "Data storage Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

// Method to store today's 3K claim status

    private void updatestepsounter1(boolean status) {
        // Marks the first target claimed by setting status3k on today's record; updateChildren
        // leaves the step count and the other flags untouched.
        Calendar mcurrentTime = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());
        DatabaseReference uidRef = FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status3k", status);
        uidRef.updateChildren(hashMap);
    }

    // Method to store today's 6K claim status

    private void updatestepsounter2(boolean status) {
        // status6k is the flag getCountStep reads back into status2 for the second bar.
        Calendar mcurrentTime = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());
        DatabaseReference uidRef = FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status6k", status);
        uidRef.updateChildren(hashMap);
    }

    // Method to store today's 10K claim status

    private void updatestepsounter3(boolean status) {
        // status10k is the flag getCountStep reads back into status3 for the third bar.
        Calendar mcurrentTime = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());
        DatabaseReference uidRef = FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status10k", status);
        uidRef.updateChildren(hashMap);
    }

    // Method to add reward points while claiming daily target rewards

    private void updateCoinsDatbase(long coins1, int counter, String remarks) {
        // Credits a claim. With no event flagged in prefs the base amount goes straight to
        // getMethod. With one, it reads the active entries in EventHiCoins/event1 and, for each
        // whose end has not passed, credits coins1 times that entry's multiplier, e.g. 30 × 2 =
        // 60, recording an event transaction (orderIndex 1); an expired entry or no active entry
        // falls back to the base credit.
        boolean getAnniversary = (boolean) session.getAnniversary().get("anniversary");
        if (getAnniversary) {
            DatabaseReference fromData = FirebaseDatabase.getInstance().getReference("EventHiCoins").child("event1");
            Query query = fromData.orderByChild("status").equalTo(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        String extra = "";
                        // counter is the claim's target code and picks the transaction remark; the
                        // claim listeners pass 3, 5 and 7, and a value outside 3, 5, 6, 7 and 10
                        // leaves the remark empty.
                        if (counter == 3) {
                            extra = "Earned HiCoins of 3K steps";
                        } else if (counter == 5) {
                            extra = "Earned HiCoins of 5K steps";
                        } else if (counter == 6) {
                            extra = "Earned HiCoins of 6K steps";
                        } else if (counter == 7) {
                            extra = "Earned HiCoins of 7K steps";
                        } else if (counter == 10) {
                            extra = "Earned HiCoins of 10K steps";
                        }

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                BonusOffer ref = snapshot.getValue(BonusOffer.class);
                                if (ref.isStatus()) {
                                    // Both the end and the current time are formatted to whole
                                    // seconds and parsed back, so milliseconds are ignored; a
                                    // claim in the very second of the end still counts, because
                                    // only a current time after the end is rejected.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
                                    Date endDate = dateFormat.parse(DateUtils.getTimeDateFull(ref.getEndDate()));
                                    Date currentDate = dateFormat.parse(DateUtils.getTimeDateFull(System.currentTimeMillis()));
                                    if (!currentDate.after(endDate)) {
                                        long coinsPerDays = coins1 * ref.getMultiply();
                                        coins += coinsPerDays;
                                        DatabaseReference fromData1 = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        // ServerValue.increment adds on the server, so claims from
                                        // two devices do not overwrite each other's totals; the
                                        // local coins field is raised separately for the label and
                                        // the transaction record.
                                        hashMap.put("coins", ServerValue.increment(coinsPerDays));
                                        fromData1.updateChildren(hashMap);
                                        wallet.setText("" + coins);
                                        session.createEarnedCoinSession(coins);

                                        if (counter == 3) {
                                            extra = "Earned HiCoins X" + ref.getMultiply() + " of 3K steps in Energetic week";
                                        } else if (counter == 5) {
                                            extra = "Earned HiCoins X" + ref.getMultiply() + " of 5K steps in Energetic week";
                                        } else if (counter == 6) {
                                            extra = "Earned HiCoins X" + ref.getMultiply() + " of 6K steps in Energetic week";
                                        } else if (counter == 7) {
                                            extra = "Earned HiCoins X" + ref.getMultiply() + " of 7K steps in Energetic week";
                                        } else if (counter == 10) {
                                            extra = "Earned HiCoins X" + ref.getMultiply() + " of 10K steps in Energetic week";
                                        }

                                        createTransactionTable(coinsPerDays, extra, counter, 1);

                                    } else {
                                        getMethod(coins1, remarks, uid, extra, counter, 0);
                                    }
                                }
                            }
                        } else {
                            getMethod(coins1, remarks, uid, extra, counter, 0);
                        }


                    } catch (Exception e) {

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            String extra = "";
            if (counter == 3) {
                extra = "Earned HiCoins of 3K steps";
            } else if (counter == 5) {
                extra = "Earned HiCoins of 5K steps";
            } else if (counter == 6) {
                extra = "Earned HiCoins of 6K steps";
            } else if (counter == 7) {
                extra = "Earned HiCoins of 7K steps";
            } else if (counter == 10) {
                extra = "Earned HiCoins of 10K steps";
            }

            getMethod(coins1, remarks, uid, extra, counter, 0);
        }
    }

    /**
     * Sets the coin count to the absolute total passed in, not an increment, then on success
     * stores an in-app notification and posts a system one. With 250 coins before the gift,
     * bonusHiCoins passes 350.
     */
    private void updateGiftCoinsDatbase(long coins1, long timestamp) {
        DatabaseReference fromData1 = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("coins", coins1);
        fromData1.updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    String remarksMessage = "100 HiCoins have been assigned to your HiKing wallet as an extra gift for new users. Spend your HiCoins now on Shopping page";
                    getNotifyStore(timestamp, "Extra Gift", remarksMessage, "null", "SHOPPING");
                    // The notification title is the remarks field, "Earned Coins"; the message is
                    // the gift text above.
                    NotificationHeader(remarks, remarksMessage);
                }
            }
        });
    }

    /**
     * Base credit path: raises the local total, increments the server count by coins1 and writes
     * the transaction with orderIndex 0. The wallet label is not set here; it catches up on the
     * next getCoinsData poll.
     */
    private void getMethod(long coins1, String remarks, String uid, String getRemarks, int counter, int orderIndex) {
        coins += coins1;
        DatabaseReference fromData1 = FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("coins", ServerValue.increment(coins1));
        fromData1.updateChildren(hashMap);
        session.createEarnedCoinSession(coins);
        createTransactionTable(coins1, getRemarks, counter, 0);
    }

    /**
     * Saves a notification item keyed by its timestamp string into NotificationStorage and raises
     * the unread flag, which the refresh loop turns into the unread bell icon.
     */
    public void getNotifyStore(long timestamp, String paymentStatus, String remarksMessage, String uri, String activityCode) {
        String uidTime = "" + timestamp;
        NotificationItem notificationItem = new NotificationItem(activityCode, uidTime, paymentStatus, remarksMessage, uri, "", "", true, timestamp);
        new NotificationStorage().addFavorite(session.context, notificationItem);
        session.createNotify(true);
    }

    /**
     * Writes the gift transaction under TransactionDetails/<uid>/<orderId>, where orderId is "O-"
     * + account id + today's date digits, so a second gift write on the same day lands on the same
     * node. On success it raises the notify and bonus flags, then sets the absolute total through
     * updateGiftCoinsDatbase.
     */
    private void bonusHiCoins(long coins, long counter, long timestamp) {
        bonus_transaction = true;
        Calendar mcurrentTime = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());
        String orderId = "O-" + accountId + date.replace("-", "");
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");
        HashMap<String, Object> hashMap = new HashMap<>();
        // counter carries the gift amount here (100 from addBonusTable), so the new total is the
        // balance read before the gift plus 100.
        long newCoinsTotal = coins + counter;

        hashMap.put("orderId", orderId);
        hashMap.put("uid", uid);
        hashMap.put("productId", null);
        hashMap.put("coins", counter);
        hashMap.put("totalHiCoins", newCoinsTotal);
        hashMap.put("status", false);
        hashMap.put("remarks", "Extra gift for new users of HiKing");
        hashMap.put("type", 1005);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        ref.child(uid).child(orderId).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    session.createNotify(true);
                    session.createBonusStatus(true);
                    updateGiftCoinsDatbase(newCoinsTotal, timestamp);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    /**
     * Writes one transaction per claim under TransactionDetails/<uid>/<orderId>, where orderId is
     * "O-" + account id + counter_date digits + counter, so the same target on the same record
     * date maps to the same node. orderIndex 0 picks the base type codes and any other value the
     * event codes; a counter outside 3, 5, 6, 7 and 10 keeps type 0.
     */
    private void createTransactionTable(long coins1, String remarks, int counter, int orderIndex) {

        // Reassigns the shared session field from the current activity and takes the account id
        // from prefs, not from the accountId field.
        session = new UserSessionPrefs(getActivity());
        HashMap<String, String> userDetails = session.getUserDetails();
        String accountId = userDetails.get("accountID");
        String orderId = "O-" + accountId + "" + counter_date.replace("-", "") + "" + counter;

        int type = 0;
        if (orderIndex == 0) {
            if (counter == 3) {
                type = 1001;
            } else if (counter == 5) {
                type = 1007;
            } else if (counter == 6) {
                type = 1002;
            } else if (counter == 7) {
                type = 1008;
            } else if (counter == 10) {
                type = 1003;
            }
        } else {
            if (counter == 3) {
                type = 10011;
            } else if (counter == 5) {
                type = 10025;
            } else if (counter == 6) {
                type = 10021;
            } else if (counter == 7) {
                type = 10028;
            } else if (counter == 10) {
                type = 10031;
            }
        }

        long timestamp = System.currentTimeMillis();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("uid", uid);
        hashMap.put("productId", null);
        hashMap.put("coins", coins1);
        hashMap.put("status", false);
        // totalHiCoins is the local coins value, which the caller has already raised by this
        // credit.
        hashMap.put("totalHiCoins", coins);
        hashMap.put("remarks", remarks);
        hashMap.put("redeemDate", counter_date);
        hashMap.put("type", type);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        ref.child(uid).child(orderId).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // The toast names the amount credited by this transaction, which for an event
                    // credit is the multiplied amount.
                    Toast.makeText(getActivity(), "You have successfully earned " + coins1 + " HiCoins today", Toast.LENGTH_SHORT).show();
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Reads the client's connection state once from the .info/connected path, whose value the
     * database SDK keeps up to date.
     */
    private void getNetworkConnection() {
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    boolean connected = snapshot.getValue(Boolean.class);

                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Starts SensorService with the uid, today's date and the starting step count, as a foreground
     * service on API 26 and up. A count of exactly 15000 does not start it, matching the receiver,
     * which stops the service at that count.
     */
    private void sendDatainService(long steps) {
        if (steps != 15000) {
            try {
                Intent intent = new Intent(getActivity(), SensorService.class);
                intent.putExtra("UID", uid);
                intent.putExtra("DATE_CODE", date);
                intent.putExtra("STEPS", steps);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }

            } catch (NullPointerException e) {
            }

        }

    }

    /**
     * Looks for active events under EventHiCoins/Events. For each whose start-to-end window
     * includes now, it shows the matching event card, saves the event details to prefs, reloads
     * its share images, plays the intro at most once per day and runs a countdown to the end; an
     * event outside its window, or no active events at all, hides the cards via stopHiCoinsEvent.
     * The refresh loop calls this every second while no walkthrough or ad is up, so each step here
     * has to cope with being repeated.
     */
    private void getHiCoinsEvents() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("EventHiCoins").child("Events");
        Query query = ref.orderByChild("status").equalTo(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            PromoCampaign ref = snapshot.getValue(PromoCampaign.class);
                            if (ref.isStatus()) {
                                try {
                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());

                                    Date eventDate = sdf.parse(DateUtils.getTimeDateFull(ref.getEndDate()));
                                    Date startEventDate = sdf.parse(DateUtils.getTimeDateFull(ref.getStartDate()));
                                    Date currentDate = sdf.parse(DateUtils.getTimeDateFull(System.currentTimeMillis()));
                                    if (currentDate != null) {
                                        // Both end points count: an event is shown from its exact
                                        // start second through its exact end second.
                                        if (DateUtils.isDateInBetweenIncludingEndPoints(startEventDate, eventDate, currentDate)) {

                                            multiplyOf = ref.getMultiply();
                                            // Type 2 uses the second card; types 1, 3 and anything
                                            // else use the first card.
                                            if (ref.getType() == 1) {
                                                eventCardLayout.setVisibility(View.VISIBLE);
                                                eventCard2Layout.setVisibility(View.GONE);
                                            } else if (ref.getType() == 2) {
                                                eventCard2Layout.setVisibility(View.VISIBLE);
                                                eventCardLayout.setVisibility(View.GONE);
                                            } else if (ref.getType() == 3) {
                                                eventCardLayout.setVisibility(View.VISIBLE);
                                                eventCard2Layout.setVisibility(View.GONE);
                                            } else {
                                                eventCardLayout.setVisibility(View.VISIBLE);
                                                eventCard2Layout.setVisibility(View.GONE);
                                            }
                                            if (ref.getType() == 1) {
                                                // Type 1 loads its banner through Picasso with no
                                                // fallback image; every other type uses Glide with
                                                // event_hicoin_box shown when the load fails.
                                                Picasso.get().load(ref.getImageUriBanner()).into(eventCard, null);

                                            } else if (ref.getType() == 2) {
                                                RequestManager requestManager = Glide.with(getActivity());
                                                requestManager.setDefaultRequestOptions(new RequestOptions().error(R.drawable.event_hicoin_box));
                                                requestManager.load(ref.getImageUriBanner()).into(eventCard2);
                                            } else if (ref.getType() == 3) {
                                                RequestManager requestManager = Glide.with(getActivity());
                                                requestManager.setDefaultRequestOptions(new RequestOptions().error(R.drawable.event_hicoin_box));
                                                requestManager.load(ref.getImageUriBanner()).into(eventCard);
                                            } else {
                                                RequestManager requestManager = Glide.with(getActivity());
                                                requestManager.setDefaultRequestOptions(new RequestOptions().error(R.drawable.event_hicoin_box));
                                                requestManager.load(ref.getImageUriBanner()).into(eventCard);

                                            }
                                            // These prefs feed ViewImages, the event dialog and
                                            // the countdown below; each poll writes them again
                                            // with the current event's values.
                                            session.createAnniversary(true);
                                            session.createAnniversaryType(ref.getType());
                                            session.createAnniversaryReferImage(ref.getImageUriRefer());
                                            session.createAnniversaryEndDate(ref.getStartDate(), ref.getEndDate(), ref.getMultiply());
                                            session.createAnniversaryTitleMessage(ref.getId(), ref.getTitle(), ref.getMessage());
                                            getLoadReferImages(ref.getId());

                                            try {
                                                HashMap<String, Boolean> getAnniversary = session.getAnniversary();
                                                HashMap<String, Long> getAnniversaryShownDate = session.getAnniversaryShownDate();
                                                boolean anniversary = getAnniversary.get("anniversary");
                                                String timeDate = DateUtils.getTimeDate(getAnniversaryShownDate.get("anniversary_date"));
                                                long timestamp = System.currentTimeMillis();
                                                // The intro runs only when the stored shown date
                                                // falls on a different day than today. The first
                                                // tick's runnable stores today about 300 ms later,
                                                // so the next poll one second on takes the else
                                                // branch instead of starting the intro again.
                                                if (!timeDate.equals(DateUtils.getTimeDate(timestamp)) && anniversary) {
                                                session.createAnimate(true);
                                                if (ref.getType() == 1) {
                                                    mp = MediaPlayer.create(getActivity(), R.raw.bubble_sound_effect);
                                                } else if (ref.getType() == 2) {
                                                    // Type 2 plays the bundled friend_time video instead
                                                    // of a sound; the other types load
                                                    // bubble_sound_effect into mp.
                                                    String videoPath = "android.resource://" + getActivity().getPackageName() + "/raw/friend_time";
                                                    videoView.setVideoURI(Uri.parse(videoPath));
                                                } else if (ref.getType() == 3) {
                                                    mp = MediaPlayer.create(getActivity(), R.raw.bubble_sound_effect);
                                                } else {
                                                    mp = MediaPlayer.create(getActivity(), R.raw.bubble_sound_effect);
                                                }


                                                // Eleven seconds of intro with a tick each second.
                                                // Each tick posts a runnable that plays the video or
                                                // the sound with bubbles and re-posts runnable2
                                                // every delay2 (300 ms), so bursts keep coming until
                                                // onFinish removes runnable2.
                                                eventCountDownTimer = new CountDownTimer(11000, 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {
                                                        handler2.postDelayed(runnable2 = new Runnable() {
                                                            public void run() {
                                                                session.createAnniversaryShownDate(timestamp);
                                                                try {
                                                                    if (ref.getType() == 2) {
                                                                        videoView.setVisibility(View.VISIBLE);
                                                                        blackScreen.setVisibility(View.VISIBLE);
                                                                        videoView.start();
                                                                    } else {
                                                                        mp.start();
                                                                        bubbleEmitter.setColorResources(R.color.bubble_stroke, R.color.bubble_fill, R.color.white);
                                                                        Random ran = new Random();
                                                                        // nextInt(150) + 50 gives 50 to 199 bubbles per
                                                                        // burst.
                                                                        int numT = ran.nextInt(150) + 50;
                                                                        bubbleEmitter.emitBubble(numT);
                                                                    }


                                                                    handler2.postDelayed(runnable2, delay2);
                                                                } catch (IllegalStateException | NullPointerException e) {
                                                                }

                                                            }
                                                        }, delay2);
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // The sound is paused and rewound rather than
                                                        // released, so a later burst could restart it;
                                                        // stopMusic releases it when the fragment stops.
                                                        try {
                                                            mp.pause();
                                                            mp.seekTo(0);
                                                        } catch (IllegalStateException | NullPointerException e) {
                                                        }
                                                        try {
                                                            if (ref.getType() == 2) {
                                                                videoView.pause();
                                                                videoView.setVisibility(View.GONE);
                                                                blackScreen.setVisibility(View.GONE);
                                                            }

                                                        } catch (IllegalStateException | NullPointerException e) {
                                                        }
                                                        try {
                                                            // The nested choice passes the same activity for
                                                            // every type; it plays popup_sound_event once as the
                                                            // intro ends, before the event dialog opens.
                                                            MediaPlayer.create(ref.getType() == 1 ? HomeFragment.this.getActivity() :
                                                                    ref.getType() == 2 ? HomeFragment.this.getActivity() :
                                                                            ref.getType() == 3 ? HomeFragment.this.getActivity() : HomeFragment.this.getActivity(), R.raw.popup_sound_event).start();
                                                            handler2.removeCallbacks(runnable2);
                                                            if (NetworkUtils.isConnected(getActivity())) {
                                                                ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                            }
                                                        } catch (NullPointerException e) {
                                                        }

                                                    }
                                                }.start();
                                                } else {
                                                    // On later polls the dialog opens once more only if
                                                    // its prefs flag is still set and the device is
                                                    // online; the flag is cleared first so it does not
                                                    // reopen every second.
                                                    session.createAnimate(true);
                                                    boolean show_anniversary_dialog_box = session.getAnniversaryDialogBoxShow().get("show_anniversary_dialog_box");
                                                    if (show_anniversary_dialog_box && NetworkUtils.isConnected(getActivity())) {
                                                        session.createAnniversaryDialogBoxShow(false);
                                                        ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                            }

                                            try {
                                                long anniversaryEndDate = session.getAnniversaryEndDate().get("anniversary_end_date");
                                                // Removing the previous runnable3 before posting a
                                                // new one keeps a single countdown loop even though
                                                // this method runs every second.
                                                handler3.removeCallbacks(runnable3);
                                                handler3.post(runnable3 = new Runnable() {
                                                    public void run() {
                                                        // Re-posting before the redraw keeps the countdown
                                                        // going even if the redraw below throws.
                                                        handler3.postDelayed(runnable3, delay3);
                                                        try {
                                                            if (ref.getType() == 1) {
                                                                eventText.setCharacterLists("0123456789");
                                                            } else if (ref.getType() == 2) {
                                                                eventText2.setCharacterLists("0123456789");
                                                            } else if (ref.getType() == 3) {
                                                                eventText.setCharacterLists("0123456789");
                                                            } else {
                                                                eventText.setCharacterLists("0123456789");
                                                            }
                                                            Date eventDateAfter = sdf.parse(DateUtils.getTimeDateFull(anniversaryEndDate));
                                                            // Milliseconds until the stored end date are split
                                                            // into days, hours, minutes and seconds; for
                                                            // 90,061,000 ms the label reads " 1D  1H  1M  1S",
                                                            // each part padded to two characters by %2d.
                                                            long difference = eventDateAfter.getTime() - System.currentTimeMillis();

                                                            long diffDays = difference / (24 * 60 * 60 * 1000);
                                                            long diffHours = difference / (60 * 60 * 1000) % 24;
                                                            long diffMinutes = difference / (60 * 1000) % 60;
                                                            long diffSeconds = difference / 1000 % 60;
                                                            String multiply = ref.getShowText();
                                                            if (ref.getType() == 1) {
                                                                multiplyOfText.setText(multiply);
                                                                eventText.setText(new StringBuilder()
                                                                        .append(String.format("%2d", diffDays)).append("D ")
                                                                        .append(String.format("%2d", diffHours)).append("H ")
                                                                        .append(String.format("%2d", diffMinutes)).append("M ")
                                                                        .append(String.format("%2d", diffSeconds)).append("S")
                                                                        .toString());

                                                                // The click listener is set again on every redraw;
                                                                // clicking the card opens the event dialog when the
                                                                // device is online.
                                                                eventCard.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        if (NetworkUtils.isConnected(getActivity())) {
                                                                            ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                                        }
                                                                    }
                                                                });
                                                            } else if (ref.getType() == 2) {
                                                                multiplyOfText2.setText(multiply);
                                                                eventText2.setText(new StringBuilder()
                                                                        .append(String.format("%2d", diffDays)).append("D ")
                                                                        .append(String.format("%2d", diffHours)).append("H ")
                                                                        .append(String.format("%2d", diffMinutes)).append("M ")
                                                                        .append(String.format("%2d", diffSeconds)).append("S")
                                                                        .toString());
                                                                eventCard2.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        if (NetworkUtils.isConnected(getActivity())) {
                                                                            ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                                        }
                                                                    }
                                                                });
                                                            } else if (ref.getType() == 3) {
                                                                multiplyOfText.setText(multiply);
                                                                eventText.setText(new StringBuilder()
                                                                        .append(String.format("%2d", diffDays)).append("D ")
                                                                        .append(String.format("%2d", diffHours)).append("H ")
                                                                        .append(String.format("%2d", diffMinutes)).append("M ")
                                                                        .append(String.format("%2d", diffSeconds)).append("S")
                                                                        .toString());

                                                                eventCard.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        if (NetworkUtils.isConnected(getActivity())) {
                                                                            ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                multiplyOfText.setText(multiply);
                                                                eventText.setText(new StringBuilder()
                                                                        .append(String.format("%2d", diffDays)).append("D ")
                                                                        .append(String.format("%2d", diffHours)).append("H ")
                                                                        .append(String.format("%2d", diffMinutes)).append("M ")
                                                                        .append(String.format("%2d", diffSeconds)).append("S")
                                                                        .toString());

                                                                eventCard.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        if (NetworkUtils.isConnected(getActivity())) {
                                                                            ShowDialogBoxForAnniversaryMessage(ref.getStartDate(), ref.getEndDate(), ref.getImageUriDialogBox());
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                            } catch (NullPointerException e) {
                                            }

                                        } else {
                                            // An active entry whose window does not include now
                                            // hides the cards and clears the event flags.
                                            stopHiCoinsEvent();
                                        }

                                    }


                                } catch (Exception e) {

                                }


                            }

                        }
                    } else {
                        // No active event at all: hide the cards and clear the event flags.
                        stopHiCoinsEvent();
                    }
                } catch (NullPointerException e) {
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Replaces the stored share images for an event: clears ImageStorage, reads
     * EventHiCoins/Images/<id> filtered by eventId, sorts by position ascending and saves them in
     * that order, setting the extra-images flag to whether any were found. Every event poll calls
     * it, so the storage is rebuilt each time.
     */
    private void getLoadReferImages(String event_id) {
        ImageStorage storage = new ImageStorage();
        try {
            storage.clearStorage(getActivity());
        } catch (NullPointerException e) {
        }

        ArrayList<EventBanner> imageArrayList = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("EventHiCoins/Images").child(event_id);
        Query query = ref.orderByChild("eventId").equalTo(event_id);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    session.createAnniversaryMoreImages(true);
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        EventBanner ref = snapshot.getValue(EventBanner.class);
                        imageArrayList.add(ref);
                    }

                    Collections.sort(imageArrayList, new Comparator<EventBanner>() {
                        @Override
                        public int compare(EventBanner Obj1, EventBanner Obj2) {
                            return Integer.compare(Obj1.getPosition(), Obj2.getPosition());
                        }
                    });
                    for (int i = 0; i < imageArrayList.size(); i++) {
                        storage.addFavorite(getActivity(), imageArrayList.get(i));
                    }

                } else {
                    session.createAnniversaryMoreImages(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Hides both event cards and clears the event and extra-image flags, so ViewImages stops
     * adding event pages and the intro check sees no event.
     */
    private void stopHiCoinsEvent() {
        eventCardLayout.setVisibility(View.GONE);
        eventCard2Layout.setVisibility(View.GONE);

        session.createAnniversary(false);
        session.createAnniversaryMoreImages(false);
    }

// ********************************************Function to set up counter *****************************************************

    private void func(long steps) {
        // Applies a step count: the label, 0.040 Kcal and 0.00066 km per step (1000 steps shows
        // "40.00 Kcal" and "0.66 kms"), the three bars, and new claim listeners that capture this
        // call's percentages.
        numSteps = steps;
        textViewStepCount.setText(String.valueOf(steps));

        textViewKcalCount.setText(String.format("%.2f Kcal", 0.040 * numSteps));
        textViewDistanceCount.setText(String.format("%.2f kms", 0.00066 * numSteps));

        // Bar values start at 1 and reach 101 exactly at the target: 3000 steps gives 1 + 100 =
        // 101 on the first bar, while 2999 gives 100.97, cut to 100. The second bar covers 3000 to
        // 8000 and the third 8000 to 15000, so 8000 and 15000 also give 101; before its range a
        // bar's value goes to zero or below and is drawn as 1.
        int progress_percent1 = (int) (1 + (numSteps / 3000.0f) * 100);
        int progress_percent2 = (int) (1 + ((numSteps - 3000.0f) / 5000.0f) * 100);
        int progress_percent3 = (int) (1 + ((numSteps - 8000.0f) / 7000.0f) * 100);


        // Assigning progress values to progress bar
        progressBar1.setProgress(progress_percent1);
        if (progress_percent2 <= 0) {
            progressBar2.setProgress(1);
        } else {
            progressBar2.setProgress(progress_percent2);
        }
        if (progress_percent3 <= 0) {
            progressBar3.setProgress(1);
        } else {
            progressBar3.setProgress(progress_percent3);
        }

        // Action on Click events
        progressBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Claim flow for the first bar: refused during the lockout, when already
                    // claimed, when offline or below 101. Otherwise it starts the lockout, checks
                    // the mark, sets status1, hides the bar, clears the notification flags,
                    // restarts the confetti sound, credits 30 with code 3 and saves status3k.
                    // status1 is set before the database write, so a second tap is refused even
                    // while the write is pending.
                    if (!isEnabled) {
                        Toast.makeText(getActivity(), "Please wait for 5 second before you claim HiCoins again", Toast.LENGTH_SHORT).show();
                    } else {
                        // Claim the 3K target reward if it is completed and not yet collected
                        if (!status1) {
                            if (NetworkUtils.isConnected(getActivity())) {
                                if (progress_percent1 >= 101) {

                                    setEnabledFalse(5000);
                                    checkView1.check();// Show done image

                                    // Assign boolean value to show that user has already received reward points
                                    status1 = true;
                                    progressBar1.setVisibility(View.INVISIBLE);

                                    session.createStepNotification1(false);
                                    session.createNotify(false);

                                    try {
                                        // Rewinds the confetti sound if it is still playing from
                                        // an earlier claim, so claimmethod starts it from the
                                        // beginning.
                                        if (claimMusicPlayer.isPlaying()) {
                                            claimMusicPlayer.pause();
                                            claimMusicPlayer.seekTo(0);
                                        }
                                    } catch (NullPointerException e) {
                                    }

                                    claimmethod();
                                    textViewReward1.setVisibility(View.GONE);
                                    // Method to add reward point in data base
                                    updateCoinsDatbase(30, 3, "You have successfully earned 30 HiCoins today ");
                                    updatestepsounter1(status1);
                                } else {
                                    Toast.makeText(getActivity(), "You have not completed today's target", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(getActivity(), "You have already collected 30 HiCoins ", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (RuntimeException e) {
                }


            }
        });

// Claim the 8K target reward if it is completed and not yet collected
        progressBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same flow as the first bar, crediting 50 with code 5 and saving status6k
                    // once the bar reads 101, i.e. at 8000 steps.
                    if (!isEnabled) {
                        Toast.makeText(getActivity(), "Please wait for 5 second before you claim HiCoins again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!status2) {
                            if (NetworkUtils.isConnected(getActivity())) {
                                if (progress_percent2 >= 101) {
                                    setEnabledFalse(5000);
                                    checkView2.check();
                                    try {
                                        if (claimMusicPlayer.isPlaying()) {
                                            claimMusicPlayer.pause();
                                            claimMusicPlayer.seekTo(0);
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                    claimmethod();
                                    status2 = true;
                                    session.createStepNotification2(false);
                                    session.createNotify(false);
                                    progressBar2.setVisibility(View.INVISIBLE);
                                    textViewReward2.setVisibility(View.GONE);
                                    updateCoinsDatbase(50, 5, "You have successfully earned 50 HiCoins today");
                                    updatestepsounter2(status2);
                                } else {
                                    Toast.makeText(getActivity(), "You have not completed today's target", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "You have already collected 50 HiCoins ", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (RuntimeException e) {
                }

            }
        });

// Claim the 15K target reward if it is completed and not yet collected

        progressBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Same flow again, crediting 80 with code 7 and saving status10k once the bar
                    // reads 101, i.e. at 15000 steps.
                    if (!isEnabled) {
                        Toast.makeText(getActivity(), "Please wait for 5 second before you claim HiCoins again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!status3) {
                            if (NetworkUtils.isConnected(getActivity())) {
                                if (progress_percent3 >= 101) {
                                    setEnabledFalse(5000);

                                    checkView3.check();
                                    status3 = true;
                                    try {
                                        if (claimMusicPlayer.isPlaying()) {
                                            claimMusicPlayer.pause();
                                            claimMusicPlayer.seekTo(0);
                                        }
                                    } catch (NullPointerException e) {
                                    }

                                    claimmethod();
                                    session.createStepNotification3(false);
                                    session.createNotify(false);
                                    progressBar3.setVisibility(View.INVISIBLE);
                                    textViewReward3.setVisibility(View.GONE);
                                    updateCoinsDatbase(80, 7, "You have successfully earned 80 HiCoins today");
                                    updatestepsounter3(status3);

                                } else {
                                    Toast.makeText(getActivity(), "You have not completed today's target", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "You have already collected 80 HiCoins", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (RuntimeException e) {
                }

            }
        });
    }

    /**
     * Starts the pulse on each bar whose target (3000, 8000 or 15000 steps) is reached but not yet
     * claimed; the receiver calls this on every step broadcast, and each call adds another pulse
     * loop to those bars.
     */
    private void getBlinks() {
        if (!status1 && numSteps >= 3000) {
            setGlow(progressBar1);
        }
        if (!status2 && numSteps >= 8000) {
            setGlow(progressBar2);
        }
        if (!status3 && numSteps >= 15000) {
            setGlow(progressBar3);
        }
    }

// Method to load today's step counter record

    private void getCountStep() {
        // Loads today's record from StepCounter/<uid> by its date field. When a record for this
        // uid is found it restores the step count and claim flags, shows or hides each bar, starts
        // the pulses, draws the counter and starts SensorService from that count; when nothing
        // matches, createCounterDatabase starts the day at zero.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("StepCounter");

        Query query = databaseReference.child(uid).orderByChild("date").equalTo(date);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        try {
                            SpendMilestone sm = ds.getValue(SpendMilestone.class);

                            if (sm != null) {
                                if (sm.getUid().equals(uid)) {
                                    numSteps = sm.getCounter();
                                    status1 = sm.isStatus3k();
                                    status2 = sm.isStatus6k();
                                    status3 = sm.isStatus10k();
                                    counter_date = sm.getDate();

                                    // If user has already assigned bonus points from today's target then hide the button.

                                    if (status1) {
                                        progressBar1.setVisibility(View.INVISIBLE);
                                        checkView1.check();
                                        checkView1.setEnabled(false);
                                        textViewReward1.setVisibility(View.GONE);
                                    } else {
                                        progressBar1.setVisibility(View.VISIBLE);
                                    }
                                    if (status2) {
                                        progressBar2.setVisibility(View.INVISIBLE);
                                        checkView2.check();
                                        checkView2.setEnabled(false);
                                        textViewReward2.setVisibility(View.GONE);
                                    } else {
                                        progressBar2.setVisibility(View.VISIBLE);
                                    }
                                    if (status3) {
                                        progressBar3.setVisibility(View.INVISIBLE);
                                        checkView3.check();
                                        checkView3.setEnabled(false);
                                        textViewReward3.setVisibility(View.GONE);
                                    } else {
                                        progressBar3.setVisibility(View.VISIBLE);
                                    }
                                    // Pulses are started before func redraws, both using the
                                    // numSteps just restored.
                                    getBlinks();
                                    func(numSteps);
                                    sendDatainService(numSteps);

                                }
                            }

                        } catch (DatabaseException e) {

                        }

                    }


                } else {
                    createCounterDatabase();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The toast shows the database error text when the read is refused or fails.
                Toast.makeText(getActivity(), "DatabaseError " + databaseError, Toast.LENGTH_SHORT).show();
            }
        });

    }

   /**
    * Schedules CounterResetService's broadcast at 23:59:59.998 today and then every 86,400,000 ms
    * (24 hours), waking the device. Request code 0 with FLAG_UPDATE_CURRENT reuses one
    * PendingIntent, and setRepeating replaces any earlier alarm for that PendingIntent, so calling
    * this on every view creation keeps a single alarm.
    */
   private void resetCounter() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 998);
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(getActivity(), CounterResetService.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        int i = 1000 * 60 * 60 * 24;
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), i, alarmIntent);
    }

    /**
     * Receives step updates from SensorService on the "SENSOR_FILTER" action, registered in
     * onResume and unregistered in onPause, and redraws the counter from the count carried in the
     * intent.
     */
    public BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // intent can contain anydata
            numSteps = intent.getLongExtra("STEPSCOUNT", 0L);
            String date = intent.getStringExtra("STEPSCOUNT_DATE");
            sCount = numSteps;

            // Scales and fades the count label to nothing over one second on each update.
            ScaleAnimation fade_in = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation fade_out = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fade_in);
            animation.addAnimation(fade_out);
            animation.setDuration(1000);
            textViewStepCount.setAnimation(animation);

            func(numSteps);

            // The label names the next goal: 2500 steps shows /3000, 5000 shows /8000, 12000 shows
            // /15000; above 15000 no branch matches and the label keeps its last text.
            if (numSteps <= 3000) {

                textViewStepTarget.setText("/3000");
            }
            if (numSteps > 3000 && numSteps <= 8000) {
                textViewStepTarget.setText("/8000");
            }
            if (numSteps > 8000 && numSteps <= 15000) {
                textViewStepTarget.setText("/15000");
            }


            getBlinks();
            // At exactly 15000 steps, and only while SensorService is running, the completion
            // notification is posted and the service stopped; sendDatainService also refuses to
            // start it at that count.
            if (numSteps == 15000) {
                boolean myServiceRunning = isMyServiceRunning(context);
                if (myServiceRunning) {
                    onCompleteNotification();
                    context.stopService(new Intent(context, SensorService.class));
                }
            }

        }

    };

//Methods to display and handle push notifiction and alert

    private void onCompleteNotification() {
        // Posts the target-completed notification on the "notification" channel (created on API 26
        // and up) with the fixed id 2, so posting it again replaces the earlier one; tapping it
        // opens MainActivity. Any failure, such as a detached fragment, is swallowed.
        try {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity(), "notification");
            mBuilder.setAutoCancel(true);
            mBuilder.setVibrate(new long[]{-1});
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setContentInfo(getActivity().getResources().getText(R.string.app_name));
            mBuilder.setSmallIcon(R.drawable.icon_logo);
            mBuilder.setShowWhen(true);
            mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
            mBuilder.setLights(Color.RED, 1000, 300);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            Intent resultIntent = new Intent(getActivity(), MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            Spanned textTitle;
            // The flagged fromHtml overload exists from API 24; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textTitle = Html.fromHtml("<font color='#000000'><b>" + "Congratulation! You have completed today's target." + "</b></font>", Html.FROM_HTML_MODE_LEGACY);
            } else {
                textTitle = Html.fromHtml("<font color='#000000'><b>" + "Congratulation! You have completed today's target." + "</b></font>");
            }
            mBuilder.setContentTitle(textTitle);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText("Tap for more details");
            mBuilder.setStyle(bigText);
            mBuilder.setContentText("Tap for more details");
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("notification", "notification", NotificationManager.IMPORTANCE_HIGH));
            }
            mNotificationManager.notify(2, mBuilder.build());

        } catch (Exception e) {
        }
    }

    /**
     * Posts a general notification on the "Counter" channel that opens NotifiActivity when tapped.
     */
    private void NotificationHeader(String title, String remarksMessage) {
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity(), "Counter");
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(remarksMessage);
            mBuilder.setAutoCancel(true);
            long[] pattern = {-1};
            mBuilder.setVibrate(pattern);
            mBuilder.setContentInfo(getActivity().getResources().getText(R.string.app_name));
            mBuilder.setSmallIcon(R.drawable.icon_logo);
            mBuilder.setShowWhen(true);
            mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(remarksMessage);
            mBuilder.setStyle(bigText);
            mBuilder.setLights(Color.RED, 1000, 300);

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            Intent resultIntent = new Intent(getActivity(), NotifiActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            Random rand = new Random();
            // The id is random between 1000 and 9998, so successive notifications normally stack
            // instead of replacing each other.
            int n = rand.nextInt(8999) + 1000;
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("Counter", "Counter", NotificationManager.IMPORTANCE_HIGH));
            }
            mNotificationManager.notify(n, mBuilder.build());
        } catch (Exception e) {
        }

    }

    /**
     * Shows the event dialog with the start and end dates, a banner loaded by Picasso and a close
     * button; its title and message come from prefs stored by getHiCoinsEvents.
     */
    private void ShowDialogBoxForAnniversaryMessage(long startDate, long endDate, String dialogImage) {
        HashMap<String, String> getAnniversaryTitleMessage = session.getAnniversaryTitleMessage();
        String anniversary_title = getAnniversaryTitleMessage.get("anniversary_title");
        String anniversary_message = getAnniversaryTitleMessage.get("anniversary_message");

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_anniversary_message, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);
        TextView textView = mView.findViewById(R.id.endDate);
        textView.setText(DateUtils.getTimeDateWithDot(startDate) + "  -  " + DateUtils.getTimeDateWithDot(endDate));
        TextView closeBtn = mView.findViewById(R.id.closeBtn);

        ImageView eventBanner = mView.findViewById(R.id.event_banner);
        Picasso.get().load(dialogImage).into(eventBanner, null);


        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });

        // Touching outside the dialog also closes it.
        dialog.setCanceledOnTouchOutside(true);

        try {
            // show() throws BadTokenException when the activity's window is no longer valid; the
            // catch lets a late database callback end quietly.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

    }

    // On resume loads when user switching between apps
    @Override
    public void onResume() {
        super.onResume();
        try {

            // Claims stay locked for 5 seconds after every resume.
            setEnabledFalse(5000);

            checkBatterSaver();
            HashMap<String, Boolean> getads = session.getads();
            HashMap<String, Long> getAdsShownDate = session.getAdsShownDate();

            // The ads flag from prefs decides whether steps are loaded here at all; with it set,
            // neither the walkthrough nor getCountStep runs.
            boolean ads = getads.get("ads");
            String adsTimeDate = DateUtils.getTimeDate(getAdsShownDate.get("ads_date"));
            long currentTimestamp = System.currentTimeMillis();
            String currentTimeDate = DateUtils.getTimeDate(currentTimestamp);

            if (!ads) {
                boolean loginStatus = (boolean) session.getWalkthroughStatus().get("loginStatus");
                // A fresh login runs the walkthrough once (its prefs flag is cleared first), sets
                // flag to hold back events and animations, and shows all three bars; the step load
                // then waits for the tour's dismiss listener.
                if (loginStatus) {
                    session.createWalkthrough(false);
                    flag = true;
                    getWalkThrough();
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.VISIBLE);
                    progressBar3.setVisibility(View.VISIBLE);

                } else {
//Calling function to get daily step counter
                    getCountStep();
                }

            }


            //            Show banner on screen
            boolean showBanner = (boolean) session.getBannerShow().get("showBanner");
            if (showBanner) {

                // Delays the share dialog by 5 seconds behind a progress dialog and clears the
                // banner flag, so it opens once per flag set.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setMessage("\tPlease wait...");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        session.createBannerShow(false);
                        getImageView();
                    }
                }, 5000);

            }


            boolean showRankingPage = (boolean) session.getRankingPageShow().get("showRankingPage");
            // The ranking flag is cleared before the friends read starts, so the ranking page
            // opens once per flag set.
            if (showRankingPage) {
                session.createRankingPageShow(false);
                checksFriends();
            }



            // The new-user gift chain runs only online and only while the prefs bonus flag is
            // still false.
            if (NetworkUtils.isConnected(getActivity())) {
                boolean bonusStatus = (boolean) session.getBonusStatus().get("bonus-HiCoins");
                if (!bonusStatus) {
                    getBonusPoints();
                }
            }

        } catch (NullPointerException e) {
        }


        // Register the receiver to send data from service to this fragment.
        IntentFilter intentFilter = new IntentFilter("SENSOR_FILTER");
        // Registered on every resume and unregistered in onPause, so updates arrive only while the
        // fragment is in the foreground.
        getActivity().registerReceiver(br, intentFilter);
        // Refresh loop: every delay (1000 ms) it reloads coins and cashback, redraws the step UI
        // from numSteps, polls events unless the walkthrough or an ad is up, and sets the bell
        // icon from the unread flag; it re-posts itself until onPause, onStop or onDestroy removes
        // it.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                getCoinsData();
                getCashbackWalletData();
                getStartFragNotify();


                boolean ads = session.getads().get("ads");
                if (!flag && !ads) {
                    getHiCoinsEvents();
                }


                boolean isNotificationAvailable = session.getNotify().get("currentDuration");
                if (isNotificationAvailable) {
                    imageButton.setImageResource(R.drawable.notification_unread);
                } else {
                    imageButton.setImageResource(R.drawable.notification);

                }
                handler.postDelayed(runnable, delay);

            }
        }, delay);
        getNetworkConnection();
        // Seasonal animations are checked on each resume; the callback skips them while the
        // walkthrough or an ad is up.
        setLottieAnimation();
    }

    /**
     * Redraws the step label, calories, distance, goal label and bars from numSteps using the same
     * formulas as func, without attaching new claim listeners; the refresh loop calls it every
     * second.
     */
    private void getStartFragNotify() {
        if (numSteps <= 3000) {
            textViewStepTarget.setText("/3000");
        }
        if (numSteps > 3000 && numSteps <= 8000) {
            textViewStepTarget.setText("/8000");
        }
        if (numSteps > 8000 && numSteps <= 15000) {
            textViewStepTarget.setText("/15000");
        }

        sCount = numSteps;
        textViewStepCount.setText(String.valueOf(sCount));


        textViewKcalCount.setText(String.format("%.2f Kcal", 0.040 * sCount));
        textViewDistanceCount.setText(String.format("%.2f kms", 0.00066 * sCount));

        int progress_percent2 = (int) (1 + ((numSteps - 3000.0f) / 5000.0f) * 100);
        int progress_percent3 = (int) (1 + ((numSteps - 8000.0f) / 7000.0f) * 100);


        progressBar1.setProgress((int) (1 + (numSteps / 3000.0f) * 100));
        if (progress_percent2 <= 0) {
            progressBar2.setProgress(1);
        } else {
            progressBar2.setProgress(progress_percent2);
        }
        if (progress_percent3 <= 0) {
            progressBar3.setProgress(1);
        } else {
            progressBar3.setProgress(progress_percent3);
        }
    }

    /**
     * Inflates the layout, marks Home in the activity's bottom navigation, binds views, then reads
     * uid and account id from prefs before any database call that needs them. Cached coin and
     * cashback values are drawn first and replaced when the database reads return.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home2, container, false);
        BottomNavigationView navView = getActivity().findViewById(R.id.navigation);
        MenuItem item = navView.getMenu().findItem(R.id.navigation_home);
        item.setChecked(true);

        try {
            toolbar = view.findViewById(R.id.toolbar);
            imageButton = toolbar.findViewById(R.id.notification);
            imageButton.setImageResource(R.drawable.notification);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NotifiActivity.class);
                    startActivity(intent);
                }
            });

        } catch (NullPointerException e) {
        }

        bindViews();

        // session must exist before the prefs reads below and before onResume, which uses it
        // throughout.
        session = new UserSessionPrefs(getActivity());
        claimMusicPlayer = MediaPlayer.create(getActivity(), R.raw.confetti_new);

        Calendar mcurrentTime = Calendar.getInstance();
        // date is fixed when the view is created; getCountStep and SensorService both use this
        // value.
        date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(mcurrentTime.getTime());

        HashMap<String, String> getUserDetail = session.getUserDetails();
        uid = getUserDetail.get("uid");
        accountId = getUserDetail.get("accountID");

        try {
            boolean isNotificationAvailable = session.getNotify().get("currentDuration");
            if (isNotificationAvailable) {
                imageButton.setImageResource(R.drawable.notification_unread);
            }
        } catch (NullPointerException e) {
        }


        setHasOptionsMenu(true);

        // Schedule the daily reset of the step counter
        resetCounter();

        // The draggable view routes its touches to this fragment's onTouch for dragging and
        // tapping.
        dragView.setOnTouchListener(this);
        cardView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImageView();
            }
        });

        try {
            // Cached values from prefs appear at once; getCoinsData overwrites the coin count when
            // its read returns.
            coins = session.getCoinsDetails().get("earnedcoins");

            HashMap<String, Long> getCash = session.getCashBackDetails();
            getCoinsData();

            textMoney.setText("₹" + getCash.get("cashback"));
            wallet.setText("" + coins);
            wallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });

        } catch (NullPointerException e) {

        }

        // Nevigation to claim transaction sheet
        imageViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Stops the confetti sound before leaving for the claims screen.
                    if (claimMusicPlayer.isPlaying()) {
                        claimMusicPlayer.pause();
                        claimMusicPlayer.seekTo(0);
                    }
                } catch (NullPointerException e) {
                }

                Intent intent = new Intent(getActivity(), ClaimActivity.class);
                startActivity(intent);
            }

        });

        // Arraylist to fetch data to create list & calling function to get companies, product details with offers and list it out
        topCompaniesLists = new ArrayList<>();
        offerList = new ArrayList<>();
        topProductsLists = new ArrayList<>();
        topListCompanies();
        itemListView();

        adsLayout = view.findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        getAdsActivity();


        return view;
    }

    /**
     * Requests ads for the code below and shows the pager only when at least one ad comes back; an
     * exception while setting it up hides the pager instead.
     */
    private void getAdsActivity() {
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1001", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsList) {
                try {
                    if (adsList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);

                        setViewPager(adsList);
                    }else {
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException e) {
                    viewPagerView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Fills the ads pager and auto-advances it from 4000 ms on, every adsDelay ms taken from the
     * first ad's duration (5000 ms if that read fails). The index wraps after the last page: with
     * three ads it goes 1, 2, 0, 1. A tap stops the auto-advance and opens the tapped ad through
     * AdsApi.
     */
    private void setViewPager(final ArrayList<AdsItem> adsList) {
        final AdsPagerAdapter viewPagerAdapter = new AdsPagerAdapter(getActivity(), adsList);
        viewPagerView.setAdapter(viewPagerAdapter);
        try {

            timerAds = new Timer();
        } catch (NullPointerException e) {
        }


        try {
            adsDelay = adsList.get(0).getDuration();

        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                // The tapped page's index picks the ad whose URL, id and activity code are passed
                // on with the tap time.
                int currentIndex = viewPager.getCurrentItem();

                try {

                    if (timerAds != null) {
                        timerAds.cancel();
                        timerAds = null;
                    }
                } catch (RuntimeException e) {
                }
                if (adsList != null) {
                    long timestamp = System.currentTimeMillis();
                    AdsApi adsApi = new AdsApi();
                    adsApi.intentUrl(getActivity(), adsList.get(currentIndex).getUrl(), adsList.get(currentIndex).getAdsId(), adsList.get(currentIndex).getActivityCode(), timestamp);
                }

            }
        });

        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // pager to run on the UI thread.
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentIndexOfAds = (currentIndexOfAds + 2 > adsList.size()) ? 0 : currentIndexOfAds + 1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);

                    }
                });

            }
        }, 4000, adsDelay);
    }


    /**
     * Builds the ranking list: the uids of friends whose entry reads "FRIEND" with status true,
     * plus the user's own uid, then opens RankingActivity with it. A progress dialog covers the
     * read and is dismissed on each path, including a refused read.
     */
    private void checksFriends() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setMessage("\tPlease wait...");
        progressDialog.show();


        final ArrayList<String> friendsUidList = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        FriendStatus ref = snapshot.getValue(FriendStatus.class);
                        if (ref.getFriendStatus().equals("FRIEND")) {
                            if (ref.isStatus()) {
                                friendsUidList.add(ref.getFriendUid());
                            }
                        }
                    }

                } else {
                    progressDialog.dismiss();
                }
                try {
                    if (uid != null) {
                        // The user's own uid is always added, so the ranking opens even with no
                        // friends listed.
                        friendsUidList.add(uid);
                        Intent intent = new Intent(getActivity(), RankingActivity.class);
                        progressDialog.dismiss();
                        intent.putStringArrayListExtra("friendsList", friendsUidList);
                        startActivity(intent);

                    }

                } catch (NullPointerException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "unable to get friend lists", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Reads the twelve seasonal animation switches from Lottie/lottieAnimation through
     * SnapshotListener. The callback loads each enabled animation into its view only when no
     * walkthrough or ad is up, the user is not on the fresh-login path and the lottie_animate pref
     * is on; switches 2 and 4 also play a sound kept in mpLottie so stopMusic can release it.
     */
    private void setLottieAnimation() {
        SnapshotKey key = new SnapshotKey();

        LoadCallback lottieCallback = new LoadCallback() {
            @Override
            public void onCallBack(boolean animation1, boolean animation2, boolean animation3, boolean animation4, boolean animation5, boolean animation6, boolean animation7, boolean animation8, boolean animation9, boolean animation10, boolean animation11, boolean animation12) {
                boolean ads = (boolean) session.getads().get("ads");
                if (!flag && !ads) {
                Log.e("Path","Path 1");
                    boolean loginStatus = (boolean) session.getWalkthroughStatus().get("loginStatus");
                    if (!loginStatus && (boolean) session.getAnimate().get("lottie_animate")) {
                        if (animation1){
                            lottie1.setAnimation(R.raw.diwali);
                        }
                        if (animation2){
                            lottie2.setAnimation(R.raw.snow_santa);

                            try {
                                mpLottie = MediaPlayer.create(getActivity(), R.raw.merry);
                                mpLottie.start();

                            } catch (NullPointerException e) {

                            }
                        }
                        if (animation3){
                            lottie3.setAnimation(R.raw.christmas_background);
                        }
                        if (animation4){
                            lottie4.setAnimation(R.raw.christmas_tree);
                            try {
                                mpLottie = MediaPlayer.create(getActivity(), R.raw.jingle_bell);
                                mpLottie.start();

                            } catch (NullPointerException e) {

                            }
                        }
                        if (animation5){
                            lottie5.setAnimation(R.raw.christmas_bauble);
                        }
                        if (animation6){
                            lottie6.setAnimation(R.raw.diwali2);
                        }
                        if (animation7){
                            lottie7.setAnimation(R.raw.diwali3);
                        }
                        if (animation8){
                            lottie8.setAnimation(R.raw.diwali_lantern);
                        }
                        if (animation9){
                            lottie9.setAnimation(R.raw.diwali_light_loader);
                        }
                        if (animation10){
                            lottie10.setAnimation(R.raw.fireworks);
                        }
                        if (animation11){
                            lottie11.setAnimation(R.raw.fireworks2);
                        }
                        if (animation12){
                            lottie12.setAnimation(R.raw.shri_ram);
                        }
                    }
                }
            }
        };
        ArrayList<SnapshotItem> keyArrayList = new ArrayList<>();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Lottie/lottieAnimation");
        ref.addListenerForSingleValueEvent(new SnapshotListener(key, keyArrayList, lottieCallback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granting the permission opens the share dialog right away; refusing shows an
                    // explanation with an OK button and nothing else.
                    ViewImages();

                } else {

                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle(getString(R.string.permission_title));
                    alertDialog.setMessage(getString(R.string.permission_message));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alertDialog.show();

                }
                break;

        }
    }    
    
    /**
     * Collects featured products from ProductDetail/Product, two levels deep: groups first, then
     * the products inside each group. A featured count other than "0" reveals the section, while
     * only products whose status is true are added to the list.
     */
    private void itemListView() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("Product");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                Product products = snapshot1.getValue(Product.class);
                                if (!products.getFeaturedcount().equals("0")) {
                                    topFeaturedTextView.setVisibility(View.VISIBLE);
                                    recyclerViewProduct.setVisibility(View.VISIBLE);
                                    if (products.isStatus()) {
                                        topProductsLists.add(products);
                                    }
                                }

                            }

                        }


                        // Ordered by featured count compared as strings, ignoring case.
                        Collections.sort(topProductsLists, new Comparator<Product>() {
                            public int compare(Product Obj1, Product Obj2) {
                                return Obj1.getFeaturedcount().compareToIgnoreCase(Obj2.getFeaturedcount());
                            }
                        });
                        recyclerViewProduct.setHasFixedSize(true);
                        recyclerViewProduct.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());

                        itemsAdapter = new TopProductAdapter(topProductsLists, getActivity());
                        recyclerViewProduct.setAdapter(itemsAdapter);
                        // The cache is sized to the whole list, so scrolled-off items keep their
                        // bound views.
                        recyclerViewProduct.setItemViewCacheSize(topProductsLists.size());
                    }
                } catch (NullPointerException e) {
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Drags the view with the finger while it moves and treats a short press and release as a tap
     * that opens the friends ranking.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset between the view's top-left and the finger, so the view keeps the point
                // where it was grabbed while it moves.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                return true; // Consumed

            }

            case MotionEvent.ACTION_MOVE: {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                // The clamps keep the whole view inside its parent: x stays between 0 and parent
                // width minus view width, and y the same way for heights.
                newX = Math.max(0, newX); // Don't allow the view past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the view past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the view past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the view past the bottom of the parent

                // A zero duration moves the view at once on each move event.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true; // Consumed

            }
            case MotionEvent.ACTION_UP: {
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;
                // A release within 10 px of the press on both axes counts as a tap: moving 6 px
                // across and 3 px down opens the ranking list, while 12 px across counts as a drag
                // and opens nothing.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    checksFriends();

                }

            }

            // ACTION_UP has no break, so it falls into default, which consumes the event just like
            // every other action.
            default:
                return true;

        }


    }

    @Override
    public void onStop() {
        // Stops all four handler loops and the media; onPause already did this, and a repeat
        // removal does no harm.
        super.onStop();
        handler.removeCallbacks(runnable);
        handler2.removeCallbacks(runnable2);
        handler3.removeCallbacks(runnable3);
        batteryHandler.removeCallbacks(batteryRunnable);
        stopMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume; the catch covers a receiver that was never
            // registered and a detached fragment.
            getActivity().unregisterReceiver(br);
        } catch (IllegalArgumentException | NullPointerException e) {
        }
        handler.removeCallbacks(runnable);
        handler2.removeCallbacks(runnable2);
        handler3.removeCallbacks(runnable3);
        batteryHandler.removeCallbacks(batteryRunnable);
        stopMusic();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only onDestroy cancels the ads timer, so the ads pager keeps advancing while the
        // fragment is merely paused or stopped.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        handler.removeCallbacks(runnable);
        handler2.removeCallbacks(runnable2);
        handler3.removeCallbacks(runnable3);
        batteryHandler.removeCallbacks(batteryRunnable);
        stopMusic();
    }

    /**
     * Pulsing info button, bound in bindViews and animated by setGlow().
     */
    public ImageButton information;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to the update flow that used UPDATE_CODE: success shows a toast, cancel closes
        // the host activity, and result code 1 reports a failed download.
        if (requestCode == UPDATE_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(getActivity(), "App download starts...", Toast.LENGTH_LONG).show();
                    break;
                case Activity.RESULT_CANCELED:
                    getActivity().finish();
                    Toast.makeText(getActivity(), "App download canceled.", Toast.LENGTH_LONG).show();

                    break;
                case 1: // in-app update failed
                    Toast.makeText(getActivity(), "App download failed.", Toast.LENGTH_LONG).show();
                    break;


            }
        }
    }


    /**
     * Lists active companies from CompanyName whose count is not "0", ordered by that count
     * compared as strings ignoring case. The adapter is set even when none match, leaving the
     * section hidden and the list empty.
     */
    public void topListCompanies() {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("CompanyName");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Company company = ds.getValue(Company.class);
                            if (!company.getCount().equals("0") && company.isStatus()) {
                                topCompaniesLists.add(company);
                                recyclerViewCompany.setVisibility(View.VISIBLE);
                                topBrandTextView.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    Collections.sort(topCompaniesLists, new Comparator<Company>() {
                        public int compare(Company Obj1, Company Obj2) {
                            return Obj1.getCount().compareToIgnoreCase(Obj2.getCount());
                        }
                    });
                } catch (NullPointerException e) {
                }
                // Runs outside the try, so the adapter is attached even if the read loop stopped
                // on an exception.
                recyclerViewCompany.setHasFixedSize(true);
                recyclerViewCompany.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                recyclerViewCompany.setItemAnimator(new DefaultItemAnimator());

                dataAdapter = new CompanyListAdapter(topCompaniesLists, getActivity());
                recyclerViewCompany.setAdapter(dataAdapter);
                recyclerViewCompany.setItemViewCacheSize(topCompaniesLists.size());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

    }

    /**
     * Cancels the event intro timer, releases the event and seasonal players and nulls them so a
     * later call skips them, rewinds the claim player without releasing it so later claims can
     * reuse it, and rewinds a playing video.
     */
    public void stopMusic() {
        try {
            if (eventCountDownTimer != null) {
                eventCountDownTimer.cancel();
            }
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        } catch (NullPointerException | IllegalStateException e) {
        }

        try {
            if (mpLottie != null) {
                mpLottie.stop();
                mpLottie.release();
                mpLottie = null;
            }
        } catch (NullPointerException | IllegalStateException e) {
        }
        try {
            if (claimMusicPlayer.isPlaying()) {
                claimMusicPlayer.pause();
                claimMusicPlayer.seekTo(0);
            }
        } catch (NullPointerException e) {
        }

        try {
            if (videoView.isPlaying()) {
                if (videoView != null) {
                    videoView.pause();
                    videoView.seekTo(0);
                }
            }
        } catch (RuntimeException e) {
        }
    }
}
