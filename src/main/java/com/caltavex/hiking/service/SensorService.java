package com.caltavex.hiking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.MainActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.date.DateUtils;
import app.storage.UserSessionPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts today's steps from the step-counter sensor while the app is in the background.
 * It is started with the extras UID, STEPS (the count already stored for the day) and DATE_CODE
 * ("yyyy-M-dd"; CounterResetService sends none, so today is taken then). Each new count goes to
 * StepCounter/<uid>/<date> (counter, uid, date; the claim flags there are left alone) and out as
 * the broadcast "SENSOR_FILTER" with STEPSCOUNT (long) and STEPSCOUNT_DATE (String), which
 * HomeFragment, ReferActivity and FindFriends receive.
 */
public class SensorService extends Service implements SensorEventListener {

    public static final String ACTION_SENSOR = "SENSOR_FILTER";
    public static final String CHANNEL_ID = "StepCounterService";
    public static final int NOTIFICATION_ID = 1501;
    /**
     * The last daily target. HomeFragment stops this service when it receives exactly this count,
     * so the count stops here.
     */
    public static final long MAX_STEPS = 15000;
    /**
     * The three daily targets; crossing one raises the matching session flag target1..3 that
     * ClaimNotification's evening reminder reads. A claim clears the flag again.
     */
    public static final long TARGET_1 = 3000, TARGET_2 = 8000, TARGET_3 = 15000;

    public SensorManager sensorManager;
    public Sensor stepSensor;
    public boolean listening = false;
    public UserSessionPrefs session;
    public String uid;
    public String date;
    /** today's count */
    public long steps = 0;
    /** the count when the baseline reading was taken */
    public long startSteps = 0;
    /** the sensor's total at startSteps; below 0 until the first reading after a start */
    public float baseline = -1f;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new UserSessionPrefs(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService callers expect this soon after the start.
        startForeground(NOTIFICATION_ID, buildNotification());

        if (intent != null) {
            uid = intent.getStringExtra("UID");
            date = intent.getStringExtra("DATE_CODE");
            steps = intent.getLongExtra("STEPS", 0L);
        }
        if (uid == null) {
            uid = session.getUserDetails().get("uid");
        }
        if (uid == null) {
            // No signed-in user: nothing to count for.
            stopSelf();
            return START_NOT_STICKY;
        }
        if (date == null) {
            date = today();
        }
        if (!date.equals(today())) {
            // A count handed over for another day does not carry into today.
            date = today();
            steps = 0;
        }

        if (intent == null) {
            // Restarted by the system without the extras: carry on from the stored count.
            loadStoredCount();
        } else {
            startCounting();
        }
        return START_STICKY;
    }

    private void loadStoredCount() {
        counterRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Long counter = dataSnapshot.child("counter").getValue(Long.class);
                steps = counter == null ? 0 : counter;
                startCounting();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                startCounting();
            }
        });
    }

    private void startCounting() {
        startSteps = Math.min(steps, MAX_STEPS);
        steps = startSteps;
        baseline = -1f;
        sendSteps();
        if (steps >= MAX_STEPS) {
            stopListening();
        } else if (!listening && stepSensor != null) {
            listening = sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        // The step counter gives the total since the device booted, so only its rise counts.
        float total = event.values[0];
        String now = today();
        if (!now.equals(date)) {
            // Midnight passed: today's count starts at zero from this reading.
            date = now;
            steps = 0;
            startSteps = 0;
            baseline = total;
            saveSteps();
            sendSteps();
            return;
        }
        if (baseline < 0 || total < baseline) {
            // First reading after a start, or the device rebooted and the total started again.
            startSteps = steps;
            baseline = total;
            return;
        }
        long count = Math.min(MAX_STEPS, startSteps + (long) (total - baseline));
        if (count == steps) {
            return;
        }
        long before = steps;
        steps = count;
        checkTargets(before, count);
        saveSteps();
        sendSteps();
        updateNotification();
        if (steps >= MAX_STEPS) {
            stopListening();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void checkTargets(long before, long after) {
        if (before < TARGET_1 && after >= TARGET_1) {
            session.createStepNotification1(true);
        }
        if (before < TARGET_2 && after >= TARGET_2) {
            session.createStepNotification2(true);
        }
        if (before < TARGET_3 && after >= TARGET_3) {
            session.createStepNotification3(true);
        }
    }

    /**
     * Only counter, uid and date are written, so the status3k/6k/10k claim flags stay as they are.
     */
    private void saveSteps() {
        Map<String, Object> map = new HashMap<>();
        map.put("counter", steps);
        map.put("uid", uid);
        map.put("date", date);
        counterRef().updateChildren(map);
    }

    private void sendSteps() {
        Intent intent = new Intent(ACTION_SENSOR);
        intent.setPackage(getPackageName());
        intent.putExtra("STEPSCOUNT", steps);
        intent.putExtra("STEPSCOUNT_DATE", date);
        sendBroadcast(intent);
    }

    private DatabaseReference counterRef() {
        return FirebaseDatabase.getInstance().getReference().child("StepCounter").child(uid).child(date);
    }

    /**
     * Same "yyyy-M-dd" pattern as every StepCounter key.
     */
    private String today() {
        return DateUtils.getTimeDate(System.currentTimeMillis());
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Step counter", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(steps + " steps today")
                .setContentIntent(openApp)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build();
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private void stopListening() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onDestroy() {
        stopListening();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
