/*
 * On a broadcast, resets the signed-in user's daily step count. It writes a zeroed SpendMilestone
 * under StepCounter/<uid>/<today's date>, zeroes the count stored in the session and restarts
 * SensorService with zero steps. onReceive fills the shared fields context, sessionManager,
 * reference and uid, which createCounterDatabase and restartService later read from a Firebase
 * callback, so those fields must be set before the read starts.
 */
package com.caltavex.hiking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.model.SpendMilestone;
import app.storage.UserSessionPrefs;

import com.caltavex.hiking.service.SensorService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CounterResetService  extends BroadcastReceiver {

    public Context context;
    public UserSessionPrefs sessionManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        sessionManager = new UserSessionPrefs(context);
        reference = FirebaseDatabase.getInstance().getReference();
        HashMap<String, String> user = sessionManager.getUserDetails();
        // uid becomes a database path segment and is passed to SensorService as the "UID" extra.
        uid = user.get("uid");
        createCounterDatabase();
    }

    /**
     * Hands SensorService the user id and a starting step count; from API 26 a service started
     * from the background must go through startForegroundService.
     */
    private void restartService(long stepCount){
        Intent mServiceIntent = new Intent(context, SensorService.class);
        mServiceIntent.putExtra("UID", uid);
        mServiceIntent.putExtra("STEPS", stepCount);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(mServiceIntent);
        }else {
            context.startService(mServiceIntent);
        }
        Toast.makeText(context, "Start service",Toast.LENGTH_SHORT).show();
    }

    public DatabaseReference reference, ref;
    public String uid;

    private void createCounterDatabase() {
        final Calendar calendar = Calendar.getInstance();
        // Pattern yyyy-M-dd leaves the month unpadded but pads the day, so these keys differ from
        // a yyyy-MM-dd format; MyFirebaseMessagingService formats its date the same way.
        SimpleDateFormat DateCurrentObject = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        final String date = DateCurrentObject.format(calendar.getTime());
        ref = reference.child("StepCounter").child(uid).child(date);
        // One-time read. The snapshot is ignored, and the day's node is overwritten whether or not
        // it already existed.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A fresh record: zero steps, this uid and date, and all three boolean flags
                    // false.
                    SpendMilestone milestone = new SpendMilestone(0, uid, date, false,false, false);
                    ref.setValue(milestone);
                    sessionManager.stepCountReset(0, true);
                    restartService(0);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

}
