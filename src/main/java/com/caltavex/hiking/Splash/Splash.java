/*
 * Splash screen that waits two seconds and then routes the user on a background Timer thread. If a
 * Firebase user is signed in, it forwards a shared text, image or video from an ACTION_SEND intent
 * to MainActivity, or opens MainActivity with no extras. Otherwise it clears the stored session
 * and opens LoginActivity in a fresh task. While it waits, a second timer fills the progress bar
 * one step every 15 ms. The routing timer is kept in a field so that back press and destroy can
 * cancel it before it fires.
 */
package com.caltavex.hiking.Splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.LoginActivity;
import com.caltavex.hiking.activity.MainActivity;

import app.storage.UserSessionPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before the routing task scheduled in onCreate runs once.
     */
    private static int TIME_OUT = 2000; //Time to launch the another activity
    private ProgressBar progressBar;

    /**
     * Progress value that the Prog timer raises by one on each tick.
     */
    public int count = 0;
    /**
     * Routing timer, kept so onBackPressed and onDestroy can cancel the pending task.
     */
    private Timer timer;

    /**
     * Passes the shared text to MainActivity under "text" with type "text/plain"; the extra is
     * null if the sender supplied none.
     */
    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        Intent i = new Intent(Splash.this, MainActivity.class);
        i.putExtra("text", sharedText);
        i.putExtra("type", "text/plain");
        startActivity(i);
    }

    /**
     * Opens MainActivity with no extras; the routing task finishes the splash afterwards.
     */
    private void jumpHome() {
        Intent i = new Intent(Splash.this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Starts at once and ticks every 15 ms, so count reaches 100 after about 1.5 s, just before
     * the 2 s routing delay ends; a NullPointerException from a missing bar is ignored.
     */
    public void Prog() {

        progressBar = findViewById(R.id.progressBar);

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    count++;
                    progressBar.setProgress(count);

                    // Cancelling at 100 stops further ticks, so count never goes past 100.
                    if (count == 100) {
                        t.cancel();
                    }
                } catch (NullPointerException e) {
                }
            }
        }, 0, 15);
    }

    public void handleSendImage(Intent intent) {
        // When the stream URI is null MainActivity is opened with no extras, and the splash still
        // finishes when the timer fires.
        Uri sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedImageUri != null) {
            Intent i = new Intent(Splash.this, MainActivity.class);
            i.putExtra("imageUri", sharedImageUri);
            i.putExtra("type", "image/*");
            startActivity(i);
        } else {
            jumpHome();
        }
    }

    /**
     * The video URI is sent as a String under "videoUri", while images send a Uri under
     * "imageUri", so the receiver must read the two differently.
     */
    public void handleSendVideo(Intent intent) {
        Uri sharedVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedVideoUri != null) {
            Intent i = new Intent(Splash.this, MainActivity.class);
            i.putExtra("videoUri", sharedVideoUri.toString());
            i.putExtra("type", "video/*");
            startActivity(i);
        } else {
            jumpHome();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first stops the pending routing task from opening another screen after the
        // user has left.
        timer.cancel();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null check guards against destruction before onCreate assigned the timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // A signed-in Firebase user decides between forwarding the launch and going to
                // login.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    try {
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        String type = intent.getType();

                        // Plain text, any image and any video type (a share names the concrete
                        // one, e.g. image/jpeg) are forwarded. Any other type, or a
                        // non-ACTION_SEND launch, opens MainActivity with no extras.
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            if ("text/plain".equals(type)) {
                                handleSendText(intent);
                            } else if (type.startsWith("image/")) {
                                handleSendImage(intent);
                            } else if (type.startsWith("video/")) {
                                handleSendVideo(intent);
                            } else {
                                jumpHome();
                            }

                        } else {
                            jumpHome();
                        }

                    } catch (NullPointerException e) {
                        // Any NullPointerException while reading the intent falls back to a plain
                        // MainActivity launch.
                        jumpHome();
                    }
                } else {

                    // Clears the locally stored session before sending the user to login.
                    UserSessionPrefs userSessionPrefs = new UserSessionPrefs(Splash.this);
                    userSessionPrefs.logoutUser();

                    Intent i = new Intent(Splash.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK makes LoginActivity the root of a new task
                    // and removes earlier activities; finishAffinity then closes this task's
                    // remaining ones.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finishAffinity();
                }
                // Runs on both paths, so the splash never stays in the back stack.
                finish();
            }
        }, TIME_OUT);

        // Starts the progress animation alongside the routing timer.
        Prog();
    }
}
