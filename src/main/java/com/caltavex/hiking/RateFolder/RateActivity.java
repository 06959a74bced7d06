/*
 * Runs a screen where a user attaches a cropped screenshot and an email address as proof of an
 * app-store rating, uploads both, and then records the claim in Firebase. The attachment button
 * checks permissions, opens the image picker, and hands the picked image to UCrop, whose result
 * fills the shared resultUri and bitmap fields and shows a preview. The send button validates the
 * email and attachment, then starts an AsyncTask that resizes the bitmap, encodes it as Base64
 * JPEG and POSTs it with the user's ids. A non-null server reply opens a confirmation dialog whose
 * button writes the record; on success the activity stores a local flag and closes. Alongside
 * this, an ad pager rotates on a Timer and two info buttons pulse, and onDestroy stops both
 * through timerAds and screenDestroyed.
 */
package com.caltavex.hiking.RateFolder;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.yalantis.ucrop.UCrop;
import com.bumptech.glide.Glide;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.storage.UserSessionPrefs;
import app.hiking.rate.CoinAccount;
import app.hiking.rate.RateUs;
import app.hiking.rate.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RateActivity extends AppCompatActivity {

    public TextView text;
    public Button playStore, attachment, send;
    public TextInputEditText emailId;
    public ImageButton delete, information1, information2;
    public ImageView imageView;
    public ProgressBar progressBar;
    public UserSessionPrefs sessionManager;
    /**
     * Both are read from the session map in onCreate, and both go into the uploaded form and the
     * saved Firebase record.
     */
    public String accountId, uid;
    public ImagePicker imagePicker;
    /**
     * Set from the UCrop output in onActivityResult and cleared by the delete button; send refuses
     * to upload while it is null.
     */
    public Uri resultUri;
    /**
     * Default upload endpoint; doInBackground lets the system property "hiking.rateus.url" replace
     * it.
     */
    public static final String UPLOAD_URL = "https://rate-upload.example/rateus.php";
    /**
     * Form field name under which the Base64 image is posted.
     */
    public static final String UPLOAD_KEY = "screenshot";
    /**
     * Request code that onRequestPermissionsResult checks before reopening the picker; the
     * attachment handler passes the same value 12 as a literal.
     */
    private final int PERMISSION_ALL = 12;
    /**
     * Every entry must be granted before the picker opens, because hasPermissions rejects on the
     * first missing one.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET
    };
    public String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    public ClickableViewPager viewPagerView;
    /**
     * Page index driven by the rotation timer; it wraps back to 0 after the last ad.
     */
    public int currentIndexOfAds = 0;
    /**
     * Created in setViewPager and cancelled either on the first ad click or in onDestroy.
     */
    public Timer timerAds;
    /**
     * Decoded from the cropped file in onActivityResult; this, not resultUri, is what uploadImage
     * sends.
     */
    private Bitmap bitmap;
    public View adsLayout;
    /**
     * Timer period in milliseconds, replaced by the first ad's duration when it can be read.
     */
    public long adsDelay = 5000;
    /**
     * Set in onDestroy so the endlessly restarting glow animations stop.
     */
    private boolean screenDestroyed = false;

    /**
     * Asks AdsApi for this screen's ads and shows the pager only for a non-empty list. A
     * RuntimeException during setup, including a null list failing on size(), hides the pager
     * instead.
     */
    private void getAdsActivity() {
        new AdsApi().getAdsActivity("CODE-1015", new AdsCallback() {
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
     * Creates an empty destination file for UCrop's output in a folder on external storage, named
     * from the current time. For example, a millisecond value of 123456 gives "HIKING123456.jpeg".
     * mkdir's result is ignored, so an existing folder is fine.
     */
    private Uri getTempUri() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "HiKing");
        folder.mkdir();

        File file = null;
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "HiKing"
                + File.separator + "HIKING"
                + System.currentTimeMillis()
                + ".jpeg";
        file = new File(imagePath);
        try {
            // A failure here is only printed, and the Uri for the path is returned anyway.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Uri.fromFile(file); // GET THE URI FROM FILE
    }

    /**
     * Returns the field text with surrounding whitespace trimmed; this is the form used for the
     * stored email.
     */
    public static String getTextData(final TextInputEditText edittext) {
        return edittext.getText().toString().trim();
    }

    /**
     * Returns true when context or permissions is null and for an empty array. Otherwise it
     * returns false at the first permission not granted.
     */
    public static boolean hasPermissions(FragmentActivity context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes a CoinAccount with status false at RateUs/rateUs/<uid>. setValue replaces anything
     * already at that key, so a second submission by the same uid overwrites the first. The local
     * sessionManager shadows the field of the same name.
     */
    private void saveRateDataBase(final String uid, final long timestamp) {
        final UserSessionPrefs sessionManager = new UserSessionPrefs(this);
        DatabaseReference databaseReference = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("RateUs/rateUs");
        CoinAccount coinAccount2 = new CoinAccount();
        coinAccount2.setAccountId(this.accountId);
        coinAccount2.setUid(uid);
        coinAccount2.setStatus(false);
        coinAccount2.setTimestamp(timestamp);
        databaseReference.child(uid)
                .setValue(coinAccount2)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(Task<Void> task) {
                        // On success the local rate-us flag is stored and the screen closes. On
                        // failure a message is shown and send is enabled again so the user can retry.
                        if (task.isSuccessful()) {
                            sessionManager.createRateUs(true);
                            Toast.makeText(RateActivity.this, "Successfully Submitted", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(RateActivity.this, "Submission failed, please try again", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            send.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Pulses a button's alpha from 0.5 down to 0.1 and back, 400 ms each way, so one cycle takes
     * 800 ms. The end listener restarts the same set until screenDestroyed is true, which makes
     * the pulse loop until onDestroy.
     */
    private void setGlow(final ImageButton view) {
        ObjectAnimator reduceAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 0.1f);
        reduceAlpha.setDuration(400);
        ObjectAnimator increaseAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 0.5f);
        increaseAlpha.setDuration(400);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        // after() makes reduceAlpha run first, so each cycle starts by fading out.
        mAnimationSet.play(increaseAlpha).after(reduceAlpha);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!screenDestroyed) {
                    mAnimationSet.start();
                }
            }
        });
        mAnimationSet.start();
    }

    /**
     * Sets tagId to "ac_ribbon1" at RibbonHighlight/UserSide/<uid>/ac_ribbon1. Because
     * updateChildren is used, only that key is written and sibling entries are kept.
     */
    private void setRibbonUpdate() {
        final String id = "ac_ribbon1";
        DatabaseReference updateDatabase = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/UserSide").child(this.uid);
        Map<String, Object> updateData = new HashMap<>();
        updateData.put("tagId", id);
        updateDatabase.child(id)
                .updateChildren(updateData)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {

                        }
                    }
                });
    }

    /**
     * Binds the ads to the pager, reads the rotation period, wires clicks, and starts the
     * auto-advance timer. It is called only with a non-empty list.
     */
    private void setViewPager(final ArrayList<AdsItem> adsList) {
        AdsPagerAdapter adapter1 = new AdsPagerAdapter(this, adsList);
        this.viewPagerView.setAdapter(adapter1);
        try {
            timerAds = new Timer();
        } catch (NullPointerException unused) {
        }
        try {
            // The duration is used directly as the Timer period in milliseconds; any
            // RuntimeException while reading it falls back to 5000.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException unused) {
            adsDelay = 5000;
        }

        // A click cancels the rotation timer for good, since nothing restarts it, then opens the
        // clicked ad's url through AdsApi along with the click time.
        this.viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            public void onViewPagerClick(ViewPager view) {
                try {
                    int position = view.getCurrentItem();
                    try {
                        Timer timer = timerAds;
                        if (timer != null) {
                            timer.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException unused) {

                    }

                    if (adsList != null) {
                        long starts = System.currentTimeMillis();
                        new AdsApi().intentUrl(RateActivity.this,
                                adsList.get(position).getUrl(),
                                adsList.get(position).getAdsId(),
                                adsList.get(position).getActivityCode(),
                                starts);
                    }
                } catch (RuntimeException unused) {

                }
            }
        });

        // The first advance comes after 4000 ms, then one every adsDelay ms. The task runs on the
        // Timer thread, so the page change is posted to the pager's UI thread.
        timerAds.schedule(new TimerTask() {
            public void run() {
                viewPagerView.post(new Runnable() {
                    public void run() {
                        int totalItems = adsList.size();
                        // The test is true once the index reaches the last item. With 3 ads: 0
                        // goes to 1 (2 > 3 is false), 1 goes to 2, and at 2 the sum 4 > 3 resets
                        // the index to 0. With a single ad it stays at 0.
                        if (1 + currentIndexOfAds + 1 > totalItems) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds++;
                        }
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * Runs the upload as a local AsyncTask. onPreExecute locks the UI, doInBackground encodes and
     * posts off the main thread, and onPostExecute returns to the UI. It sends the bitmap field,
     * so a crop must have been decoded in onActivityResult before send is pressed.
     */
    private void uploadImage(final RateUs data) {
        class UploadTask extends AsyncTask<Bitmap, Void, String> {
            public ProgressDialog loading;
            public RequestHandler requestHelper = new RequestHandler();

            public String doInBackground(Bitmap... params) {
                // The longest side is scaled to 700 px before JPEG encoding, which bounds the
                // posted payload.
                String uploadImage = RateActivity.this.getStringImage(
                        RateActivity.this.getResizedBitmap(params[0], 700));

                HashMap<String,String> data1 = new HashMap<>();
                data1.put("uid", data.getUid());
                data1.put("accountId", data.getAccountId());
                data1.put("email", data.getEmail());
                data1.put(RateActivity.UPLOAD_KEY, uploadImage);
                // Sent as the timestamp taken when send was pressed, converted to a string.
                data1.put("timestamp", data.getTimestamp() + "");

                String result = requestHelper.sendPostRequest(System.getProperty("hiking.rateus.url", RateActivity.UPLOAD_URL), data1);

                return result;
            }

            /**
             * The dialog follows an upload that the server took; after a failed one the user can
             * send again. A fresh timestamp is taken here, so the record saved later carries a
             * time later than the one sent with the upload.
             */
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                if (s == null) {
                    Toast.makeText(RateActivity.this, "Submission failed, please try again", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    send.setEnabled(true);
                    return;
                }
                long timestamp = System.currentTimeMillis();
                showAlertBox(uid, timestamp);
            }

            /**
             * Runs on the UI thread before the background work; disabling send here blocks a
             * second upload until onPostExecute re-enables it or the screen closes.
             */
            public void onPreExecute() {
                super.onPreExecute();
                send.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // If the window can no longer host a dialog, the BadTokenException is
                    // swallowed and the upload proceeds without it.
                    loading = ProgressDialog.show(RateActivity.this, "Uploading...", null, true, false);
                    loading.setCancelable(false);
                } catch (WindowManager.BadTokenException unused) {
                }
            }
        }
        // A new task is created per send because an AsyncTask instance can execute only once.
        UploadTask upl = new UploadTask();
        upl.execute(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        this.sessionManager = new UserSessionPrefs(this);
        // The session map supplies the ids under the keys "accountID" and "uid".
        HashMap<String, String> user = this.sessionManager.getUserDetails();

        this.accountId = user.get("accountID");
        this.uid = user.get("uid");

        this.text = findViewById(R.id.text);
        this.playStore = findViewById(R.id.playStore);
        this.attachment = findViewById(R.id.attachment);
        this.emailId = findViewById(R.id.emailId);
        this.imageView = findViewById(R.id.imageView);
        this.send = findViewById(R.id.send);
        this.delete = findViewById(R.id.delete);
        this.information1 = findViewById(R.id.information1);
        this.information2 = findViewById(R.id.information2);
        this.progressBar = findViewById(R.id.progressBar);

        // From API 24 the flag-taking overload is used; older versions use the single-argument
        // form, and both render the same instructions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.text.setText(Html.fromHtml("\ud83c\udf89Get <b><u>500 HiCoins</b></u> now by giving 5-star rating for HiKing app on Google Playstore<br><br><b>Step 1:</b> Go to Google Playstore, and give 5-star rating for HiKing app<br><b>Step 2:</b> Take a screenshot of your 5-star rating, including 5 stars, your Google Playstore account ID, and date<br><b>Step 3:</b> Back to this page, submit the screenshot and the email address registered with your Google Playstore account<br><b>Step 4:</b> HiKing team will review your rating, and assign you 500 HiCoins in 14 days after your rating is verified<br><b>Step 5:</b> Check your 500 HiCoins on \u201cActivity\u201d page > \u201cHiCoin\u201d tab, after 14 days", Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.text.setText(Html.fromHtml("\ud83c\udf89Get <b><u>500 HiCoins</b></u> now by giving 5-star rating for HiKing app on Google Playstore<br><br><b>Step 1:</b> Go to Google Playstore, and give 5-star rating for HiKing app<br><b>Step 2:</b> Take a screenshot of your 5-star rating, including 5 stars, your Google Playstore account ID, and date<br><b>Step 3:</b> Back to this page, submit the screenshot and the email address registered with your Google Playstore account<br><b>Step 4:</b> HiKing team will review your rating, and assign you 500 HiCoins in 14 days after your rating is verified<br><b>Step 5:</b> Check your 500 HiCoins on \u201cActivity\u201d page > \u201cHiCoin\u201d tab, after 14 days"));
        }
        // Checks run in order: empty email, email pattern, then attachment. With resultUri null,
        // isEmptyUri throws on toString before the null check is reached, and the catch shows the
        // same "Attach Screenshot" message.
        this.send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (isEmpty(emailId)) {
                        Toast.makeText(RateActivity.this, "Enter Email Address", Toast.LENGTH_SHORT).show();
                    } else if (emailId.getText().toString().trim().matches(emailPattern)) {
                        if (!isEmptyUri(resultUri) &&
                                resultUri != null) {

                            // This time travels with the upload; the Firebase record later gets a
                            // fresh one from onPostExecute.
                            final long timestamp = System.currentTimeMillis();

                            RateUs rateUs = new RateUs();

                            rateUs.setAccountId(accountId);
                            rateUs.setEmail(getTextData(emailId));
                            rateUs.setScreenshot(resultUri.toString());
                            rateUs.setTimestamp(timestamp);
                            rateUs.setUid(uid);

                            uploadImage(rateUs);
                        } else {
                            Toast.makeText(RateActivity.this, "Attach Screenshot", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RateActivity.this, "Invalid Email Address", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException unused) {
                    Toast.makeText(RateActivity.this, "Attach Screenshot", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Clears the preview and resultUri, which alone makes send refuse. The last decoded bitmap
        // is left in its field until the next crop replaces it.
        this.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imageView.setVisibility(View.GONE);
                imageView.setImageURI(null);
                delete.setVisibility(View.GONE);
                resultUri = null;
            }
        });

        this.playStore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent redirect = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.caltavex.hiking"));
                RateActivity.this.startActivity(redirect);
            }
        });

        this.attachment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When everything is already granted the picker opens at once. Otherwise the
                // system prompt's answer comes back in onRequestPermissionsResult, which opens the
                // picker if all were granted.
                if (RateActivity.hasPermissions(RateActivity.this, PERMISSIONS)) {
                    RateActivity.this.imagePicker.choosePicture(true);
                } else {
                    ActivityCompat.requestPermissions(RateActivity.this, PERMISSIONS, 12);
                }
            }
        });

        // Each picked image is passed straight to UCrop with a new temp file as its destination;
        // the crop result arrives in onActivityResult. Any Exception or UnsatisfiedLinkError is
        // printed, and nothing is attached.
        this.imagePicker = new ImagePicker(this, null, new OnImagePickedListener() {
            public void onImagePicked(Uri uri) {
                try {
                    UCrop uCrop = UCrop.of(uri, getTempUri()).withAspectRatio(0.0f, 0.0f);
                    uCrop.start(RateActivity.this);
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
        });

        setGlow(this.information1);
        setGlow(this.information2);
        // Runs on every creation of the screen, rewriting the same key each time.
        setRibbonUpdate();

        this.adsLayout = findViewById(R.id.layout);
        // The pager must be found before getAdsActivity, because the ads callback shows or hides
        // it.
        this.viewPagerView = this.adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
    }

    @Override
    protected void onDestroy() {
        // Setting the flag first stops the glow listeners from restarting; cancelling the timer
        // stops posts to a destroyed pager.
        screenDestroyed = true;
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroy();
    }

    /**
     * Forwards the result to the image picker first, then for request 12 reopens the picker only
     * when no entry equals -1 (PackageManager.PERMISSION_DENIED). An empty grantResults, as with
     * an interrupted request, skips the check.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allowed = true;
        try {
            this.imagePicker.handlePermission(requestCode, grantResults);
            if (requestCode == PERMISSION_ALL) {
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == -1) {
                            allowed = false;
                        }
                    }
                    if (allowed) {
                        this.imagePicker.choosePicture(true);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio. For example, 1400x700
     * (ratio 2) gives 700x350, 600x1200 (ratio 0.5) gives 350x700, and a square takes the else
     * branch to 700x700. Smaller images are scaled up, so 350x350 also becomes 700x700.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float bitmapRatio = ((float) width) / ((float) height);
        if (bitmapRatio > 1.0f) {
            width = maxSize;
            height = (int) (((float) width) / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (((float) height) * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Encodes at JPEG quality 100. Flag 0 is Base64.DEFAULT, which wraps the output into lines.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), 0);
    }

    /**
     * Whitespace-only input counts as empty.
     */
    public boolean isEmpty(final TextInputEditText edittext) {
        return edittext.getText().toString().trim().isEmpty();
    }

    /**
     * Throws on a null Uri; send's listener catches that and treats it as a missing attachment.
     */
    public boolean isEmptyUri(Uri params) {
        return TextUtils.isEmpty(params.toString());
    }

    /**
     * The image picker gets every result first and calls onImagePicked for its own requests. Only
     * a successful crop sets resultUri, decodes bitmap, and shows the preview. An IOException from
     * decoding is only printed.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            this.imagePicker.handleActivityResult(resultCode, requestCode, imageReturnedIntent);

            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                this.resultUri = UCrop.getOutput(imageReturnedIntent);
                this.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.resultUri);
                if (this.resultUri != null) {
                    this.imageView.setVisibility(View.VISIBLE);
                    this.delete.setVisibility(View.VISIBLE);

                    // Both caches are skipped so the preview loads the freshly cropped file rather
                    // than an earlier image.
                    Glide.with(this)
                            .load(this.resultUri.toString())
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(this.imageView);
                }
            } else {
                if (resultCode == UCrop.RESULT_ERROR) {
                    Throwable cropError = UCrop.getError(imageReturnedIntent);
                }
            }
        } catch (NullPointerException unused) {

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the web listing when no activity
     * handles it.
     */
    public void redirectToPlayStore() {
        String appPackageName = getPackageName();
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException exc) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. That button starts the
     * Firebase write, and the screen closes only when saveRateDataBase succeeds.
     */
    public void showAlertBox(String uid, long timestamp) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_status, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView message = view.findViewById(R.id.message);
        message.setText("HiKing team will review your rating, and assign you 500 HiCoins in 14 days after your rating is verified." + "\n\n" +
                "You can check your 500 HiCoins on \u201cActivity\u201d page > \u201cHiCoin\u201d tab, after 14 days.");
        Button buyBtn = view.findViewById(R.id.buyBtn);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        buyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveRateDataBase(uid, timestamp);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
