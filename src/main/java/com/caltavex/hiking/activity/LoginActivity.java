/*
 * Signs a user in with FirebaseUI and routes them either to the main screen or to a block screen.
 * The sign-in result feeds CheckData, which looks up the user's record in the Realtime Database. A
 * known user's record is copied into the session and then checked against the block list. A new
 * user gets a fresh account id through a retried lookup, and saveData then writes the profile,
 * seeds a coin record and opens the main screen. The steps talk to each other through shared
 * instance fields such as uid and accountId, so each listener relies on the fields that an earlier
 * step has filled.
 */
package com.caltavex.hiking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import com.tuyenmonkey.mkloader.MKLoader;

import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.DeviceTokenRecord;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.fcm.NotificationApi;
import app.storage.UserSessionPrefs;
import app.model.CoinsRecord;
import app.model.SpendMilestone;
import app.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    public static String TAG = LoginActivity.class.getSimpleName();
    private static final int TIME_INTERVAL = 4000;
    private long mBackPressed;
    /**
     * Request code passed to startActivityForResult in showSignInOptions; onActivityResult handles
     * only results carrying this code.
     */
    private static final int MY_REQUEST_CODE = 7117;
    public String date;
    public Menu menu;
    /**
     * Filled by logintype_check and read by showSignInOptions, so it must be set before the
     * sign-in screen is launched.
     */
    public List<AuthUI.IdpConfig> providers;
    public FirebaseUser user;
    public UserProfile users;
    public boolean flag = false;
    public UserSessionPrefs sessionManager;
    public MKLoader loader = null;
    public long count = 1001;

    /**
     * Shared profile fields that CheckData (known user) or saveData (new user) fill and later
     * callbacks read; status starts as the string "false" and is written as-is for new users.
     */
    public String name, image = "", email, phone, dob, gender, uid, providerID, accountId, parentId,
            status= "false";
    /**
     * emailVerify takes the boolean default false; only phoneVerify has an explicit initializer.
     */
    public boolean emailVerify, phoneVerify = false;
    private NotificationApi apiService;
    public long timestamp;




    /**
     * Entry point for a user with no record, reached from CheckData; it reads the whole User node
     * once to count its children before choosing an id.
     */
    private void AddNewUser() {
        user = FirebaseAuth.getInstance().getCurrentUser();//Firebase Auth
        FirebaseDatabase.getInstance().getReference().child("User")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        //Account id is derived from the number of existing users
                        long userId = dataSnapshot.getChildrenCount();
                        // Offset by 1001, so with 5 existing users the first candidate is 1006 and
                        // the id tried is "HK1006".
                        long Uid = userId + 1001;
                        String Scheme = "HK";
                        String AccountIdScheme = Scheme + Uid;
                        checkingAccountIdExistence(AccountIdScheme,Uid);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }


    /**
     * Looks up the signed-in user's record by its uid field; it needs a current FirebaseAuth user,
     * which onActivityResult checks before calling it. A match leads to the session and block
     * check; no match leads to AddNewUser.
     */
    private void CheckData() {


        user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseDatabase.getInstance().getReference()
                .child("User").orderByChild("uid").equalTo(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {


                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            try {

                                // Runs once per matching record. With several matches the last
                                // one's fields win, and checkBlockAccount runs once after the
                                // loop.
                                for (DataSnapshot datasnapshot : dataSnapshot.getChildren()) {

                                    // If the record cannot be mapped and this is null, every
                                    // getter below throws, is caught, and the field keeps whatever
                                    // value it held before.
                                    UserProfile user = datasnapshot.getValue(UserProfile.class);


                                    try {
                                        image = user.getImageUri();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        name = user.getName();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        email = user.getEmail();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        phone = user.getPhone();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        dob = user.getDateofbirth();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        gender = user.getGender();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        uid = user.getUid();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }

                                    try {
                                        providerID = user.getProviderId();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        accountId = user.getAccountId();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        status = user.getStatus();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {

                                        phoneVerify = user.isPhoneVerify();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {

                                        emailVerify = user.isEmailVerify();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    try {

                                        timestamp = user.getTimestamp();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                    // Session is written from the shared fields, so a field that
                                    // failed above carries its earlier value into the session.
                                    sessionManager.createDetailsSession(image,name,email,phone,dob,gender,uid,providerID, accountId, status,emailVerify,phoneVerify,timestamp);
                                    // Adds a "Login" entry under Logs for this uid, keyed by the
                                    // current time.
                                    createLogs("Login", uid);
                                    sessionManager.createNewProductShow(timestamp);
                                    UserSessionPrefs mSession = new UserSessionPrefs(LoginActivity.this);
                                    // A fresh prefs object sets the walkthrough flag to false for
                                    // a returning user.
                                    mSession.createWalkthrough(false);//Walkthrough Flag
                                }
                                // Runs only after the loop has filled uid and accountId, which
                                // checkBlockAccount reads.
                                checkBlockAccount();//BlockOut logic


                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }


                        }else{
                            AddNewUser();

                        }



                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Read failure hides the spinner shown in onActivityResult and leaves the
                        // user on this screen.
                        loader.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Unable to sign in", Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * This reads BlockList/UserStatus once, like the single reads elsewhere. It reads the uid and
     * accountId fields, so CheckData must fill
     * them first. A child keyed by uid means the account is blocked.
     */
    private void checkBlockAccount() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("BlockList").child("UserStatus");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Blocked when the UserStatus node holds a child named after this uid; the value
                // of that child is not read.
                if (dataSnapshot.child(uid).exists()){
                    //Block
                    UserSessionPrefs session = new UserSessionPrefs(LoginActivity.this);
                    // uid and accountId are copied to locals before the session is cleared and the
                    // user signed out, and the copies go into the BlockActivity extras.
                    String Uid = uid;
                    String accountid = accountId;
                    session.logoutUser();//Removes Current Session
                    FirebaseAuth.getInstance().signOut();

                    Intent i = new Intent(LoginActivity.this, BlockActivity.class);
                    i.putExtra("uid", Uid);
                    i.putExtra("accountid",accountid);
                    startActivity(i);
                    // finishAffinity closes every activity in the task, so back cannot return to a
                    // signed-in screen.
                    finishAffinity();

                }else{
                    //Pass
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    // Spinner is hidden only on the pass path; on a read error this listener does
                    // nothing and the spinner stays.
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Finds the first free account id by querying for an exact accountId match and recursing with
     * the next number each time one is taken. For example, if HK1006 and HK1007 both exist, the
     * calls try 1006, then 1007, then settle on HK1008.
     */
    private void checkingAccountIdExistence(String accountIdScheme, long Uid) {
        user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseDatabase.getInstance().getReference().child("User")
                .orderByChild("accountId").equalTo(accountIdScheme).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                if (snapshot.exists()) {
                    try {
                        //Duplicate Account Found
                        long Uid2 = Uid+1;
                        String scheme2 = "HK";
                        String AccountSchemeId  = scheme2 + Uid2;
                        // Each retry is a new single read, so a long run of taken ids means one
                        // network round trip per id.
                        checkingAccountIdExistence(AccountSchemeId,Uid2);
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                } else {
                    // The free id is stored in the shared field before saveData, which writes it
                    // into the profile.
                    accountId = accountIdScheme;
                    saveData();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Launches the FirebaseUI sign-in screen with the providers prepared in logintype_check; the
     * result comes back in onActivityResult under MY_REQUEST_CODE.
     */
    private void showSignInOptions() {
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setLogo(R.drawable.loginlogo_wo)
                        .setTheme(R.style.AppThemeFirebaseAuth)
                        .setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("https://company.example/terms-conditions.html", "https://company.example/privacy-policy.html")
                        .setIsSmartLockEnabled(false)
                        .build(),
                MY_REQUEST_CODE);

    }

    /**
     * Builds the provider list (phone, Google, Facebook, in that order) and opens sign-in;
     * onCreate calls it only when no session exists.
     */
    public void logintype_check() {

        ArrayList<String> whiteListedCountries = new ArrayList<>();
        whiteListedCountries.add("US");
        whiteListedCountries.add("AU");
        whiteListedCountries.add("IN");

        // Phone sign-in accepts only Indian numbers and preselects that country.
        AuthUI.IdpConfig phoneIdp = new AuthUI.IdpConfig.PhoneBuilder()
                .setWhitelistedCountries(Collections.singletonList("IN"))
                .setDefaultCountryIso("IN")
                .build();
        AuthUI.IdpConfig googleIdp = new AuthUI.IdpConfig.GoogleBuilder().build();
        AuthUI.IdpConfig facebookIdp = new AuthUI.IdpConfig.FacebookBuilder().build();
        providers = Arrays.asList(
                phoneIdp,
                googleIdp,
                facebookIdp);
        showSignInOptions();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_REQUEST_CODE) {
            // FirebaseUI gives a null response when the user leaves the sign-in flow without
            // finishing.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                user = auth.getCurrentUser();
                if (user != null) {
                    try {
                        // Spinner stays visible until a later step hides it: checkBlockAccount on
                        // the pass path, saveData on success, or the CheckData read failure.
                        loader.setVisibility(View.VISIBLE);
                            CheckData();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                if (response != null) {
                    // Shows the provider's error message for any failed result that has a
                    // response.
                    String errorCode = " Error"+Objects.requireNonNull(response.getError()).getMessage();
                    Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();
                }

                // A null response (user backed out) closes this screen; a network error adds a
                // second toast and keeps the screen open.
                if (response == null){
                    finish();
                }else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK){
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();


                    }


            }


        }
    }

    /**
     * Reads EarnedCoins once, then sets a zero-coin record at EarnedCoins/uid whatever the read
     * returned, replacing any existing record there, and logs a "Sign Up" entry. It needs uid to
     * be set.
     */
    private void createCoinsData() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("EarnedCoins");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                CoinsRecord fetch=new CoinsRecord(0, uid);
                reference.child(uid).setValue(fetch);
                createLogs("Sign Up", uid);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Writes a zeroed SpendMilestone for today at StepCounter/uid/date and then calls
     * createCoinsData. The date pattern leaves the month unpadded but pads the day, so month 3,
     * day 5 gives "year-3-05".
     */
    private void createCounterDatabase() {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat timestamp_dateFormat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        final String date = timestamp_dateFormat.format(calendar.getTime());

        //Node for today's step count
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                SpendMilestone fetch = new SpendMilestone(0,uid,date,false,false,false);
                reference.setValue(fetch);
                createCoinsData();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(LoginActivity.this, "Data storage Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds one log entry under Logs/uid with the given remark. The key and "id" are the device
     * clock in milliseconds as text, and "timestamp" is filled in by the server on write.
     */
    private void createLogs(String sign_up, String uid) {
        long timestamp= System.currentTimeMillis();
        // Clock value 12345 gives the key "12345"; two calls in the same millisecond target the
        // same key, and updateChildren merges them into one entry.
        final String currentTime = ""+timestamp;
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("Logs").child(uid).child(currentTime);
        Map<String, Object> fetch = new HashMap<>();
        fetch.put("id", currentTime);
        fetch.put("remarks", sign_up);
        fetch.put("timestamp", ServerValue.TIMESTAMP);
        reference.updateChildren(fetch).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                task.isSuccessful();
            }
        });

    }

    /**
     * Creates or merges CashbackWallet/uid with a zero cashback balance, logging "Sign Up" only
     * when the write succeeds. It needs uid to be set.
     */
    private void createWalletAccount() {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("CashbackWallet");
        Map<String, Object> fetch = new HashMap<>();
        fetch.put("uid",uid);
        fetch.put("cashback",0L);

        reference.child(uid).updateChildren(fetch).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> adduser) {
                if (adduser.isSuccessful()) {
                    createLogs("Sign Up", uid);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Looks up the device token stored for this uid. If one exists, a login-alert push is sent to
     * it; otherwise sign-in continues with CheckData.
     */
    private void getDeviceTokenfromServer(String uid) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("DeviceToken").child(uid);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    DeviceTokenRecord record = snapshot.getValue(DeviceTokenRecord.class);
                    String token = record.getToken();
                    sendNotifications(token);

                }else{
                    CheckData();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Restarts this activity with its own intent, and both transition overrides suppress the
     * closing and opening animations.
     */
    private void getRefresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Reads IsSignIn/uid and checks for a child also named uid, the same nested path that
     * setLogined writes. A hit signs out and shows a dialog; otherwise sign-in continues with
     * CheckData.
     */
    private void isLogin(String uid) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("IsSignIn").child(uid);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.child(uid).exists()) {
                    //Remove Current Session
                    AuthUI.getInstance().signOut(LoginActivity.this)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                    builder.setPositiveButton(android.R.string.ok, null);
                                    builder.setMessage("You have already signed in another device");
                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // Dismissing the dialog restarts the screen, which
                                            // starts sign-in again because the session was not
                                            // created.
                                            getRefresh();
                                        }
                                    });
                                    builder.show();
                                }



                            });

                } else {
                    CheckData();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds and writes the profile of a new user under User/uid, then creates the session, seeds
     * the coin record and opens the main screen. It runs only after checkingAccountIdExistence has
     * set accountId.
     */
    private void saveData(){

        try {


            if (user != null) {

                // The loop keeps the provider id of the last entry in the provider list; inside
                // it, the loop variable hides the user field.
                for (UserInfo user : user.getProviderData()) {
                    providerID = user.getProviderId();
                }
            }

            try {



                // Google and Facebook sign-ins count the email as verified and take the name,
                // photo and email from the account; a phone sign-in counts the phone as verified
                // and leaves name and email empty.
                if (providerID.equalsIgnoreCase("google.com") || providerID.equalsIgnoreCase("facebook.com")) {
                    emailVerify = true;
                    phoneVerify = false;


                    name = user.getDisplayName();
                    // String.valueOf turns a missing photo URL into the text "null" rather than a
                    // null value.
                    image = String.valueOf(user.getPhotoUrl());
                    email = user.getEmail();
                    phone = "";


                } else if (providerID.equalsIgnoreCase("phone")) {
                    phoneVerify = true;
                    emailVerify = false;

                    phone = user.getPhoneNumber();
                    name = "";
                    email = "";


                }

                uid = user.getUid();
                dob = "";
                gender = "";
                try {
                    // A null parentId makes the equals call throw, and the catch below sets it; so
                    // null and empty both become the text "null".
                    if (!parentId.equals(null) && !parentId.isEmpty()){
                     //pass
                }else {
                    parentId = "null";
                }
                }catch (NullPointerException e){
                    parentId = "null";
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Local time goes into the session, while the stored profile gets the server's own
            // time through ServerValue.TIMESTAMP, so the two values can differ slightly.
            long timestamp = System.currentTimeMillis();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("User").child(uid);

            Map<String, Object> userProfile = new HashMap<>();
            userProfile.put("imageUri", image);
            userProfile.put("uid", uid);
            userProfile.put("name", name);
            userProfile.put("email", email);
            userProfile.put("phone", phone);
            userProfile.put("dateofbirth", dob);
            userProfile.put("gender", gender);
            userProfile.put("providerId", providerID);
            userProfile.put("accountId", accountId);
            userProfile.put("status", status);
            userProfile.put("parentID", parentId);
            userProfile.put("emailVerify", emailVerify);
            userProfile.put("phoneVerify", phoneVerify);
            // Resolved by the server when the write is applied.
            userProfile.put("timestamp", ServerValue.TIMESTAMP);

            reference.updateChildren(userProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {

                        sessionManager.createDetailsSession(image, name, email, phone, dob, gender, uid, providerID, accountId, status, emailVerify, phoneVerify, timestamp);
                        createCoinsData();

                        // Navigation happens right after the coin write is started, without
                        // waiting for it to finish.
                        loader.setVisibility(View.GONE);
                        //Navigate
                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();


                    } else {
                        // Both a failed task and the failure listener show the same toast, so one
                        // failed write can show it twice.
                        Toast.makeText(LoginActivity.this, "Unable to sign in", Toast.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(LoginActivity.this, "Unable to sign in", Toast.LENGTH_SHORT).show();

                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }



    }
    /**
     * Marks the uid as signed in by writing true at IsSignIn/uid/uid, the path that isLogin
     * checks, then logs a "Sign Up" entry whatever the write's outcome.
     */
    private void setLogined(String uid) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("IsSignIn").child(uid);
        reference.child(uid).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                createLogs("Sign Up",uid);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // finishAffinity closes every activity in the task, so back here exits the app's stack
        // instead of returning to an earlier screen.
        finishAffinity();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {

            // The session prefs are needed before the check below; if they fail to load, the catch
            // only prints the error and the later isLoggedIn call is made on null.
            sessionManager = new UserSessionPrefs(this);
            loader = findViewById(R.id.loader);
            loader.setVisibility(View.INVISIBLE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat timestamp_dateFormat = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        // Stored in the shared date field in the same "yyyy-M-dd" form that createCounterDatabase
        // uses for its node key.
        date = timestamp_dateFormat.format(calendar.getTime());
        HashMap<String, String> data = sessionManager.getUserDetails();
        String userid  = data.get("uid");
        // A saved session skips sign-in entirely and opens the main screen; only a missing session
        // starts the FirebaseUI flow.
        if (!sessionManager.isLoggedIn()) {
            logintype_check();
        } else {
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
                finish();

        }

    }

    /**
     * Sends a login-alert push to the given device token through the FCM send endpoint using
     * Retrofit. Delivery success signs this user out and shows a dialog; any other 200 result
     * continues with CheckData.
     */
    public void sendNotifications(String token) {
        NotificationData notificationData = new NotificationData("Login Alert",
                "Someone is trying to login your account",
                "NO_STORE","","null");
        apiService = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);

        NotificationMessage notificationMessage = new NotificationMessage(notificationData,token);
        Call<SendResult> call = apiService.sendNotifcation(notificationMessage);
        call.enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(Call<SendResult> call,
                                   Response<SendResult> response) {

                // Only HTTP 200 is handled; any other status and any network failure end silently,
                // with no sign-out and no further step.
                if (response.code() == 200) {
                    // A success count of 1 means the alert reached the other device, so this
                    // sign-in is cancelled.
                    if (response.body().success == 1){

                        AuthUI.getInstance().signOut(LoginActivity.this)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setPositiveButton(android.R.string.ok, null);
                                        builder.setMessage("You have already logged in from another device. if you are unable to login, write a mail to support@company.example");
                                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                // Dismissing the dialog restarts the screen so that
                                                // the user sees the sign-in options again.
                                                getRefresh();
                                            }
                                        });
                                        builder.show();
                                    }



                                });

                    }else{
                        CheckData();
                    }

                }

            }

            @Override
            public void onFailure(Call<SendResult> call, Throwable t) {

            }
        });
    }
}
