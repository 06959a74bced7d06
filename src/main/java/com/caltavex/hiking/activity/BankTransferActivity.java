/*
 * Lets the user turn cashback into a money transfer request: the form is checked against the
 * locally cached balance, then a chain of one-shot Firebase Realtime Database reads and writes
 * runs in order. The chain sums the user's pending MoneyTransferRequest entries and rechecks the
 * server balance in CashbackWallet. It then finds or creates a saved BankDetails entry for the
 * chosen method and writes the new request, after which a dialog and a self-restart reload the
 * screen. The radio field (1 bank, 2 Paytm, 3 VPA) is shared state set by the radio handler or the
 * saved-accounts spinner and read by both validation and sendRequest. Alongside, the screen lists
 * pending requests and terms categories, rotates an ad pager on a timer, and pulses the
 * information button.
 */
package com.caltavex.hiking.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DatabaseException;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.date.DateUtils;
import app.model.BankTransaction;
import app.model.PaymentAccount;
import app.model.ReferenceCategory;
import app.network.NetworkUtils;
import app.storage.UserSessionPrefs;
import app.ui.adapters.BankAccountAdapter;
import app.ui.adapters.MoneyRequestAdapter;
import app.ui.adapters.ReferenceAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all form state in public fields; the Firebase callbacks below are delivered on the main
 * thread and touch these views directly.
 */
public class BankTransferActivity extends AppCompatActivity {

    /**
     * uid and accountId come from the session in onCreate and key every database path and
     * generated id; date holds today's date, formatted in onCreate.
     */
    public String uid, accountId, date;
    public UserSessionPrefs session;

    public Button RedeemBtn;
    /**
     * Inputs per method: Aname, Anumber, Canumber and Ifsccode for bank, paytmName and paytmNumber
     * for option 2, Vpa and Cvpa for VPA; the C-prefixed ones are confirmation copies that must
     * equal their partner after trimming.
     */
    public EditText AmountEditText, Aname, Anumber, Canumber, Ifsccode, paytmName, paytmNumber, Vpa, Cvpa;
    public TextView moneyTextView, recylerHead;
    public ImageButton information;
    public RadioButton radioButton1, radioButton3,radioButton2;

    public RecyclerView recyclerView,recyclerView2;
    public LinearLayoutManager layoutManager;
    /**
     * layoutManager and dataAdapter are replaced with new instances each time recycler1 receives
     * data.
     */
    public MoneyRequestAdapter dataAdapter;

    public Spinner savedAccounts;
    /**
     * Balance read from the session cache in onCreate; the click handler checks amounts against
     * this local copy, and the server balance is checked later in the chain.
     */
    public long cashback = 0;
    /**
     * Database node under which the terms categories are read; also handed to ReferenceAdapter.
     */
    public static final String REFERENCE = "Cashback-tnc";
    /**
     * Selected payout method: 1 bank, 2 Paytm, 3 VPA; onCreate sets 2 and the validation and
     * sendRequest branch only on this value.
     */
    public int radio = 0;
    /**
     * True when the launching intent asked for back navigation to reopen MainActivity instead of
     * just finishing.
     */
    public boolean backPressed = false;
    public CardView bankDetails,vpaDetails,paytmDetails;

    public View adsLayout;
    public ClickableViewPager viewPagerView;
    /**
     * Rotation timer for the ad pager; it runs on its own thread, so it is cancelled when an ad is
     * tapped and in onDestroy.
     */
    public Timer timerAds;
    /**
     * Page index that the next timer tick moves away from; see the wrap rule in setViewPager.
     */
    public int currentIndexOfAds = 0;
    /**
     * Rotation period in milliseconds, replaced by the first ad's duration once ads load.
     */
    public long adsDelay = 5000;
    /**
     * Set in onDestroy so the glow animation loop stops restarting itself.
     */
    private boolean screenDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback);
        try {
            Intent intent = getIntent();
            // A missing extra gives false, so back simply finishes this screen.
            backPressed = intent.getBooleanExtra("backPressed", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Same rule as onBackPressed: reopen MainActivity only when the extra asked
                    // for it, then finish in every case.
                    if (backPressed) {
                            Intent intent = new Intent(BankTransferActivity.this, MainActivity.class);
                            startActivity(intent);
                    }
                    finish();
                } catch (NullPointerException e) {
                    finish();
                }
            }
        });
        // Must run before the radio buttons and cards below are touched, since those fields are
        // null until bound.
        bindViews();
        // The checked button and the visible card must agree with radio = 2 set below, because
        // validation reads only the radio field.
        radioButton1.setChecked(false);
        radioButton2.setChecked(true);
        radioButton3.setChecked(false);
        bankDetails.setVisibility(View.GONE);
        vpaDetails.setVisibility(View.GONE);
        paytmDetails.setVisibility(View.VISIBLE);
        radio = 2;
        // The session must exist before uid, accountId and the cached cashback are read from it
        // below.
        session = new UserSessionPrefs(BankTransferActivity.this);

        Calendar calendar = Calendar.getInstance();
        // The month is not zero-padded but the day is: month 3 stays one digit while day 9 becomes
        // 09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date = (sdf.format(calendar.getTime()));

        HashMap<String, String> viewUser = session.getUserDetails();
        uid = viewUser.get("uid");
        accountId = viewUser.get("accountID");
        // The cached value is cast straight to long; it is refreshed in the session only when
        // getCashbackDataFromServer runs.
        Long Cashback = (long) session.getCashBackDetails().get("cashback");
        cashback = Cashback;
        moneyTextView.setText("\u20B9" + cashback);

        AmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the currency symbol view only while the amount field holds text.
                if (s.length() > 0) {
                    findViewById(R.id.symbol).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.symbol).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        // Shimmer starts here and again in each onResume; onPause and onStop stop it.
        container.startShimmer();

        // Checks run in order and the first failure shows a toast and stops: empty, parseable int,
        // within the cached balance, multiple of 100, then the fields of the chosen method. With
        // cashback 250, 200 passes, 300 fails as insufficient before the multiple check runs, and
        // 150 fails as not a multiple of 100.
        RedeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AmountEditText.getText().toString().isEmpty()) {
                    Toast.makeText(BankTransferActivity.this, "Enter amount", Toast.LENGTH_SHORT).show();
                } else {
                    int amount;
                    try {
                        amount = Integer.parseInt(AmountEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(BankTransferActivity.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A zero cached balance rejects every amount before the server is asked.
                    if (cashback != 0 && amount <= cashback) {
                        if (amount % 100 == 0) {
                            if (radio == 1) {
                                if (Aname.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Enter account holder name", Toast.LENGTH_SHORT).show();
                                } else if (Anumber.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Enter account number", Toast.LENGTH_SHORT).show();
                                } else if (Canumber.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "confirm account number", Toast.LENGTH_SHORT).show();
                                } else if (!Anumber.getText().toString().trim().equals(Canumber.getText().toString().trim())) {
                                    Toast.makeText(BankTransferActivity.this, "Account and confirm account does not match", Toast.LENGTH_SHORT).show();
                                } else if (Ifsccode.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Enter IFSC code", Toast.LENGTH_SHORT).show();
                                } else if (Ifsccode.getText().toString().length() < 10) {
                                    Toast.makeText(BankTransferActivity.this, "Enter valid IFSC code", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The button is disabled before the async chain so a second
                                    // tap cannot start another request; the chain re-enables it on
                                    // success and wherever it shows an error toast.
                                    if (NetworkUtils.isConnected(BankTransferActivity.this)) {
                                        RedeemBtn.setEnabled(false);
                                        long timeStamp = System.currentTimeMillis();
                                        // The one timestamp taken here becomes the suffix of both
                                        // the saved-account id and the request id.
                                        checkCashbackRequests(timeStamp);
                                    } else {
                                        Toast.makeText(BankTransferActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }else if(radio==2){
                                if(paytmName.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Enter Paytm name", Toast.LENGTH_SHORT).show();
                                }
                                else if(paytmNumber.getText().toString().trim().length()<10){
                                    Toast.makeText(BankTransferActivity.this, "Enter valid Paytm number", Toast.LENGTH_SHORT).show();
                                }else{
                                    if (NetworkUtils.isConnected(BankTransferActivity.this)) {
                                        RedeemBtn.setEnabled(false);
                                        long timeStamp = System.currentTimeMillis();
                                        checkCashbackRequests(timeStamp);
                                    } else {
                                        Toast.makeText(BankTransferActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            else if (radio == 3) {
                                if (Vpa.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Enter VPA Address", Toast.LENGTH_SHORT).show();
                                } else if (Cvpa.getText().toString().isEmpty()) {
                                    Toast.makeText(BankTransferActivity.this, "Confirm VPA Address", Toast.LENGTH_SHORT).show();
                                } else if (!Vpa.getText().toString().trim().equals(Cvpa.getText().toString().trim())) {
                                    Toast.makeText(BankTransferActivity.this, "VPA and confirm VPA does not match", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (NetworkUtils.isConnected(BankTransferActivity.this)) {
                                        RedeemBtn.setEnabled(false);
                                        long timeStamp = System.currentTimeMillis();
                                        checkCashbackRequests(timeStamp);
                                    } else {
                                        Toast.makeText(BankTransferActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(BankTransferActivity.this, "Select payment method", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BankTransferActivity.this, "The amount shall be multiple of 100", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BankTransferActivity.this, "You have insufficient Cashback", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Starts the endless alpha pulse on the information button.
        setGlow();

        // Placeholder row; getPreviousMethods always puts it at index 0, ahead of the saved
        // accounts.
        PaymentAccount payAcobj = new PaymentAccount("","","Select Account","","","","","","",0,false);
        getPreviousMethods(payAcobj);
        // Each touch re-queries the saved accounts so entries created by earlier requests appear;
        // returning false lets the spinner handle the touch as usual.
        savedAccounts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getPreviousMethods( payAcobj);
                return false;
            }
        });
        // Android also reports a selection once after an adapter is set, so the placeholder row
        // passes through setRadioButton as well.
        savedAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PaymentAccount payAc = (PaymentAccount)adapterView.getItemAtPosition(i);
                setRadioButton(payAc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
    }
    /**
     * Requests the ads for this screen's activity code; the pager is shown and rotation starts
     * only when at least one ad arrives, and a runtime error during setup hides the pager.
     */
    private void getAdsActivity(){
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1007", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> ads) {
                try {
                    if (ads.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(ads);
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
     * Attaches the ads adapter, installs the tap handler and schedules rotation: the first tick
     * fires after 4000 ms and later ticks every adsDelay ms.
     */
    private void setViewPager(final ArrayList<AdsItem> ads){
        AdsPagerAdapter pagerAdapter = new AdsPagerAdapter(BankTransferActivity.this, ads);
        viewPagerView.setAdapter(pagerAdapter);

        try{
            timerAds = new Timer();
        }catch (NullPointerException e){
        }

        try {
            // The period is taken from the first ad; if reading it throws, 5000 ms is kept.
            adsDelay = ads.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }
        // A tap stops rotation for the rest of this screen's life, then opens the tapped ad's URL
        // through AdsApi along with the tap time.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager viewPager) {
                try {
                    final int pos = viewPager.getCurrentItem();
                    try {
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {
                    }
                    if (ads != null) {
                        long timeStamp = System.currentTimeMillis();
                        AdsApi adsApi = new AdsApi();
                        adsApi.intentUrl(BankTransferActivity.this, ads.get(pos).getUrl(), ads.get(pos).getAdsId(), ads.get(pos).getActivityCode(), timeStamp);
                    }
                } catch (RuntimeException e) {
                }
            }
        });

        timerAds.schedule( new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the page change is posted to
                // the view's thread.
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps when the next index would pass the last page. With 3 ads: 0 goes
                        // to 1 (2 > 3 is false), 1 goes to 2, and at 2 the check 4 > 3 resets to
                        // 0.
                        if (currentIndexOfAds + 2 > ads.size()) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds = currentIndexOfAds + 1;
                        }
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        Log.e("Timer "+viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * Fills the form from a saved account and selects its method. The case strings must match the
     * values sendRequest writes ("bank", "vpa", "Paytm"); any other value leaves radio, the fields
     * and the cards unchanged.
     */
    private void setRadioButton(PaymentAccount payAc){

        switch (payAc.getPayment_method()){
            case "bank":
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                Aname.setText(payAc.getAname());
                Anumber.setText(payAc.getAccount_no());
                // The confirmation field gets the same number so the match check in the click
                // handler passes.
                Canumber.setText(payAc.getAccount_no());
                Ifsccode.setText(payAc.getIfsc_code());
                bankDetails.setVisibility(View.VISIBLE);
                paytmDetails.setVisibility(View.GONE);
                vpaDetails.setVisibility(View.GONE);
                radio = 1;
                break;

            case "vpa":
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(true);
                Vpa.setText(payAc.getVpa());
                // Same reason as the account number: the confirmation copy must equal Vpa.
                Cvpa.setText(payAc.getVpa());
                bankDetails.setVisibility(View.GONE);
                paytmDetails.setVisibility(View.GONE);
                vpaDetails.setVisibility(View.VISIBLE);
                radio = 3;
                break;

            case "Paytm":
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                radioButton3.setChecked(false);
                Aname.setText(payAc.getAname());
                paytmNumber.setText(payAc.getPaytmNumber());
                paytmName.setText(payAc.getPaytmName());
                bankDetails.setVisibility(View.GONE);
                paytmDetails.setVisibility(View.VISIBLE);
                vpaDetails.setVisibility(View.GONE);
                radio = 2;
                break;
        }

    }

    /**
     * First step of the request chain: loads every MoneyTransferRequest whose uid matches and sums
     * the amounts of entries with status true, the state sendRequestMoney gives new requests.
     * Entries of 100 and 200 with status true plus one with status false give pendingAmount 300.
     */
    private void checkCashbackRequests(final long timeStamp) {

        DatabaseReference myRef1 = FirebaseDatabase.getInstance().getReference().child("MoneyTransferRequest");
        myRef1.orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot1) {
                long pendingAmount=0;
                try {
                    if (dataSnapshot1.exists()) {
                        for (DataSnapshot data1 : dataSnapshot1.getChildren()) {
                            BankTransaction trObj1 = data1.getValue(BankTransaction.class);
                            if(trObj1.isStatus()) {
                                pendingAmount = pendingAmount + trObj1.getAmount();
                            }
                        }
                        // With any earlier requests the server balance is rechecked against the
                        // pending sum; with none the chain goes straight to sendRequest, relying
                        // on the cached balance check done in the click handler.
                        getCashbackDataFromServer(pendingAmount, timeStamp);
                    } else {
                        sendRequest(timeStamp);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Re-enabled here because the chain stops when the read is cancelled.
                RedeemBtn.setEnabled(true);
                Toast.makeText(BankTransferActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the chosen method's trimmed inputs and blanks the other fields, so a saved
     * BankDetails record carries only one method's data, then passes them to checkBankDetails.
     * With radio outside 1 to 3 it returns without writing anything.
     */
    private void sendRequest(final long timeStamp) {

        String aname;
        String anumber;
        String ifsccode;
        String vpa;
        String paytmNum;
        String paytmNa;
        String method ;
        int radioN ;

        if (radio == 1) {
            aname = Aname.getText().toString().trim();
            anumber = Anumber.getText().toString().trim();
            ifsccode = Ifsccode.getText().toString().trim();
            vpa = "";
            paytmNa = "";
            paytmNum = "";
            method = "bank";
            radioN = radio;
        }
        else if(radio==2){
            ifsccode = "";
            paytmNa = paytmName.getText().toString().trim();
            paytmNum = paytmNumber.getText().toString().trim();
            aname = "";
            anumber = "";
            vpa = "";
            method = "Paytm";
            radioN = radio;
        }
        else if (radio == 3) {
            paytmNum = "";
            paytmNa = "";
            ifsccode = "";
            anumber = "";
            aname = "";
            vpa = Vpa.getText().toString().trim();
            radioN = radio;
            method = "vpa";
        }
        else {
            return;
        }

        checkBankDetails(radioN, method, aname, anumber, ifsccode, vpa, timeStamp,paytmNa,paytmNum);
    }

    /**
     * Looks up the user's saved entries under BankDetails/uid by the field that identifies the
     * chosen method; any radioN other than 1 or 2 queries by vpa. Matches are reused, otherwise a
     * new entry is created.
     */
    private void checkBankDetails(final int radioN, final String method, final String aname, final String anumber, final String ifscCode, final String vpa, final long timeStamp,final String payTmName,final String payTmNumber) {

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference().child("BankDetails");
        // Look up an existing saved account with the same number, Paytm number or VPA
        (radioN == 1 ? myRef.child(uid).orderByChild("account_no").equalTo(anumber)
                : radioN == 2 ? myRef.child(uid).orderByChild("paytmNumber").equalTo(payTmNumber)
                : myRef.child(uid).orderByChild("vpa").equalTo(vpa)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        PaymentAccount paymentAccount = data.getValue(PaymentAccount.class);
                        // An entry with status false, which getPreviousMethods hides from the
                        // spinner, is switched back to true so it shows again.
                        if (!paymentAccount.isStatus()) {
                            data.child("status").getRef().setValue(true);
                        }
                        String bankId = paymentAccount.getBankId();
                        // Reuses the stored bankId; this runs once per matching child, so each
                        // match files its own request.
                        sendRequestMoney(bankId, timeStamp);
                    }
                } else {
                    setbankDetails(method, aname, anumber, ifscCode, vpa, timeStamp,payTmName,payTmNumber);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Creates a new saved payout entry at BankDetails/uid/<id> and, only once that write succeeds,
     * files the money request against it.
     */
    private void setbankDetails(final String method, final String aname, final String anumber, final String ifscCode, final String vpa, final long timeStamp,String payTmName,String payTmNumber) {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("BankDetails");
        String endPart = String.valueOf(timeStamp);
        // Keeps the last half of the timestamp digits, rounded down: 1234567890123 has 13 digits,
        // 13 / 2 = 6, and the substring from index 7 is 890123, so the id becomes B- plus
        // accountId plus 890123.
        endPart = endPart.substring(endPart.length() - (endPart.length() / 2), endPart.length());
        String cashbackId = "B-" + accountId + endPart;

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("bankId", cashbackId);
        map.put("payment_method", method);
        map.put("paytmName", payTmName);
        map.put("paytmNumber", payTmNumber);
        map.put("aname", aname);
        map.put("account_no", anumber);
        map.put("status", true);
        map.put("vpa", vpa);
        map.put("ifsc_code", ifscCode);
        // Server-side timestamp placeholder, filled in by the database when the write is applied.
        map.put("timestamp", ServerValue.TIMESTAMP);
        databaseReference.child(uid).child(cashbackId)
                .updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    sendRequestMoney(cashbackId, timeStamp);
                } else {
                    RedeemBtn.setEnabled(true);
                    Toast.makeText(BankTransferActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Last write of the chain: creates MoneyTransferRequest/<id> linked to bankId with status
     * true, the state that checkCashbackRequests counts as pending and recycler1 lists.
     */
    private void sendRequestMoney(final String bankId, final long timeStamp) {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("MoneyTransferRequest");

        String endPart = String.valueOf(timeStamp);
        // Same suffix rule and the same timeStamp as setbankDetails, so a request filed together
        // with a new account shares its suffix and differs only by the R- prefix.
        endPart = endPart.substring(endPart.length() - (endPart.length() / 2), endPart.length());
        String cashbackId = "R-" + accountId + endPart;

        // The amount is parsed again from the field, now as a long; it already passed the integer
        // parse in the click handler.
        long amount = Long.parseLong(AmountEditText.getText().toString().trim());
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("accountId", accountId);
        map.put("bankId", bankId);
        map.put("request_id", cashbackId);
        map.put("amount", amount);
        // In updateChildren a null value deletes that child, so any existing total under this id
        // is removed.
        map.put("total", null);
        map.put("transactionId", "");
        map.put("status", true);
        map.put("remarks", "Money Transfer");
        map.put("timestamp", ServerValue.TIMESTAMP);
        databaseReference.child(cashbackId)
                .updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {

                    // Clears the amount, bank and VPA inputs before the dialog; the screen is
                    // restarted once the dialog closes.
                    AmountEditText.setText("");
                    Aname.setText("");
                    Anumber.setText("");
                    Canumber.setText("");
                    Ifsccode.setText("");
                    Vpa.setText("");
                    Cvpa.setText("");
                    RedeemBtn.setEnabled(true);
                    showDialogBox();
                } else {
                    RedeemBtn.setEnabled(true);
                    Toast.makeText(BankTransferActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tells the user the request was filed; dismissing the dialog, by OK or otherwise, restarts
     * the activity through refresh, which reloads balance and lists.
     */
    private void showDialogBox() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BankTransferActivity.this);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage("We are currently processing your money transfer request, and you will receive the money in the given account in 2-3 days. Thank you for your patience!");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });
        builder.show();
    }

    /**
     * Reads the balance at CashbackWallet/uid, updates the label and the session cache, then lets
     * sendRequest run only when the balance minus pending amounts covers the entered amount. With
     * balance 500 and pending 300, 200 is left: an amount of 200 proceeds and 300 is denied.
     * Pending equal to the balance gives the insufficient-balance toast.
     */
    private void getCashbackDataFromServer(final long pendingAmount,final long timeStamp) {

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference().child("CashbackWallet");
        myRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        // This local shadows the cashback field, so the field keeps the value read
                        // in onCreate; only the label and the session cache change.
                        long cashback = dataSnapshot.child("cashback").getValue(long.class);

                        moneyTextView.setText("\u20B9" + cashback);
                        session.createCashbackSession(cashback);
                        long amount = Long.parseLong(AmountEditText.getText().toString());
                        if (pendingAmount==cashback){
                            RedeemBtn.setEnabled(true);
                            Toast.makeText(BankTransferActivity.this, "You have insufficient balance", Toast.LENGTH_SHORT).show();
                        }else if((cashback - pendingAmount) >= amount){
                            if ((cashback - pendingAmount) >= amount)
                                sendRequest(timeStamp);
                        }
                        else{
                            RedeemBtn.setEnabled(true);
                            Toast.makeText(BankTransferActivity.this, "Request denied. Your Cashback balance is below \u20B9"+amount, Toast.LENGTH_SHORT).show();
                        }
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
     * Loads terms categories from the REFERENCE node, sorts them and shows them in recyclerView2;
     * runs on every onResume with a fresh list and adapter.
     */
    private void gettnc(){
        final ArrayList<ReferenceCategory> arrayList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(REFERENCE).child("category").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    arrayList.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        ReferenceCategory category = snapshot.getValue(ReferenceCategory.class);
                        arrayList.add(category);
                    }
                    Collections.sort(arrayList, new Comparator<ReferenceCategory>() {
                        @Override
                        public int compare(ReferenceCategory o1, ReferenceCategory o2) {
                            // Positions compare as strings ignoring case, so "10" sorts before
                            // "2".
                            return o1.getPosition().compareToIgnoreCase(o2.getPosition());
                        }
                    });
                    recyclerView2.setHasFixedSize(true);
                    recyclerView2.setLayoutManager(new LinearLayoutManager(BankTransferActivity.this));
                    recyclerView2.setItemAnimator(new DefaultItemAnimator());
                    //Set Adapter to RecyclerView
                    ReferenceAdapter adapter = new ReferenceAdapter(BankTransferActivity.this, arrayList, REFERENCE);
                    recyclerView2.setAdapter(adapter); // set the Adapter to RecyclerView
                }catch (DatabaseException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds the spinner contents: the placeholder first, then each saved entry under
     * BankDetails/uid with status true. With no saved entries the spinner holds only the
     * placeholder.
     */
    private void getPreviousMethods( PaymentAccount payAcobj){
        final ArrayList<PaymentAccount> bankDetails = new ArrayList<>();
        bankDetails.clear();
        bankDetails.add(payAcobj);
        FirebaseDatabase.getInstance().getReference().child("BankDetails").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                BankAccountAdapter adapter;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        PaymentAccount paymentAccount = data.getValue(PaymentAccount.class);
                        // Entries with status false stay hidden here; checkBankDetails sets them
                        // back to true when a request reuses them.
                        if(paymentAccount.isStatus()) {
                            bankDetails.add(paymentAccount);
                        }
                    }
                    adapter = new BankAccountAdapter(BankTransferActivity.this, bankDetails);
                }else{
                    adapter = new BankAccountAdapter(BankTransferActivity.this, bankDetails);
                }
                savedAccounts.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Lists this user's pending requests: reads all of MoneyTransferRequest ordered by timestamp
     * and keeps entries whose uid matches and whose status is true. The list and its heading are
     * made visible only when at least one entry matches.
     */
    public void recycler1(){
        final ArrayList<BankTransaction> arrayList = new ArrayList<>();
        arrayList.clear();
        FirebaseDatabase.getInstance().getReference().child("MoneyTransferRequest").orderByChild("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            BankTransaction tr = data.getValue(BankTransaction.class);

                            String userId = tr.getUid();
                            boolean status = tr.isStatus();

                            if(userId.equals(uid) && status) {
                                recyclerView.setVisibility(View.VISIBLE);
                                recylerHead.setVisibility(View.VISIBLE);
                                arrayList.add(tr);
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //Recycler View
                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(BankTransferActivity.this);
                recyclerView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView
                // Reverse layout with stack-from-end shows the last entry, the newest by
                // timestamp, at the top.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                //Set Adapter to RecyclerView
                dataAdapter = new MoneyRequestAdapter(arrayList, BankTransferActivity.this);
                recyclerView.setAdapter(dataAdapter); // set the Adapter to RecyclerView
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Pulses the information button's alpha between 0.5 and 0.1 at 400 ms per step, so one full
     * cycle takes 800 ms.
     */
    private void setGlow() {
        final Animator mFadeInAnimator = ObjectAnimator.ofFloat( information, "alpha", .5f, .1f);
        mFadeInAnimator.setDuration(400);

        Animator mFadeOutAnimator = ObjectAnimator.ofFloat( information, "alpha", .1f, .5f);
        mFadeOutAnimator.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        // Play both alpha animations one after the other

        mAnimationSet.play(mFadeOutAnimator).after(mFadeInAnimator);
        // Loop the animation by restarting the set once it has ended, until the activity is destroyed
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!screenDestroyed) {
                    mAnimationSet.start();
                }
            }
        });

        // Starts the first cycle; each later one is started by the end listener.
        mAnimationSet.start();
    }

    /**
     * Looks up every view field used above; until this runs, all of them are null.
     */
    private void bindViews() {
        moneyTextView = findViewById(R.id.money);
        RedeemBtn = findViewById(R.id.redeemBtn);
        AmountEditText = findViewById(R.id.amount);
        Aname = findViewById(R.id.aname);
        Canumber = findViewById(R.id.canumber);
        Anumber = findViewById(R.id.anumber);
        Ifsccode = findViewById(R.id.ifsccode);
        paytmName = findViewById(R.id.paytmName);
        paytmNumber = findViewById(R.id.payTmNumber);
        Vpa = findViewById(R.id.vpa);
        Cvpa = findViewById(R.id.cvpa);
        bankDetails = findViewById(R.id.bankDetails);
        vpaDetails = findViewById(R.id.vpadetails);
        paytmDetails = findViewById(R.id.paytmDetails);
        savedAccounts = findViewById(R.id.savedAccounts);
        recylerHead = findViewById(R.id.textView17);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView2 = findViewById(R.id.recyclerView2);
        radioButton1 = findViewById(R.id.radio1);
        radioButton3 = findViewById(R.id.radio3);
        radioButton2 = findViewById(R.id.radio2);

        information = findViewById(R.id.information);
    }

    /**
     * Receives one of the three radio buttons: checks it, unchecks the other two, shows only its
     * details card and sets radio to match. A view with any other id changes nothing.
     */
    public void method(View view) {
        switch (view.getId()) {
            case R.id.radio1:
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                bankDetails.setVisibility(View.VISIBLE);
                vpaDetails.setVisibility(View.GONE);
                paytmDetails.setVisibility(View.GONE);
                radio = 1;
                break;
            case R.id.radio2:
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                radioButton3.setChecked(false);
                bankDetails.setVisibility(View.GONE);
                vpaDetails.setVisibility(View.GONE);
                paytmDetails.setVisibility(View.VISIBLE);
                radio = 2;
                break;
        case R.id.radio3:
                radioButton1.setChecked(false);
                radioButton3.setChecked(true);
                radioButton2.setChecked(false);
                bankDetails.setVisibility(View.GONE);
                vpaDetails.setVisibility(View.VISIBLE);
                paytmDetails.setVisibility(View.GONE);
                radio = 3;
                break;
    }}

    @Override
    public void onBackPressed() {
        try {
            if (backPressed) {
                    Intent intent = new Intent(BankTransferActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }
    }

    /**
     * Restarts the activity with its original intent and no transition animation, so onCreate runs
     * again and reloads the cached balance and the saved accounts.
     */
    private void refresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        gettnc();
        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        container.startShimmer();
        recycler1();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ShimmerFrameLayout) findViewById(R.id.shimmer_view_container)).stopShimmer();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ShimmerFrameLayout) findViewById(R.id.shimmer_view_container)).stopShimmer();
    }

    @Override
    public void onDestroy() {
        // The flag is set first so the glow listener stops restarting, and the ad timer is
        // cancelled so no rotation is posted to the destroyed views.
        screenDestroyed = true;
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
    }

}
