/*
 * Shows a screen for finding friends: it reads the phone's contacts, looks each number up in the
 * Firebase Realtime Database, marks which contacts use the app and how they relate to the current
 * user, and lists them in a grouped, name-ordered RecyclerView. Friend requests by account ID run
 * through a chain of database callbacks (user lookup, block checks both ways, duplicate check, two
 * mirrored friend entries, a log entry) that ends in a push notification or a stored notification.
 * It also draws a QR code for the user's account, runs an ad pager and a share-image pager on
 * timers, and keeps a step count fed by broadcasts or read from the database. Session details read
 * in onCreate (uid, phone, provider id, account ID, name) are shared fields that the later
 * database calls depend on.
 */
package com.caltavex.hiking.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.firebase.database.DatabaseException;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Ranking.RankingActivity;
import com.caltavex.hiking.Scanner.SimpleScannerActivity;
import com.caltavex.hiking.activity.MainActivity;

import app.contacts.ContactListAdapter;
import app.contacts.ContactListAdapter.ContactActionListener;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.crypto.AesCipher;
import app.model.Contact;
import app.model.EventBanner;
import app.model.FriendStatus;
import app.model.NotificationItem;
import app.model.SpendMilestone;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.share.ShareImage;
import app.share.SharePagerAdapter;
import app.storage.ContactStorage;
import app.storage.ImageStorage;
import app.storage.UserSessionPrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindFriends extends AppCompatActivity implements ContactActionListener {
    public static final int ORANGE = 0xF79F19;
    public LinearLayoutManager layoutManager;
    private NotificationApi apiService;
    /**
     * Filled from UserSessionPrefs in onCreate; getContacts rewrites phone into its +91 form when
     * it is 10 digits long, so later reads see the prefixed value.
     */
    public String uid, phone, providerId, name, accountId, myImage;
    public View layoutView,adsLayout;
    public TextView Name, AccountId,Heading_Find, none,countFriendRequest,textLoad;
    public ClickableViewPager viewPagerView;
    public RecyclerView list_friendRecyclerView;
    public ProgressBar progressBar;
    /**
     * Maps a normalized phone number to a contact display name, so two contacts with the same
     * number collapse into one entry and the name read last wins.
     */
    public Map<String, String> namePhoneMap = new HashMap();
    public ArrayList<Contact> contact_list;
    /**
     * Cleared by getUsersData; the lists handled by checkFriendsList, checkFriendsList2 and
     * sortingContact are their own parameters that happen to share this name.
     */
    public ArrayList<Contact> match_list = new ArrayList();
    public ContactListAdapter adapter;
    public ContactStorage contactStorage;
    public ProgressDialog requestSending;
    public AlertDialog alertDialog;
    /**
     * Set true when an account-ID request starts and back to false when the request chain finishes
     * or finds an existing entry; showCustomDialog reads it only at the moment its dialog is
     * shown.
     */
    public boolean processing = false;
    public CardView request, cardView1,cardView5,cardView6;
    public ImageView qrcodeClick;
    public ScrollView scrollView;
    public ImageView qrcode;
    public ViewPager viewPager;
    public LinearLayout SliderDots;
    /**
     * -1 means no step count is known yet; a SENSOR_FILTER broadcast or getCountStep replaces it,
     * and getOptionShare uses the -1 check to decide whether to read today's steps from the
     * database first.
     */
    public long numSteps = -1;
    /**
     * timer drives the share-image pager in ViewImages and timerAds drives the ad pager; each runs
     * its tasks on its own background thread and is cancelled and nulled on touch, click,
     * dismissal or onDestroy.
     */
    public Timer timer,timerAds;
    /**
     * currentIndex and currentIndexOfAds hold the page each timer last moved to, so the next tick
     * continues from there.
     */
    public int currentIndex = 0,currentIndexOfAds = 0,count = 0;
    public CardView byScan,byCode;
    /**
     * Period in milliseconds between ad pages; setViewPager replaces it with the first ad's
     * duration and falls back to 5000.
     */
    public long adsDelay = 5000;
    public SharePagerAdapter viewPagerAdapter;
    public boolean statusView = false;

    /**
     * Builds the screen in a fixed order: views are bound before any text is set, session details
     * are read before getContacts (which compares numbers against phone and providerId), and
     * contacts are loaded before getUsersData walks them. The broadcast receiver registered here
     * is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactStorage = new ContactStorage();

        ImageView notificationActivity = toolbar.findViewById(R.id.notification);

        notificationActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindFriends.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes activities above
                // it; finish then removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Register the broadcast receiver and
        // set the action to the intent
        IntentFilter filter = new IntentFilter("SENSOR_FILTER");
        // While this activity lives, every SENSOR_FILTER broadcast updates numSteps through br.
        registerReceiver(br, filter);

        bindViews();

        // The keys read here must match the ones UserSessionPrefs stores; a missing key leaves the
        // matching field null.
        HashMap<String, String> user = new UserSessionPrefs(FindFriends.this).getUserDetails();
        uid = user.get("uid");
        phone = user.get("phone");
        providerId = user.get("provider_id");
        accountId = user.get("accountID");
        name = user.get("name");
        myImage = user.get("ImageUri");

        Name.setText(name);

        String accountid = "Account ID: " + accountId;
        AccountId.setText(accountid);

        Name.setTextColor(Color.parseColor("#f07c01"));
        // The width is measured from the name just set, so the three gradient colours span the
        // name once; MIRROR repeats the gradient reversed past that width, and the solid colour
        // set before is covered by the shader.
        float width = Name.getPaint().measureText(Name.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, Name.getTextSize(),
                new int[]{
                        Color.parseColor("#f9b429"),
                        Color.parseColor("#f59a16"),
                        Color.parseColor("#f07c01")
                }, null, Shader.TileMode.MIRROR);
        Name.getPaint().setShader(textShader);

        // One progress dialog is reused for the whole request chain; touches outside cannot close
        // it, so only the chain's callbacks dismiss it.
        requestSending = new ProgressDialog(this);
        requestSending.setCanceledOnTouchOutside(false);

        //Fetching phoneNumber from the contacts
        contact_list = getContacts(this);

        // getContacts returns a new list, empty when there are no contacts; the per-contact lookup
        // runs only when the device reports a connection, and the progress bar and loading text
        // stay until checkFriendsList hides them.
        if (contact_list != null) {
            boolean isConnected = NetworkUtils.isConnected(this);

            if (isConnected) {
                progressBar.setVisibility(View.VISIBLE);
                textLoad.setVisibility(View.VISIBLE);
                getUsersData(); //here we are storing matched contact and their sentStatus
            }else{
                Toast.makeText(FindFriends.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        // Each card navigates away and finishes this screen; cardView6 first reads the friend list
        // in checksFriends and leaves only once that read returns.
        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindFriends.this, FriendListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        cardView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindFriends.this, NewsFeedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        cardView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checksFriends();


            }
        });


        final SearchView searchView = layoutView.findViewById(R.id.searchView);
        // Both callbacks filter the adapter with the query, and an empty query restores the full
        // list through updateList. The adapter exists only after checkFriendsList or
        // sortingContact has run, so before contacts load a non-empty query shows "No Match
        // found", and the NullPointerException from updateList on an empty query is caught.
        // Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                try {
                    if (query.isEmpty()) {
                        adapter.updateList();
                    } else {
                        if (adapter != null) {
                            adapter.getFilter().filter(query);
                        } else {
                            Toast.makeText(FindFriends.this, "No Match found", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    if (newText.isEmpty()) {
                        adapter.updateList();
                    } else {
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);
                        } else {
                            Toast.makeText(FindFriends.this, "No Match found", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                return false;
            }
        });

        // Takes the SearchView's own clear button by its appcompat id and replaces its click
        // handling with the listener below.
        ImageView closeButton1 = searchView.findViewById(R.id.search_close_btn);

        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Search text field reset
                searchView.setQuery("", false);
                // Clears the text without submitting, then restores the unfiltered list once the
                // contacts have loaded.
                if (adapter != null) {
                    adapter.updateList();
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false after the toast lets the SearchView collapse as it normally
                // would.
                Toast.makeText(FindFriends.this, "close", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // The ad pager lives in a layout separate from layoutView; getAdsActivity adjusts
        // layoutView's bottom margin around it.
        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        getAdsActivity();
    }

    /**
     * Loads the ads for this screen's activity code. With at least one ad the pager is shown and
     * layoutView gets a bottom margin of ads_height so its content sits above the pager; with
     * none, or on any RuntimeException, the margin is 0 and the pager is gone. The margin is
     * written into layoutView's existing layout params object.
     */
    private void getAdsActivity(){
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutView.getLayoutParams();
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1019", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> value) {
                try{
                    if(value.size() > 0){
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(value);
                        int height = getResources().getDimensionPixelSize(R.dimen.ads_height);
                        layoutParams.bottomMargin = height;
                    }else{
                        layoutParams.bottomMargin = 0;
                        viewPagerView.setVisibility(View.GONE);
                    }
                }catch (RuntimeException e){
                    layoutParams.bottomMargin = 0;
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives the SENSOR_FILTER broadcasts registered in onCreate; an intent without STEPSCOUNT
     * sets numSteps to 0, not back to -1.
     */
    public BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            numSteps = intent.getLongExtra("STEPSCOUNT", 0);

        }
    };

    /**
     * Binds the ads to the pager, then starts a timer that first fires after 4000 ms and then
     * every adsDelay ms. Each tick posts to the pager because TimerTask runs on the Timer's thread
     * and views may only change on the UI thread. Tapping an ad stops the timer for the rest of
     * the activity's life and opens the tapped ad through AdsApi.
     */
    private void setViewPager(final ArrayList<AdsItem> adsList){

        AdsPagerAdapter viewPagerAdapter = new AdsPagerAdapter(FindFriends.this, adsList);
        viewPagerView.setAdapter(viewPagerAdapter);

        try{
            timerAds = new Timer();
        }catch (NullPointerException e){

        }

        try{
            // The period comes from the first ad only; an empty list throws
            // IndexOutOfBoundsException, a RuntimeException, so 5000 is used.
            adsDelay = adsList.get(0).getDuration();
        }catch (RuntimeException e){
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override public void onViewPagerClick(ViewPager viewPager)
            {

                try{
                    int position = viewPager.getCurrentItem();

                    try{
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    }catch (RuntimeException e){

                    }

                    // The page index at the moment of the tap picks the ad whose URL, id and
                    // activity code are sent together with the click time.
                    if(adsList != null){
                        long timeStamp = System.currentTimeMillis();
                        AdsApi postNewsApi = new AdsApi();
                        postNewsApi.intentUrl(FindFriends.this, adsList.get(position).getUrl(), adsList.get(position).getAdsId(), adsList.get(position).getActivityCode(), timeStamp);
                    }
                }catch (RuntimeException e){

                }

            }
        });

        timerAds.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first ad after the last: with 3 ads the index goes 0, 1, 2,
                        // 0, 1 and so on.
                        currentIndexOfAds = currentIndexOfAds + 1 > adsList.size() - 1  ? 0 : currentIndexOfAds + 1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        }, 4000, adsDelay);

    }

    /**
     * Looks up every view inside layoutView and wires the request, scan, account-ID and QR cards;
     * onCreate calls it before touching Name, AccountId or the list views, which are null until
     * then.
     */
    private void bindViews() {
        layoutView = findViewById(R.id.layoutView);
        Name = layoutView.findViewById(R.id.name);
        AccountId = layoutView.findViewById(R.id.referid);
        list_friendRecyclerView = layoutView.findViewById(R.id.list_friend);
        progressBar = layoutView.findViewById(R.id.progressBar);
        textLoad = layoutView.findViewById(R.id.textLoad);
        Heading_Find = layoutView.findViewById(R.id.heading_Find);
        none = layoutView.findViewById(R.id.none);
        cardView1 = layoutView.findViewById(R.id.cardView1);
        cardView5 = layoutView.findViewById(R.id.cardView5);
        cardView6 = layoutView.findViewById(R.id.cardView6);
        qrcodeClick = layoutView.findViewById(R.id.qrcodeClick);
        request = layoutView.findViewById(R.id.request);
        byCode = layoutView.findViewById(R.id.byCode);
        byScan = layoutView.findViewById(R.id.byScan);
        countFriendRequest = layoutView.findViewById(R.id.countFriendRequest);
        scrollView = layoutView.findViewById(R.id.scrollView);

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent friendRequest = new Intent(FindFriends.this, RequestActivity.class);
                startActivity(friendRequest);
            }
        });

        byScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindFriends.this, SimpleScannerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        byCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });

        qrcodeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR card is disabled while the dialog is built and enabled again at the end
                // of showQrCustomDialog.
                qrcodeClick.setEnabled(false);
                showQrCustomDialog();
            }
        });

    }

    /**
     * Recounts pending requests on every resume, so the badge is refreshed each time the screen
     * comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        isgettingRequest(uid);

    }

    /**
     * Stops both timers so no task posts to views of a destroyed activity, and unregisters br,
     * which onCreate registered.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Encodes data into a QR matrix of the given size, paints dark modules in colorPrimary and
     * light ones opaque white, overlays the qr_logo2 bitmap in the centre and puts the result into
     * qrcode. Any exception leaves qrcode unchanged. qrcode must be bound first, as
     * showQrCustomDialog does before calling GenerateClick.
     */
    public void CreateQRCode(String data, String charset, Map hashMap, int height, int width) {
        try {
            // Round-trips the data through the charset's bytes before encoding; characters that
            // charset cannot represent are replaced at this step.
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(data.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, width, height,
                    hashMap);

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // One int per module in row-major order, the layout setPixels expects with stride
            // matrixWidth: module (3, 2) in a 500-wide matrix sits at 2 * 500 + 3 = 1003.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++)
                    pixels[offset + x] = matrix.get(x, y) ? getResources().getColor(R.color.colorPrimary, null) : 0xFFFFFFFF;
            }

            Bitmap qrCodeMap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            qrCodeMap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);


            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo2);

            Bitmap finalQrCodeAndLogo = mergeBitmaps(logo, qrCodeMap);

            qrcode.setImageBitmap(finalQrCodeAndLogo);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the QR payload: the account ID wrapped in double quotes is encrypted with AesCipher,
     * with key and text both as UTF-16LE bytes, and the returned string is drawn as a 500 by 500
     * QR code. Error correction level H, the highest QR level, leaves room for the logo
     * mergeBitmaps paints over the centre. Exceptions are swallowed, so a failure leaves the image
     * view empty.
     */
    public void GenerateClick() {
        try {
            String str = String.format(
                    "%s invites you to download TrailBuddy app! " +
                            "Use the referral code \"" + accountId + "\"" +
                            " and you will get 10 HiCoins on successful sign up.\n\n" +
                            " Download https://play.google.com/store/apps/details?id=com.example.trailbuddy", name);
            char c = '"';

            String message = c + accountId + c;

            String str_key = "QR_KEY_PLACEHOLDER";

            String CipherText = AesCipher.encrypt(str_key.getBytes("UTF-16LE"), message.getBytes("UTF-16LE"));

            HashMap hashMap = new HashMap();
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            CreateQRCode(CipherText, "UTF-8", hashMap, 500, 500);
        } catch (Exception e2) {

        }
    }

    /**
     * Draws qrcode onto a new bitmap of the same size and config, then the logo centred on top;
     * neither input is changed. A 500 px code with a 120 px logo puts the logo's top-left corner
     * at (500 - 120) / 2 = 190 on both axes; a logo larger than the code gets negative offsets and
     * is clipped.
     */
    public Bitmap mergeBitmaps(Bitmap logo, Bitmap qrcode) {

        int height = qrcode.getHeight();

        Bitmap combined = Bitmap.createBitmap(qrcode.getWidth(), height, qrcode.getConfig());
        Canvas canvas = new Canvas(combined);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        canvas.drawBitmap(qrcode, new Matrix(), null);

        int centreX = (canvasWidth - logo.getWidth()) / 2;
        int centreY = (canvasHeight - logo.getHeight()) / 2;

        canvas.drawBitmap(logo, centreX, centreY, null);

        return combined;
    }

    /**
     * Reads the user's FrinedList once, keeps the uids of entries marked FRIEND with status true,
     * adds the user's own uid, and opens RankingActivity with that list under "friendsList". With
     * no stored entries the list holds only the user's own uid.
     */
    private void checksFriends() {
        final ArrayList<String> friendsUidList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> dataSnapshotIterator = dataSnapshot.getChildren().iterator();
                    while (dataSnapshotIterator.hasNext()) {
                        FriendStatus friendsList = dataSnapshotIterator.next().getValue(FriendStatus.class);
                        // Both conditions must hold, so a FRIEND entry whose status flag is false
                        // is left out of the ranking.
                        if (friendsList.getFriendStatus().equals("FRIEND") && friendsList.isStatus()) {
                            friendsUidList.add(friendsList.getFriendUid());
                        }
                    }
                }

                try{
                    // The own uid is added so the ranking includes the user; without a uid nothing
                    // opens and this screen stays.
                    if (uid != null) {
                        friendsUidList.add(uid);
                        //Intent to Ranking
                        Intent intent = new Intent(FindFriends.this, RankingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putStringArrayListExtra("friendsList", friendsUidList);
                        startActivity(intent);
                        finish();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads today's StepCounter records for this user and sets numSteps from a record whose uid
     * matches (the last one read wins if several do), or to 0 when none exist, then opens the
     * share dialog through ViewImages. getOptionShare calls it only while numSteps is still -1.
     */
    private void getCountStep() {
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        final Calendar calendar = Calendar.getInstance();
        // The pattern must match how dates are stored: month unpadded and day padded, so month 3,
        // day 5 ends in "-3-05" after the year.
        String calendarToDate = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(calendar.getTime());

        databaseReference.child("StepCounter").child(uid).orderByChild("date").equalTo(calendarToDate).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    while (iterator.hasNext()) {
                        DataSnapshot snapshot = iterator.next();
                        try {
                            SpendMilestone stepAndCoin = snapshot.getValue(SpendMilestone.class);
                            if (stepAndCoin != null) {
                                if (stepAndCoin.getUid().equals(uid)) {
                                    numSteps = stepAndCoin.getCounter();
                                }
                            }
                        } catch (DatabaseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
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
     * Builds and shows the share dialog: a pager of ShareImage pages chosen from stored session
     * values, one dot per page, and a timer that advances the page. Event pages come first when an
     * anniversary is active, then step, coin and cashback pages for values other than "0". The
     * timer stops when the dialog is dismissed or the pager is touched.
     */
    public void ViewImages() {

        final Dialog dialog = new Dialog(this, R.style.WideDialog);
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

        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(FindFriends.this);

        final String userImage = userSessionPrefs.getUserDetails().get("ImageUri");

        final HashMap<String, Long> coinsMap = userSessionPrefs.getCoinsDetails();
        final HashMap<String, Long> cashbackMap = userSessionPrefs.getCashBackDetails();

        // Values become strings here, so the checks below compare text; a missing map entry
        // becomes "null", which is not "0" and so still adds its page.
        final String steps = numSteps + "";

        final String spinCoins = coinsMap.get("earnedcoins") + "";

        final String cashback = cashbackMap.get("cashback") + "";

        final ArrayList<ShareImage> shareImageModels = new ArrayList<>();

        shareImageModels.clear();


        final HashMap<String, Boolean> anniversaryMap = userSessionPrefs.getAnniversary();
        final HashMap<String, Long> anniversaryDateMap = userSessionPrefs.getAnniversaryEndDate();

        // These unboxings need UserSessionPrefs to return all of these keys; a missing one throws
        // NullPointerException before the dialog is built.
        boolean anniversary = anniversaryMap.get("anniversary");
        long fromTimeMillis = anniversaryDateMap.get("anniversary_start_date");
        long toTimeMillis = anniversaryDateMap.get("anniversary_end_date");

        int anniversaryType = (int) userSessionPrefs.getAnniversaryType().get("anniversary_type");

        // anniversaryType 1, 2 and 3 select EVENT149, EVENT150 and EVENT151; any other type adds
        // no first event page, and extra banners then keep the default EVENT149.
        String event_code = "EVENT149";
        if (anniversary) {
            String anniversary_refer_image = userSessionPrefs.getAnniversaryReferImage().get("anniversary_refer_image");
            if (anniversaryType == 1) {
                event_code = "EVENT149";
                shareImageModels.add(new ShareImage(event_code, fromTimeMillis, toTimeMillis, anniversary_refer_image));
            } else if (anniversaryType == 2) {
                event_code = "EVENT150";
                shareImageModels.add(new ShareImage(event_code, fromTimeMillis, toTimeMillis, anniversary_refer_image));
            } else if (anniversaryType == 3) {
                event_code = "EVENT151";
                shareImageModels.add(new ShareImage(event_code, fromTimeMillis, toTimeMillis, anniversary_refer_image));
            }

            try {
                ImageStorage imageStorage = new ImageStorage();
                // Extra banners from ImageStorage share the selected event code and date range,
                // each added as its own page with its stored URL.
                final boolean anniversary_more_images = (boolean) userSessionPrefs.getAnniversaryMoreImages().get("anniversary_more_images");
                ArrayList<EventBanner> storedEventBannersList = new ArrayList<>();
                if (anniversary_more_images) {
                    storedEventBannersList = imageStorage.getAllImages(this);
                    if (storedEventBannersList != null) {
                        for (int i = 0; i < storedEventBannersList.size(); i++) {
                            shareImageModels.add(new ShareImage(event_code, fromTimeMillis, toTimeMillis, storedEventBannersList.get(i).getUrl()));
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Zero values get no page: with steps "0", coins "12" and cashback "0" only the HICOIN149
        // page is added after any event pages.
        if (!steps.equals("0")) {
            shareImageModels.add(new ShareImage("STEP149", 0, 0, ""));
        }

        if (!spinCoins.equals("0")) {
            shareImageModels.add(new ShareImage("HICOIN149", 0, 0, ""));
        }

        if (!cashback.equals("0")) {
            shareImageModels.add(new ShareImage("CASHBACK149", 0, 0, ""));
        }


        viewPagerAdapter = new SharePagerAdapter(FindFriends.this, userImage, steps, spinCoins, cashback, shareImageModels);
        viewPager.setAdapter(viewPagerAdapter);
        // The page count comes from the adapter rather than shareImageModels and decides how many
        // dots are built; a single page hides the dots row.
        final int dotscount = viewPagerAdapter.getCount();

        if (dotscount == 1) {
            SliderDots.setVisibility(View.GONE);
        }

        final ImageView[] dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getDrawable(R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-independent units.
            params.setMargins(8, 0, 8, 0);

            SliderDots.addView(dots[i], params);
        }

        // With no page (a new user with nothing to show) there is no first dot to mark.
        if (dotscount > 0) dots[0].setImageDrawable(getDrawable(R.drawable.active_dot));

        // Resets every dot and marks the selected one; it also copies the position into
        // currentIndex so the timer continues from a page the user swiped to.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(getDrawable(R.drawable.non_active_dot));

                }

                currentIndex = position;

                dots[position].setImageDrawable(getDrawable(R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Any touch cancels the auto-advance for the rest of this dialog's life; returning false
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


        try {
            timer = new Timer(); // At this line a new Thread will be created
            // Fires first after 4000 ms, then every 2000 ms, and posts to the pager so
            // setCurrentItem runs on the UI thread.
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // The index wraps only after it passes shareImageModels.size(): with 2
                            // models it steps 1, 2, then 0, and setCurrentItem limits a value past
                            // the adapter's last page to that page.
                            currentIndex = currentIndex + 1 > shareImageModels.size() ? 0 : currentIndex + 1;
                            viewPager.setCurrentItem(currentIndex);
                        }
                    });
                }
            }, 4000, 2000);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        dialog.show();

    }


    /**
     * Counts entries marked RECEIVED_REQUEST in the user's FrinedList and shows the count on the
     * request badge, capped as "9+" above 9 (12 shows "9+", 4 shows "4"). A count of zero hides
     * the badge; when the node does not exist the badge is left as it was.
     */
    private void isgettingRequest(final String uid) {

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        mDatabaseReference.child("Friends").child("FrinedList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int countReq = 0;
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    while (iterator.hasNext()) {
                        FriendStatus friendStatus = iterator.next().getValue(FriendStatus.class);
                        String friendStatu = friendStatus.getFriendStatus();
                        if (friendStatu.equals("RECEIVED_REQUEST")) {
                            countReq++;
                        }
                    }

                    if (countReq > 0) {
                        countFriendRequest.setVisibility(View.VISIBLE);

                        String count = countReq > 9 ? "9+" : countReq + "";
                        countFriendRequest.setText(count);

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
     * Offers two ways to share: the banner option opens the image dialog, reading today's steps
     * first if numSteps is still -1; the text option sends the invite text. Each listener forces
     * its own button checked and then cancels the chooser.
     */
    private void getOptionShare() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_share, null);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FindFriends.this);
        final RadioButton bannerShare = view.findViewById(R.id.bannerShare);
        final RadioButton textShare = view.findViewById(R.id.textShare);

        builder.setView(view);
        final android.app.AlertDialog dialog = builder.create();

        bannerShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bannerShare.setChecked(true);
                if (numSteps == -1) {
                    getCountStep();
                } else {
                    ViewImages();
                }
                dialog.cancel();
            }
        });

        textShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                textShare.setChecked(true);
                inviteFriend();
                dialog.cancel();
            }
        });


        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Restarts this activity with the same intent and no transition animations, so contacts, list
     * and badge are all rebuilt from scratch.
     */
    private void getRefresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the referral text with the user's name and account ID through ACTION_SEND as
     * text/plain; when no installed app can handle it, nothing starts, which avoids
     * ActivityNotFoundException.
     */
    private void inviteFriend() {

        String message = String.format(
                "%s invites you to download TrailBuddy app! " +
                        "Use the referral code \"" + accountId + "\"" +
                        " to get bonus 10 HiCoins on successful sign up.\n\n" +
                        "Tap here to download TrailBuddy app now ➡ " +
                        "https://play.google.com/store/apps/details?id=com.example.trailbuddy", name);
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    //Checking whether the contact phoneNumber is using our app using firebase realtime database
    public void getUsersData() {
        // For each contact, queries User for profiles with that phone. A profile that is not the
        // user, has provider "phone" and status "true" becomes a Contact with status CANCEL and
        // sorting C; a number with no profile becomes NOT_INSTALLED with sorting D. Every reply
        // adds to one shared newContactList and calls checkFriendsList with it, so the list on
        // screen is rebuilt after each reply and holds all contacts only after the last one.
        match_list.clear();


        final ArrayList<Contact> newContactList = new ArrayList<>();
        newContactList.clear();
        HashMap<String, String> user = new UserSessionPrefs(this).getUserDetails();
        final String phone = user.get("phone");
        final String providerId = user.get("provider_id");
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        for (int z = 0; z < contact_list.size(); z++) {

            final int finalZ = z;

            // Contact numbers were normalized by getContacts, so a stored phone matches only when
            // it has exactly the same form.
            databaseReference.child("User").orderByChild("phone").equalTo(contact_list.get(z).getMobileNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Iterator<DataSnapshot> dataSnapshotIterator = dataSnapshot.getChildren().iterator();
                        while (dataSnapshotIterator.hasNext()) {
                            DataSnapshot user2 = dataSnapshotIterator.next();
                            UserProfile userProfile = user2.getValue(UserProfile.class);
                            if (!userProfile.getUid().equals(uid) && userProfile.getProviderId().equalsIgnoreCase("phone")) {
                                if (userProfile.getStatus().equalsIgnoreCase("true")) {
                                    String uid = userProfile.getUid();
                                    String name = userProfile.getName();
                                    String phoneNumber = userProfile.getPhone();
                                    // Ten-digit stored numbers get the +91 prefix so the listed
                                    // number has the same form as the contact numbers.
                                    if (phoneNumber.length() == 10) {
                                        phoneNumber = "+91" + phoneNumber;
                                    }
                                    String imageUri = userProfile.getImageUri();
                                    String sentStatus = "CANCEL";

                                    String sorting = "C";

                                    // Keeps the name saved in the phone's contacts next to the
                                    // profile name read from the database.
                                    String account_name = contact_list.get(finalZ).getContact_name();
                                    Contact contact = new Contact(uid, name, phoneNumber, imageUri, sentStatus, sorting, account_name);
                                    newContactList.add(contact);
                                }
                            }
                        }
                    } else {
                        // A number with no profile keeps only its normalized number and contact
                        // name; uid and status both hold NOT_INSTALLED.
                        String getContactPhone = contact_list.get(finalZ).getMobileNumber();
                        String uid = "NOT_INSTALLED";
                        String name = "";
                        String phoneNumber = getContactPhone;
                        String imageUri = null;
                        String sentStatus = "NOT_INSTALLED";
                        String sorting = "D";
                        String account_name = contact_list.get(finalZ).getContact_name();
                        Contact contact = new Contact(uid, name, phoneNumber, imageUri, sentStatus, sorting, account_name);
                        newContactList.add(contact);
                    }



                    checkFriendsList(newContactList);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Applies the user's FrinedList to the contacts: a RECEIVED_REQUEST entry removes that
     * contact, FRIEND sets sorting A, and any other status with status true is copied in with
     * sorting B. It then groups and orders the list, hides the loader and creates a new
     * ContactListAdapter on it. The parameter shadows the match_list field, and the adapter
     * receives the parameter list.
     */
    private void checkFriendsList(final ArrayList<Contact> match_list) {

        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        databaseReference.child("Friends").child("FrinedList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> dataSnapshotIterator = dataSnapshot.getChildren().iterator();
                    while (dataSnapshotIterator.hasNext()) {
                        FriendStatus friendsList = dataSnapshotIterator.next().getValue(FriendStatus.class);

                        String friendUid = friendsList.getFriendUid();
                        String sentStatus = friendsList.getFriendStatus();

                        // Each friend entry is compared by uid against every contact in the list.
                        for (int i = 0; i < match_list.size(); i++) {


                            if (friendUid.equals(match_list.get(i).getUid())) {


                                if (sentStatus.equals("RECEIVED_REQUEST")) {
                                    match_list.remove(i);
                                } else if (sentStatus.equals("FRIEND")) {
                                    match_list.get(i).setSentStatus("FRIEND");

                                    String sorting = "A";
                                    match_list.get(i).setSorting(sorting);
                                } else if (friendsList.isStatus()) {
                                    match_list.get(i).setSentStatus(sentStatus);

                                    String sorting = "B";
                                    match_list.get(i).setSorting(sorting);
                                }
                            }
                        }

                    }

                }

                // At least one contact is needed to show the list; otherwise the none view appears
                // and the list becomes invisible, though the adapter below is still set.
                if (match_list.size() >= 1) {

                    list_friendRecyclerView.setVisibility(View.VISIBLE);
                    none.setVisibility(View.GONE);

                    Collections.sort(match_list, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            String sort1 = lhs.getSorting();
                            String sort2 = rhs.getSorting();

                            return sort2.compareToIgnoreCase(sort1);
                        }
                    });


                    // Groups A (friends), C (app users with no entry) and everything else (B
                    // entries and D contacts without the app) are taken from match_list, which is
                    // then emptied and refilled group by group.
                    ArrayList<Contact> friends_list = new ArrayList<>();
                    ArrayList<Contact> myRequest_list = new ArrayList<>();
                    ArrayList<Contact> friendRequest_list = new ArrayList<>();

                    //Sorting acc to their status
                    for (int i = 0; i < match_list.size(); i++) {
                        if (match_list.get(i).getSorting().equals("A")) {
                            friends_list.add(match_list.get(i));
                        } else if (match_list.get(i).getSorting().equals("C")) {

                            myRequest_list.add(match_list.get(i));
                        } else {
                            friendRequest_list.add(match_list.get(i));
                        }
                    }

                    match_list.clear();

                    if (friends_list.size() > 0) {

                        Collections.sort(friends_list, new Comparator<Contact>() {
                            @Override
                            public int compare(Contact lhs, Contact rhs) {
                                String account_name1 = lhs.getContact_name();
                                String account_name2 = rhs.getContact_name();

                                // Comparing rhs with lhs orders names Z to A ignoring case; the
                                // reverse right after turns that into A to Z.
                                return account_name2.compareToIgnoreCase(account_name1);
                            }
                        });

                        Collections.reverse(friends_list);

                        match_list.addAll(friends_list);
                    }


                    if (myRequest_list.size() > 0) {

                        Collections.sort(myRequest_list, new Comparator<Contact>() {
                            @Override
                            public int compare(Contact lhs, Contact rhs) {
                                String account_name1 = lhs.getContact_name();
                                String account_name2 = rhs.getContact_name();

                                return account_name2.compareToIgnoreCase(account_name1);
                            }
                        });

                        Collections.reverse(myRequest_list);

                        match_list.addAll(myRequest_list);
                    }


                    if (friendRequest_list.size() > 0) {

                        Collections.sort(friendRequest_list, new Comparator<Contact>() {
                            @Override
                            public int compare(Contact lhs, Contact rhs) {
                                String account_name1 = lhs.getContact_name();
                                String account_name2 = rhs.getContact_name();

                                return account_name2.compareToIgnoreCase(account_name1);
                            }
                        });

                        Collections.reverse(friendRequest_list);

                        match_list.addAll(friendRequest_list);
                    }

                    // The whole list is reversed and the layout manager below uses reverse layout,
                    // which draws position 0 at the bottom, so the last item is shown on top. With
                    // friends a and b, app user c and non-user d: [a, b, c, d] becomes [d, c, b,
                    // a], shown top to bottom as a, b, c, d.
                    Collections.reverse(match_list);

                } else {
                    none.setVisibility(View.VISIBLE);
                    list_friendRecyclerView.setVisibility(View.INVISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                textLoad.setVisibility(View.GONE);

                list_friendRecyclerView.setHasFixedSize(true);

                layoutManager = new LinearLayoutManager(FindFriends.this);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                list_friendRecyclerView.setLayoutManager(layoutManager);
                list_friendRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // Each call creates a new adapter and replaces the previous one; the search
                // callbacks filter whichever adapter the field holds at that moment.
                adapter = new ContactListAdapter(FindFriends.this, match_list);

                list_friendRecyclerView.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Per-contact form of checkFriendsList: queries FrinedList for an entry with each contact's
     * uid, applies the same remove, A and B rules at the index captured when the query was made,
     * and after every reply shows the list through sortingContact or the none view.
     */
    private void checkFriendsList2(final ArrayList<Contact> match_list) {

        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        for (int z = 0; z < match_list.size(); z++) {

            final int finalZ = z;
            databaseReference.child("Friends").child("FrinedList").child(uid).orderByChild("friendUid").equalTo(match_list.get(z).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        Iterator<DataSnapshot> dataSnapshotIterator = dataSnapshot.getChildren().iterator();
                        while (dataSnapshotIterator.hasNext()) {
                            DataSnapshot friends = dataSnapshotIterator.next();
                            FriendStatus friendStatus = friends.getValue(FriendStatus.class);
                            String friendUid = friendStatus.getFriendUid();
                            String sentStatus = friendStatus.getFriendStatus();
                            if (friendUid.equals(match_list.get(finalZ).getUid())) {

                                if (sentStatus.equals("RECEIVED_REQUEST")) {
                                    match_list.remove(finalZ);
                                } else if (sentStatus.equals("FRIEND")) {
                                    match_list.get(finalZ).setSentStatus("FRIEND");

                                    String sorting = "A";
                                    match_list.get(finalZ).setSorting(sorting);
                                } else if (friendStatus.isStatus()) {
                                    match_list.get(finalZ).setSentStatus(sentStatus);

                                    String sorting = "B";
                                    match_list.get(finalZ).setSorting(sorting);
                                }
                            }

                        }
                    }

                    if (match_list.size() >= 1) {

                        sortingContact(match_list);

                    } else {
                        none.setVisibility(View.VISIBLE);
                        list_friendRecyclerView.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /**
     * Adapter callback: shows why an action did not go through and restarts the screen once the
     * message is closed.
     */
    @Override
    public void refresh(String name, String sentStatus) {
        alertBox(name, sentStatus);
    }

    /**
     * Only RECEIVED_REQUEST and CANCEL set a message; any other status shows a dialog with just
     * the OK button. Closing it in any way calls getRefresh.
     */
    private void alertBox(String name, String sentStatus) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FindFriends.this);

        alertDialog.setPositiveButton(android.R.string.ok, null);

        if (sentStatus.equals("RECEIVED_REQUEST")) {
            alertDialog.setMessage("You have already received request from " + name);
        } else if (sentStatus.equals("CANCEL")) {
            alertDialog.setMessage("Request is cancelled by " + name);
        }


        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getRefresh();
            }
        });

        alertDialog.show();

    }

    /*Getting name, phoneNumber and image from the contacts
     */
    public ArrayList<Contact> getContacts(Context context) {

        //Fetching phone contacts
        ContentResolver cr = context.getContentResolver();
        // Reads every phone row of the contacts provider with all columns, so a contact with
        // several numbers gives one row per number. Each number loses parentheses, whitespace and
        // hyphens, then one leading 0, then gains +91 when 10 digits remain: "(012) 345-67890"
        // becomes "01234567890", then "1234567890", then "+911234567890". When the user signed in
        // by phone, their own number is skipped.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String mobilenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            mobilenumber = mobilenumber.replaceAll("[()\\s-]+", "");
            mobilenumber = mobilenumber.replace(" ", "");

            if (mobilenumber.startsWith("0")) {
                // Because the string starts with 0, indexOf returns 0 and only that first zero is
                // dropped: "00123" becomes "0123".
                mobilenumber = mobilenumber.substring(mobilenumber.indexOf("0") + 1, mobilenumber.length());

            }

            if (mobilenumber.length() == 10) {
                mobilenumber = "+91" + mobilenumber;
            }

            // The phone field itself is rewritten to +91 form on the first row read, so the
            // comparison uses the same format as the contact numbers.
            if (providerId.equals("phone")) {
                if (phone.length() == 10) {
                    phone = "+91" + phone;
                }
                if (phone.equals(mobilenumber)) {
                    continue;
                }
            }

            // Keyed by number, so a later row with the same number replaces the earlier name.
            namePhoneMap.put(mobilenumber, name);

        }

        final ArrayList<Contact> contacts = new ArrayList<>();


        // HashMap iteration order is unspecified, so contacts come out in no set order before
        // getUsersData queries them.
        for (Map.Entry<String, String> entry : namePhoneMap.entrySet()) {
            String phone = entry.getKey();
            String name = entry.getValue();

            // Fields are set directly; sorting starts at D, and getUsersData builds new Contact
            // objects from the number and name kept here.
            Contact contact = new Contact();
            contact.contact_name = name;
            contact.mobileNumber = phone;
            contact.uid = "";
            contact.photoURI = "";
            contact.sentStatus = "";
            contact.sorting = "D";
            contact.account_name = "";

            contacts.add(contact);
        }

        //Closing cursor
        cursor.close();

        return contacts;
    }

    /**
     * Second step of the request chain: looks in the target user's block list for an entry naming
     * the current user. A match stops the chain with a toast and closes the progress dialog;
     * otherwise selfBlockListCheck runs. It needs the target's uid, so it only follows
     * checkAccountId.
     */
    private void checking(final UserProfile userProfile, final long timestamp) {

        final DatabaseReference mDatabaseRefernece = FirebaseDatabase.getInstance().getReference();

        mDatabaseRefernece.child("BlockUser").child("block")
                .child(userProfile.getUid())
                .orderByChild("friendUid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //It returns true if the location has data, false otherwise
                if (dataSnapshot.exists()) {
                    requestSending.dismiss();
                    Toast.makeText(FindFriends.this, "You blocked " + userProfile.getName(), Toast.LENGTH_SHORT).show();
                } else {

                    selfBlockListCheck(userProfile, timestamp);
                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * First step of the request chain: finds users whose accountId equals the entered text and,
     * for each one with status "true", continues with checking. A missing or inactive account ends
     * the chain with "This account doesn't exist". The timestamp captured at submit travels
     * through every step and becomes the FrinedLogs key.
     */
    private void checkAccountId(final String accountId, final long timestamp) {
        final DatabaseReference mDatabaseRefernece = FirebaseDatabase.getInstance().getReference();
        mDatabaseRefernece.child("User").orderByChild("accountId").equalTo(accountId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                    while (iterator.hasNext()) {

                        DataSnapshot user = iterator.next();


                        UserProfile userProfile = user.getValue(UserProfile.class);

                        if (userProfile.getStatus().equalsIgnoreCase("true")) {
                            checking(userProfile, timestamp);
                        } else {
                            Toast.makeText(FindFriends.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                            requestSending.dismiss();
                        }
                    }
                } else {
                    requestSending.dismiss();
                    Toast.makeText(FindFriends.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Third step: looks in the current user's own block list for the target; a match stops the
     * chain with a toast, otherwise sendRequest runs.
     */
    private void selfBlockListCheck(final UserProfile userProfile, final long timestamp) {

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        mDatabaseReference.child("BlockUser").child("block")
                .child(uid)
                .orderByChild("friendUid").equalTo(userProfile.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            requestSending.dismiss();
                            Toast.makeText(FindFriends.this, "You have blocked " + userProfile.getName(), Toast.LENGTH_SHORT).show();
                        } else {
                            sendRequest(userProfile.getUid(), timestamp);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Fourth step: looks for an existing entry for the target in the current user's FrinedList.
     * RECEIVED_REQUEST, SENT and FRIEND each produce a toast, and the first also restarts the
     * screen; any existing entry ends the chain, closing both dialogs and clearing processing.
     * With no entry, AddFriendList writes the request.
     */
    private void sendRequest(final String friendUid, final long timestamp) {

        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        mDatabaseReference.child("Friends").child("FrinedList").child(uid).orderByChild("friendUid").equalTo(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                    while (iterator.hasNext()) {
                        DataSnapshot title = iterator.next();
                        FriendStatus friendStatus = title.getValue(FriendStatus.class);
                        String sentStatus = friendStatus.getFriendStatus();

                        if (sentStatus.equals("RECEIVED_REQUEST")) {
                            Toast.makeText(FindFriends.this, "This person have already requested to be a friend, kindly confirm!", Toast.LENGTH_SHORT).show();
                            getRefresh();
                        } else if (sentStatus.equals("SENT")) {

                            Toast.makeText(FindFriends.this, "You have already sent the request", Toast.LENGTH_SHORT).show();

                        } else if (sentStatus.equals("FRIEND")) {

                            Toast.makeText(FindFriends.this, "This person is already in your friend list", Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every existing entry whatever its status, closing the
                        // account-ID dialog and the progress dialog so a new request can start.
                        alertDialog.dismiss();
                        requestSending.dismiss();
                        processing = false;

                    }
                } else {


                    // No entry exists yet, so the request is written as SENT from the current
                    // user's side.
                    AddFriendList(friendUid, "SENT", timestamp);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Writes the current user's side: FrinedList/{uid}/{friendUid} gets the given status, the
     * friend's uid, the server timestamp and status true. updateChildren merges, so other fields
     * under that key stay. Only after a successful write does updateFriend add the mirrored entry.
     */
    private void AddFriendList(final String friendUid, final String friendStatus, final long timestamp) {
        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("friendStatus", friendStatus);   //Sent
        hashMap.put("friendUid", friendUid);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        hashMap.put("status", true);
        mDatabaseReference.child(friendUid).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {

                    // The mirrored entry for the friend is RECEIVED_REQUEST, while friendStatus
                    // (SENT here) is carried on for the log entry.
                    updateFriend(friendUid, timestamp, "RECEIVED_REQUEST", friendStatus);

                }
            }
        });

    }

    /**
     * Writes the friend's side: FrinedList/{friend}/{current user} with RECEIVED_REQUEST. The
     * parameter uid is the friend and this.uid is the current user, so both names appear together
     * here. On success it toasts "sent" and logs the request with set_sentStatus.
     */
    private void updateFriend(final String uid, final long timestamp, final String friendStatus, final String set_sentStatus) {

        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("friendStatus", friendStatus);   //Received Request
        hashMap.put("friendUid", this.uid);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        hashMap.put("status", true);

        final String sentStatus = set_sentStatus; //Request is sent
        mDatabaseReference.child(this.uid).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(FindFriends.this, "sent", Toast.LENGTH_SHORT).show();

                    // uid here is the friend parameter, which the log stores as friendUid.
                    updateFriendSummaryUId(sentStatus, uid, true, timestamp);
                }
            }
        });


    }

    /**
     * Logs the request under FrinedLogs/{current user}/{timestamp}, where the key is the client
     * time captured at submit and the stored timestamp field is server time. On success it closes
     * both dialogs, clears processing and notifies the friend.
     */
    private void updateFriendSummaryUId(final String friendStatus, final String friendUid, final boolean status, final long timestamp) {

        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedLogs").child(uid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("friendStatus", friendStatus);   //Sent
        hashMap.put("friendUid", friendUid);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        hashMap.put("status", status);
        mDatabaseReference.child(timestamp + "").updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    alertDialog.dismiss();
                    requestSending.dismiss();
                    processing = false;
                    // "New friend request" arrives in readyForNotification's name parameter and is
                    // passed on as the notification's name.
                    readyForNotification("New friend request", friendUid);
                }
            }
        });


    }

    /**
     * Binds qrcode to the dialog's image view before GenerateClick, which draws into qrcode, then
     * shows the dialog and enables the QR card again. The local alertDialog shadows the field, so
     * the request chain never dismisses this dialog.
     */
    private void showQrCustomDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_qrcode, viewGroup, false);
        qrcode = dialogView.findViewById(R.id.qrcode);
        GenerateClick();

        //Now we need an AlertDialog.Builder object
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FindFriends.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.DialogTheme);
        qrcodeClick.setEnabled(true);
    }

    /**
     * Account-ID dialog: blank input, the user's own ID (exact text) or input of 5 characters or
     * fewer after trimming is rejected with a toast. Valid input shows the progress dialog and
     * starts checkAccountId with the untrimmed text and the current time. The dialog goes into the
     * alertDialog field so the request chain can dismiss it.
     */
    private void showCustomDialog() {

        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_search_by_account_id, viewGroup, false);
        Button submit = dialogView.findViewById(R.id.addFriends);

        final EditText accountid = dialogView.findViewById(R.id.accountid);
        //Now we need an AlertDialog.Builder object
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FindFriends.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountid.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FindFriends.this, "Enter accountId", Toast.LENGTH_SHORT).show();
                } else if (accountid.getText().toString().equals(accountId)) {
                    Toast.makeText(FindFriends.this, "Enter valid friend's account ID", Toast.LENGTH_SHORT).show();

                } else if (accountid.getText().toString().trim().length() <= 5) {
                    Toast.makeText(FindFriends.this, "Enter valid friend's account ID", Toast.LENGTH_SHORT).show();
                } else {

                    requestSending.setMessage("\tChecking...");
                    requestSending.show();
                    processing = true;
                    checkAccountId(accountid.getText().toString(), System.currentTimeMillis());
                }

            }
        });

        //finally creating the alert dialog and displaying it
        alertDialog = builder.create();

        alertDialog.show();
        // processing is read once, when the dialog opens, so a request started from this dialog
        // does not change the setting already applied to it.
        if (processing) {
            alertDialog.setCanceledOnTouchOutside(false);
        } else {
            alertDialog.setCanceledOnTouchOutside(true);
        }

    }

    /**
     * Same grouping and ordering as the end of checkFriendsList, applied in place to the given
     * list, followed by a new adapter; checkFriendsList2 calls it only with a non-empty list.
     */
    private void sortingContact(ArrayList<Contact> match_list) {

        list_friendRecyclerView.setVisibility(View.VISIBLE);
        none.setVisibility(View.GONE);

        Collections.sort(match_list, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                String sort1 = lhs.getSorting();
                String sort2 = rhs.getSorting();

                return sort2.compareToIgnoreCase(sort1);
            }
        });


        ArrayList<Contact> friends_list = new ArrayList<>();
        ArrayList<Contact> myRequest_list = new ArrayList<>();
        ArrayList<Contact> friendRequest_list = new ArrayList<>();

        //Sorting acc to their status
        for (int i = 0; i < match_list.size(); i++) {
            if (match_list.get(i).getSorting().equals("A")) {
                friends_list.add(match_list.get(i));
            } else if (match_list.get(i).getSorting().equals("C")) {

                myRequest_list.add(match_list.get(i));
            } else {
                friendRequest_list.add(match_list.get(i));
            }
        }

        match_list.clear();

        if (friends_list.size() > 0) {

            Collections.sort(friends_list, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    String account_name1 = lhs.getContact_name();
                    String account_name2 = rhs.getContact_name();

                    return account_name2.compareToIgnoreCase(account_name1);
                }
            });

            Collections.reverse(friends_list);

            match_list.addAll(friends_list);
        }


        if (myRequest_list.size() > 0) {

            Collections.sort(myRequest_list, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    String account_name1 = lhs.getContact_name();
                    String account_name2 = rhs.getContact_name();

                    return account_name2.compareToIgnoreCase(account_name1);
                }
            });

            Collections.reverse(myRequest_list);

            match_list.addAll(myRequest_list);
        }


        if (friendRequest_list.size() > 0) {

            Collections.sort(friendRequest_list, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    String account_name1 = lhs.getContact_name();
                    String account_name2 = rhs.getContact_name();

                    return account_name2.compareToIgnoreCase(account_name1);
                }
            });

            Collections.reverse(friendRequest_list);

            match_list.addAll(friendRequest_list);
        }

        Collections.reverse(match_list);

        progressBar.setVisibility(View.GONE);
        textLoad.setVisibility(View.GONE);

        list_friendRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(FindFriends.this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        list_friendRecyclerView.setLayoutManager(layoutManager);
        list_friendRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ContactListAdapter(FindFriends.this, match_list);

        list_friendRecyclerView.setAdapter(adapter);
    }

    /**
     * Adapter callback that restarts the screen through getRefresh.
     */
    @Override
    public void refresh() {
        getRefresh();
    }

    /**
     * Prepares the push for friendUid: the body is the user's name followed by "sent you a
     * request", the target is RECEIVED_REQUEST, the title is "IMAGE_REQUEST" followed by the
     * user's uid, and a missing image URL becomes "". It also creates the FCM Retrofit service,
     * which sendNotifications needs.
     */
    @Override
    public void readyForNotification(final String name, final String friendUid) {

        apiService = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);

        HashMap<String, String> userDetails = new UserSessionPrefs(this).getUserDetails();
        final String userName = userDetails.get("name");
        String text = userName + " sent you a request";
        final String body = text;
        String title = "IMAGE_REQUEST" + userDetails.get("uid");
        final String target = "RECEIVED_REQUEST";
        String imageUri = userDetails.get("ImageUri");
        if (imageUri == null) {
            imageUri = "";
        }

        final String myImageUrl = imageUri;
        final String finalName = name;
        final String finalTitle = title;
        getDeviceTokenfromServer(friendUid, body, target, finalTitle, finalName, myImageUrl);

    }

    /**
     * Adapter callback that opens the share chooser.
     */
    @Override
    public void shareApp() {
        getOptionShare();
    }

    /**
     * Reads the friend's stored device token; with a token it sends the push, without one it
     * stores the notification in the database instead. Arguments are positional, so the title
     * string arrives in sendNotifications' uid parameter and in storeNotification's image
     * parameter.
     */
    private void getDeviceTokenfromServer(final String registrationId, final String body, final String target, final String title, final String finalName, final String myImageUrl) {

        final DatabaseReference mDatabaseRef2 = FirebaseDatabase.getInstance().getReference();
        mDatabaseRef2.child("DeviceToken").child(registrationId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceTokenRecord token = dataSnapshot.getValue(DeviceTokenRecord.class);

                    //Function to send notification to friend
                    sendNotifications(token.getToken(), finalName, body, target, title, myImageUrl);

                } else {

                    storeNotification(target, finalName, body, title, registrationId);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Posts the push through apiService, which readyForNotification sets, so that call must come
     * first. An HTTP 200 whose body reports success 1 restarts the screen; other responses and
     * failures do nothing.
     */
    public void sendNotifications(String usertoken, String name, String message, String sentStatus, String uid, String image) {
        NotificationData data = new NotificationData(name, message, sentStatus, image, uid);
        NotificationMessage sender = new NotificationMessage(data, usertoken);
        apiService.sendNotifcation(sender).enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(Call<SendResult> call, Response<SendResult> response) {
                // body() is read only after a 200 code has been seen.
                if (response.code() == 200) {
                    if (response.body().success == 1) {

                        getRefresh();

                    }
                }
            }

            @Override
            public void onFailure(Call<SendResult> call, Throwable t) {
            }
        });


    }


    // Stores the notification under the receiver's uid, keyed by a generated push key
    public void storeNotification(String target, String name, String message, String image, String uid) {
        // The push key is generated locally before the read; the single read of the whole
        // Notification node only triggers the write to Notification/{uid}/{key}, with the client
        // time as both id and timestamp.
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        final long timestamp = System.currentTimeMillis();
        final String id = timestamp + "";

        final DatabaseReference myRef = databaseReference.child("Notification");
        final String key = myRef.push().getKey();

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    NotificationItem notification = new NotificationItem(target, id, name, message, image, "", "", true, timestamp);
                    myRef.child(uid).child(key).setValue(notification);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
