/*
 * Lets the signed-in user gift HiCoins to another user, chosen from a friends dropdown or typed as
 * an account ID, and records the transfer in Firebase Realtime Database. A send is a chain of
 * asynchronous callbacks. The balance is re-read from EarnedCoins, the recipient is looked up in
 * User, and a confirmation dialog is shown. Then the sender's coins are decremented and a
 * TransactionDetails record and a receiver Gift record are written, before the sender Gift record
 * and a push or stored notification follow and the activity finishes. Most steps start only inside
 * the success callback of the step before, and uid, name and myAccountId, read from the session in
 * onCreate, key every path. The friends dropdown reloads on each resume, and an ad carousel
 * rotates on a Timer that onDestroy cancels.
 */
package com.caltavex.hiking.gift;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseException;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;

import app.friends.FriendListAdapter;
import app.ads.AdsItem;
import app.ads.AdsCallback;
import app.ads.AdsApi;
import app.ads.AdsPagerAdapter;
import app.shared.core.keyboard.KeyboardUtils;
import app.model.CoinsRecord;
import app.model.FriendStatus;
import app.model.Contact;
import app.model.NotificationItem;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.fcm.RetrofitClient;
import app.fcm.NotificationApi;
import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationData;
import app.fcm.SendResult;
import app.fcm.NotificationMessage;
import app.storage.UserSessionPrefs;
import app.date.DateUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftActivity extends AppCompatActivity {
    /**
     * Set from the launching intent's backPressed extra. When true, leaving this screen starts
     * MainActivity explicitly instead of just popping back to the previous activity.
     */
    public boolean backPressed=false;
    /**
     * Ad carousel state: timerAds drives the rotation, currentIndexOfAds is the page last chosen
     * by the timer, and adsDelay is the period in milliseconds, replaced by the first ad's
     * duration once ads load.
     */
    public View adsLayout; public ClickableViewPager viewPagerView ; public Timer timerAds; public int currentIndexOfAds=0; public long adsDelay =5000l;
    public TextInputLayout textInputLayout2, textInputLayout3;
    public EditText accountidEnter, message, hicoin;
    public Button send;
    public TextView wallet;
    /**
     * Friends dropdown whose tag holds the chosen friend's uid, or an empty string when none is
     * chosen. The send button uses this tag to choose between the uid path and the typed account
     * ID path.
     */
    public InstantAutoComplete accountidSelect;
    public ProgressBar progressBar;
    public String name, uid, myAccountId;
    /**
     * Balance used for the first, local check on send. It starts from the session cache and is
     * replaced by the server value when getCoinsData returns.
     */
    public long coins;
    /**
     * Friends resolved to full profiles for the dropdown. chechMatchList clears and refills it on
     * every resume.
     */
    public ArrayList<Contact> friendsList_match;
    public UserSessionPrefs session;
    /**
     * Assigned anew on each sendNotifications call.
     */
    private NotificationApi apiService;



    @Override
    public void onBackPressed() {
        try {
            // With the flag set, back starts MainActivity and finishes this activity rather than
            // only popping it.
            if (backPressed) {
                startActivity(new Intent(GiftActivity.this, MainActivity.class));
                finish();
            }
            else super.onBackPressed();
        }catch (NullPointerException e){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        try {
            // Defaults to false when the extra is absent.
            backPressed = getIntent().getBooleanExtra("backPressed",false);
        }catch (NullPointerException n){
            n.printStackTrace();
        }

        session = new UserSessionPrefs(GiftActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);

        // The navigation icon follows the same rule as back, but always finishes, starting
        // MainActivity first only when backPressed is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (backPressed) {
                        Intent intent = new Intent(GiftActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }catch (NullPointerException n){
                    finish();
                }
            }
        });



        // Created here so that chechMatchList, first run from onResume, has a list to clear and
        // fill.
        friendsList_match = new ArrayList<>();

        // Identity and account ID of the signed-in user come from the session store. Every
        // database path built below is keyed by this uid.
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        name = user.get("name");
        myAccountId = user.get("accountID");

        HashMap<String, Long> earncoins = session.getCoinsDetails();
        // The cached balance shows at once, and getCoinsData then overwrites it with the server
        // value.
        coins = earncoins.get("earnedcoins");


        wallet=findViewById(R.id.wallet);
        // The empty tag marks that no friend has been picked from the dropdown yet.
        accountidSelect=findViewById(R.id.accountidSelect); accountidSelect.setTag("");
        textInputLayout2=findViewById(R.id.textInputLayout2);
        textInputLayout3=findViewById(R.id.textInputLayout3);
        accountidEnter=findViewById(R.id.accountidEnter);
        message=findViewById(R.id.message);
        hicoin=findViewById(R.id.hicoin);
        send=findViewById(R.id.send);
        progressBar=findViewById(R.id.progressBar);

        wallet.setText(""+coins);

        getCoinsData();

        accountidSelect.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap released within the right icon's width from the view's right edge
                    // opens the full list. Other touches return false so normal text editing still
                    // receives them.
                    if(event.getRawX() >= (accountidSelect.getRight() - accountidSelect.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        accountidSelect.showDropDown();
                        return true;
                    }
                }
                return false;
            }
        });


        accountidEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // While an account ID is typed, textInputLayout2 is disabled; clearing the field
                // enables it again.
                if (charSequence.length() > 0) {
                    textInputLayout2.setEnabled(false);
                } else {
                    textInputLayout2.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        accountidSelect.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text in the dropdown disables textInputLayout3. Emptying it also resets the
                // tag, so the send path falls back to the typed account ID.
                if (charSequence.length() > 0) {
                    textInputLayout3.setEnabled(false);
                } else {
                    accountidSelect.setTag("");
                    textInputLayout3.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        accountidSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The friend's uid goes into the tag while the name is shown. The send path reads
                // the tag, not the visible text.
                Contact friendDetails = (Contact) adapterView.getItemAtPosition(i);

                String NameSelect = friendDetails.getAccount_name();
                String uid= friendDetails.getUid();

                accountidSelect.setText(NameSelect);
                accountidSelect.setTag(uid);
            }
        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Checks run in this order: connectivity, at least one recipient field,
                    // message, amount, then the cached balance. The first check that fails shows a
                    // toast and stops the send.
                    if (NetworkUtils.isConnected(GiftActivity.this)) {

                        Toast toast;

                        if (accountidEnter.getText().toString().trim().isEmpty() && accountidSelect.getText().toString().trim().isEmpty() ) {
                            toast = Toast.makeText(GiftActivity.this, "Enter Friend AccountId or select friend", Toast.LENGTH_SHORT);
                            toast.show();

                        }else if (accountidSelect.getTag().toString().trim().isEmpty()) {

                            // No friend is picked, so the typed account ID is the recipient and is
                            // later matched against the accountId field in User.
                            if (accountidEnter.getText().toString().trim().isEmpty()) {
                                toast = Toast.makeText(GiftActivity.this, "Enter Friend AccountId", Toast.LENGTH_SHORT);
                                toast.show();

                            }else if (message.getText().toString().trim().isEmpty()) {
                                toast = Toast.makeText(GiftActivity.this, "Enter message", Toast.LENGTH_SHORT);
                                toast.show();

                            } else if (hicoin.getText().toString().trim().isEmpty()) {
                                toast = Toast.makeText(GiftActivity.this, "Enter HiCoin", Toast.LENGTH_SHORT);
                                toast.show();

                            } else if (coins >= Long.parseLong(hicoin.getText().toString().trim())) {
                                // Hiding the button keeps a second send from starting while the
                                // chain runs. visibility() shows it again on the failure paths.
                                send.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);

                                // This client time seeds both the order ID and the gift ID; the
                                // stored timestamp fields use the server time instead.
                                long timestamp = System.currentTimeMillis();

                                getCoinsData(accountidEnter.getText().toString().trim(),
                                        message.getText().toString().trim(),
                                        Long.parseLong(hicoin.getText().toString().trim()),
                                        timestamp);

                            } else {
                                toast = Toast.makeText(GiftActivity.this, "You have insufficient HiCoin", Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        } else {
                            // A friend is picked, so the tag's uid is the recipient and
                            // accountidEnter is ignored even if it holds text.
                            if (message.getText().toString().trim().isEmpty()) {
                                toast = Toast.makeText(GiftActivity.this, "Enter message", Toast.LENGTH_SHORT);
                                toast.show();

                            } else if (hicoin.getText().toString().trim().isEmpty()) {
                                toast = Toast.makeText(GiftActivity.this, "Enter HiCoin", Toast.LENGTH_SHORT);
                                toast.show();

                            } else if (coins >= Long.parseLong(hicoin.getText().toString().trim())) {
                                send.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);

                                long timestamp = System.currentTimeMillis();

                                getCoinsData2(accountidSelect.getTag().toString().trim(),
                                        message.getText().toString().trim(),
                                        Long.parseLong(hicoin.getText().toString().trim()),
                                        timestamp);

                            } else {
                                toast = Toast.makeText(GiftActivity.this, "You have insufficient HiCoin", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                        // Reached after every validation outcome unless an exception was thrown
                        // first.
                        KeyboardUtils.hideKeyboardFrom(GiftActivity.this, hicoin);
                    } else {
                        Toast.makeText(GiftActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }catch (NullPointerException n){
                    n.printStackTrace();
                }catch (NumberFormatException n){
                    // Only an amount too long for a long fails to parse, and that is more than any balance.
                    Toast.makeText(GiftActivity.this, "You have insufficient HiCoin", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs once per creation of the screen, before the ad carousel is set up.
        setRibbonUpdate();


        adsLayout= findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        // The pager stays hidden unless the ad request returns at least one ad.
        getAdsActivity();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The friends dropdown is rebuilt on every resume, so friendships changed elsewhere show
        // up on return.
        checksFriends();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer's background thread, so no further page changes are posted to
        // this activity's pager after it is destroyed.
        if(timerAds != null){
            timerAds.cancel();
            timerAds=null;
        }
        super.onDestroy();
    }









    /**
     * Requests ads for a fixed activity code. The pager is shown only for a non-empty list, and
     * any runtime exception in handling it, a null list included, hides it.
     */
    private void getAdsActivity() {

        AdsApi ca = new AdsApi();
        ca.getAdsActivity("CODE-1011", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> list) {

                try {
                    if (list.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(list);
                    } else {
                        viewPagerView.setVisibility(View.GONE);
                    }

                }catch (RuntimeException r){
                    viewPagerView.setVisibility(View.GONE);
                }


            }

        });


    }

    private void setViewPager( ArrayList<AdsItem> adsList) {
        AdsPagerAdapter viewPagerAdapter = new AdsPagerAdapter(this, adsList);
        viewPagerView.setAdapter(viewPagerAdapter);

        try{
            timerAds =new Timer();

        }catch (NullPointerException n){}

        try{
            // The first ad's duration sets the period for the whole rotation. An empty list or
            // other runtime error falls back to 5000 ms.
            adsDelay=adsList.get(0).getDuration();

        }catch (RuntimeException r){
            adsDelay=5000l;
        }

        // A tap stops auto-rotation for the rest of this screen's life and hands the tapped ad's
        // URL, ad ID, activity code and click time to AdsApi.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try{

                    final int currentItem = viewPager.getCurrentItem();

                    try{
                        if(timerAds != null){
                            timerAds.cancel();
                            timerAds=null;
                        }
                    }catch (RuntimeException r){}



                    if(adsList != null){

                        long timestamp = System.currentTimeMillis();

                        AdsApi c=new AdsApi();
                        c.intentUrl(GiftActivity.this,adsList.get(currentItem).getUrl(),adsList.get(currentItem).getAdsId(),adsList.get(currentItem).getActivityCode(), timestamp);

                    }
                }catch (RuntimeException r){}

            }
        });


        // The first switch comes after 4000 ms and the next ones every adsDelay ms. Timer.schedule
        // rejects a period of zero or less, so the duration must be positive.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // view's UI thread.
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {

                        // The index wraps to the first page after the last. With 3 ads it goes 0,
                        // 1, 2, and then 2 + 2 > 3 gives 0; with one ad it stays at 0.
                        currentIndexOfAds = (currentIndexOfAds + 2>adsList.size())? 0 : currentIndexOfAds+1;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        Log.e("Timer "+viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));



                    }
                });

            }
        }, 4000l,adsDelay);
    }






    /**
     * Loads this user's friendship entries whose friendStatus is FRIEND and keeps only those whose
     * status flag is also true, then hands them to chechMatchList. With no matching entries it
     * only shows a toast, and the dropdown keeps its previous adapter.
     */
    private void checksFriends() {

        ArrayList<FriendStatus> friendList = new ArrayList<>();

        FirebaseDatabase.getInstance()
                .getReference().child("Friends").child("FrinedList").child(uid).orderByChild("friendStatus").equalTo("FRIEND")
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {

                            try {
                                // A record that cannot be mapped throws DatabaseException, and a
                                // null friendStatus throws NullPointerException. Either one aborts
                                // the whole load, so the dropdown is not updated.
                                for (DataSnapshot mDataSnapshot : snapshot.getChildren()) {
                                    FriendStatus item = mDataSnapshot.getValue(FriendStatus.class);
                                    if (item.getFriendStatus().equals("FRIEND") && item.isStatus()) {
                                        friendList.add(item);
                                    }
                                }

                                chechMatchList(friendList);

                            } catch (DatabaseException | NullPointerException d) {
                                d.printStackTrace();
                            }

                        } else {
                            Toast.makeText(GiftActivity.this, "No friend", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }



    /**
     * Reads the whole User node once and compares each user's uid with every friend uid, so the
     * cost grows with users times friends. Each match becomes a Contact built from the user's
     * name, phone, image URI and the friendship status.
     */
    private void chechMatchList(ArrayList<FriendStatus> friendList) {
        friendsList_match.clear();
        FirebaseDatabase.getInstance()
                .getReference().child("User").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    UserProfile item = dataSnapshot.getValue(UserProfile.class);
                    for (int i = 0; i < friendList.size(); i++) {
                        String friendUid = friendList.get(i).getFriendUid();

                        if (item.getUid().equals(friendUid)) {

                            String account_name = item.getName();
                            String number_name = item.getPhone();
                            String uid = item.getUid();
                            String uri = item.getImageUri();
                            String friendStatus = friendList.get(i).getFriendStatus();
                            String status = "A";
                            String txt = "";

                            Contact contacts = new Contact(uid, account_name, number_name, uri, friendStatus, status, txt);


                            friendsList_match.add(contacts);
                        }

                    }

                    // This block runs once per user, so the list is re-sorted and a new adapter is
                    // set after each one. The last pass leaves every match sorted by name,
                    // ignoring case.
                    try {
                        if (friendsList_match.size() > 0) {
                            Collections.sort(friendsList_match, new Comparator<Contact>() {
                                @Override
                                public int compare(Contact lhs, Contact rhs) {
                                    return lhs.getAccount_name().compareToIgnoreCase(rhs.getAccount_name());

                                }
                            });

                            FriendListAdapter adapter = new FriendListAdapter(GiftActivity.this, friendsList_match);
                            // A threshold of 1 makes suggestions appear after a single typed
                            // character.
                            accountidSelect.setThreshold(1);
                            accountidSelect.setAdapter(adapter);
                        }

                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }




    /**
     * Looks up the recipient by accountId. Only a profile whose status reads true, ignoring case,
     * goes on to the confirmation dialog. An inactive profile or no match shows the send button
     * again and reports that the account doesn't exist, and several active profiles with the same
     * ID each open their own dialog.
     */
    private void checkAccountId(String id, String message, long hicoin, long timestamp, long totalHiCoins) {

        FirebaseDatabase.getInstance()
                .getReference().child("User").orderByChild("accountId").equalTo(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot.exists()) {

                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                UserProfile item = dataSnapshot.getValue(UserProfile.class);

                                if (item.getStatus().equalsIgnoreCase("true")) {

                                    showMesg(item.getUid(), item.getName(), item.getAccountId(), message, hicoin, timestamp, totalHiCoins);

                                } else {
                                    visibility();
                                    Toast.makeText(GiftActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();

                                }

                            }

                        }else {
                            visibility();
                            Toast.makeText(GiftActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }



    /**
     * Works like checkAccountId but matches the uid field; it is used when a friend was picked
     * from the dropdown.
     */
    private void checkUidId(String id, String message, long hicoin, long timestamp, long totalHiCoins) {

        FirebaseDatabase.getInstance()
                .getReference().child("User").orderByChild("uid").equalTo(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                UserProfile item = dataSnapshot.getValue(UserProfile.class);

                                if (item.getStatus().equalsIgnoreCase("true")) {

                                    showMesg(item.getUid(), item.getName(), item.getAccountId(), message, hicoin, timestamp, totalHiCoins);

                                } else {
                                    visibility();
                                    Toast.makeText(GiftActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }else {
                            visibility();
                            Toast.makeText(GiftActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }






    /**
     * Refreshes the balance from the server. A matching EarnedCoins record updates coins, the
     * wallet text and the session cache, while no record leaves the cached value shown.
     */
    private void getCoinsData() {

        FirebaseDatabase.getInstance()
                .getReference().child("EarnedCoins").orderByChild("uid").equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                CoinsRecord item = dataSnapshot.getValue(CoinsRecord.class);

                                // The uid comparison repeats the query filter, and a record that
                                // maps to null is skipped.
                                if (item != null && item.getUid().equals(uid)) {

                                    coins = item.getCoins();
                                    wallet.setText("" + (coins));
                                    session.createEarnedCoinSession(coins);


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
     * Second balance check, against the server, for the typed account ID path; a covering balance
     * is passed on as totalHiCoins. A short balance or no record shows a toast and restarts the
     * activity through getRefersh, which reloads the balance. Example: server 25 with amount 30
     * gives the toast and a restart.
     */
    private void getCoinsData(String id, String message, long hicoin, long timestamp) {

        FirebaseDatabase.getInstance()
                .getReference().child("EarnedCoins").orderByChild("uid").equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                CoinsRecord item = dataSnapshot.getValue(CoinsRecord.class);

                                if(item!=null) {
                                    // Each matching record is judged on its own, and the amount
                                    // must be covered by the server value, not only by the cached
                                    // one.
                                    if (item.getUid().equals(uid) && item.getCoins() >= hicoin) {

                                        long totalHiCoins = item.getCoins();

                                        checkAccountId(id, message, hicoin, timestamp, totalHiCoins);


                                    }else {
                                        Toast.makeText(GiftActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                                        getRefersh();
                                    }
                                }

                            }

                        }else {
                            Toast.makeText(GiftActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                            getRefersh();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }



    /**
     * Same server check as the four-argument getCoinsData, but it continues to checkUidId for a
     * friend picked from the dropdown.
     */
    private void getCoinsData2(String id, String message, long hicoin, long timestamp) {

        FirebaseDatabase.getInstance()
                .getReference().child("EarnedCoins").orderByChild("uid").equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                CoinsRecord item = dataSnapshot.getValue(CoinsRecord.class);

                                if(item!=null) {
                                    if (item.getUid().equals(uid) && item.getCoins() >= hicoin) {

                                        long totalHiCoins = item.getCoins();

                                        checkUidId(id, message, hicoin, timestamp, totalHiCoins);


                                    }else {
                                        Toast.makeText(GiftActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                                        getRefersh();
                                    }
                                }

                            }

                        }else {
                            Toast.makeText(GiftActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                            getRefersh();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }



    /**
     * Reads the EarnedCoins record of the given uid and passes its balance to updateDetailsGifter,
     * which credits that user. No record or a uid mismatch ends here without any message.
     */
    private void getCoinsDataOfGifter(String id, String name, String accountId, String message, long hicoin, long timestamp) {

        FirebaseDatabase.getInstance()
                .getReference().child("EarnedCoins").orderByChild("uid").equalTo(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                CoinsRecord item = dataSnapshot.getValue(CoinsRecord.class);

                                if (item != null) {
                                    if (item.getUid().equals(id)) {

                                        long totalHiCoinsGifter = item.getCoins();


                                        updateDetailsGifter(id, name, accountId, message, hicoin, timestamp, totalHiCoinsGifter);

                                    }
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
     * Writes the sender's transaction record under TransactionDetails, own uid, then orderId. The
     * uid argument is the recipient and is only passed on to SendGift, while this.uid is the
     * sender.
     */
    private void getTransDetails(String uid, String name, String accountId, String message, long hicoin, long timestamp, long totalHiCoins) {
        String remarks = "Gift to " + name;
        String sub = "" + timestamp;
        // Joins the own account ID with the last half of the timestamp's digits. Timestamp
        // 1234567890123 has 13 digits and 13 / 2 = 6, so substring(7, 13) gives 890123. Two sends
        // whose timestamps end alike would write to the same path.
        String orderId = "O-" + myAccountId + sub.substring(sub.length() - (sub.length() / 2), sub.length());

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        // A null value in updateChildren deletes productId at this path rather than storing it.
        hashMap.put("productId", null);
        hashMap.put("uid", this.uid);
        hashMap.put("coins", hicoin);
        hashMap.put("totalHiCoins", totalHiCoins);
        hashMap.put("status", true);
        hashMap.put("remarks", remarks);
        hashMap.put("type", 45654);
        // The server fills in its own time when the write is applied.
        hashMap.put("timestamp", ServerValue.TIMESTAMP);


        reference
                .child(this.uid)
                .child(orderId)
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            // The receiver's gift record is written only after the sender's
                            // transaction record is stored.
                            SendGift(uid, name, accountId, message, hicoin, timestamp);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // No record, no gift: the deducted coins go back
                        HashMap<String, Object> refund = new HashMap<>();
                        refund.put("coins", ServerValue.increment(hicoin));
                        FirebaseDatabase.getInstance().getReference().child("EarnedCoins").child(GiftActivity.this.uid).updateChildren(refund);
                        // totalHiCoins here is already the balance after the deduction, so adding
                        // hicoin gives back the value from before the gift: 90 + 30 = 120.
                        session.createEarnedCoinSession(totalHiCoins + hicoin);
                        Toast.makeText(GiftActivity.this, "Gift not sent, please try again", Toast.LENGTH_SHORT).show();
                        visibility();
                    }
                });
    }


    /**
     * Writes the recipient's transaction record under TransactionDetails, recipient uid, then
     * orderId, with the sender's name and the message in the remarks. The order ID uses the
     * recipient's account ID and the same timestamp suffix as getTransDetails. On success it
     * toasts and notifies the recipient; a failure has no effect.
     */
    private void getTransDetailsGifter(String uid, String name, String accountId, String message, long hicoin, long timestamp, long totalHiCoinsGifter) {
        String remarks = "Gift from " + this.name + "\nwith the message as below:\n\n" + message;
        String sub = "" + timestamp;
        String orderId = "O-" + accountId + sub.substring(sub.length() - (sub.length() / 2), sub.length());

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("TransactionDetails");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("productId", null);
        hashMap.put("uid", uid);
        hashMap.put("coins", hicoin);
        hashMap.put("totalHiCoins", totalHiCoinsGifter);
        hashMap.put("status", false);
        hashMap.put("remarks", remarks);
        hashMap.put("type", 79456);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);


        reference
                .child(uid)
                .child(orderId)
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Toast.makeText(GiftActivity.this, "Successfully gifted", Toast.LENGTH_SHORT).show();

                            getDeviceTokenfromServer(uid, hicoin, message);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });


    }


    /**
     * Writes the gift under Gift/ReceiverHiCoins, recipient uid, then giftId. GFT- plus the client
     * timestamp forms the gift ID, so the receiver and sender records share it. On success the
     * sender record and the notification both start, without waiting for each other.
     */
    private void SendGift(String uid, String name, String accountId, String message, long hicoin, long timestamp) {

        /**  Receiver  **/
        DatabaseReference receiverHiCoins = FirebaseDatabase.getInstance().getReference().child("Gift/ReceiverHiCoins");

        String giftId = "GFT-" + timestamp;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("giftId", giftId);
        hashMap.put("uid", uid);
        hashMap.put("sendByUid", this.uid);
        hashMap.put("message", message);
        hashMap.put("coins", hicoin);
        hashMap.put("senderType", 753);
        hashMap.put("giftType", 1);
        hashMap.put("status", true);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);


        receiverHiCoins
                .child(uid)
                .child(giftId)
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                            Toast.makeText(GiftActivity.this, "Successfully gifted", Toast.LENGTH_SHORT).show();

                            recordGift(giftId, uid, message, hicoin);

                            getDeviceTokenfromServer(uid, hicoin, message);




                        }
                    }
                });

    }



    /**
     * Mirrors the gift under Gift/SenderHiCoins, own uid, then giftId, holding only the ID,
     * sender, status and server time. Nothing further depends on whether this write succeeds.
     */
    private void recordGift(String giftId, String uid, String message, long hicoin) {

        /**  Sender  **/
        DatabaseReference sender = FirebaseDatabase.getInstance().getReference().child("Gift/SenderHiCoins");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("giftId", giftId);
        hashMap.put("sendByUid", this.uid);
        hashMap.put("status", true);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);


        sender
                .child(this.uid)
                .child(giftId)
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {

                        }
                    }
                });
    }


    /**
     * Deducts the amount from the sender, and on success caches the new balance and writes the
     * sender's transaction record. The check repeats the one done in getCoinsData against the
     * balance read there.
     */
    private void updateDetails(String uid, String name, String accountId, String message, long hicoin, long timestamp, long totalHiCoins) {

        if (totalHiCoins >= hicoin) {

            // Example: 120 - 30 = 90 goes into the session and on to getTransDetails.
            long finalHiCoins = totalHiCoins-hicoin;



            DatabaseReference update = FirebaseDatabase.getInstance()
                    .getReference().child("EarnedCoins").child(this.uid);

            HashMap<String, Object> hashMap = new HashMap<>();
            // ServerValue.increment subtracts on the server from whatever value it holds when the
            // write is applied.
            hashMap.put("coins", ServerValue.increment(-hicoin));

            update
                    .updateChildren(hashMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {

                                session.createEarnedCoinSession(finalHiCoins);

                                getTransDetails(uid, name, accountId, message, hicoin, timestamp, finalHiCoins);

                            }

                        }
                    });


        } else {
            Toast.makeText(GiftActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Credits the amount to the given uid through a server-side increment. On success it writes
     * that user's transaction record with the locally computed total, for example 40 + 30 = 70.
     */
    private void updateDetailsGifter(String uid, String name, String accountId, String message, long hicoin, long timestamp, long totalHiCoinsGifter) {
        long finalHiCoins = totalHiCoinsGifter+hicoin;


        DatabaseReference update = FirebaseDatabase.getInstance()
                .getReference().child("EarnedCoins").child(uid);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("coins", ServerValue.increment(hicoin));

        update
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {

                            getTransDetailsGifter(uid, name, accountId, message, hicoin, timestamp, finalHiCoins);
                        }
                    }
                });


    }


    /**
     * Shows a confirmation dialog with the amount and the recipient's name. Back and outside
     * touches cannot close it, so one of its two buttons must be pressed: Yes starts the deduction
     * and No shows the send button again.
     */
    private void showMesg(String uid, String name, String accountId, String message, long hicoin, long timestamp, long totalHiCoins) {

        View view = LayoutInflater.from(this).inflate(R.layout.layout_gift_1, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        TextView textView = view.findViewById(R.id.message);
        textView.setText("You are gifting " + hicoin + " HiCoins to " + name + ".");

        Button bt_no = view.findViewById(R.id.cancel);
        Button bt_yes = view.findViewById(R.id.submit);

        builder.setView(view);
        final AlertDialog dialog = builder.create();


        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button stays hidden on this path; on success the activity later
                // finishes.
                dialog.dismiss();

                updateDetails(uid, name, accountId, message, hicoin, timestamp, totalHiCoins);
            }
        });

        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                visibility();
                dialog.dismiss();

            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // show throws BadTokenException when the activity's window is no longer valid, as when the
        // lookup returns after the screen has closed; the dialog is then skipped.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }


    }

    /**
     * Shows the send button and hides the spinner. It runs on the recipient lookup failures, on No
     * in the dialog and after a failed sender transaction record.
     */
    private void visibility() {
        send.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Restarts this activity with its original intent, keeping extras such as backPressed.
     * overridePendingTransition(0, 0) on both sides suppresses the close and open animations, so
     * the reload shows no transition.
     */
    private void getRefersh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }



    /**
     * Builds the notification text from the sender's name, the amount and the message, then reads
     * the recipient's entry in DeviceToken. With a token a push is sent; without one the
     * notification is stored under Notification for the recipient.
     */
    private void getDeviceTokenfromServer(String uid, long hicoin, String message ){

        String title="Gift from "+ this.name;
        String remarks="Tap here to accept the gift of "+ hicoin +" HiCoins from "+ this.name + " with the message as below:\n\n" + message;

        DatabaseReference token = FirebaseDatabase.getInstance()
                .getReference().child("DeviceToken").child(uid);


        token.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()){

                    DeviceTokenRecord item=snapshot.getValue(DeviceTokenRecord.class);

                    String deviceToken = item.getToken();


                    sendNotifications(deviceToken, "GiftAccept", title, remarks);
                }else {
                    String type="GiftAccept";
                    storeNotification(type,title,remarks,uid);
                }
                // The activity finishes once the token read returns, in both branches, without
                // waiting for the push or the stored notification.
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sends the data payload to the device token through Retrofit asynchronously, so the callback
     * may arrive after the activity has finished. Only a failed call shows a toast.
     */
    public void sendNotifications(String deviceToken, String type, String title, String message) {

        NotificationData data = new NotificationData(title,  message, type, "", "null");

        apiService = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        NotificationMessage sender = new NotificationMessage(data, deviceToken);

        apiService.sendNotifcation(sender)
                .enqueue(new Callback<SendResult>() {
                    @Override
                    public void onResponse(Call<SendResult> call, Response<SendResult> response) {

                        if (response.raw().code() == 200) {
                            int success = response.body().success;
                        }
                    }

                    @Override
                    public void onFailure(Call<SendResult> call, Throwable t) {
                        Toast.makeText(GiftActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Stores a NotificationItem under Notification, uid, then postId. push().getKey() creates a
     * unique, time-ordered key on the client without writing anything. The item is written inside
     * the callback of a single read of the whole Notification node, and that read's result is not
     * used.
     */
    public void storeNotification(String target, final String title,  final String message, String uid) {

        DatabaseReference rootreference = FirebaseDatabase.getInstance().getReference();
        final long timestamp = System.currentTimeMillis();

        final String sub =  "" + timestamp;


        final DatabaseReference reference = rootreference.child("Notification");
        final String postId = reference.push().getKey();


        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                try {


                    // sub is the creation time as text, and timestamp is the same time as a
                    // number.
                    final NotificationItem item = new NotificationItem(target, sub, title, message, "null", "", "", true, timestamp);

                    // Stored under the recipient's uid, so each user's notifications sit in their
                    // own child of Notification.
                    reference.child(uid).child(postId).setValue(item);


                } catch (NullPointerException n) {
                    n.printStackTrace();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



    /**
     * Writes tagId ac_ribbon2 under RibbonHighlight/UserSide for this uid, each time the screen is
     * created. The outcome of the write is not acted on.
     */
    private void setRibbonUpdate() {

        String tagId="ac_ribbon2";
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide").child(uid);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("tagId",tagId);

        reference
                .child(tagId)
                .updateChildren(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {


                        }
                    }
                });


    }
}
