/*
 * Scans QR codes with the camera, decrypts each scanned text into an account id, and runs a chain
 * of Firebase Realtime Database reads and writes that ends in a friend request and a push
 * notification. A scan passes from handleResult through getDatafromQrCode and
 * checkAccountIdWithName into two block-list checks, then to a confirmation dialog. A Yes click
 * starts sendRequest, AddFriendList, updateFriend and updateFriendSummaryUId, then
 * readyForNotification, getDeviceTokenfromServer and sendNotifications. Each step is started from
 * the previous step's async callback, so the nesting alone fixes their order. The steps share the
 * signed-in uid, the scanner view, the two dialogs and the processing flag. Most failures stop the
 * camera and show the reload button, and refresh() relaunches the activity for a new scan.
 */
package com.caltavex.hiking.Scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.Result;
import com.caltavex.hiking.R;

import app.crypto.AesCipher;
import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.model.FriendStatus;
import app.model.UserProfile;
import app.storage.UserSessionPrefs;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and added to the content frame; the result handler must be set before
     * each startCamera call or scans are not delivered here.
     */
    private ZXingScannerView mScannerView;
    /**
     * Current torch state, kept across recreation under FLASH_STATE and reapplied after every
     * camera start, because starting the camera does not restore it.
     */
    private boolean mFlash;
    /**
     * Set in onPause to true only when no confirmation dialog is showing; onResume restarts the
     * camera only when it is true and then clears it.
     */
    private boolean mResumeCamera;
    private static final String FLASH_STATE = "FLASH_STATE";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Confirmation dialog built in AccessQrCodeDAta; stays null until a scan reaches that step, so
     * every reader checks it for null first.
     */
    public AlertDialog alertDialog;
    /**
     * Progress dialog shown from the Yes click until the write chain ends or fails.
     */
    public ProgressDialog requestSending;

    /**
     * Signed-in user's id from session prefs, used as a path key in the block, friend list and log
     * nodes.
     */
    public String uid;
    //for sending notifications
    private NotificationApi apiService;

    public ImageView flashbtn, reload;

    /**
     * True from the Yes click until the chain finishes or fails; while true, the No button does
     * nothing.
     */
    public boolean processing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the dialog before finishing so it is not left attached to a closing
                // window.
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                finish();
            }
        });

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
        }
        flashbtn = findViewById(R.id.flashbtn);
        // The icon shows the action a tap will take: the "off" icon while the flash is on.
        flashbtn.setImageResource(mFlash ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);

        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        mScannerView.setAutoFocus(true);

        final UserSessionPrefs userSessionPrefs = new UserSessionPrefs(this);
        uid = userSessionPrefs.getUserDetails().get("uid");

        requestSending = new ProgressDialog(this);
        requestSending.setCanceledOnTouchOutside(false);


        reload = findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Either requests the camera permission or starts the camera right away.
        openCameraView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: pausing while the confirmation dialog is open leaves this false, so returning
        // does not restart the camera and cannot deliver a second scan mid-request.
        if (mResumeCamera) {
            mResumeCamera = false;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
                mScannerView.setFlash(mFlash);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
    }

    /**
     * Flips the stored flash state, swaps the icon to match, and applies the new state to the
     * running camera.
     */
    public void toggleFlash(View v) {
        mFlash = !mFlash;
        if (mFlash) {
            flashbtn.setImageResource(R.drawable.ic_flash_off);
        } else {
            flashbtn.setImageResource((R.drawable.ic_flash_on));
        }
        mScannerView.setFlash(mFlash);
    }

    @Override
    public void handleResult(Result rawResult) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a VibrationEffect; older releases use the plain millisecond
        // overload. Both vibrate for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }


        try {
            // The scanned text is turned into UTF-16LE bytes before Base64 decoding with flag 0
            // (DEFAULT); a failure here or in decryption jumps to the catch below.
            byte[] encrypted = Base64.decode(rawResult.getText().getBytes("UTF-16LE"), 0);
            final String secretKey = "QR_KEY_PLACEHOLDER";
            String decryptedValue = AesCipher.decrypt(secretKey, encrypted);
            // Only the decrypted plaintext moves on; the raw scanned text is not used again.
            getDatafromQrCode(decryptedValue);

        } catch (Exception e) {
            // Any decode or decrypt failure is shown as an unknown account, and the reload button
            // lets the user scan again.
            e.printStackTrace();
            mScannerView.stopCamera();
            Toast.makeText(this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
            reload.setVisibility(View.VISIBLE);
        }

    }

    private void getDatafromQrCode(String data) {

        // The id is the text between the first and the last double quote. Example: for x"HK42"y,
        // firstQuote is 1, lastQuote is 6, and substring(2, 6) yields HK42.
        int firstQuote = data.indexOf("\"");
        int lastQuote = data.lastIndexOf("\"");
        try {
            // With exactly one quote, first and last are equal, so substring(first + 1, first)
            // throws StringIndexOutOfBoundsException, which is handled below.
            if (firstQuote != -1 && lastQuote != -1) {
                String uid = data.substring(firstQuote + 1, lastQuote);
                // Accepts any id that contains HK anywhere, not only as a prefix.
                if (uid.contains("HK")) {
                    // The scan time taken here later becomes the key of the FrinedLogs entry;
                    // return skips the reload-button line below.
                    checkAccountIdWithName(uid, System.currentTimeMillis());
                    return;
                } else {
                    mScannerView.stopCamera();
                    Toast.makeText(this, "This account doesn't exist", Toast.LENGTH_SHORT).show();

                }
            } else {
                mScannerView.stopCamera();
                Toast.makeText(this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
            }

            // Reached only by the two rejection branches above.
            reload.setVisibility(View.VISIBLE);

        } catch (StringIndexOutOfBoundsException e) {
            mScannerView.stopCamera();
            Toast.makeText(this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
            reload.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Single-value query on User for children whose accountId equals the scanned id; it fires once
     * and does not keep listening.
     */
    private void checkAccountIdWithName(String accountId, long timeStamp) {
        FirebaseDatabase.getInstance().getReference().child("User")
                .orderByChild("accountId").equalTo(accountId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A match hides the reload button; each matching child is then checked on
                        // its own below.
                        if (dataSnapshot.exists()) {
                            reload.setVisibility(View.GONE);

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                UserProfile model = snapshot.getValue(UserProfile.class);

                                String status = model.getStatus();
                                // Status is stored as a string and compared with "true" without
                                // regard to case; any other value is treated as a missing account.
                                if (status.equalsIgnoreCase("true")) {
                                    checking(model, timeStamp);
                                } else {
                                    Toast.makeText(SimpleScannerActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                                    mScannerView.stopCamera();
                                    reload.setVisibility(View.VISIBLE);
                                }
                            }


                        } else {
                            Toast.makeText(SimpleScannerActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();
                            mScannerView.stopCamera();
                            reload.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Second block check: looks in BlockUser/block/<current uid> for an entry whose friendUid is
     * the scanned user. It runs only after checking() finds no block in the other direction.
     */
    private void selfBlockListCheck(final UserProfile model, final long timeStamp) {
        // Has the current user blocked the scanned account?
        FirebaseDatabase.getInstance().getReference().child("BlockUser")
                .child("block")
                .child(uid)
                .orderByChild("friendUid")
                .equalTo(model.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        try {
                            if (dataSnapshot.exists()) {
                                mScannerView.stopCamera();
                                reload.setVisibility(View.VISIBLE);
                                Toast.makeText(SimpleScannerActivity.this, "You have blocked " + model.getName(), Toast.LENGTH_SHORT).show();
                            } else {
                                // Only reached when neither user has blocked the other.
                                AccessQrCodeDAta(model.getName(), model.getUid(), timeStamp);
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * First block check, the reverse direction: looks in the scanned user's block list for the
     * current uid. A hit shows the same generic "doesn't exist" message, so the block itself is
     * not revealed.
     */
    private void checking(final UserProfile model, final long timeStamp) {
        FirebaseDatabase.getInstance().getReference().child("BlockUser")
                .child("block")
                .child(model.getUid())
                .orderByChild("friendUid")
                .equalTo(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            mScannerView.stopCamera();
                            reload.setVisibility(View.VISIBLE);
                            Toast.makeText(SimpleScannerActivity.this, "This account doesn't exist", Toast.LENGTH_SHORT).show();

                        } else {
                            // No block from the scanned side, so go on to check the current user's
                            // own list.
                            selfBlockListCheck(model, timeStamp);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    private void AccessQrCodeDAta(String name, final String friendUid, final long timeStamp) {


        // Camera stopped so no further scans arrive while the dialog is open; onPause then keeps
        // it off.
        mScannerView.stopCamera();


        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflated with the content root as parent only for layout params; attachToRoot is false
        // because the dialog takes the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_qr_code_read, viewGroup, false);
        final Button yesBtn = dialogView.findViewById(R.id.yesBtn);
        final Button noBtn = dialogView.findViewById(R.id.noBtn);
        final TextView nameTxt = dialogView.findViewById(R.id.textName);


        nameTxt.setText("Do you want to send friend request to " + name + "?");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Kept in a field so onPause, back navigation and the later write callbacks can check or
        // dismiss it.
        alertDialog = builder.create();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestSending.setMessage("\tChecking...");
                requestSending.show();
                // Set before the async chain starts so a No click during the writes is ignored.
                processing = true;
                sendRequest(friendUid, timeStamp);
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!processing) {
                    alertDialog.dismiss();
                    // Declining relaunches the activity to get a fresh scanner.
                    refresh();
                }
            }
        });

        // Touching outside must not close the dialog, since that would skip both button paths.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


    }

    /**
     * Looks for an existing entry for friendUid under the current user's FrinedList before
     * writing, so a request is not created twice.
     */
    private void sendRequest(final String friendUid, final long timeStamp) {
        final String sentStatus = "SENT";

        FirebaseDatabase.getInstance().getReference().child("Friends").child("FrinedList")
                .child(uid)
                .orderByChild("friendUid")
                .equalTo(friendUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                FriendStatus friendStatus = snapshot.getValue(FriendStatus.class);
                                // Statuses are compared exactly; a value other than the three
                                // listed shows no toast but still closes the dialogs below.
                                if (friendStatus.getFriendStatus().equals("RECEIVED_REQUEST")) {
                                    Toast.makeText(SimpleScannerActivity.this, "This person have already requested to be a friend, kindly confirm!", Toast.LENGTH_SHORT).show();
                                } else if (friendStatus.getFriendStatus().equals("SENT")) {
                                    Toast.makeText(SimpleScannerActivity.this, "You have already sent the request", Toast.LENGTH_SHORT).show();
                                } else if (friendStatus.getFriendStatus().equals("FRIEND")) {
                                    Toast.makeText(SimpleScannerActivity.this, "This person is already in your friend list", Toast.LENGTH_SHORT).show();
                                }

                                // Camera is already stopped, so the reload button is the way to
                                // scan again.
                                reload.setVisibility(View.VISIBLE);
                                alertDialog.dismiss();
                                requestSending.dismiss();
                                processing = false;

                            }
                        } else {
                            // No entry yet, so the current user's side is written with status
                            // SENT.
                            AddFriendList(friendUid, sentStatus, timeStamp);
                        }
                    }

                    // A failed query clears the busy state but leaves the confirmation dialog
                    // open.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        requestSending.dismiss();
                        processing = false;
                        Toast.makeText(SimpleScannerActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes Friends/FrinedList/<uid>/<friendUid>; updateChildren merges only these four keys into
     * the entry.
     */
    private void AddFriendList(final String friendUid, final String sentStatus, final long timeStamp) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedList")
                .child(uid);

        Map<String, Object> map = new HashMap<>();
        map.put("friendStatus", sentStatus);
        map.put("friendUid", friendUid);
        // ServerValue.TIMESTAMP is replaced by the server with its own time in milliseconds when
        // the write is applied.
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("status", true);

        reference.child(friendUid)
                .updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The other user's mirrored entry gets RECEIVED_REQUEST, so each side
                            // records its own direction.
                            updateFriend(friendUid, timeStamp, "RECEIVED_REQUEST", sentStatus);
                        } else {
                            requestSending.dismiss();
                            processing = false;
                            Toast.makeText(SimpleScannerActivity.this, "Could not send the request", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes the other user's list entry keyed by the current uid, pointing back at the sender.
     */
    private void updateFriend(final String friendUid, final long timeStamp, final String friendStatus, final String sentStatus) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedList")
                .child(friendUid);
        Map<String, Object> map = new HashMap<>();
        map.put("friendStatus", friendStatus);
        map.put("friendUid", uid);
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("status", true);

        reference.child(uid)
                .updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // On success, adds a log entry for the sender with the SENT status
                            // passed along from AddFriendList.
                            updateFriendSummaryUId(sentStatus, friendUid, true, timeStamp);
                        }
                    }
                });

    }

    /**
     * Adds a log entry under FrinedLogs/<uid> keyed by the scan time, which keeps one entry per
     * scan.
     */
    private void updateFriendSummaryUId(final String friendstatus,
                                        final String friendUid,
                                        final boolean isStatus,
                                        final long timestamp) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedLogs")
                .child(uid);

        Map<String, Object> map = new HashMap<>();
        map.put("friendStatus", friendstatus);
        map.put("friendUid", friendUid);


        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("status", isStatus);


        // The long is turned into a string key, e.g. a scan time of 1234 gives child "1234"; the
        // timestamp field inside the entry is server time instead.
        reference.child(timestamp + "")
                .updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Dialogs and the busy flag are cleared before the notification step,
                            // so the UI no longer depends on it.
                            alertDialog.dismiss();
                            requestSending.dismiss();
                            processing = false;

                            readyForNotification("New friend request", friendUid);
                        }
                    }
                });


    }

    /**
     * Builds the Retrofit service and the notification fields; apiService is assigned only here
     * and is used in sendNotifications, so this must run first.
     */
    private void readyForNotification(String title, String targetUid) {
        //for notification
        String BASE_URL = "https://fcm.googleapis.com/";
        apiService = RetrofitClient.getClient(BASE_URL).create(NotificationApi.class);
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(this);
        HashMap<String, String> userDetails = userSessionPrefs.getUserDetails();

        String name = userDetails.get("name");
        String m = name + " sent you a request";
        String notificationTitle = title;
        String target = "RECEIVED_REQUEST";
        // The request id is IMAGE_REQUEST followed by the sender's uid.
        String requestUid = "IMAGE_REQUEST" + userDetails.get("uid");

        String imageUri = userDetails.get("ImageUri");
        // A missing image becomes an empty string so the notification payload always carries a
        // value.
        if (imageUri == null) {
            imageUri = "";
        }

        String message = m;
        String toUid = targetUid;

        getDeviceTokenfromServer(toUid, message, target, requestUid, notificationTitle, imageUri);
    }

    /**
     * Relaunches the same intent with transitions turned off for both exit and entry, so the reset
     * looks instant; the new instance runs onCreate again with fresh fields.
     */
    private void refresh() {
        Intent i = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
        // Pausing always stops the camera; whether onResume may start it again depends on the
        // dialog.
        mResumeCamera = alertDialog == null || !alertDialog.isShowing();

    }

    /**
     * Handle user's permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // An empty results array (cancelled request) is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera is started right here, so the resume flag is cleared to keep onResume
                    // from starting it a second time.
                    mResumeCamera = false;
                    mScannerView.setResultHandler(this);
                    // Start camera
                    mScannerView.startCamera();
                    mScannerView.setFlash(mFlash);
                } else {
                    // On denial, an explanation dialog is shown whose OK asks for the permission
                    // again through openCameraView, repeating until it is granted.
                    mScannerView.stopCamera();
                    AlertDialog alertDialog = new AlertDialog.Builder(SimpleScannerActivity.this).create();
                    alertDialog.setTitle(getString(R.string.permission_title));
                    alertDialog.setMessage(getString(R.string.permission_camera));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    openCameraView();
                                }
                            });

                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

                return;
        }
    }


    //check permission to access camera is enabled or not
    private void openCameraView() {
        // Without the permission, a request is made and the camera starts later in
        // onRequestPermissionsResult; with it, the camera starts now.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

        } else {

            // Register ourselves as a handler for scan results.
            mScannerView.setResultHandler(this);
            // An aspect tolerance of 0.2 is set on the scanner view before the camera starts.
            mScannerView.setAspectTolerance(0.2f);
            // Start camera
            mScannerView.startCamera();
            mScannerView.setFlash(mFlash);
        }
    }

    /**
     * Reads DeviceToken/<recipient> once; when no token is stored, nothing is sent and the user
     * sees no message.
     */
    private void getDeviceTokenfromServer(final String recipient,
                                          final String message,
                                          final String target,
                                          final String requestUid,
                                          final String title,
                                          final String picture) {

        FirebaseDatabase.getInstance().getReference()
                .child("DeviceToken")
                .child(recipient)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            DeviceTokenRecord tokenRecord = dataSnapshot.getValue(DeviceTokenRecord.class);
                            String token = tokenRecord.getToken();

                            sendNotifications(token, title, message, target, requestUid, picture);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Wraps the fields into a NotificationMessage addressed to the token and sends it
     * asynchronously through apiService.
     */
    public void sendNotifications(String usertoken, String title, String message, String target, String requestUid, String picture) {
        NotificationData data = new NotificationData(title, message, target, picture, requestUid);
        NotificationMessage sender = new NotificationMessage(data, usertoken);
        apiService.sendNotifcation(sender).enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(Call<SendResult> call, Response<SendResult> response) {

                // Only an HTTP 200 whose body reports success == 1 closes the activity; any other
                // response or a failure leaves the screen as it is.
                if (response.code() == 200) {
                    if (response.body().success == 1) {

                        finish();
                        Toast.makeText(SimpleScannerActivity.this, "sent", Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<SendResult> call, Throwable t) {

            }
        });
    }
}
