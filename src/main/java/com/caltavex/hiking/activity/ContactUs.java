/*
 * Contact screen that links to FeedbackActivity, opens a dialog whose text starts an email chooser
 * prefilled from the stored session, and shows an ad carousel. Ads for activity code "CODE-1020"
 * come back through an AdsApi callback; when the list is non-empty the pager is shown and a Timer
 * advances it, posting each page change to the UI thread. The first ad's duration sets the advance
 * period. Tapping a page stops auto-advance for good and opens that ad through AdsApi.intentUrl,
 * and onDestroy cancels the timer.
 */
package com.caltavex.hiking.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;

import app.date.DateUtils;
import app.storage.UserSessionPrefs;

import app.ads.AdsApi;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.ads.AdsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ContactUs extends AppCompatActivity {
    public View adsLayout;

    /**
     * Page the timer shows next; only the timer task writes it, so a manual swipe does not change
     * where the next tick goes.
     */
    public int currentIndexOfAds = 0;

    /**
     * Auto-advance timer; set back to null after a tap or on destroy.
     */
    public Timer timerAds;
    /**
     * Advance period in milliseconds, replaced by the first ad's duration when one is read.
     */
    public long adsDelay = 5000;

    public Toolbar toolbar;
    public ClickableViewPager viewPagerView;

    public UserSessionPrefs session;

    public String uid, accountId;

    public TextView textView3, contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        session = new UserSessionPrefs(ContactUs.this);
        HashMap<String, String> user = session.getUserDetails();

        // Keys "uid" and "accountID" are read from the session's user details map.
        uid = user.get("uid");
        accountId = user.get("accountID");

        textView3 = findViewById(R.id.textView3);
        contact = findViewById(R.id.contact);

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactUs.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogbox();
            }
        });

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);

        getAdsActivity();
    }

    private void dialogbox() {

        final Dialog dialog = new Dialog(this , R.style.Theme_MaterialComponents_DayNight_Dialog_Alert);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup);
        dialog.setTitle("Contact Us");


        TextView contactus = dialog.findViewById(R.id.touch);

        // The span offsets below are fixed character positions in this string, so changing its
        // wording means recomputing them.
        SpannableString ss = new SpannableString("If you have any questions, concerns or issues, we're here to help you. Contact us at support@contactdesk.example");


        // The span's click does nothing; the TextView's own click listener sends the mail.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {

            }
        };

        // 85..112 spans the e-mail address at the end of the text
        ss.setSpan(clickableSpan, 85,112, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), 85, 112, 0);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 85, 112, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD),  85, 112,0);

        contactus.setText(ss);



        // A tap anywhere on the text starts the email chooser and then closes the dialog.
        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
                dialog.dismiss();
            }
        });

        // Lets a touch outside the dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void sendMail() {
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(getApplicationContext());
        HashMap<String, String> stringHashMap = userSessionPrefs.getUserDetails();

        String strName = stringHashMap.get("name");
        String accountID = stringHashMap.get("accountID");

        String[] recipients = {"support@contactdesk.example"};
        String[] CC = {""};

        Intent gmailIntent = new Intent(Intent.ACTION_SEND);
        gmailIntent.setData(Uri.parse("mailto:"));
        gmailIntent.setType("text/plain");
        gmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        gmailIntent.putExtra(Intent.EXTRA_CC, CC);
        // String concatenation turns a missing name or account id into the text "null" in the
        // subject.
        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact from HiKing (" + accountID + "/" + strName + ")");
        gmailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here: ");

        try {
            // When no app resolves the intent, or this block throws NullPointerException, the
            // toast is shown.
            if (gmailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(gmailIntent, "Send mail..."));
            } else {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the ads; an empty list hides the pager, and any RuntimeException in the callback,
     * such as a null list, hides it as well.
     */
    private void getAdsActivity() {
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1020", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsList) {
                try {
                    if (adsList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsList);
                    } else {
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException exception) {
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Attaches the adapter, then sets up the timer, the period and the tap handler before
     * scheduling auto-advance.
     */
    private void setViewPager(ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adsPagerAdapter = new AdsPagerAdapter(ContactUs.this, adsList);
        viewPagerView.setAdapter(adsPagerAdapter);

        try {
            timerAds = new Timer();
        } catch (NullPointerException e) {

        }

        try {
            // For example, a first ad whose duration is 8000 makes pages turn every 8 s after the
            // first 4 s.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager pager) {

                try {
                    int current = pager.getCurrentItem();

                    try {
                        // Nothing restarts the timer, so after one tap the carousel stays on
                        // manual swiping.
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {
                    }

                    if (adsList != null) {
                        long currentTime = System.currentTimeMillis();
                        // The ad at the tapped position is opened with its URL, id, activity code
                        // and the tap time.
                        new AdsApi().intentUrl(ContactUs.this,
                                adsList.get(current).getUrl(),
                                adsList.get(current).getAdsId(),
                                adsList.get(current).getActivityCode(),
                                currentTime
                        );
                    }
                } catch (RuntimeException e) {
                }
            }
        });

        // The first advance comes after 4000 ms and then every adsDelay ms; Timer.schedule throws
        // IllegalArgumentException for a period of 0 or less, which the callback's catch turns
        // into a hidden pager.
        timerAds.schedule(new TimerTask() {

            @Override
            public void run() {
                // Posted to the UI thread because the TimerTask runs on the Timer's own thread;
                // with 3 ads the index goes 1, 2, 0, 1, since at 2 the test 2 + 2 > 3 resets it to
                // 0.
                viewPagerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // wrap around to the first ad after the last one
                        currentIndexOfAds = currentIndexOfAds + 2 > adsList.size() ? 0 : currentIndexOfAds + 1;

                        viewPagerView.setCurrentItem(currentIndexOfAds);
                        // Logs every tick at error level with the shown page and the current time.
                        Log.e("Timer " + viewPagerView.getCurrentItem(), DateUtils.getTimeDateFull(System.currentTimeMillis()));
                    }
                });
            }
        }, 4000, adsDelay);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops queued ticks from posting page changes after the activity is destroyed.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
