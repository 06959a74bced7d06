/*
 * Builds the account screen of a bottom-navigation home. It inflates the layout, fills the header
 * from the saved user session, and wires each card to another screen, the sign-out chain, the
 * language picker or the rating flow, most of them only when NetworkUtils reports a connection.
 * onResume re-reads the session and asks the Realtime Database which of three ribbons to show,
 * while an ads request fills a view pager that a Timer advances until a click or onDestroyView
 * cancels it. Sign-out runs signout, deleteToken, createLogs and logout in that order, and rating
 * runs checkRated, then either RateActivity or the Play in-app review, with a Play Store dialog as
 * the fallback.
 */
package app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.RateFolder.RateActivity;
import com.caltavex.hiking.activity.BankTransferActivity;
import com.caltavex.hiking.activity.ContactUs;
import com.caltavex.hiking.activity.FAQActivity;
import com.caltavex.hiking.activity.LoginActivity;
import com.caltavex.hiking.activity.ProfileActivity;
import com.caltavex.hiking.activity.ReferActivity;
import com.caltavex.hiking.gift.GiftActivity;
import com.caltavex.hiking.service.SensorService;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.effects.TextEffects;
import app.hiking.language.LanguageManager;
import app.network.NetworkUtils;
import app.storage.ContactStorage;
import app.storage.ImageStorage;
import app.storage.NotificationStorage;
import app.storage.ShoppingOrderStore;
import app.storage.UserLocationStorage;
import app.storage.UserSessionPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class AccountFragment  extends Fragment {

   public  TextView viewProfile;
   public  TextView Name;
   public  ImageView CaptureImage;
   /**
    * Created in bindViews, so it is null until onCreateView has run; logout() clears the session
    * through it.
    */
   public  UserSessionPrefs sessionManager;
   public  View cardView2;
   public  CardView cardView3, cardView4, cardView5,cardView10,cardView11,cardView211,cardView40,cardView41;
   public  TextView referid;
   /**
    * Read from the session key accountID and shown in referid as "Account ID: " followed by the
    * value.
    */
   public  String accountId;
   public  ImageView qrcode;
   public  ImageView qrcodeBtn;
   public  View view;
   public  TextView ribban1, ribban2, ribban3;
   public  ReviewManager manager;
   /**
    * Session uid, set in onCreateView; the ribbon, rating, token and log paths all use it as a
    * database key.
    */
   public  String uid;

    public static final int ORANGE = 0xF79F19;

    public  View adsLayout;
    public  ClickableViewPager viewPagerView;
    /**
     * Index of the ad page the timer last selected; it is changed only inside the posted runnable,
     * so it is read and written on the main thread.
     */
    public  int currentIndexOfAds = 0;
    /**
     * Non-null while ad rotation is scheduled; an ad click and onDestroyView cancel it and set it
     * back to null.
     */
    public  Timer timerAds;
    /**
     * Rotation period in milliseconds: 5000 unless setViewPager replaces it with the first ad's
     * duration.
     */
    public long adsDelay = 5000;
    public AccountFragment() {
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_account, container, false);
        // The navigation view belongs to the host activity, so the account tab is marked selected
        // each time this view is built.
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.navigation);
        bottomNavigationView.getMenu().findItem(R.id.navigation_account).setChecked(true);

        // Must come before the session block, because it creates sessionManager and finds every
        // view that the listeners below attach to.
        bindViews();

        // Any NullPointerException in this block is printed and the rest of the setup still runs,
        // leaving the header partly filled.
        try {
            // get user data from session
            HashMap<String, String> user_details = sessionManager.getUserDetails();
            uid = user_details.get("uid");
            accountId = user_details.get("accountID");
            final String name = user_details.get("name");
            Name.setText(name);
            referid.setText("Account ID: " + accountId);


            // Concatenating with an empty string turns a missing value into the text "null", so
            // both a null ImageUri and the stored string "null" take the placeholder branch.
            final String imageUrl = "" + user_details.get("ImageUri");

            if (imageUrl.equals("null")) {
                CaptureImage.setImageResource(R.drawable.person);
            } else {

                RequestManager requestManager = Glide.with(getActivity());
                // Placeholder and error both use the person drawable, so a slow or failed load
                // shows the same image as having no URL.
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                requestManager.load(user_details.get("ImageUri"))
                      .into(CaptureImage);
            }

            Name.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The gradient spans the measured width of the name. For example, a name that draws
            // 240 px wide gets a gradient from x 0 to 240, with y running to the text size, and
            // MIRROR reflects it beyond that range instead of clamping.
            final float shaderMax = Name.getPaint().measureText(Name.getText().toString());
            final LinearGradient shader = new LinearGradient(0, 0, shaderMax, Name.getTextSize(),
                    new int[]{Color.parseColor("#f9b429"), Color.parseColor("#f59a16"), Color.parseColor("#f07c01")},
                    null,
                    Shader.TileMode.MIRROR);
            Name.getPaint().setShader(shader);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // set up the in-app review manager
        manager = ReviewManagerFactory.create(getActivity());

        // Swaps HomeTabsFragment into the activity's layout_fragment container; commit schedules
        // the transaction rather than running it at once.
        cardView2.setOnClickListener(view1 -> {
           Fragment fragment = new HomeTabsFragment();

           FragmentManager fm = getFragmentManager();

           FragmentTransaction ft = fm.beginTransaction();
           ft.replace(R.id.layout_fragment, fragment, null);
           ft.commit();
        });

        // This and the other card listeners below do nothing when offline; only the sign-out card
        // tells the user why.
        cardView3.setOnClickListener(view12 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent intent = new Intent(getActivity(), ReferActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
           }
        });


        cardView4.setOnClickListener(view13 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              checkRated();
           }
        });

        cardView11.setOnClickListener(view15 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              showChangeLanguageDialogBox();
           }
        });


        cardView41.setOnClickListener(view16 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              // The walkthrough flag is stored as true before HomeFragment replaces this screen.
              sessionManager.createWalkthrough(true);
              Fragment fragment = new HomeFragment();
              FragmentManager fm = getFragmentManager();
              FragmentTransaction fragmentTransaction = fm.beginTransaction();
              fragmentTransaction.replace(R.id.layout_fragment, fragment, null);
              fragmentTransaction.commit();
           }
        });

        cardView5.setOnClickListener(view17 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent intent = new Intent(getActivity(), ContactUs.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
           }
        });

        cardView40.setOnClickListener(view18 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent intent = new Intent(getActivity(), GiftActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
           }
        });

        cardView211.setOnClickListener(view19 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent intent = new Intent(getActivity(), BankTransferActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
           }
        });

        // Starts the sign-out chain; offline it only shows a toast, so no part of the chain runs
        // without a connection.
        cardView10.setOnClickListener(view110 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              signout();
           } else {
              Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
           }
        });

        // Unlike the cards, the profile intent is started without FLAG_ACTIVITY_NEW_TASK.
        viewProfile.setOnClickListener(view111 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent intent = new Intent(getActivity(), ProfileActivity.class);
              startActivity(intent);
           }

        });

        view.findViewById(R.id.cardView16).setOnClickListener(view113 -> {
           if (NetworkUtils.isConnected(getActivity())) {
              Intent i = new Intent(getActivity(), FAQActivity.class);
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(i);
           }
        });


        qrcodeBtn.setOnClickListener(view15 ->{
        });


        try {
           // Reads the versionName of this app's own package; a NameNotFoundException is only
           // printed, and the version text keeps its layout value.
           PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
           String versionName = pinfo.versionName;
           TextView version = view.findViewById(R.id.version);
           version.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }


        // The tags set here are read back in onResume as each ribbon's tagId; onCreateView runs
        // before onResume, so they are set by then.
        ribban1.setTag("ac_ribbon1");
        TextEffects.setGradients(this.ribban1);

        ribban2.setTag("ac_ribbon2");
        // The middle ribbon gets the reddish gradient and the other two get the default one.
        TextEffects.setGradientsReddish(this.ribban2);

        ribban3.setTag("ac_ribbon3");
        TextEffects.setGradients(this.ribban3);

        // The pager sits inside the included ads layout, so it is found through that view.
        adsLayout = view.findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);


        // Started last, after the pager is found, because the callback shows, hides and fills
        // viewPagerView.
        getAdsActivity();
        return view;
    }

    /**
     * Every lookup searches the inflated view, so this must run after inflation; a field stays
     * null if its id is absent from the layout.
     */
    private void bindViews() {
        sessionManager = new UserSessionPrefs(getActivity());

        viewProfile = view.findViewById(R.id.clickhere);
        Name = view.findViewById(R.id.name);
        CaptureImage = view.findViewById(R.id.captureImage);
        cardView2 = view.findViewById(R.id.cardView2);
        cardView3 = view.findViewById(R.id.cardView3);
        cardView4 = view.findViewById(R.id.cardView4);
        cardView5 = view.findViewById(R.id.cardView5);

        cardView10 = view.findViewById(R.id.cardView10);
        cardView41 = view.findViewById(R.id.cardView41);
        cardView11 = view.findViewById(R.id.cardView11);

        cardView211 = view.findViewById(R.id.cardView211);
        cardView40 = view.findViewById(R.id.cardView40);

        referid = view.findViewById(R.id.referid);
        qrcodeBtn = view.findViewById(R.id.qrcode);

        ribban1 = view.findViewById(R.id.ribban11);
        ribban2 = view.findViewById(R.id.ribban12);
        ribban3 = view.findViewById(R.id.ribban13);
    }


    /**
     * Toggles one ribbon from the database. It looks up RibbonHighlight/UserSide/<uid> against
     * tagId, shows the ribbon when snapshot.exists() is false and hides it otherwise. A cancelled read
     * leaves the ribbon as it was.
     */
    private void checkNew1(String tagId, final TextView ribban){
        // The query filters this user's entries by their tagId child, and any match hides the
        // ribbon; the single-value listener reads once and does not stay attached.
        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide").child(uid).orderByChild("tagId").equalTo(tagId).addListenerForSingleValueEvent(new ValueEventListener() {
           @Override
           public void onDataChange(@NonNull DataSnapshot snapshot) {
              if(!snapshot.exists())
                 ribban.setVisibility(View.VISIBLE);
              else
                 ribban.setVisibility(View.GONE);
           }

           @Override
           public void onCancelled(@NonNull DatabaseError databaseError) {

           }
        });
    }

    /**
     * Opens RateActivity unless RateUs/rateUs already matches this uid, in which case it
     * toasts "Already rated" and offers the in-app review. A cancelled read does nothing.
     */
    private void checkRated() {
        if(NetworkUtils.isConnected(getActivity())){
           // Any child of RateUs/rateUs whose uid equals this user's counts as already rated.
           FirebaseDatabase.getInstance().getReference().child("RateUs/rateUs")
                 .orderByChild("uid").equalTo(uid)
                 .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                       if(!snapshot.exists()){
                          // The start happens in the asynchronous callback, so the fragment must
                          // still be attached when the read returns.
                          Intent intent = new Intent(getActivity(), RateActivity.class);
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          startActivity(intent);
                       }else{
                          Toast.makeText(getActivity(), "Already rated",Toast.LENGTH_SHORT).show();
                          showRateApp();
                       }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) { }
                 });
        }
    }


    /**
     * Runs each time the screen returns, so name and photo come from a fresh session read rather
     * than the values set in onCreateView; the name gradient is not recomputed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // get user data from session
        HashMap<String, String> user_details = new UserSessionPrefs(getActivity()).getUserDetails();
        final String name = user_details.get("name");
        Name.setText(name);

        final String imageUrl = "" + user_details.get("ImageUri");

        if (imageUrl.equals("null")) {
            CaptureImage.setImageResource(R.drawable.person);
        } else {

            RequestManager requestManager = Glide.with(getActivity());
            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
            requestManager.load(user_details.get("ImageUri"))
                  .into(CaptureImage);
        }

        // Three separate queries, one per ribbon; each updates only its own view when it returns,
        // in whatever order they arrive.
        checkNew1(ribban1.getTag().toString(),ribban1);
        checkNew1(ribban2.getTag().toString(),ribban2);
        checkNew1(ribban3.getTag().toString(),ribban3);

    }

    // create logs function
    private void createLogs(String remarks, String uid) {
        // The millisecond time string is both the record key under Logs/<uid> and its id field, so
        // two logs written in the same millisecond update one record.
        String timeStamp = "" + System.currentTimeMillis();

        long timestamp = Long.parseLong(timeStamp);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Logs")
              .child(uid).child(timeStamp);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", timeStamp);
        hashMap.put("remarks", remarks);
        // ServerValue.TIMESTAMP is a placeholder the database replaces with its own clock, so this
        // field can differ from the key, which comes from the device clock.
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        // updateChildren merges these three fields into the node rather than replacing it; the
        // completion result is not acted on.
        ref.updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
           @Override
           public void onComplete(@NonNull Task<Void> task) {
              task.isSuccessful();
           }
        });
    }

    /**
     * Reads DeviceToken/<uid> once and, whatever it holds, removes that node, writes a Logout log
     * and calls logout(). The removal and log write are requested without waiting for them, and a
     * cancelled read shows "unable to logout" and leaves the user signed in.
     */
    private void deleteToken(final String uid) {
        // first delete the token generated for this current user from here
        FirebaseDatabase.getInstance().getReference().child("DeviceToken")
              .child(uid)
              .addListenerForSingleValueEvent(new ValueEventListener() {
                 @Override
                 public void onDataChange(@NonNull DataSnapshot snapshot) {
                    snapshot.getRef().removeValue();
                    createLogs("Logout", uid);
                    // now logout
                    logout();
                 }

                 @Override
                 public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toast.makeText(getActivity(), "unable to logout", Toast.LENGTH_LONG).show();
                 }
              });
    }

    /**
     * Reads IsSignIn/<uid> and acts only when that snapshot has a child whose key is the uid
     * itself; it then removes each child and calls logout() once per child.
     */
    private void setLogout(final String uid) {

       FirebaseDatabase.getInstance().getReference().child("IsSignIn")
             .child(uid)
             .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                   if (snapshot.child(uid).exists()) {
                      for (DataSnapshot next : snapshot.getChildren()) {
                         next.getRef().removeValue();
                         logout();
                      }
                   }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
             });
    }


    // Signs the user out, clears the local storage
    // and redirects to the login activity
    private void logout() {
        try {
           // Local cleanup waits for the AuthUI sign-out task to complete, whether that task
           // succeeded or failed.
           Task<Void> task = AuthUI.getInstance().signOut(getActivity());
           task.addOnCompleteListener(new OnCompleteListener<Void>() {
              @Override
              public void onComplete(@NonNull Task<Void> task) {
                 // The local session is cleared once the task completes, as long as the fragment
                 // is still attached.
                 if (getActivity() != null) {
                    // done now logout
                    sessionManager.logoutUser();
                    FirebaseAuth.getInstance().signOut();
                    Toast.makeText(getActivity(), "You have successfully signed out.", Toast.LENGTH_SHORT).show();
                    // CLEAR_TASK with NEW_TASK starts LoginActivity as the only activity of a
                    // fresh task, and finishAffinity then finishes this activity and those below
                    // it in its task, so Back cannot return to the account screen.
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(login);
                    getActivity().finishAffinity();

                    // The stores are cleared in turn; a NullPointerException stops the rest of
                    // this list but not the service stop below.
                    try {
                       // clear notifications
                       NotificationStorage notificationStorage = new NotificationStorage();
                       notificationStorage.clearStorage(getActivity());
                       ContactStorage contactStorage = new ContactStorage();
                       contactStorage.clearStorage(getActivity());
                       UserLocationStorage userLocationStorage = new UserLocationStorage(getActivity());
                       userLocationStorage.clearStorage();
                       ImageStorage imageStorage = new ImageStorage();
                       imageStorage.clearStorage(getActivity());
                       ShoppingOrderStore shoppingOrderStore = new ShoppingOrderStore();
                       shoppingOrderStore.clearStorage(getActivity());

                    } catch (NullPointerException e) {
                       e.printStackTrace();
                    }

                    // Stopping SensorService comes last, after the login screen has been started.
                    Intent stepCounter = new Intent(getActivity(), SensorService.class);
                    getActivity().stopService(stepCounter);
                 } else {
                    try {
                       Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                       e.printStackTrace();
                    }
                 }
              }
           });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Cancels every notification this app has posted before the token removal starts; a failure to
     * cancel is printed and sign-out still continues.
     */
    private void signout() {
        try {
           NotificationManagerCompat notificationManager =
                 NotificationManagerCompat.from(getActivity());
           notificationManager.cancelAll();
        }catch (Exception e){
           e.printStackTrace();
        }
        // implementation of this method will initiate
        // the sign out procedure for the current user
        deleteToken(uid);
    }



    /**
     * Requests ads with the fixed code shown; the callback runs later and decides whether the
     * pager is visible.
     */
    private void getAdsActivity(){

        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1004", new AdsCallback() {
           @Override
           public void onCallback(ArrayList<AdsItem> list) {
              try {
                 // A null list, or any runtime failure while building the pager, is caught and
                 // hides the pager, just as an empty list does.
                 if (list.size() > 0) {
                    viewPagerView.setVisibility(View.VISIBLE);
                    setViewPager(list);
                 } else {
                    viewPagerView.setVisibility(View.GONE);
                 }

              }catch (RuntimeException e){
                 viewPagerView.setVisibility(View.GONE);
              }

           }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer task from posting page changes to a pager whose view is
        // gone; setting null lets the click listener's check skip a second cancel.
        if (timerAds != null) {
           timerAds.cancel();
           timerAds = null;
        }
        super.onDestroyView();
    }

    private void setViewPager(ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adapter = new AdsPagerAdapter(getActivity(), adsList);
        viewPagerView.setAdapter(adapter);

        try {
           timerAds = new Timer();
        }catch (NullPointerException e){}


        try {
           // Only the first ad's duration sets the period for every page; if reading it throws,
           // 5000 ms is used.
           adsDelay = adsList.get(0).getDuration();
        }catch (RuntimeException re){
           adsDelay = 5000;
        }


        // A click stops rotation for the rest of this view's life and opens the clicked ad.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
           @Override
           public void onViewPagerClick(ViewPager mViewPager) {
              // The current page index picks the ad whose URL, id and activity code are passed,
              // along with the click time in milliseconds.
              int position = mViewPager.getCurrentItem();
             try{
                if(timerAds !=null) {
                   timerAds.cancel();
                   timerAds = null;
                }
             } catch (RuntimeException e){
             }
              if(adsList != null) {
                 long currentTime = System.currentTimeMillis();

                 AdsApi adsApi1 = new AdsApi();
                 adsApi1.intentUrl(
                       getActivity(),
                       adsList.get(position).getUrl(),
                       adsList.get(position).getAdsId(),
                       adsList.get(position).getActivityCode(),
                       currentTime);
              }
           }
        });

        // First advance after 4000 ms, then every adsDelay ms. The index wraps to 0 when index + 2
        // exceeds the count: with 3 ads it goes 0 to 1 (2 is not over 3), 1 to 2 (3 is not over
        // 3), then 2 to 0 (4 is over 3), so every page is shown; with 1 ad it stays at 0.
        timerAds.schedule(new TimerTask() {
           @Override
           public void run() {
              // Timer runs its tasks on its own background thread, and views may only be changed
              // on the main thread, so the page change is posted to the pager.
              viewPagerView.post(new Runnable() {
                 @Override
                 public void run() {
                    if (currentIndexOfAds + 2 > adsList.size()) {
                       currentIndexOfAds = 0;
                    } else {
                       currentIndexOfAds = currentIndexOfAds + 1;
                    }
                    viewPagerView.setCurrentItem(currentIndexOfAds);
                 }
              });

           }
        }, 4000, adsDelay);
    }

    private void showChangeLanguageDialogBox() {

        // List positions map to locale codes: 0 English to en, 1 Hindi to hi, 2 French to fr.
        final String[] listItems = {"English", "Hindi", "French"};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Choose Language...");
        // -1 leaves no item checked, so the first tap on any entry fires the listener.
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
              LanguageManager languageManager = new LanguageManager(getActivity());
              if (which == 0) {
                 setLocale("en");
                 // The code is saved through LanguageManager, and the activity is recreated so its
                 // views are rebuilt with the new resources.
                 languageManager.createLangSession("en");
                 getActivity().recreate();
              } else if (which == 1) {
                 setLocale("hi");
                 languageManager.createLangSession("hi");
                 getActivity().recreate();
              } else if (which == 2) {
                 setLocale("fr");
                 languageManager.createLangSession("fr");
                 getActivity().recreate();
              }

              dialog.dismiss();
           }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    //setLocale method
    public void setLocale(String lang) {
        // Sets both the process default locale and the base context's resource configuration; the
        // Configuration is new, so only its locale is set before updateConfiguration.
        try {
           Locale myLocale = new Locale(lang);
           Locale.setDefault(myLocale);
           Configuration config = new Configuration();
           config.locale = myLocale;
           getActivity().getBaseContext().getResources().updateConfiguration(config,
                 getActivity().getBaseContext().getResources().getDisplayMetrics());
        } catch (NullPointerException e) {
           e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first; if no installed app handles it, ActivityNotFoundException
     * switches to the Play Store web page for the same package.
     */
    public void redirectToPlayStore() {
        String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Receives the review request task. When request.isSuccessful() is false, the Play Store fallback dialog
     * is shown instead.
     */
    private void requestReviewOrFallback(com.google.android.play.core.tasks.Task request) {
        if (request.isSuccessful()) {
           ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
           // The flow's completion goes to onReviewResult, which ignores it.
           com.google.android.play.core.tasks.Task flow = manager.launchReviewFlow(getActivity(), reviewInfo);
           flow.addOnCompleteListener(AccountFragment::onReviewResult);
        } else {
           // fall back to the Play Store dialog when the review request failed
           showRateAppFallbackDialog();
        }
    }

    /**
     * Reached from checkRated when the user has already rated; requestReviewFlow fetches the
     * ReviewInfo that requestReviewOrFallback needs.
     */
    public void showRateApp() {
        manager.requestReviewFlow().addOnCompleteListener(this::requestReviewOrFallback);
    }

    /**
     * Rate opens the Play Store through redirectToPlayStore; Cancel and dismiss do nothing beyond
     * closing the dialog.
     */
    private void showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle("Review");
        builder.setMessage("Rate us on play store");
        builder.setPositiveButton("Rate", this::onRateDialogConfirm);
        builder.setNegativeButton("Cancel", AccountFragment::onDialogCancel);
        builder.setOnDismissListener(AccountFragment::onDialogDismiss);

        builder.create().show();
    }

    /**
     * Unlike requestReviewOrFallback(), this shows nothing when request.isSuccessful() is false. All three
     * listeners get this fragment.
     */
    private void startInAppReview(com.google.android.play.core.tasks.Task request) {
        if (request.isSuccessful()) {
           ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
           com.google.android.play.core.tasks.Task<Void> reviewFlow = manager.launchReviewFlow(getActivity(), reviewInfo);
           // MAIN_THREAD makes the success and failure listeners run on the main thread, where
           // their toasts may be shown.
           Executor executor = com.google.android.play.core.tasks.TaskExecutors.MAIN_THREAD;
           // You only know the flow completed, not whether the user gave a rating
           reviewFlow.addOnSuccessListener(executor, new RateSuccessListener(this));
           reviewFlow.addOnFailureListener(executor, new RateFailureListener(this));
           reviewFlow.addOnCompleteListener(new RateCompleteListener(this));
        }
    }

    //review
    private void review() {
       // Same request as showRateApp, but routed to startInAppReview, which shows no fallback
       // dialog.
       manager.requestReviewFlow().addOnCompleteListener(this::startInAppReview);
    }




    /**
     * Static no-op callbacks passed as method references for the fallback dialog and the review
     * flow result.
     */
    public static void onDialogCancel(DialogInterface dialog, int which) {
        // Do nothing
    }

    public static void onDialogDismiss(DialogInterface dialog) {
        // Do nothing
    }

    /**
     * An instance method because it calls redirectToPlayStore, which needs this fragment's
     * activity.
     */
    private void onRateDialogConfirm(DialogInterface dialog, int which) {
        redirectToPlayStore();
    }

    public static void onReviewResult(com.google.android.play.core.tasks.Task task) {
        // Do nothing
    }

}
