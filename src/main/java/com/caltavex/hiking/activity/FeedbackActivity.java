/*
 * Collects a feedback subject, description and up to three picked images, then hands them to an
 * email app through a chooser. Picked image Uris live in the shared Images list: onActivityResult
 * adds to it, deleteImage removes from it, and onResume redraws the three preview slots from it.
 * Sending writes a device-info file and a log file to external storage, exposes both through a
 * FileProvider, and attaches them with the images. Picking needs read permission on external
 * storage; a denial offers the app settings screen, and returning from it reopens the picker once
 * access is granted.
 */
package com.caltavex.hiking.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.caltavex.hiking.R;

import app.storage.UserSessionPrefs;
import com.app.hiking.util.DeviceInfoCollector;
import com.app.hiking.util.EmailChooserIntents;
import com.app.hiking.util.LogCollector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView textView3;
    public ImageView image1, image2, image3, imageclose1, imageclose2, imageclose3;
    public EditText subject;
    public EditText desc;
    public TextView contact;
    public TextView counter;
    public Button Send;
    /**
     * These request codes tag the permission request, the settings screen and the image picker,
     * and onRequestPermissionsResult and onActivityResult branch on them.
     */
    private final int REQUEST_PERMISSIONS = 123;
    private final int REQUEST_APP_SETTINGS = 321;
    private int PICK_IMAGE_REQUEST = 125;
    private String deviceInfo;
    /**
     * The 3 is only an initial capacity; the three-image cap is enforced by selectImage and
     * onActivityResult.
     */
    public ArrayList<Uri> Images = new ArrayList<Uri>(3);
    /**
     * Captured once when the activity object is created, so the log dialog shows the log as of
     * that moment, while SystemLogs reads the log again at send time.
     */
    public String LOG_TO_STRING = LogCollector.extractLogToString();

    @SuppressLint("SetTextI18n")
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against 500, for example "37/500"; the watcher only reports
            // the count and does not shorten the text.
            counter.setText(String.valueOf(s.length()) + "/500");
        }
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Each call creates a new file named with the current time in milliseconds, so earlier files
     * are not overwritten. The content Uri uses the authority package name plus ".provider", which
     * must match a FileProvider declared for this app or getUriForFile throws.
     */
    private Uri SystemInfo() throws IOException {
        String Folder = Environment.getExternalStorageDirectory() + File.separator + "HiKing";
        File folder = new File(Folder);
        if (!folder.exists())
            folder.mkdirs();
        String filepath = Folder + File.separator + "SystemInfo"+System.currentTimeMillis()+".txt";
        File system = new File(filepath);
        FileWriter fw = new FileWriter(system);
        try {
            // Called with true, whereas setTextView shows the same collector called with false, so
            // the attached text can differ from what the dialog shows.
            fw.append(new DeviceInfoCollector().getAllDeviceInfo(this, true));
            fw.flush();
        } finally {
            // Closing in finally releases the writer even when appending or flushing fails; the
            // IOException still propagates to sendMail.
            fw.close();
        }
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", system);
    }

    /**
     * Same steps as SystemInfo, but the file is filled with a fresh log capture rather than the
     * LOG_TO_STRING field.
     */
    private Uri SystemLogs() throws IOException {
        String Folder = Environment.getExternalStorageDirectory() + File.separator +"HiKing";
        File folder = new File(Folder);
        if (!folder.exists())
            folder.mkdirs();
        String filepath = Folder + File.separator+  "SystemLog"+System.currentTimeMillis()+".txt";
        File system = new File(filepath);
        FileWriter fw = new FileWriter(system);
        try {
            fw.append(new LogCollector().extractLogToString());
            fw.flush();
        } finally {
            fw.close();
        }
        return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", system);
    }

    private void goToSettings() {
        // Opens this app's details page in system settings; the request code lets onActivityResult
        // recheck the permission on return.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

    private void selectPicture() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData, while a single
        // pick may come back in getData; onActivityResult handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }
    private void sendMail() {
        Uri SystemInfoUri = null;
        Uri SystemLogsUri = null;
        // One try covers both files: if SystemInfo fails, SystemLogs is never attempted and both
        // stay null; if only SystemLogs fails, the info file is still attached.
        try {
            SystemInfoUri = SystemInfo();
            SystemLogsUri = SystemLogs();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Device info could not be attached", Toast.LENGTH_SHORT).show();
        }

        UserSessionPrefs userPrefs = new UserSessionPrefs(getApplicationContext());
        HashMap<String, String> user = userPrefs.getUserDetails();
        String Uname = user.get("name");
        // A missing key yields null, which the concatenation below turns into the text "null".
        String ID = user.get("accountID");

        String[] TO = {"support@feedback.example"};
        String[] CC = {""};

        // Only the files that were written are attached
        ArrayList<Uri> Uris = new ArrayList<>();
        if (SystemInfoUri != null) Uris.add(SystemInfoUri);
        if (SystemLogsUri != null) Uris.add(SystemLogsUri);

        if (Images != null) {
            Uris.addAll(Images);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, Uris);
        // For account ID 42, name Ann and subject "Trail", the subject line becomes "Feedback from
        // HiKing (42/Ann); Subject: Trail".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from HiKing (" + ID + "/" + Uname + "); Subject: " + subject.getText().toString().trim());
        emailIntent.putExtra(Intent.EXTRA_TEXT, desc.getText().toString().trim());

        // The read grant lets the receiving app open the FileProvider and picked content Uris
        // carried in EXTRA_STREAM.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {

            // The fields and images are cleared only after the chooser starts; the preview slots
            // are hidden again by onResume when this screen comes back.
            startActivity(EmailChooserIntents.createEmailOnlyChooserIntent(this, emailIntent, getString(R.string.send_feedback_two)));
            subject.setText("");
            desc.setText("");
            Images.clear();
        } catch (NullPointerException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the notice from string resources with two tappable phrases, one opening the device
     * info and one opening the captured log in a dialog.
     */
    private void setTextView() {
        // Collected once here, so the dialog shows this snapshot, not the data written at send
        // time.
        deviceInfo = DeviceInfoCollector.getAllDeviceInfo(this, false);
        TextView txtProduct = findViewById(R.id.info);
        String legalStart = getResources().getString(R.string.info_fedback_legal_start);

        SpannableString ss2 = new SpannableString(getResources().getString(R.string.info_fedback_legal_system_info));
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                new AlertDialog.Builder(FeedbackActivity.this)
                        .setTitle(R.string.info_fedback_legal_system_info)
                        .setMessage(deviceInfo)
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        };
        // The span covers the whole phrase, so a tap anywhere on it opens the dialog.
        ss2.setSpan(clickableSpan2, 0, ss2.length(), 0);

        String legalAnd = getResources().getString(R.string.info_fedback_legal_and);

        android.text.SpannableString ss3 = new android.text.SpannableString(getResources().getString(R.string.info_fedback_legal_log_data));
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                new AlertDialog.Builder(FeedbackActivity.this)
                        .setTitle(R.string.info_fedback_legal_log_data)
                        .setMessage(LOG_TO_STRING)
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        };
        ss3.setSpan(clickableSpan3, 0, ss3.length(), 0);

        String legalEnd = getResources().getString(R.string.info_fedback_legal_will_be_sent, " HiKing");
        // concat keeps the spans of ss2 and ss3 while joining them with the plain strings.
        txtProduct.setText((Spanned) TextUtils.concat(legalStart, ss2, legalAnd, ss3, legalEnd));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        txtProduct.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each close button removes the Uri that onResume stored as its preview's tag. Only that slot
     * is hidden; the rest keep their slots until the next onResume redraws from the list, so
     * deleting the first of two images leaves slot 2 showing until then.
     */
    public void deleteImage(View view) {
        switch (view.getId()) {
            case R.id.imageclose1:
                // remove(Object) drops the first equal Uri and changes nothing if the tag is
                // absent.
                Images.remove(image1.getTag());
                image1.setVisibility(View.GONE);
                imageclose1.setVisibility(View.GONE);
                break;
            case R.id.imageclose2:
                Images.remove(image2.getTag());
                image2.setVisibility(View.GONE);
                imageclose2.setVisibility(View.GONE);
                break;
            case R.id.imageclose3:
                Images.remove(image3.getTag());
                image3.setVisibility(View.GONE);
                imageclose3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns false at the first permission not granted and true when all are granted, including
     * when none are passed.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_APP_SETTINGS) {
            // Back from the settings screen, the picker opens only if read access was granted
            // there.
            if (hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                selectPicture();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {

            // Several picks arrive as ClipData, while a single pick may arrive only through
            // getData.
            if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                if (Images.size() < 3) {
                    if (mClipData.getItemCount() <= 3) {
                        // Remaining room: with one image already held this is 2, so picking 2 adds
                        // both, while picking 3 shows the toast and adds none.
                        int SelectMaxImages = 3 - Images.size();
                        if (mClipData.getItemCount() > SelectMaxImages) {
                            Toast.makeText(this, "Please select only 3 images", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < mClipData.getItemCount(); i++) {

                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();
                                Images.add(uri);

                            }

                        }
                    } else {
                        Toast.makeText(this, "Please select only 3 images", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "You have already selected 3 images", Toast.LENGTH_SHORT).show();
                }
            } else if (data.getData() != null) {

                // A single image is added only while fewer than three are held.
                if (Images.size() < 3) {
                    Uri uri = data.getData();
                    Images.add(uri);
                } else {
                    Toast.makeText(this, "You have already selected 3 images", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // setTextView looks up its own TextView, so it does not depend on the fields assigned
        // below.
        setTextView();
        textView3 = findViewById(R.id.textView3);
        contact = findViewById(R.id.contact);
        subject = findViewById(R.id.subject);
        desc = findViewById(R.id.description);
        Send = findViewById(R.id.send);
        counter = findViewById(R.id.counter);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        imageclose1 = findViewById(R.id.imageclose1);
        imageclose2 = findViewById(R.id.imageclose2);
        imageclose3 = findViewById(R.id.imageclose3);
        desc.addTextChangedListener(mTextEditorWatcher);

        // Both fields are checked after trimming, so whitespace-only input counts as empty and
        // shows a toast instead of sending.
        Send.setOnClickListener(v -> {
            if(subject.getText().toString().trim().isEmpty())
                Toast.makeText(FeedbackActivity.this, "Subject must not be empty", Toast.LENGTH_SHORT).show();
            else if(desc.getText().toString().trim().isEmpty())
                Toast.makeText(FeedbackActivity.this, "Description must not be empty", Toast.LENGTH_SHORT).show();
            else
                sendMail();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the read-permission request made by selectImage is handled here.
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty result means the request was interrupted; nothing is done then.
            if (grantResults.length == 0) {
                return;
            }
            // 0 is PackageManager.PERMISSION_GRANTED; only the first result is read, matching the
            // single permission requested.
            if (grantResults[0] == 0) {
                selectPicture();
            }
            else {
                // On denial the dialog either just closes or opens app settings, whose return is
                // handled under REQUEST_APP_SETTINGS.
                AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                alertDialog.setTitle(getString(R.string.permission_title));
                alertDialog.setMessage(getString(R.string.permission_message));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToSettings();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All slots are hidden first and then the first Images.size() slots are shown; with no
        // images none stay visible.
        image1.setVisibility(View.GONE);
        imageclose1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        imageclose2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        imageclose3.setVisibility(View.GONE);

        if (Images != null) {
            // Each shown slot gets its image and, as its tag, its Uri, which deleteImage uses to
            // remove the matching entry.
            if (Images.size() == 1) {
                image1.setVisibility(View.VISIBLE);
                imageclose1.setVisibility(View.VISIBLE);
                image1.setImageURI(Images.get(0));
                image1.setTag(Images.get(0));
            } else if (Images.size() == 2) {
                image1.setVisibility(View.VISIBLE);
                image1.setImageURI(Images.get(0));
                image2.setVisibility(View.VISIBLE);
                image2.setImageURI(Images.get(1));
                imageclose1.setVisibility(View.VISIBLE);
                imageclose2.setVisibility(View.VISIBLE);
                image1.setTag(Images.get(0));
                image2.setTag(Images.get(1));
            } else if (Images.size() == 3) {
                image1.setVisibility(View.VISIBLE);
                image1.setImageURI(Images.get(0));
                image2.setVisibility(View.VISIBLE);
                image2.setImageURI(Images.get(1));
                image3.setVisibility(View.VISIBLE);
                image3.setImageURI(Images.get(2));
                imageclose1.setVisibility(View.VISIBLE);
                imageclose2.setVisibility(View.VISIBLE);
                imageclose3.setVisibility(View.VISIBLE);
                image1.setTag(Images.get(0));
                image2.setTag(Images.get(1));
                image3.setTag(Images.get(2));
            }
        }
    }

    public void selectImage(View view) {
        // The cap is checked before asking for permission, so a full set never triggers a request.
        if (Images.size() < 3) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            } else {
                selectPicture();
            }
        } else {
            Toast.makeText(this, "You have selected 3 images", Toast.LENGTH_SHORT).show();
        }
    }
}
