package com.caltavex.hiking.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.NetworkUtil.NetworkListener;
import com.caltavex.hiking.R;
import com.caltavex.hiking.RateFolder.RateActivity;
import com.caltavex.hiking.gift.GetGiftActivity;
import com.caltavex.hiking.groups.NewsFeedActivity;
import com.caltavex.hiking.groups.PostStory;
import com.caltavex.hiking.receiver.ClaimNotification;
import com.caltavex.hiking.service.SensorService;
import com.tuyenmonkey.mkloader.MKLoader;
import com.yalantis.ucrop.UCrop;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.date.DatePickerFragment;
import app.date.DateUtils;
import app.home.AccountFragment;
import app.home.HomeFragment;
import app.home.HomeTabsFragment;
import app.home.ShoppingFragment;
import app.hiking.install.UpdateClickListener;
import app.hiking.language.LanguageManager;
import app.hiking.location.LocationHelper;
import app.model.BadgeRecord;
import app.model.Banner;
import app.model.NotificationItem;
import app.model.PromoCampaign;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.hiking.rate.StartDateStatus;
import app.hiking.settings.BatterySettingsDialog;
import app.storage.NotificationStorage;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final String NOT_VERIFy = "not_verify";
    private static final String VERIFIED = "verified";
    /**
     * Request code handed to startUpdateFlowForResult; onActivityResult matches it to finish the
     * activity on cancel or toast the outcome of the update flow.
     */
    public static final int UPDATE_CODE = 123;
    /**
     * Accepts a local part of letters, digits, underscores and hyphens in dot-separated groups, an
     * @, dot-separated domain labels of letters and digits, and a last label of at least two
     * letters.
     */
    public String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * accountId comes from the session in onCreate; referrerUID and referrerAccountId are set only
     * when verifyInviteCode accepts a referral code.
     */
    public String name, email, phone, accountId, referrerUID, referrerAccountId, status, logintype;
    /**
     * Period in milliseconds of the onResume polling loop, and also the wait before its first run.
     */
    public int delay = 2000;
    /**
     * Created with the activity, so it posts to the main thread's looper and the polling Runnable
     * can touch views directly.
     */
    public Handler handler = new Handler();
    /**
     * Holds the polling Runnable currently posted, so onPause, onStop and onDestroy can remove
     * exactly that instance.
     */
    public Runnable runnable;
    public TextView InviteText;
    public ConstraintLayout hintEmailText, hintPhoneText, note2;
    public ProgressBar progressBar;
    public ImageView validReferral;
    public LocationManager locationManager;
    /**
     * Gift animation view; getGifts shows it only when the user has an active gift and hides it
     * otherwise.
     */
    public LottieAnimationView gift1;
    /**
     * Request code for the settings screens opened from the battery dialog; on return
     * onActivityResult runs checkBatteryPermission again, so the dialog comes back while
     * optimization is still on.
     */
    private final int REQUEST_BATTERY_OPTIMIZATION = 10;
    private final int REQUEST_LOCATION = 1;
    /**
     * Today's date as yyyy-M-dd, set once in onCreate.
     */
    public String date;
    public View adsLayout;
    /**
     * Points at the popup's running countdown; onFinish and the popup's action button set it back
     * to null.
     */
    public CountDownTimer AdsCountDownTimer = null;
    // Registered in onResume, unregistered in onPause
    public NetworkListener networkListener = new NetworkListener();
    // The block-list listener, removed at onDestroy
    public ValueEventListener blockListener;
    /**
     * Set by getRateOnOff from the database; showRateDialogBox does nothing while this is false.
     */
    public boolean rate = false;
    /**
     * Start time in milliseconds of the rate campaign, read from RateUs/status; showRateDialogBox
     * counts whole days from it.
     */
    public long startRate = 0;
    public UserSessionPrefs session;
    public String uid;
    public String providerID, dob;
    public FirebaseAuth mAuth;
    public RadioButton male, female;
    public String gender;
    public MKLoader mkLoader;
    public Menu menu;
    public TextView invalidText, successText;
    /**
     * Request code for the camera and storage request; onRequestPermissionsResult opens the picker
     * only for this code and only when every permission was granted.
     */
    private final int PERMISSION_ALL = 12;
    /**
     * Checked as a group by hasPermissions before the photo picker may open.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET
    };
    public ClickableViewPager viewPagerView;
    public ProgressBar loadingView;
    public ImageView CaptureImage;
    public ImageButton ClickImage;
    private String mVerificationId;
    public Button Submit;
    public BottomNavigationView navigationbottom;
    public EditText Name, Email, Phone;
    public EditText DateofBirth;
    public AdRequest adRequest;
    public AppUpdateManager appUpdateManager;

    /**
     * getOrCreateBadge makes the badge on the first call and returns the same one later, so
     * repeated polling only flips its visibility; exceptions, such as navigationbottom still being
     * null, are printed instead of crashing the loop.
     */
    private void addBadgeViewOnAccount(boolean status) {
        try {
            BadgeDrawable badgeDrawable = navigationbottom.getOrCreateBadge(R.id.navigation_account);
            badgeDrawable.setVisible(status);
            badgeDrawable.setBackgroundColor(Color.RED);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same badge handling as the account item, applied to the shopping item; adminSidebadges is
     * its only caller here.
     */
    private void addBadgeViewOnShopping(boolean status) {
        try {
            BadgeDrawable badgeDrawable = navigationbottom.getOrCreateBadge(R.id.navigation_shopping);
            badgeDrawable.setVisible(status);
            badgeDrawable.setBackgroundColor(Color.RED);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Listens on the whole BlockList/UserStatus node, so every change there reruns onDataChange,
     * which then looks for this user's uid among the children.
     */
    private void checkBlockAccount() {
        DatabaseReference mainStepCounterDB = FirebaseDatabase.getInstance().getReference().child("BlockList").child("UserStatus");
        // The listener of an earlier resume is replaced, so one is active at a time
        if (blockListener != null) {
            mainStepCounterDB.removeEventListener(blockListener);
        }
        // onCancelled is empty, so a denied or failed read leaves the user signed in without
        // notice.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Presence of the uid key is enough to block: the step service stops, the stored
                // session is cleared, Firebase signs out and BlockActivity opens with the two ids.
                if (dataSnapshot.child(uid).exists()) {
                    stopService(new Intent(MainActivity.this, SensorService.class));
                    UserSessionPrefs session = new UserSessionPrefs(MainActivity.this);
                    // The ids are taken from the fields before logoutUser runs and are passed as
                    // the extras uid and accountid.
                    String Uid = uid;
                    String AccountId = accountId;
                    session.logoutUser();
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(MainActivity.this, BlockActivity.class);
                    intent.putExtra("uid", Uid);
                    intent.putExtra("accountid", AccountId);
                    startActivity(intent);
                    // finishAffinity closes this activity and those below it in the task, so back
                    // cannot return to the signed-out screen.
                    finishAffinity();
                }
            }
        };
        // addValueEventListener returns the listener it was given; keeping it lets the next
        // onResume and onDestroy remove it from this same path.
        blockListener = mainStepCounterDB.addValueEventListener(valueEventListener);
    }

    /**
     * Asks Play for update info and, when an update exists, starts the immediate flow if allowed,
     * else the flexible one; if neither applies but a flexible download has finished, a snackbar
     * offers the install. It runs from onCreate and again in each onResume.
     */
    private void checkUpdate() {
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Listener for success in getting an app update.
        com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo> appUpdateSuccessListener = new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                try {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // Request the update.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                MainActivity.this,
                                // Include a request code to later monitor this update request.
                                UPDATE_CODE);
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                                // The current activity making the update request.
                                MainActivity.this,
                                // Include a request code to later monitor this update request.
                                UPDATE_CODE);
                    } else if (appUpdateInfo.installStatus()
                            == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

        };
        appUpdateInfoTask.addOnSuccessListener(appUpdateSuccessListener);

    }

    /**
     * Shows a new HomeTabsFragment whose whichActivity argument picks its tab; callers pass 1 for
     * the cashback page and 0 for the HiCoins page. It returns false in every case, and an
     * IllegalStateException from committing after the state has been saved is printed.
     */
    private boolean loadFragment(int whichActivity) {
        try {
            Bundle bundlenew = new Bundle();
            bundlenew.putInt("whichActivity", whichActivity);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            Fragment fragment = new HomeTabsFragment();
            fragment.setArguments(bundlenew);

            // replace removes whatever fragment the container holds, so only one screen sits in
            // R.id.layout_fragment at a time.
            transaction.replace(R.id.layout_fragment, fragment, null);
            transaction.commit();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once the commit call has gone through, false for a null fragment or when commit
     * throws; commit is asynchronous, so true does not mean the fragment is attached yet.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.layout_fragment, fragment, null);
                // commit throws IllegalStateException after onSaveInstanceState, which is why it
                // sits inside the try.
                transaction.commit();
                return true;
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The snackbar stays until acted on; its Install action goes to UpdateClickListener, given
     * this activity.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar.make(
                findViewById(R.id.head),
                "New app is ready!",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Install", new UpdateClickListener(this))
                .setActionTextColor(
                        getResources().getColor(R.color.colorPrimary))
                .show();
    }

    /**
     * True only if every listed permission is granted; a null context, a null array or an empty
     * array also gives true. With CAMERA denied the loop returns false at that entry.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // Any result other than PERMISSION_GRANTED counts as missing.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finishes installing a flexible update that has been downloaded; with no update manager it
     * does nothing.
     */
    private void completeUpdate(View view) {

        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Fetches the instance ID token asynchronously; a failed task is dropped, so no token is
     * stored until a later onCreate succeeds.
     */
    private void storeInstanceToken() {
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId().addOnCompleteListener(task -> {
            // On failure getResult is never touched, so the failure exception is not thrown here.
            if (!task.isSuccessful()) {
                return;
            }

            String token = task.getResult().getToken();

            storeToken(token);
        });
    }

    /**
     * Writes {token} under DeviceToken/<uid>, replacing what was there; the uid is read from the
     * session, not from the uid field, which may still be unset when this runs.
     */
    private void storeToken(String token) {
        Map<String, Object> tokenData = new HashMap<>();
        tokenData.put("token", token);
        DatabaseReference rootDB = FirebaseDatabase.getInstance().getReference();
        String uid = session.getUserDetails().get("uid");
        DatabaseReference tokenDB = rootDB.child("DeviceToken");
        // The whole DeviceToken node is read once only to delay the write; its data is not used,
        // and a cancelled read means no write.
        tokenDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // setValue replaces the entire child, so any other fields stored under this uid
                // are removed.
                tokenDB.child(uid).setValue(tokenData);
            }
        });
    }

    /**
     * Order matters: language before inflation, session before anything that reads uid, and the
     * navigation listener before location and alarm setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must change before setContentView, or the layout inflates with strings of the
        // previous language.
        LoadLanguage();
        setContentView(R.layout.activity_main);

        /*** NORMAL SESSION MANAGER ***/
        session = new UserSessionPrefs(this);

        /*** CHECK USER LOGIN ***/
        session.checkLogin();

        /**** store token in firebase cloud ****/
        storeInstanceToken();

        /*** Firebase Instance ***/
        mAuth = FirebaseAuth.getInstance();

        // If create throws, appUpdateManager stays null; the checkUpdate calls in onCreate and
        // onResume sit inside NullPointerException catches, so that case is printed rather than
        // fatal.
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        /*** GET SYSTEM DATE ***/
        Calendar calendar = Calendar.getInstance();

        // The month is not zero-padded and the day is padded to two digits.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date = sdformat.format(calendar.getTime());

        HashMap<String, String> user = session.getUserDetails();
        // Expected to hold "true" or "false"; any other value ends the task below, and a missing
        // value throws into the catch blocks.
        String accountStatus = user.get("status");

        /*** GET USER PROFILE DETAILS FROM SESSION ***/
        uid = user.get("uid");
        accountId = user.get("accountID");

        /*** LOTTIE ANIMATION FOR GIFT ***/
        gift1 = findViewById(R.id.gift1);

        /*** Ads Layout ***/
        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        /*** CHECK USER STATUS ONCREATE ***/
        try {
            // Only completed accounts get share forwarding, MAIN_PAGE_DATA routing, the update
            // check and banner ads.
            if (accountStatus.equals("true")) {

                String type = getIntent().getStringExtra("type");
                // A share handed on by Splash goes on to PostStory, which reads the image as text
                if (type != null) {
                    Uri sharedImage = getIntent().getParcelableExtra("imageUri");
                    startActivity(new Intent(this, PostStory.class).putExtras(getIntent())
                            .putExtra("imageUri", sharedImage != null ? sharedImage.toString() : null));
                }
                // MAIN_PAGE_DATA chooses a first screen: SHOP and the two activity pages swap
                // fragments, the banner and ranking values only set session flags, rating_page
                // runs the rate check, and unknown values are ignored.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String value = extras.getString("MAIN_PAGE_DATA", null);
                    if (value != null) {
                        switch (value) {
                            case "SHOP":
                                loadFragment(new ShoppingFragment());
                                break;
                            // These two values change nothing on screen here; they only store a
                            // flag in the session.
                            case "ReferBanner":
                                session.createBannerShow(true);
                                break;
                            case "rankingPage":
                                session.createRankingPageShow(true);
                                break;
                            case "cashbackActivityPage":
                                // 1 and 0 select the HomeTabsFragment tab, as in openTarget.
                                loadFragment(1);
                                break;
                            case "hiCoinsActivityPage":
                                loadFragment(0);
                                break;
                            case "rating_page":
                                // Opens RateActivity only if the user has no entry in
                                // RateUs/rateUs yet.
                                redirectToPlayStore();
                                break;
                        }
                    }
                }

                // Both run only for completed accounts; checkUpdate runs again on every resume
                // through onResume.
                checkUpdate();
                getAdsActivity();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // The topic subscription outcome is not acted on.
            FirebaseMessaging.getInstance().subscribeToTopic("topic").addOnCompleteListener(task -> {
                String msg = "Subscribed";
                if (!task.isSuccessful()) {
                    msg = "Subscribe failed";
                }
            });
            // loadingView must be found before showAds and stopAds touch it; otherwise stopAds
            // would throw on a null view.
            shimers();
            // Incomplete accounts get only the details dialog; this path loads no fragment itself.
            if (accountStatus.equals("false")) {
                Toast.makeText(MainActivity.this, "Please fill your details", Toast.LENGTH_SHORT).show();
                addfields();
            } else if (accountStatus.equals("true")) {
                // showAds ends the ad phase through stopAds, at once or when the popup is closed,
                // and that is what loads the home fragment.
                showAds();
                try {
                    // A missing walkthrough or battery value throws on unboxing and skips the
                    // battery check.
                    HashMap<String, Boolean> walkThrough = session.getWalkthroughStatus();
                    boolean loginStatus = walkThrough.get("loginStatus");

                    HashMap<String, Long> count = session.getBatteryCount();
                    long batteryCount = count.get("batter_count");
                    // The dialog appears only once onDestroy has counted at least two same-day
                    // closes while the walkthrough login flag is false.
                    if (!loginStatus && batteryCount >= 2) {
                        checkBatteryPermission();
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                // The listener is attached even while the gift view is hidden; getGifts controls
                // whether it can be tapped.
                gift1.setOnClickListener(view -> {
                    Intent in = new Intent(MainActivity.this, GetGiftActivity.class);
                    startActivity(in);

                });
            } else {
                // Ends the whole task for an account status other than "true" or "false".
                finishAffinity();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        /*** INVITE FLOATING BUTTON ***/
        FloatingActionButton fab = findViewById(R.id.fab);
        // The invite button opens ReferActivity whatever the account status.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ReferActivity.class);
                startActivity(intent);

            }
        });

        /*** BOTTOM NAVIGATION ACTIVITY ***/
        navigationbottom = findViewById(R.id.navigation);
        // Selection swaps fragments through mOnNavigationItemSelectedListener; setHomeItem and
        // onBackPressed depend on this listener being in place.
        navigationbottom.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Asks for location permission and, when GPS is on and permission is already held, sends a
        // location for this uid.
        getGpsOnPermission();
        // Rescheduled on each creation, so the daily reminder stays at 21:00 even after the app
        // restarts.
        getClaimNotification();

    }

    /**
     * pendingIntentClaim keeps the reminder's PendingIntent so a later call can cancel the same
     * alarm.
     */
    public PendingIntent pendingIntentClaim, pendingIntentOrder;

    /**
     * Sets a daily RTC_WAKEUP alarm at 21:00 local time that broadcasts to ClaimNotification,
     * cancelling any alarm held under the same PendingIntent first so only one stays scheduled.
     */
    private void getClaimNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ClaimNotification.class);
        pendingIntentClaim = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        // Cancelling first keeps repeated onCreate calls from stacking alarms with the same
        // PendingIntent.
        alarmManager.cancel(pendingIntentClaim);
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are kept from now: at 20:10:37 the first trigger is 21:00:37
        // today; at 22:15 it is 21:00 tomorrow, since calNow is after that day's 21:00.
        Calendar calNow = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        // Schedule the alarm!
        if (calNow.after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from the first trigger; RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentClaim);

    }

    /**
     * Adds a welcome notification to local NotificationStorage, using the timestamp as its id,
     * then sets the notify and walkthrough flags in the session.
     */
    final void getFirstTimeNotified(String name, long timestamp) {

        String message = "Hi " + name + ", Start earning for every step you take!";
        String id = "" + timestamp;

        NotificationItem item = new NotificationItem("MAIN", id, "Welcome to HiKing!", message, "null", "", "", true, timestamp);
        NotificationStorage notificationStorage = new NotificationStorage();
        notificationStorage.addFavorite(MainActivity.this, item);

        UserSessionPrefs session = new UserSessionPrefs(MainActivity.this);
        session.createNotify(true);
        session.createWalkthrough(true);

    }

    /**
     * Runs on each resume; any gift for this uid with status true shows the gift animation, and
     * none hides it.
     */
    private void getGifts() {
        DatabaseReference giftsDB = FirebaseDatabase.getInstance().getReference().child("Gift/ReceiverHiCoins");
        // Reads Gift/ReceiverHiCoins/<uid> filtered on status equal to true, so inactive gifts do
        // not count.
        Query queryUserDB = giftsDB.child(uid).orderByChild("status").equalTo(true);
        queryUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // exists() is true when at least one child matches the filter.
                if (dataSnapshot.exists()) {
                    gift1.setVisibility(View.VISIBLE);
                } else {
                    gift1.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The permission request is asynchronous, so on the first launch checkPermissions usually
     * fails here; onResume repeats the location fetch once permission has been granted.
     */
    private void getGpsOnPermission() {

        // Request code 1 is handled only by imagePicker.handlePermission in
        // onRequestPermissionsResult; the PERMISSION_ALL branch ignores it.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]
                {Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, no location is sent from onCreate; onResume does not test the provider.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationHelper locationHelper = new LocationHelper(this);
            if (locationHelper.checkPermissions()) {
                locationHelper.getLocation(uid);
            }
        }
    }

    /**
     * Each selection builds a new fragment, so the state of the previous screen is not kept;
     * unknown ids return true without replacing anything.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        Fragment fragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Home, activity, shopping and account each map to one fragment type.
        switch (item.getItemId()) {
            case R.id.navigation_home: {
                fragment = new HomeFragment();
                break;
            }
            case R.id.navigation_activity: {
                fragment = new HomeTabsFragment();
                break;
            }
            case R.id.navigation_shopping: {
                fragment = new ShoppingFragment();
                break;
            }
            case R.id.navigation_account:
                fragment = new AccountFragment();
                break;
            // Returning true marks the item as selected even though the container is left
            // unchanged.
            default:
                return true;
        }
        // Same container as loadFragment, so navigation, ads and MAIN_PAGE_DATA routing all
        // replace one another.
        transaction.replace(R.id.layout_fragment, fragment, null);
        transaction.commit();

        return true;
    };

    /*** DATE PICKER ***/
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0, hence the +1; the day is not padded, so month 0 and day 5
        // give year-1-5, unlike the padded day of the yyyy-M-dd pattern.
        String currentDateString = year + "-" + (month + 1) + "-" + dayOfMonth;
        DateofBirth.setText(currentDateString);
    }

    private Geocoder geocoder;

    /**
     * Builds the non-cancellable, full-theme dialog in which a new account enters name, email,
     * phone, birth date, gender, photo and an optional referral code; the views are stored in
     * fields so the watcher, the picker callbacks and verifyInviteCode can reach them.
     */
    @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
    private void addfields() {

        // setCancelable(false) keeps back from dismissing it, so the dialog closes only through
        // its own controls.
        Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_fields_new);
        dialog.setTitle("Add Details");
        HashMap<String, String> user = session.getUserDetails();
        Name = dialog.findViewById(R.id.nameField);
        ImageButton nameInfo = dialog.findViewById(R.id.information);
        ImageButton emailInfo = dialog.findViewById(R.id.information2);
        ImageButton mobileInfo = dialog.findViewById(R.id.information3);
        Email = dialog.findViewById(R.id.emailField);
        Phone = dialog.findViewById(R.id.phoneField);
        DateofBirth = dialog.findViewById(R.id.view4);
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        String date = sdformat.format(calendar.getTime());
        ImageView cake = dialog.findViewById(R.id.cake2);

        setGlow(nameInfo);
        setGlow(emailInfo);
        setGlow(mobileInfo);
        /*** OPEN USE AS CAMERA ***/
        CaptureImage = dialog.findViewById(R.id.captureImage);
        ClickImage = dialog.findViewById(R.id.clickImage);
        mkLoader = dialog.findViewById(R.id.loader);

        invalidText = dialog.findViewById(R.id.invalidText);
        successText = dialog.findViewById(R.id.successText);
        Submit = dialog.findViewById(R.id.submit);
        progressBar = dialog.findViewById(R.id.progressBar);
        validReferral = dialog.findViewById(R.id.trick);
        progressBar.setVisibility(View.INVISIBLE);
        /*** REFER CODE FIELD IN THE DIALOG ***/
        InviteText = dialog.findViewById(R.id.invitecode);
        hintEmailText = dialog.findViewById(R.id.hintEmailText);
        hintPhoneText = dialog.findViewById(R.id.hintPhoneText);
        note2 = dialog.findViewById(R.id.note2);

        // Drives Submit from the code length: blank shows it; one to five characters hide it; six
        // or more verify the code unless it equals the user's own accountId.
        InviteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Clearing the field restores Submit and hides all verification messages.
                    if (InviteText.getText().toString().trim().length() == 0) {
                        Submit.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        invalidText.setVisibility(View.GONE);
                        successText.setVisibility(View.GONE);
                    } else if (InviteText.getText().toString().trim().length() > 5) {
                        // A null accountId throws here and is caught below, leaving the views as
                        // they were.
                        if (!accountId.equals(InviteText.getText().toString().trim())) {
                            progressBar.setVisibility(View.VISIBLE);
                            Submit.setVisibility(View.INVISIBLE);
                            verifyInviteCode();
                        } else {
                            showInvalidCode();
                        }
                    } else if ((InviteText.getText().toString().trim().length() > 0) && (InviteText.getText().toString().trim().length() <= 5)) {
                        Submit.setVisibility(View.INVISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        mkLoader.setVisibility(View.INVISIBLE);

        // The person drawable shows while loading and also when the stored ImageUri is missing or
        // fails.
        RequestManager requestManager = Glide.with(this);
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
        requestManager.load(user.get("ImageUri")).into(CaptureImage);

        // Missing permissions are requested first; onRequestPermissionsResult opens the picker
        // once all of them are granted, otherwise the picker opens at once.
        ClickImage.setOnClickListener(view -> {
            if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, PERMISSION_ALL);
            } else {
                imagePicker.choosePicture(true);
            }
        });

        // Assigned before the dialog is shown, so the click listener above finds it;
        // onActivityResult and onRequestPermissionsResult forward results to it.
        imagePicker = new ImagePicker(MainActivity.this, null, new OnImagePickedListener() {

            @Override
            public void onImagePicked(Uri imageUri) {
                try {
                    // Crops to a square into a new temp file; the result comes back to
                    // onActivityResult as UCrop.REQUEST_CROP and goes on to upload.
                    UCrop.of(imageUri, getTempUri())
                            .withAspectRatio(1, 1)
                            .start(MainActivity.this);
                } catch (Exception | UnsatisfiedLinkError ex) {
                    ex.printStackTrace();
                }
            }
        });

        /*** IF USER HAS LOGIN FROM MOBILE FIELD IS CHANGE ***/
        providerID = user.get("provider_id");
        // Phone sign-ins get the phone number filled in and locked; a missing provider_id throws
        // out of addfields into onCreate's catch before the dialog is shown.
        if (providerID.equalsIgnoreCase("phone")) {

            hintEmailText.setVisibility(View.VISIBLE);
            hintPhoneText.setVisibility(View.GONE);

            Phone.setEnabled(false);
            Phone.setText(user.get("phone"));
        } else {

            hintEmailText.setVisibility(View.GONE);
            hintPhoneText.setVisibility(View.VISIBLE);

            Email.setText(user.get("email"));
            // The email is locked only when it has at least two non-blank characters; otherwise
            // the user can type one.
            if (!Email.getText().toString().trim().equals("") && Email.getText().toString().trim().length() >= 2 && Email.getText().toString() != null) {
                Email.setEnabled(false);
            } else {
                Email.setEnabled(true);
            }
        }

        Name.setText(user.get("name"));
        // uid is refreshed from the session, so the later referral and upload steps use the stored
        // account.
        uid = user.get("uid");

        male = dialog.findViewById(R.id.male);
        female = dialog.findViewById(R.id.female);
        // gender stays null until one of the radio buttons is tapped.
        male.setOnClickListener(view -> gender = "male");

        female.setOnClickListener(view -> gender = "female");

        // The picker opens with the preset year, month and day arguments; this activity's
        // onDateSet writes the chosen date into DateofBirth.
        DateofBirth.setOnClickListener(view -> {
            DatePickerFragment pickerFragment = new DatePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("YEAR", 1995);
            bundle.putInt("MONTH", 5);
            bundle.putInt("DAY", 17);
            pickerFragment.setArguments(bundle);
            pickerFragment.show(getSupportFragmentManager(), "date picker");

        });

        cake.setOnClickListener(view -> {
            DatePickerFragment pickerFragment = new DatePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("YEAR", 1995);
            bundle.putInt("MONTH", 5);
            bundle.putInt("DAY", 17);
            pickerFragment.setArguments(bundle);
            pickerFragment.show(getSupportFragmentManager(), "date picker");
        });

        // Submitting is left to SignUpClickListener, which receives this activity and the dialog.
        Submit.setOnClickListener(new SignUpClickListener(MainActivity.this, dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public ImagePicker imagePicker;

    /**
     * Pulses a button's alpha so the info icons in the details dialog draw attention.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setGlow(ImageButton nameInfo) {

        // One pulse fades alpha 0.5 to 0.1 and back, 400 ms each way, 800 ms in total. Restarting
        // from onAnimationEnd repeats it until the button leaves its window with the dialog.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(nameInfo, "alpha", 0.5f, 0.1f);
        objectAnimator.setDuration(400);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(nameInfo, "alpha", 0.1f, 0.5f);
        objectAnimator2.setDuration(400);

        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(objectAnimator2).after(objectAnimator);

        // Restart when finished so the glow repeats while the dialog is shown
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The check ends the loop once the dialog's view is detached; without it the set
                // would keep restarting after the dialog is gone.
                if (nameInfo.isAttachedToWindow()) {
                    mAnimationSet.start();
                }
            }

        });
        mAnimationSet.start();

    }

    /**
     * Shows the shopping badge when any admin ribbon record is newer than the last new-product
     * time in the session and is missing from the locally stored product list.
     */
    private void adminSidebadges() {

        ProductStorage productStorage = new ProductStorage();
        DatabaseReference hideableDBReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Hideable");

        Query query = hideableDBReference.orderByChild("timestamp");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isShow = false;
                try {
                    // An empty node hides the badge; a NullPointerException, such as a missing
                    // new_product value, ends the callback with the badge unchanged.
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            BadgeRecord badgeRecord = postSnapshot.getValue(BadgeRecord.class);
                            if (badgeRecord != null) {
                                HashMap<String, Long> newProductsTime = session.getNewProductShow();
                                long newProductsShownOn = newProductsTime.get("new_product");
                                // With new_product 100, a record stamped 150 can show the badge,
                                // while one stamped 90 is passed over.
                                if (newProductsShownOn < badgeRecord.getTimestamp()) {
                                    ArrayList<BadgeRecord> records = productStorage.getProducts(MainActivity.this);
                                    // contains depends on BadgeRecord's equals; a null or empty
                                    // stored list counts every newer record as unseen.
                                    if (records == null || records.size() <= 0 || !records.contains(badgeRecord)) {
                                        isShow = true;
                                    }
                                }
                            }
                        }
                        // One qualifying record is enough; isShow is never set back to false
                        // inside the loop.
                        addBadgeViewOnShopping(isShow);
                    } else {
                        addBadgeViewOnShopping(false);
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
     * Called on every polling tick, every 2000 ms, so both badges follow the database while the
     * screen is resumed.
     */
    private void checkBadges() {
        adminSidebadges();
        userSideBadges();
    }

    /**
     * The account badge shows when the user lacks the ac_ribbon1 tag; when it exists, checkBadges2
     * decides using ac_ribbon2, so the badge hides only when both tags are present.
     */
    private void userSideBadges() {
        DatabaseReference badgeUserSideDBReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide");

        Query query = badgeUserSideDBReference.child(uid).orderByChild("tagId").equalTo("ac_ribbon1");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any child of RibbonHighlight/UserSide/<uid> with tagId ac_ribbon1 counts as
                // present.
                if (!dataSnapshot.exists()) {
                    addBadgeViewOnAccount(true);
                } else {
                    checkBadges2();
                }
            }
        });
    }

    /**
     * Second step of the account badge check: the badge shows when ac_ribbon2 is missing for this
     * uid and hides when it exists.
     */
    private void checkBadges2() {
        DatabaseReference badge2UserSideDBReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide");

        Query query = badge2UserSideDBReference.child(uid).orderByChild("tagId").equalTo("ac_ribbon2");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    addBadgeViewOnAccount(true);
                } else {
                    addBadgeViewOnAccount(false);
                }
            }
        });
    }

    /**
     * Same check as checkBadges2 for the ac_ribbon3 tag.
     */
    private void checkBadges3() {
        DatabaseReference badge3UserSideDBReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide");

        Query query = badge3UserSideDBReference.child(uid).orderByChild("tagId").equalTo("ac_ribbon3");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    addBadgeViewOnAccount(true);
                } else {
                    addBadgeViewOnAccount(false);
                }
            }
        });
    }

    /**
     * Reads the active promotional events and decides whether the rate dialog may be scheduled:
     * with no active event it always may; with one, it may outside the event window, or inside it
     * only when the anniversary flag is set and its date is today.
     */
    private void Events() {

        DatabaseReference updateUserDB = FirebaseDatabase.getInstance().getReference("EventHiCoins").child("Events");
        // Only events whose status equals true are returned.
        Query queryUserDB = updateUserDB.orderByChild("status").equalTo(true);
        queryUserDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // No active event at all goes straight to the rate check.
                    if (!dataSnapshot.exists()) {
                        showRateDialogBox();
                    } else {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            PromoCampaign promoCampaign = postSnapshot.getValue(PromoCampaign.class);

                            try {
                                Date d1Str, d4Str;
                                Date d3Str = null;
                                // Each millisecond value is formatted by DateUtils.getTimeDateFull
                                // and parsed back with this pattern; a parse failure or null field
                                // skips only that event.
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
                                long endTime = promoCampaign.getEndDate();
                                d4Str = sdformat.parse(DateUtils.getTimeDateFull(endTime));

                                long cashBackTimeDate = promoCampaign.getStartDate();
                                d1Str = sdformat.parse(DateUtils.getTimeDateFull(cashBackTimeDate));

                                long timeStamp = System.currentTimeMillis();
                                String DateNow = DateUtils.getTimeDateFull(timeStamp);
                                d3Str = sdformat.parse(DateNow);

                                if (d3Str != null) {
                                    // isDateInBetweenIncludingEndPoints tests now against the
                                    // event's start and end, ends included.
                                    if (DateUtils.isDateInBetweenIncludingEndPoints(d1Str, d4Str, d3Str)) {
                                        HashMap<String, Boolean> anniverseryeStatus = session.getAnniversary();
                                        HashMap<String, Long> anniverseryDate = session.getAnniversaryShownDate();

                                        boolean anniversary = anniverseryeStatus.get("anniversary");
                                        long anniverseryShowsOn = anniverseryDate.get("anniversary_date");
                                        String anniverseryTime = DateUtils.getTimeDate(anniverseryShowsOn);
                                        String dateNow = DateUtils.getTimeDate(System.currentTimeMillis());

                                        // Inside the window the dialog is allowed only on the
                                        // stored anniversary day and only while the anniversary
                                        // flag is true.
                                        if (anniverseryTime.equals(dateNow) && anniversary) {
                                            showRateDialogBox();
                                        }
                                    } else {
                                        // Outside an active event's window the rate check runs as
                                        // if no event existed.
                                        showRateDialogBox();
                                    }
                                }
                            } catch (NullPointerException | ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        });

    }

    /**
     * Schedules, ten seconds later, a check that may open showRate; it applies only when the
     * campaign is on and the user has not rated, and every failure with a null value is silently
     * skipped.
     */
    private void showRateDialogBox() {
        try {
            // rate is filled asynchronously by getRateOnOff in onResume, so a call made before
            // that reply arrives finds it false and does nothing.
            if (rate) {
                UserSessionPrefs session = new UserSessionPrefs(MainActivity.this);
                HashMap<String, Boolean> rateUs = session.getRateUs();
                boolean rateUsStatus = rateUs.get("rate_us");
                HashMap<String, Long> rateUsTime = session.getRateUsShownDate();
                long oldRateUsShownDate = rateUsTime.get("rate_us_show_date");

                long RateUsTimeOpened = System.currentTimeMillis();
                // rate_us true means the user has already rated, so nothing is scheduled.
                if (!rateUsStatus) {
                    Handler handler = new Handler();
                    // The delayed check reads startRate when it runs, ten seconds later, not at
                    // scheduling time.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Whole days since the campaign start: 36 hours gives 129600000 /
                                // 86400000 = 1, which takes the else branch.
                                long days = (System.currentTimeMillis() - startRate)/(1000 * 60 * 60 * 24);
                                Date d1Str = null, d2Str = null, d3Str = null;
                                // During the campaign's first day the dialog may appear once per
                                // calendar day.
                                if(days<1){
                                    if (!DateUtils.getTimeDate(oldRateUsShownDate).equals(DateUtils.getTimeDate(RateUsTimeOpened))) {
                                        showRate();
                                    }

                                } else {
                                    try {
                                        // parse reads the leading date and ignores the trailing
                                        // time text, so each value becomes midnight of its day.
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdformat2 = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
                                        d1Str = sdformat2.parse(DateUtils.getTimeDateFull(System.currentTimeMillis()));
                                        d2Str = sdformat2.parse(DateUtils.getTimeDateFull(startRate));
                                        d3Str = sdformat2.parse(DateUtils.getTimeDateFull(oldRateUsShownDate));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // After the first day, a showing dated between the campaign
                                    // start and today is enough to keep the dialog away; it
                                    // reappears only if the last showing predates this campaign.
                                    if (!DateUtils.isDateInBetweenIncludingEndPoints(d2Str, d1Str, d3Str)) {
                                        if (!DateUtils.getTimeDate(oldRateUsShownDate).equals(DateUtils.getTimeDate(RateUsTimeOpened))) {
                                            showRate();
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }, 10000);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Copies the rate campaign switch and start time from RateUs/status into rate and startRate; a
     * missing node keeps the previous values.
     */
    private void getRateOnOff() {
        DatabaseReference shopDB = FirebaseDatabase.getInstance().getReference().child("RateUs/status");
        shopDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    // A value that cannot map to StartDateStatus yields null and the
                    // NullPointerException is swallowed.
                    if (dataSnapshot.exists()) {
                        StartDateStatus startDateStatus = dataSnapshot.getValue(StartDateStatus.class);
                        rate = startDateStatus.isStatus();
                        startRate = startDateStatus.getStartDate();
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Writes a log entry with the remarks text and a server timestamp under
     * Logs/<caseId>/<millis>.
     */
    @SuppressLint("DefaultLocale")
    final void createLogs(String user, String caseId) {

        // The key is the current time in milliseconds; two calls in the same millisecond for one
        // case write the same node, the later update replacing the shared fields.
        String pushId = "" + System.currentTimeMillis();
        long timeStamp = Long.parseLong(pushId);

        // updateChildren merges fields, so id, remarks and timestamp are set without removing
        // others at that node.
        DatabaseReference logsDB = FirebaseDatabase.getInstance().getReference().child("Logs").child(caseId).child(pushId);
        Map<String, Object> logsData = new HashMap<>();
        logsData.put("id", pushId);
        logsData.put("remarks", user);
        logsData.put("timestamp", ServerValue.TIMESTAMP);
        logsDB.updateChildren(logsData).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
        });

    }

    /**
     * Copies each child of Sensor/Counter into the session through createSensorValue, in key
     * order; an empty node leaves the session unchanged.
     */
    private void getSensorCount() {
        DatabaseReference userDB = FirebaseDatabase.getInstance().getReference().child("Sensor/Counter");
        userDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Children are visited in key order, the default when no ordering is applied.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null) {
                            long count = postSnapshot.getValue(long.class);
                            session.createSensorValue(count);
                        }
                    }
                }
            }
        });

    }

    /**
     * Records the installed versionName under AppVersion/users/<uid>/version on every resume; a
     * missing package name only prints the exception.
     */
    private void checkUpdateVersion() {

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child("AppVersion/users");
            Map<String, Object> userUpdate = new HashMap<>();
            userUpdate.put("version", versionName);
            // updateChildren leaves the other fields of the user's version node in place.
            dbr.child(uid).updateChildren(userUpdate).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result first goes to imagePicker, then is matched against crop, battery settings and
     * update flow; a null-valued failure along the way is printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // imagePicker exists only once the first-run dialog has been built
            if (imagePicker != null)
                imagePicker.handleActivityResult(resultCode, requestCode, data);
            // A successful crop sends its output Uri straight to upload.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                upload(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // The crop error is read but not shown; the dialog simply keeps its old photo.
                UCrop.getError(data);
            } else if (requestCode == REQUEST_BATTERY_OPTIMIZATION) {
                // Returning from the settings screens re-checks, so the battery dialog reappears
                // while optimization is still enabled.
                checkBatteryPermission();

            } else if (requestCode == UPDATE_CODE) {
                // Only results from the Play update flow reach this branch.
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        // Cancelling the update flow closes the activity, so the user cannot stay
                        // on this screen without updating.
                        finish();
                        Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show();
                    } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                        Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show();
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the cropped image, compresses it to JPEG at quality 30, uploads it under
     * Profile/<auth uid>/<millis>.jpeg, then shows the stored copy and saves its download URL in
     * the session and the User record.
     */
    public void upload(Uri file) {
        Bitmap bitmap = null;

        try {
            // If decoding fails, bitmap stays null and the compress call below throws into
            // onActivityResult's catch, so nothing is uploaded.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 30 trades image detail for a much smaller upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] clickedImage = baos.toByteArray();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String userId = user.getUid();

        // The folder uses the Firebase Auth uid, not the session uid field.
        final StorageReference folder = FirebaseStorage.getInstance().getReference().child("Profile/" + userId);
        mkLoader.setVisibility(View.VISIBLE);

        // A millisecond file name gives each upload its own object instead of overwriting the
        // previous photo.
        final StorageReference ref = folder.child(System.currentTimeMillis() + ".jpeg");
        UploadTask uploadTask = ref.putBytes(clickedImage);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The download URL is requested only after the bytes are stored; it is what gets
                // saved and displayed.
                Task<Uri> downloadUri = ref.getDownloadUrl();
                downloadUri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        mkLoader.setVisibility(View.GONE);
                        // Clearing the view first drops the local cropped image before Glide loads
                        // the uploaded copy.
                        CaptureImage.setImageURI(null);
                        RequestManager requestManager = Glide.with(MainActivity.this);
                        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                        requestManager.load(uri).into(CaptureImage);
                        String photoUrl = uri.toString();
                        session.createImageUri(photoUrl);
                        // The session copy and the database copy receive the same URL.
                        UpdateUriInDatabase(photoUrl);
                    }
                });
            }
        });
        // The failure listener is empty, so after a failed upload the loader stays visible and
        // nothing is saved.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Sets imageUri under User/<current auth uid> with updateChildren, so the other profile fields
     * are kept.
     */
    private void UpdateUriInDatabase(String photoUrl) {
        FirebaseAuth mAuth2 = FirebaseAuth.getInstance();
        String uid2 = mAuth2.getCurrentUser().getUid();
        DatabaseReference userDB2 = FirebaseDatabase.getInstance().getReference().child("User").child(uid2);
        Map<String, Object> userUpdate = new HashMap<>();
        userUpdate.put("imageUri", photoUrl);
        userDB2.updateChildren(userUpdate);

    }

    /**
     * Makes the HiKing folder under external storage if needed, creates an empty
     * HIKING<millis>.jpeg in it and returns its file Uri as the crop destination.
     */
    private Uri getTempUri() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "HiKing");
        mediaStorageDir.mkdir();
        // The millisecond suffix gives each crop a fresh file.
        String path = mediaStorageDir.getAbsolutePath() + File.separator + "HIKING" + System.currentTimeMillis() + ".jpeg";
        File file_img = new File(path);
        try {
            file_img.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Uri is returned even when the file could not be created; the exception is only
        // printed.
        return Uri.fromFile(new File(path));
    }

    /**
     * Acts on an ad's target string: playStore opens the store listing, known names open
     * activities, set session flags or swap fragments, MAIN does nothing, and SHOP@<companyId>
     * opens that company's shopping list. Targets shorter than five characters that match nothing
     * throw and are ignored, as is a null target.
     */
    private void openTarget(String target) {
        try {
            // FLAG_ACTIVITY_NEW_TASK opens the store in its own task; with no app able to handle
            // the intent, nothing happens.
            if (target.equals("playStore")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caltavex.hiking"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                try {
                    Intent intent;
                    if (target.equals("CLAIM")) {
                        intent = new Intent(this, ClaimActivity.class);
                    } else if (target.equals("NEWS_FEED")) {
                        intent = new Intent(this, NewsFeedActivity.class);
                    } else if (target.equals("ReferActivity")) {
                        intent = new Intent(this, ReferActivity.class);
                    } else if (target.equals("ReferBanner")) {
                        // These two targets only store a flag in the session and start no screen.
                        new UserSessionPrefs(this).createBannerShow(true);
                        return;
                    } else if (target.equals("rankingPage")) {
                        new UserSessionPrefs(this).createRankingPageShow(true);
                        return;
                    } else if (target.equals("cashbackPage")) {
                        intent = new Intent(this, BankTransferActivity.class);
                    } else if (target.equals("findFriendPage")) {
                        // Same screen as NEWS_FEED but with code 1001 in the extras.
                        intent = new Intent(this, NewsFeedActivity.class);
                        intent.putExtra("code", 1001);
                    } else if (target.equals("MAIN")) {
                        return;
                    } else if (target.equals("SHOPPING")) {
                        // Fragment targets replace the current screen in place, as MAIN_PAGE_DATA
                        // does in onCreate.
                        loadFragment(new ShoppingFragment());
                        return;
                    } else if (target.equals("cashbackActivityPage")) {
                        loadFragment(1);
                        return;
                    } else if (target.equals("hiCoinsActivityPage")) {
                        loadFragment(0);
                        return;
                    } else {
                        // "SHOP@<companyId>" opens the shopping list of that company
                        if (target.substring(0, 5).equals("SHOP@")) {
                            // For SHOP@42, companyId is 42; any other unknown target of five or
                            // more characters does nothing.
                            String companyId = target.substring(5, target.length());
                            Intent shopIntent = new Intent(this, ShoppingListActivity.class);
                            shopIntent.putExtra("SHOP", "SHOP");
                            shopIntent.putExtra("REFERENCE", 101);
                            shopIntent.putExtra("CompanyID", companyId);
                            startActivity(shopIntent);
                        }
                        return;
                    }
                    startActivity(intent);
                } catch (StringIndexOutOfBoundsException ignored) {
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Restarts this activity with its own intent, with the transition animations turned off for
     * both the close and the open.
     */
    private void refersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Each resume re-checks updates, sensor count, gifts, the rate switch and the version, sends a
     * location, replaces the block listener, starts the polling loop and registers the network
     * receiver; onPause undoes the last two.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // A null update manager throws here and skips the three reads after it; the calls
            // below still run.
            checkUpdate();
            getSensorCount();
            getGifts();
            getRateOnOff();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Sent on every resume, so the stored version follows the installed build.
        checkUpdateVersion();
        LocationHelper locationHelper = new LocationHelper(this);
        if (locationHelper.checkPermissions()) {
            locationHelper.getLocation(uid);
        }
        // Replaces the listener from the previous resume, keeping one live block listener.
        checkBlockAccount();
        // The Runnable re-posts itself after each run, so it runs every delay ms, 2000 by default,
        // until it is removed; assigning it inside the call keeps the field on the instance
        // actually posted.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                try {
                    CardView linearLayout = findViewById(R.id.cardView);
                    // The offline card shows whenever NetworkUtils reports no connection and hides
                    // once it returns.
                    if (NetworkUtils.isConnected(MainActivity.this)) {
                        if (linearLayout.getVisibility() != View.GONE) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    // Notification and badge reads are repeated each tick, so new database entries
                    // show within about two seconds.
                    checkNotification();
                    checkBadges();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                // Re-posting happens even after a caught exception, so one bad tick does not stop
                // the loop.
                handler.postDelayed(runnable, delay);
            }
        }, delay);
        // Paired with unregisterReceiver in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay balanced.
        registerReceiver(networkListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Sets the session's notify flag when any data exists under Notification/<uid>; no data leaves
     * the flag as it was.
     */
    private void checkNotification() {
        DatabaseReference notificationDB = FirebaseDatabase.getInstance().getReference().child("Notification").child(uid);
        notificationDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A snapshot read from child(uid) has uid as its key, so existence alone
                    // decides here.
                    if (dataSnapshot.getKey().equals(uid)) {
                        new UserSessionPrefs(MainActivity.this).createNotify(true);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop handler when activity not visible
        handler.removeCallbacks(runnable);
        // registered again in onResume
        unregisterReceiver(networkListener);
    }

    /**
     * Removing a Runnable that is not queued has no effect, so this repeat of onPause's removal is
     * harmless.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    /**
     * Cancels the banner timer, removes the block listener from the same path it was added on,
     * updates the battery close counter and stops the polling loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the auto-advance task so it no longer posts to the pager after
        // destruction.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        // The same BlockList/UserStatus path as checkBlockAccount is required, or the listener
        // would stay attached.
        if (blockListener != null) {
            FirebaseDatabase.getInstance().getReference().child("BlockList").child("UserStatus").removeEventListener(blockListener);
        }
        // Counts closes per day: if the last sync was an earlier day the count resets to 0,
        // otherwise it grows by one; with a stored 1 from today it becomes 2, which lets the next
        // onCreate show the battery dialog.
        HashMap<String, Long> count = session.getBatteryCount();
        long batteryCount = count.get("batter_count");
        long currentTime = System.currentTimeMillis();
        long batteryLastSyncTime = count.get("batter_count_DATE");
        String currentDate = DateUtils.getTimeDate(currentTime);
        String batteryTime = DateUtils.getTimeDate(batteryLastSyncTime);
        long userCount, updatedTime;
        // Days are compared as DateUtils.getTimeDate strings, not as elapsed hours.
        if (!(currentDate.equals(batteryTime))) {
            userCount = 0;
        } else {
            userCount = batteryCount + 1;
        }
        updatedTime = System.currentTimeMillis();
        session.createBatteryCount(userCount, updatedTime);

        handler.removeCallbacks(runnable);
    }

    /**
     * imagePicker sees every permission result first; for PERMISSION_ALL the picker opens only
     * when each result is granted, and an empty result array, from an interrupted request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // The location request from getGpsOnPermission, code 1, reaches only this call.
            if (imagePicker != null)
                imagePicker.handlePermission(requestCode, grantResults);

            // Request codes other than PERMISSION_ALL stop here.
            if (requestCode == PERMISSION_ALL) {
                if (grantResults.length > 0) {
                    boolean cameraPermission = true;
                    for (int j = 0; j < permissions.length; j++) {
                        // -1 is PERMISSION_DENIED; a single denial keeps the picker closed.
                        if (grantResults[j] == -1) {
                            cameraPermission = false;
                        }

                    }

                    if (cameraPermission) {
                        // A null imagePicker would throw here; RuntimeException is caught below,
                        // so nothing opens.
                        imagePicker.choosePicture(true);
                    }

                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selecting the home item runs the navigation listener, which loads a new HomeFragment; the
     * activity must hold an R.id.navigation view.
     */
    public static void setHomeItem(Activity activity) {
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.navigation);
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
    }

    /**
     * Back from any other tab returns to home; back from home leaves the activity as usual.
     */
    @Override
    public void onBackPressed() {
        int parentViewId = Objects.requireNonNull(((BottomNavigationView) findViewById(R.id.navigation))).getSelectedItemId();
        // The selected item id comes from the navigation view itself, so it matches what is on
        // screen.
        if (R.id.navigation_home != parentViewId) {
            setHomeItem(MainActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the banner ads for code CODE-1005; with at least one ad the pager shows and
     * adsLayout's bottom margin becomes ads_height, otherwise the pager hides and the margin is 0.
     */
    private void getAdsActivity() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adsLayout.getLayoutParams();

        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1005", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsList) {
                try {
                    // A null list throws and lands in the catch, which hides the pager as for an
                    // empty list.
                    if (adsList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsList);
                        // The margin object is adsLayout's own layout params, changed in place.
                        int adsMarginEnd = getResources().getDimensionPixelSize(R.dimen.ads_height);
                        layoutParams.bottomMargin = adsMarginEnd;
                    } else {
                        layoutParams.bottomMargin = 0;
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure in setViewPager, such as a bad timer period, also hides
                    // the pager.
                    layoutParams.bottomMargin = 0;
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the pager with the ads, starts an auto-advance timer and stops it on the first tap,
     * which opens the tapped ad.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setViewPager(ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adsPager = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(adsPager);

        try {
            // A fresh Timer each call; onDestroy and the first tap cancel it.
            timerAds = new Timer();
        } catch (NullPointerException ignored) {
        }
        try {
            // The first ad's duration becomes the Timer period in milliseconds; a missing list
            // entry falls back to 5000. A period of zero or less makes schedule throw
            // IllegalArgumentException, which getAdsActivity's catch turns into a hidden pager.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }
        // A tap stops auto-advance for good and opens the ad at the current page through
        // AdsApi.intentUrl with the current time.
        viewPagerView.setOnViewPagerClickListener(viewPager -> {
            try {
                int i = viewPager.getCurrentItem();
                try {
                    // Setting timerAds to null keeps onDestroy from cancelling the timer twice.
                    if (timerAds != null) {
                        timerAds.cancel();
                        timerAds = null;
                    }
                } catch (RuntimeException ignored) {
                }
                if (adsList != null) {
                    long timeStamp = System.currentTimeMillis();
                    AdsApi adsApi = new AdsApi();
                    // The page index selects url, id and activity code from the same list given to
                    // the adapter.
                    adsApi.intentUrl(MainActivity.this, adsList.get(i).getUrl(), adsList.get(i).getAdsId(), adsList.get(i).getActivityCode(), timeStamp);
                }
            } catch (RuntimeException ignored) {
            }
        });

        // Auto start of viewpager
        timerAds.schedule(new TimerTask() {
            public void run() {
                // The timer runs on its own thread; posting to the pager moves the page change
                // onto the UI thread.
                viewPagerView.post(new Runnable() {
                    public void run() {
                        // Wraps to 0 after the last page: with three ads the index goes 0, 1, 2,
                        // 0, since at 2 the test 2 + 2 > 3 holds.
                        currentIndexOfAds = currentIndexOfAds + 2 > adsList.size() ? 0 : currentIndexOfAds + 1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        Log.e("Timer " + viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * Auto-advance timer for the banner pager; null once cancelled.
     */
    public Timer timerAds;
    /**
     * Period of the auto-advance in milliseconds, set per list by setViewPager.
     */
    public long adsDelay = 5000;
    /**
     * Page index last set by the auto-advance; shared across ticks of the timer.
     */
    public int currentIndexOfAds = 0;

    /**
     * Keeps the loading bar that showAds shows and stopAds hides.
     */
    private void shimers() {
        loadingView = findViewById(R.id.shimerLayout).findViewById(R.id.progressBar);
    }


    /**
     * Reads active ads and shows the first one that qualifies as a full-screen popup, at most once
     * per calendar day; every ad that does not qualify calls stopAds, and a qualifying ad leaves
     * stopAds to the popup's close or action button.
     */
    final void showAds() {

        DatabaseReference shopDB = FirebaseDatabase.getInstance().getReference().child("Ads-Management").child("Ads");
        // Only ads whose status equals true are returned; isStatus is checked again per ad below.
        Query query = shopDB.orderByChild("status").equalTo(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // The loader shows while the reply is handled; a NullPointerException later in
                    // this callback ends it with the loader still visible.
                    loadingView.setVisibility(View.VISIBLE);
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Banner adsModel = postSnapshot.getValue(Banner.class);
                            // getValue returns null for an unmappable child, which throws and ends
                            // the whole callback.
                            if (adsModel.isStatus()) {

                                // The ads flag is set to true just before getads is read back.
                                session.createAdsSession(true);
                                HashMap<String, Boolean> HomeFragmentAds = session.getads();
                                HashMap<String, Long> adsShownDate = session.getAdsShownDate();
                                boolean notRateUsNow = HomeFragmentAds.get("ads");
                                // Days are compared as DateUtils.getTimeDate strings: the popup
                                // shows only if its last showing was on another day.
                                String oldAdsShownDate = DateUtils.getTimeDate(adsShownDate.get("ads_date"));

                                long timestamp = System.currentTimeMillis();
                                String currentAdsShownDate = DateUtils.getTimeDate(timestamp);

                                // notRateUsNow is the ads flag read from the session; false sends
                                // this ad to stopAds.
                                if (!oldAdsShownDate.equals(currentAdsShownDate) && notRateUsNow) {
                                    Rect displayRectangle = new Rect();
                                    Window window = getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_ads, null);// get xml view
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AdsCustomAlertDialog);

                                    // Minimum sizes equal to the visible display frame make the
                                    // popup fill the screen.
                                    view.setMinimumWidth((int) (displayRectangle.width() * 1f));
                                    view.setMinimumHeight((int) (displayRectangle.height() * 1f));
                                    ImageView imageView = view.findViewById(R.id.imageView);
                                    ExtendedFloatingActionButton button = view.findViewById(R.id.actionButton);
                                    ImageButton imageButton = view.findViewById(R.id.closeBtn);
                                    TextView textView = view.findViewById(R.id.textClose);
                                    ProgressBar progressBar = view.findViewById(R.id.progressBar);
                                    // time_limit is in seconds; the bar and the label start at
                                    // that value.
                                    progressBar.setMax((int) adsModel.getTime_limit());
                                    textView.setText("" + adsModel.getTime_limit());
                                    // With no URL and no target there is nothing to open, so the
                                    // action button hides.
                                    if (adsModel.getUrl().equals("") && adsModel.getTarget().equals("")) {
                                        button.setVisibility(View.GONE);
                                    } else {
                                        button.setVisibility(View.VISIBLE);
                                    }
                                    builder.setView(view);

                                    AlertDialog dialog = builder.create();

                                    try {
                                        // adsModel.getImageUri is loaded into the popup's image;
                                        // the listener below decides when the close button
                                        // appears.
                                        RequestBuilder<Drawable> requestBuilder = Glide.with(MainActivity.this).load(adsModel.getImageUri());
                                        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // With no image there is no countdown, so the close button shows at once
                                                imageButton.setVisibility(View.VISIBLE);
                                                textView.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.INVISIBLE);
                                                return false;
                                            }

                                            // Counts time_limit seconds, ticking each second; each
                                            // tick writes the shown date and moves the bar and
                                            // label, so with time_limit 5 the label counts down
                                            // through the remaining whole seconds. Returning false
                                            // lets Glide put the drawable into the view.
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Close button appears only after the countdown has run out
                                                AdsCountDownTimer = new CountDownTimer(adsModel.getTime_limit() * 1000, 1000) {

                                                    @Override
                                                    public void onTick(long l) {
                                                        // Integer division drops the remainder, so 4999 ms
                                                        // left shows as 4.
                                                        long timeLimit = l / 1000;
                                                        // Storing the shown date on every tick marks the ad
                                                        // as seen today even if the app closes
                                                        // mid-countdown.
                                                        session.createAdsShownDate(timestamp);
                                                        progressBar.setProgress((int) timeLimit);
                                                        textView.setText("" + timeLimit);

                                                    }

                                                    @Override
                                                    public final void onFinish() {
                                                        imageButton.setVisibility(View.VISIBLE);
                                                        textView.setVisibility(View.GONE);
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        AdsCountDownTimer = null;
                                                    }

                                                }.start();
                                                // false means Glide still displays the image itself.
                                                return false;
                                            }
                                        };
                                        requestBuilder.listener(listener);
                                        requestBuilder.into(imageView);
                                    } catch (IllegalArgumentException e) {
                                        // do nothing
                                    }

                                    // Closing ends the ad phase, which loads the home fragment and
                                    // runs Events.
                                    imageButton.setOnClickListener(view1 -> {
                                        dialog.dismiss();
                                        stopAds();
                                    });

                                    // The action records the showing, ends the ad phase, logs the
                                    // click and then opens the ad's URL or, lacking one, its
                                    // in-app target.
                                    button.setOnClickListener(view12 -> {

                                        // The walkthrough flag is turned off and the anniversary
                                        // date stamped alongside the ads date.
                                        session.createWalkthrough(false);
                                        session.createAdsShownDate(timestamp);
                                        session.createAnniversaryShownDate(timestamp);
                                        dialog.dismiss();
                                        AdsCountDownTimer = null;
                                        stopAds();

                                        // A failing click report is ignored so the ad still opens.
                                        try {
                                            AdsApi adsApi = new AdsApi();
                                            long endTime = System.currentTimeMillis();
                                            adsApi.saveClicksBigAds(MainActivity.this, endTime, adsModel.getId());
                                        }catch (NullPointerException ignored) {}

                                        // A URL takes priority over a target when both are set.
                                        if (!adsModel.getUrl().equals("")) {
                                            String url = adsModel.getUrl();
                                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                                url = "https://" + url;
                                            }
                                            Uri webpage = Uri.parse(url);
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(myIntent);
                                        } else {
                                            // An empty target opens nothing.
                                            if (!adsModel.getTarget().equals("")) {
                                                openTarget(adsModel.getTarget());
                                            }
                                        }
                                    });
                                    // Neither outside taps nor back close the popup, so only the
                                    // close and action buttons end it.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    // Stored at once, so no other ad opens a popup today; the other ads of this
                                    // reply are passed over, and the popup's close ends the ad phase.
                                    session.createAdsShownDate(timestamp);
                                    // break stops the loop, so one popup at most opens per reply.
                                    dialog.show();
                                    break;

                                } else {
                                    // An ad already shown today, or with the flag off, ends the ad
                                    // phase without a popup.
                                    stopAds();
                                }
                            } else {
                                stopAds();
                            }
                        }
                    } else {
                        // With no active ads the ad phase ends at once.
                        stopAds();
                    }
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Ends the ad phase: hides the loader, clears the ads flag, shows the home fragment unless a
     * screen is already shown (one chosen by MAIN_PAGE_DATA), then starts the event and rate check.
     */
    private void stopAds() {
        loadingView.setVisibility(View.GONE);
        session.createAdsSession(false);
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null)
            loadFragment(new HomeFragment());
        Events();
    }

    /**
     * Opens the rate-offer dialog; its button runs the rate check that may open RateActivity, and
     * cancel only dismisses it.
     */
    private void showRate() {
        try {
            // The shown time is saved first, so even if the dialog cannot open, for example with a
            // BadTokenException after the activity has gone, today counts as shown.
            session.createRateUsShownDate(System.currentTimeMillis());
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_rate_dialog_box, null);// get xml view

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            TextView title, message;
            Button cancel, submit;
            title = view.findViewById(R.id.title);
            message = view.findViewById(R.id.message);
            cancel = view.findViewById(R.id.cancel);
            submit = view.findViewById(R.id.submit);
            submit.setText("View More");
            cancel.setText(" Cancel  ");
            // From API 24 fromHtml takes a mode flag; the single-argument form is used below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                title.setText(Html.fromHtml("\uD83C\uDF89 Extra bonus of 500 HiCoins", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                message.setText(Html.fromHtml("Get " +"<b><u>500 HiCoins</b></u> now by giving 5-star rating for HiKing app on Google Playstore<br><br>" +
                        "You will need to submit the screenshot of rating. " +
                        "Only after it's verified by HiKing team, 500 HiCoins will be assigned to you", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            } else {
                title.setText(Html.fromHtml("\uD83C\uDF89 Extra bonus of 500 HiCoins"));
                message.setText(Html.fromHtml("Get " +"<b><u>500 HiCoins</b></u> now by giving 5-star rating for HiKing app on Google Playstore<br><br>" +
                        "You will need to submit the screenshot of rating. " +
                        "Only after it's verified by HiKing team, 500 HiCoins will be assigned to you"));
            }
            builder.setView(view);

            AlertDialog dialog = builder.create();

            // View More dismisses the dialog before starting the database check, so the dialog is
            // closed even when RateActivity does not open.
            submit.setOnClickListener(view1 -> {
                dialog.dismiss();
                redirectToPlayStore();
            });
            cancel.setOnClickListener(view12 -> dialog.dismiss());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

        } catch (WindowManager.BadTokenException | NullPointerException ignored) {
        }
    }

    /**
     * Opens RateActivity only when RateUs/rateUs has no entry with this uid, so a user with an
     * existing entry is not sent again; a cancelled read opens nothing.
     */
    public void redirectToPlayStore() {

        DatabaseReference shopDB = FirebaseDatabase.getInstance().getReference().child("RateUs/rateUs");
        Query query = shopDB.orderByChild("uid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A non-empty result means the user already has a rating record.
                if (!dataSnapshot.exists()) {
                    Intent intent = new Intent(MainActivity.this, RateActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the invalid-code note and text and hides the tick, success text and spinner; Submit is
     * left hidden, so an invalid code blocks submission until the field is cleared.
     */
    private void showInvalidCode() {
        note2.setVisibility(View.VISIBLE);
        validReferral.setVisibility(View.GONE);
        invalidText.setVisibility(View.VISIBLE);
        successText.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up users whose accountId equals the typed code; a match is accepted only if that user
     * is active, is not the current user and is not recorded as the current user's parent.
     */
    private void verifyInviteCode() {
        DatabaseReference userDB = FirebaseDatabase.getInstance().getReference().child("User");
        // The field text is read at query time and read again in the reply, so a later edit can
        // change the comparison.
        Query inviteQuery = userDB.orderByChild("accountId").equalTo(InviteText.getText().toString().trim());
        inviteQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        UserProfile user = postSnapshot.getValue(UserProfile.class);
                        try {
                            String temp = user.getAccountId();
                            // Status must be "true" in any letter case; a null field throws and
                            // counts as invalid.
                            if (temp.equals(InviteText.getText().toString().trim())
                                    && user.getStatus().equalsIgnoreCase("true")
                                    && !accountId.equals(user.getParentID()) && !accountId.equals(temp)) {
                                referrerUID = user.getUid();
                                referrerAccountId = user.getAccountId();
                                progressBar.setVisibility(View.GONE);
                                Submit.setVisibility(View.VISIBLE);
                                InviteText.setEnabled(false);
                                successText.setVisibility(View.VISIBLE);
                                invalidText.setVisibility(View.GONE);
                                note2.setVisibility(View.GONE);
                                validReferral.setVisibility(View.VISIBLE);
                                // Returning stops the loop, so later matches cannot override an
                                // accepted code; the field is disabled to keep the accepted code
                                // fixed.
                                return;
                            }
                            // A rejected match shows the invalid state, but a later matching child
                            // can still be accepted.
                            showInvalidCode();
                        } catch (NullPointerException e) {
                            showInvalidCode();
                        }
                    }
                } else {
                    showInvalidCode();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled query the spinner stays visible and Submit stays hidden.
                Toast.makeText(MainActivity.this, "Error while getting data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * From Android O on, asks the user to exempt the app from battery optimization when it is not
     * already exempt; on older versions or when already exempt nothing appears.
     */
    public void checkBatteryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = this.getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // isIgnoringBatteryOptimizations is true when the app is exempt, in which case no
            // dialog is built.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_battery, null);// get xml view
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                TextView message = view.findViewById(R.id.message);
                TextView warning = view.findViewById(R.id.warning);
                builder.setView(view);

                AlertDialog dialog = builder.create();
                String hereText = "Tap Here";
                String moreText = " for more details.";
                String messageText = "Note: Step Counter can start counting your steps, ONLY AFTER you change your setting. ";
                messageText = messageText + hereText + moreText;

                // The span covers the eight characters of "Tap Here" that precede the eighteen of
                // " for more details.", computed from the string lengths.
                int start = messageText.length() - moreText.length() - hereText.length();
                int end = messageText.length() - moreText.length();
                SpannableString spannableString = new SpannableString(messageText);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        dialog.cancel();
                        new BatterySettingsDialog().openPhoneSettings(MainActivity.this);
                    }
                };
                // Clickable, underlined and bold styles share the same start and end offsets.
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UnderlineSpan(), start, end, 0);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                message.setText(spannableString);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps in a
                // TextView.
                message.setMovementMethod(LinkMovementMethod.getInstance());
                Button cancel = view.findViewById(R.id.cancelBtn);
                Button buy = view.findViewById(R.id.buyBtn);
                cancel.setVisibility(View.VISIBLE);
                buy.setVisibility(View.VISIBLE);

                // Opens the app's details settings and, if that screen is missing, the battery
                // optimization list; either result returns as REQUEST_BATTERY_OPTIMIZATION.
                buy.setOnClickListener(view1 -> {
                    dialog.cancel();
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION);
                    } catch (ActivityNotFoundException ex) {
                        // Only ActivityNotFoundException from the first intent leads to this
                        // fallback.
                        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION);
                    }
                });

                cancel.setOnClickListener(v -> {
                    dialog.cancel();
                });

                dialog.show();
            }
        }
    }

    /**
     * Applies the saved language to the default locale and the base context's resources before the
     * layout inflates; a null map falls back to "en", and a null language entry leaves the locale
     * unchanged.
     */
    private void LoadLanguage() {
        try {
            LanguageManager languageManager = new LanguageManager(MainActivity.this);
            HashMap<String, String> language = languageManager.getSelectedLang();

            String lang;
            try {
                // A null map throws here and the catch selects "en".
                lang = language.get("Language");
            } catch (NullPointerException ignored) {
                lang = "en";
            }

            // A null language value skips the change, leaving the current locale.
            if (lang != null) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Updating the base context's resources makes later string lookups and the layout
                // use the new locale.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
