/*
 * Uploads one video per start command to Firebase Storage, attaches its download URL to a story
 * already in the database, and then notifies the users tagged in it. onStartCommand checks the
 * extras, counts the upload in runningUploads and passes a PostDetails to uploadData. When storage
 * succeeds, the download URL is fetched and UpdateVideoUriInDatabase writes it. Only after that
 * write succeeds are tags stored. For each saved tag, the friend either gets a push or a stored
 * notification. Every upload ends once, either through finishUpload after the database write or
 * through failed, and the service stops when no upload is left running.
 */
package com.caltavex.hiking.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.model.NotificationItem;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the video of a story that PostStory has already written (NewsStories/<storyId>) to
 * Stories/videos/<uid>/<millis>, then writes its URL as the story's videoUri, stores the tags
 * (TagList/tags/<storyId>/<tagId>) and tells the tagged friends, as PostStory does for a photo.
 * Progress goes out as the broadcast "VIDEO_PERCENTAGE" with "percentage" (int): 1 to 99 while
 * uploading, 100 once the story has its video, 0 on a failure.
 */
public class UploadVideoPostService extends Service {

    public static final String ACTION_PROGRESS = "VIDEO_PERCENTAGE";

    /**
     * Counts uploads that have started and not yet ended, shared by every start command. Start
     * commands and Firebase task listeners registered without an executor all run on the main
     * thread, so plain increments are enough. A second post started during a first upload keeps
     * the service alive until both have ended.
     */
    private int runningUploads;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Without a video URI or a story id there is nothing to upload or attach to. Only this
        // start id is stopped, so a service already running other uploads keeps going.
        if (intent == null || intent.getStringExtra("videoUri") == null || intent.getStringExtra("storyId") == null) {
            stopSelf(startId);
            // START_NOT_STICKY means the system does not recreate the service after its process is
            // killed, so an interrupted upload is not resumed.
            return START_NOT_STICKY;
        }
        final String name = intent.getStringExtra("name");
        final String sentByUid = intent.getStringExtra("sentByUid");
        final String accountId = intent.getStringExtra("accountId");
        final String storyId = intent.getStringExtra("storyId");
        final Uri videoUri = Uri.parse(intent.getStringExtra("videoUri"));
        ArrayList<String> list = intent.getStringArrayListExtra("uidList");
        // A missing tag list becomes an empty one, so later size checks need no null test and no
        // tags are written.
        final ArrayList<String> uidList = list == null ? new ArrayList<String>() : list;

        // Incremented before the upload begins so that the one decrement in finishUpload, reached
        // on success or failure, pairs with it.
        runningUploads++;
        uploadData(videoUri, new PostDetails(name, sentByUid, accountId, storyId, uidList), startId);
        return START_NOT_STICKY;
    }

    /**
     * What PostStory handed over for one post.
     */
    public static class PostDetails {
        /**
         * The fields are final, so every callback of one upload reads the values given at start,
         * even when another upload runs beside it.
         */
        public final String name, sentByUid, accountId, storyId;
        public final ArrayList<String> uidList;

        public PostDetails(String name, String sentByUid, String accountId, String storyId, ArrayList<String> uidList) {
            this.name = name;
            this.sentByUid = sentByUid;
            this.accountId = accountId;
            this.storyId = storyId;
            this.uidList = uidList;
        }
    }

    private void uploadData(final Uri uri, final PostDetails post, final int startId) {
        // The object name is the sender's uid followed by the current milliseconds, for example
        // Stories/videos/<uid>/<millis>, giving each upload of a user its own file.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("Stories/videos/" + post.sentByUid + "/" + System.currentTimeMillis());
        UploadTask uploadTask = ref.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                long total = taskSnapshot.getTotalByteCount();
                if (total > 0) {
                    // The product is taken in long arithmetic before the cast, so large files do
                    // not overflow: 2,500,000 of 10,000,000 bytes gives 25. A total of 0, as
                    // before the size is known, sends nothing. An event at 0 bytes is raised to 1,
                    // so a 0 is only ever sent for a failure.
                    int percentage = (int) (100 * taskSnapshot.getBytesTransferred() / total);
                    // 100 is kept for the moment the story has its video URL.
                    sendPercentage(Math.max(1, Math.min(99, percentage)));
                }
            }
        });
        // A finished storage upload only means the bytes are stored. The story is updated after a
        // second request for the download URL, and a failure there ends the upload the same way as
        // a failed transfer.
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        UpdateVideoUriInDatabase(downloadUri.toString(), post, startId);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        failed(startId);
                    }
                });
            }
        });
        // Failure of the transfer itself reaches the same end as a failed download-URL request.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                failed(startId);
            }
        });
    }

    /**
     * Ends a failed upload: broadcasts 0, shows a short toast from the main thread, and releases
     * the upload's count.
     */
    private void failed(int startId) {
        sendPercentage(0);
        Toast.makeText(this, "Video upload failed", Toast.LENGTH_SHORT).show();
        finishUpload();
    }

    private void finishUpload() {
        // The whole service stops only when no other upload is still counted. Resetting to 0 keeps
        // an extra call from driving the counter negative. stopSelf() without an id does not wait
        // for later start ids, so the counter is what keeps running uploads alive.
        if (--runningUploads <= 0) {
            runningUploads = 0;
            stopSelf();
        }
    }

    private void UpdateVideoUriInDatabase(String videoUri, final PostDetails post, final int startId) {
        // updateChildren changes only the videoUri child of NewsStories/<storyId>, leaving the
        // fields the posting screen wrote as they are.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("NewsStories").child(post.storyId);
        HashMap<String, Object> result = new HashMap<>();
        result.put("videoUri", videoUri);
        databaseReference.updateChildren(result).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // 100 is sent only after the write succeeds, so a receiver that sees 100 can
                    // read the story with its video.
                    sendPercentage(100);
                    if (post.uidList.size() > 0) {
                        // Tags are written only for a non-empty list. finishUpload runs right
                        // after this call, without waiting for the tag writes and notifications it
                        // starts.
                        storeTagList(post);
                    }
                    finishUpload();
                } else {
                    failed(startId);
                }
            }
        });
    }

    private void sendPercentage(int percentage) {
        Intent intent = new Intent(ACTION_PROGRESS);
        // Setting the package limits delivery of this action to receivers in the app's own
        // package.
        intent.setPackage(getPackageName());
        intent.putExtra("percentage", percentage);
        sendBroadcast(intent);
    }

    /**
     * One record per tagged uid under TagList/tags/<storyId>/<tagId>, the tag id built like
     * PostStory's from "TAG-", the account id and the current millisecond plus the tag's index,
     * so tags written in the same millisecond keep their own keys.
     */
    private void storeTagList(final PostDetails post) {
        // The clock is read once so that every tag adds its index to the same base.
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < post.uidList.size(); i++) {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(post.storyId);
            // The number follows the account id with no separator. With account id HK5 and base
            // 1000, the first two uids get TAG-HK51000 and TAG-HK51001.
            final String storyTagId = "TAG-" + post.accountId + (timestamp + i);
            final String friendUid = post.uidList.get(i);

            HashMap<String, Object> result = new HashMap<>();
            result.put("tagId", storyTagId);
            result.put("uid", friendUid);
            result.put("storyId", post.storyId);
            result.put("status", true);
            // ServerValue.TIMESTAMP is replaced by the server's own time when written, unlike the
            // client clock used in the key.
            result.put("timestamp", ServerValue.TIMESTAMP);
            // Each tag is written on its own. A friend is notified only after their own record is
            // saved, and a failed write sends nothing.
            databaseReference.child(storyTagId).updateChildren(result).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        getFirstTimeNotified2("You are tagged", friendUid, post);
                    }
                }
            });
        }
    }

    /**
     * Builds the text for one tagged friend from the poster's session details. Only a stored "sex"
     * of female, in any letter case, gives "her"; any other value, including none, gives "his".
     */
    private void getFirstTimeNotified2(final String title, final String friendUid, final PostDetails post) {
        UserSessionPrefs session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();
        String body;
        String gender = user.get("sex");
        if ("female".equalsIgnoreCase(gender)) {
            body = post.name + " has tagged you in her story";
        } else {
            body = post.name + " has tagged you in his story";
        }
        String target = "TAG_STORY";
        // NotificationAdapter and MyFirebaseMessagingService take the story id from the 9th
        // character on.
        String images = "TAG_IMAGE" + post.storyId;
        // A missing profile picture becomes an empty string, so the payload always carries a
        // value.
        String picture = user.get("ImageUri");
        if (picture == null) {
            picture = "";
        }
        getDeviceTokenfromServer(friendUid, body, target, images, title, picture);
    }

    private void getDeviceTokenfromServer(final String friendUid, final String body, final String target, final String images, final String title, final String picture) {
        // Reads the friend's token once, with no lasting listener. If the friend has a token, a
        // push is sent. Without one, the message is saved under the friend's Notification node. A
        // cancelled read sends and stores nothing.
        FirebaseDatabase.getInstance().getReference().child("DeviceToken").child(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                DeviceTokenRecord deviceToken = dataSnapshot.exists() ? dataSnapshot.getValue(DeviceTokenRecord.class) : null;
                if (deviceToken != null && deviceToken.getToken() != null) {
                    sendNotifications(deviceToken.getToken(), title, body, target, images, picture);
                } else {
                    storeNotification(target, title, body, images, friendUid, System.currentTimeMillis());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void storeNotification(final String target, final String title, final String body, final String images, final String friendUid, final long timestamp) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Notification").child(friendUid);
        // The same millisecond time is passed twice: once as the item's string id and once as its
        // numeric timestamp.
        NotificationItem notification = new NotificationItem(target, timestamp + "", title, body, images, "", "", true, timestamp);
        // push() makes a new, time-ordered key on each call, so notifications stored for the same
        // friend do not overwrite one another.
        ref.child(ref.push().getKey()).setValue(notification);
    }

    private void sendNotifications(String token, String title, String body, String target, String images, String picture) {
        NotificationApi apiService = RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        NotificationData data = new NotificationData(title, body, target, picture, images);
        NotificationMessage sender = new NotificationMessage(data, token);
        // The push is sent once. Both callbacks are empty, so a failed send is neither retried nor
        // stored as a notification.
        apiService.sendNotifcation(sender).enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(@NonNull Call<SendResult> call, @NonNull Response<SendResult> response) {
            }

            @Override
            public void onFailure(@NonNull Call<SendResult> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only through start commands.
        return null;
    }
}
