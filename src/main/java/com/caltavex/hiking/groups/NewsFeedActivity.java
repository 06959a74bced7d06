/*
 * Shows a feed of stories from the signed-in user's friends, read from Firebase Realtime Database,
 * plus an ad carousel, a friend-request badge and shortcuts to posting, friends, ranking and image
 * upload. onCreate must run first: it loads uid, name, accountId and myImage from
 * UserSessionPrefs, and the later steps depend on them. Each onResume starts a chain of
 * single-shot queries: checksFriends builds friendsUidList, checkBlockUsers narrows it into
 * friendListwithBlock, getStories keeps active stories by those users, and checkingReportedPost
 * drops stories the user reported before binding NewsFeedAdapter. Picked images go through UCrop
 * to PostStory, and a broadcast receiver mirrors upload progress. A Handler poll and a Timer run
 * while the screen lives and are stopped in onPause, onStop and onDestroy.
 */
package com.caltavex.hiking.groups;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.firebase.storage.StorageReference;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Ranking.RankingActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.yalantis.ucrop.UCrop;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.contacts.NewsFeedAdapter;
import app.social.core.model.Emoji;
import app.model.FriendStatus;
import app.model.Story;
import app.network.NetworkUtils;
import app.storage.FavoritesStore;
import app.storage.UserSessionPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@SuppressLint("NonConstantResourceId")
public class NewsFeedActivity extends AppCompatActivity implements NewsFeedAdapter.StoryCallbacks {

    /**
     * Request code for READ_CONTACTS; onRequestPermissionsResult matches on it to open FindFriends
     * once access is granted.
     */
    public static final int REQUEST_READ_CONTACTS = 79;
    public TextView NoStoryText;
    public TextView countFriendRequest;
    public RecyclerView messageRecyclerView;
    public String uid, name, accountId, myImage;
    public NewsFeedAdapter postAdapter;
    /**
     * Holds accepted friends plus the user's own uid, rebuilt by checksFriends on every resume; it
     * is also passed to RankingActivity, so it holds whatever the last query produced when that
     * card is tapped.
     */
    public ArrayList<String> friendsUidList = new ArrayList<>();
    /**
     * Subset of friendsUidList that checkBlockUsers keeps; getStories filters stories by these
     * uids.
     */
    public ArrayList<String> friendListwithBlock = new ArrayList<>();
    /**
     * Interval in milliseconds for both the first run and each repeat of the connectivity poll
     * started in onResume.
     */
    public int delay = 5000;
    public Handler handler = new Handler();
    public Runnable runnable;
    public boolean available = false;
    public String imageUri = null, date, time;
    public FavoritesStore tagfriends;
    public ImagePicker imagePicker;
    /**
     * Same value as the literal 12 passed in onClickUploadImage, so the camera/storage request
     * ends up in the PERMISSION_ALL branch of onRequestPermissionsResult.
     */
    private final int PERMISSION_ALL = 12;
    public ProgressBar progress_bar;
    public Button addStory;
    public ProgressBar videoProgressBar;
    public ImageView senderImageView;
    public CardView cardView1, cardView2, cardView6;


    public TextView messageTextBtn;
    public ConstraintLayout textMessageBtn, photoMessageBtn, noneCardView;

    /**
     * Every entry must be granted before the image picker opens; hasPermissions returns false on
     * the first one that is missing.
     */
    public String[] PERMISSIONS = {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            CAMERA,
            INTERNET,
    };

    /**
     * Filled by isReported with the uids found under a story's report node.
     */
    public ArrayList<String> reportedIdList = new ArrayList<>();


    /**
     * Returns false as soon as one permission is not granted. If context or permissions is null,
     * nothing is checked and the result is true, and an empty array also yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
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
     * Opens FindFriends only when READ_CONTACTS is already granted and NetworkUtils reports a
     * connection. Otherwise it asks for the permission, showing a rationale dialog first if
     * Android recommends one, and the answer arrives in onRequestPermissionsResult under
     * REQUEST_READ_CONTACTS.
     */
    private void permission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_title));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage(getString(R.string.contact_permission_message));
                // The request is made when the dialog closes, whether it is closed by OK or
                // dismissed another way, so the system prompt always follows the rationale.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                // Permission has not been granted yet

            }
        } else {


            if (NetworkUtils.isConnected(this)) {
                startActivity(new Intent(this, FindFriends.class));

            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter callback that removes the object named by chil under the "Stories" folder in
     * Firebase Storage; the result is reported only by a toast, and the database entry for the
     * story is not touched here.
     */
    @Override
    public void delete(String chil) {

        try {
            @SuppressLint("RestrictedApi") StorageReference mStorageRef = FirebaseStorage.getInstance().getReference("Stories").child(chil);

            // deletes the chosen file
            mStorageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void Void) {
                    Toast.makeText(NewsFeedActivity.this, "updated", Toast.LENGTH_SHORT).show();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(NewsFeedActivity.this, "failed", Toast.LENGTH_SHORT).show();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Receives "VIDEO_PERCENTAGE" broadcasts while the activity is resumed; it is registered in
     * onResume and unregistered in onPause.
     */
    public BroadcastReceiver video = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A missing extra becomes -1. Values 1 to 99 show the bar, 100 shows the
                // "Uploaded" toast and hides it, and anything else (0, -1 or above 100) just hides
                // it.
                int percentage = intent.getIntExtra("percentage", -1);
                videoProgressBar.setProgress(percentage);
                if (percentage > 0 && percentage < 100) {
                    videoProgressBar.setVisibility(View.VISIBLE);

                } else if (percentage == 100) {

                    Toast.makeText(NewsFeedActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                    videoProgressBar.setVisibility(View.GONE);
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Must run after the session fields are set in onCreate, because the avatar load and the
     * profile click read myImage, uid, name and accountId.
     */
    private void bindViews() {

        addStory = findViewById(R.id.addStory);
        NoStoryText = findViewById(R.id.text);
        noneCardView = findViewById(R.id.none);
        countFriendRequest = findViewById(R.id.countFriendRequest);
        messageTextBtn = findViewById(R.id.messageTextBtn);
        textMessageBtn = findViewById(R.id.constraintLayout16);
        photoMessageBtn = findViewById(R.id.constraintLayout17);
        senderImageView = findViewById(R.id.senderImageView);
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView6 = findViewById(R.id.cardView6);
        videoProgressBar = findViewById(R.id.videoProgressBar);
        videoProgressBar.setMax(100);

        try {


            RequestManager imageRequest = Glide.with(NewsFeedActivity.this);
            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
            // Glide shows the person drawable both while loading and when myImage is null or fails
            // to load.
            imageRequest.load(myImage).into(senderImageView);

            senderImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Opens the user's own profile and passes the session values in a Bundle
                        // under NAME, UID, IMAGE and ACCOUNT_ID.
                        Intent intent = new Intent(NewsFeedActivity.this, UserAccount.class);
                        String uid = NewsFeedActivity.this.uid;
                        String imageUri = myImage;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("NAME", name);
                        bundle.putString("UID", uid);
                        bundle.putString("IMAGE", imageUri);
                        bundle.putString("ACCOUNT_ID", accountId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            messageTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsFeedActivity.this, PostStory.class);
                    startActivity(intent);
                }
            });

            // Both the text button and its surrounding layout open PostStory with no extras,
            // unlike the crop path, which passes IMAGEURI.
            textMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsFeedActivity.this, PostStory.class);
                    startActivity(intent);
                }
            });


            photoMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the permission check and then the picker; the picked image continues
                    // in the ImagePicker listener set up in onCreate.
                    onClickUploadImage("getPhoto");
                }
            });


            cardView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR_TOP together with finish() replaces this screen rather than stacking
                    // FriendListActivity on top of it.
                    Intent intent = new Intent(NewsFeedActivity.this, FriendListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });

            cardView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same entry point as launching with code 1001 in onCreate: a
                    // contacts-permission check that leads to FindFriends.
                    permission();
                }
            });

            cardView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsFeedActivity.this, RankingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putStringArrayListExtra("friendsList", friendsUidList);
                    startActivity(intent);
                    finish();
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads every node under "NewsStories" once, ordered by timestamp, and keeps stories whose
     * status flag is true and whose sender is in friendListArrayList. A story is added once for
     * every matching entry, so a uid listed twice adds the story twice.
     */
    private void getStories(final ArrayList<String> friendListArrayList) {

        final ArrayList<Story> storiesList = new ArrayList<>();
        storiesList.clear();

        FirebaseDatabase.getInstance().getReference()
                .child("NewsStories")
                .orderByChild("timestamp")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                Story story = snapshot1.getValue(Story.class);
                                if (story.isStatus()) {
                                    for (String uUid : friendListArrayList) {
                                        if (story.getSentByUid().equals(uUid)) {
                                            storiesList.add(story);
                                        }
                                    }
                                    // Runs after each active story, whether or not it matched,
                                    // with the list gathered so far. Each call starts its own
                                    // report lookups and replaces the adapter.
                                    checkingReportedPost(storiesList);
                                }
                            }
                            // Sets the empty-state card from the unfiltered count;
                            // checkingReportedPost sets it again once report lookups answer.
                            if (storiesList.size() != 0) {
                                noneCardView.setVisibility(View.GONE);
                            } else {

                                noneCardView.setVisibility(View.VISIBLE);

                            }
                        } else {
                            noneCardView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

    }

    /**
     * For each story, reads ReportPost/post/<storyId>, whose child keys are treated as reporter
     * uids, and keeps the story only when the current uid is not among them. Answers arrive
     * asynchronously, so extractedPost fills in callback order rather than list order.
     */
    private void checkingReportedPost(ArrayList<Story> postList) {
        final ArrayList<Story> extractedPost = new ArrayList<>();

        for (int i = 0; i < postList.size(); i++) {
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("ReportPost")
                    .child("post").child(postList.get(i).getStoryId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (!snapshot.child(uid).exists()) {
                        extractedPost.add(postList.get(finalI));
                    }

                    // Runs on every answer, so the empty card and the adapter always reflect the
                    // stories confirmed so far. For example, with 3 stories the adapter is rebuilt
                    // three times.
                    if (extractedPost.size() == 0 || extractedPost == null)
                        noneCardView.setVisibility(View.VISIBLE);
                    else
                        noneCardView.setVisibility(View.GONE);
                    progress_bar.setVisibility(View.GONE);
                    messageRecyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(NewsFeedActivity.this);
                    // Reverse layout puts the last item, which is the latest by the timestamp
                    // ordering, at the top of the list.
                    layoutManager.setReverseLayout(true);
                    layoutManager.setReverseLayout(true);
                    messageRecyclerView.setLayoutManager(layoutManager);
                    messageRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    postAdapter = new NewsFeedAdapter(NewsFeedActivity.this, extractedPost);
                    messageRecyclerView.setAdapter(postAdapter);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * When any permission in PERMISSIONS is missing, the request goes out with code 12 and the
     * picker opens later from onRequestPermissionsResult. Otherwise the picker opens right away,
     * and fromStr does not change the behaviour.
     */
    public void onClickUploadImage(String fromStr) {
        if (!hasPermissions(this, PERMISSIONS)) {
            //ask for permission
            ActivityCompat.requestPermissions(this, PERMISSIONS, 12);
        } else {
            //yes we have permission!
            imagePicker.choosePicture(true);

        }
    }

    /**
     * Writes one like under Likes/StoryLikes/<messageId>/<likeId>. likeId joins "L-", accountId
     * and the local millisecond clock; for example, accountId "A7" at 1700000000000 gives
     * "L-A71700000000000". The stored timestamp is filled in by the server instead.
     */
    private void setLikeInToDatabase(final String imageName, final String messageId) {

        final DatabaseReference dRef = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes").child(messageId);
        long timestamp = System.currentTimeMillis();

        String likeID_pushID = "L-" + accountId + timestamp;

        final HashMap<String, Object> dataMap = new HashMap<>();

        dataMap.put("likeId", likeID_pushID);
        dataMap.put("uid", uid);
        dataMap.put("likePath", imageName);
        dataMap.put("storyId", messageId);
        dataMap.put("status", true);
        dataMap.put("timestamp", ServerValue.TIMESTAMP);

        // updateChildren merges these fields into the node rather than replacing siblings. On
        // success the whole adapter is redrawn so the like shows up.
        dRef.child(likeID_pushID).updateChildren(dataMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    postAdapter.notifyDataSetChanged();
                    Toast.makeText(NewsFeedActivity.this, "Liked!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the dialog straight away and fills it as the "Emojis" query answers. Each emoji
     * becomes a 130 by 130 pixel ImageView with a 10 pixel margin, and tapping one closes the
     * dialog and stores that emoji's image value as the like's likePath.
     */
    public void getEmojiFromDataBase(final String messageId) {


        View view = LayoutInflater.from(this).inflate(R.layout.layout_like_dialogbox, null);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        final LinearLayout linearlayout = view.findViewById(R.id.linearlayout);
        final LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(130, 130);
        layoutparams.gravity = Gravity.CENTER;
        layoutparams.setMargins(10, 10, 10, 10);
        builder.setView(view);
        final android.app.AlertDialog dialog = builder.create();
        FirebaseDatabase.getInstance().getReference()
                .child("Emojis")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                final Emoji emoji = snapshot1.getValue(Emoji.class);

                                ImageView imageView = new ImageView(NewsFeedActivity.this);
                                RequestManager imageRequest = Glide.with(NewsFeedActivity.this);
                                imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                                imageRequest.load(emoji.getEmoji()).into(imageView);
                                // A single LayoutParams instance is shared by all emoji views, so
                                // changing it affects every one of them.
                                imageView.setLayoutParams(layoutparams);
                                imageView.setAdjustViewBounds(true);
                                imageView.setPadding(4, 4, 4, 4);
                                linearlayout.addView(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            dialog.cancel();

                                            setLikeInToDatabase(emoji.getEmoji(), messageId);
                                        } catch (NullPointerException e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (NullPointerException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


        // The no-title feature and transparent background are set on the created dialog before
        // show(), so the custom layout is the only thing drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Replaces reportedIdList with the child keys under ReportPost/post/<postStoryId>. When that
     * node does not exist, the list keeps whatever it held before.
     */
    public void isReported(final String postStoryId) {
        FirebaseDatabase.getInstance().getReference().child("ReportPost")
                .child("post").child(postStoryId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    reportedIdList.clear();
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        String uid = snapshot1.getKey();
                        reportedIdList.add(uid);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * For each candidate uid, queries BlockUser/block/<uid> for entries whose friendUid equals the
     * current uid. A candidate with no such entry is kept.
     */
    private void checkBlockUsers(ArrayList<String> friendsUidList) {
        friendListwithBlock.clear();
        for (int i = 0; i < friendsUidList.size(); i++) {
            final int finalI = i;
            FirebaseDatabase.getInstance().getReference().child("BlockUser")
                    .child("block").child(friendsUidList.get(i).toString()).orderByChild("friendUid")
                    .equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (!snapshot.exists()) {
                        friendListwithBlock.add(friendsUidList.get(finalI));
                    }

                    // Called after every single answer, so getStories runs once per friend, each
                    // time with the kept list gathered so far.
                    getStories(friendListwithBlock);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Reads Friends/FrinedList/<uid> and keeps entries whose friendStatus is "FRIEND" with status
     * true. It then adds the user's own uid, so their own stories appear in the feed as well.
     */
    private void checksFriends() {

        friendsUidList.clear();
        FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedList")
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                FriendStatus friendStatus = snapshot1.getValue(FriendStatus.class);
                                if (friendStatus.getFriendStatus().equals("FRIEND") && friendStatus.isStatus()) {
                                    friendsUidList.add(friendStatus.getFriendUid());
                                }
                            }
                        }
                        // With no session uid the chain stops here, so no stories are loaded.
                        if (uid != null) {
                            friendsUidList.add(uid);
                            checkBlockUsers(friendsUidList);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }


    /**
     * The picker is given every result first, so its own camera and gallery results are handled.
     * Only RESULT_OK with request code 69 is treated as a finished crop, and only then is the
     * cropped Uri sent to PostStory as IMAGEURI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.handleActivityResult(resultCode, requestCode, data);
        if (resultCode == RESULT_OK && requestCode == 69) {

            Uri final2Uri = UCrop.getOutput(data);
            imageUri = final2Uri.toString();

            if (imageUri != null) {
                Intent intent = new Intent(NewsFeedActivity.this, PostStory.class);
                intent.putExtra("IMAGEURI", imageUri);
                startActivity(intent);

            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }


    public LinearLayoutManager layoutManager;


    public View adsLayout;
    public ClickableViewPager viewPagerView;
    public Timer timerAds;
    /**
     * Index of the ad page shown by the rotation timer. It is not reset when a new ad list
     * arrives.
     */
    public int currentIndexOfAds = 0;
    /**
     * Period of the ad rotation in milliseconds; setViewPager replaces it with the first ad's
     * duration.
     */
    public long adsDelay = 5 * 1000;
    /**
     * Set from the launching intent; when true, both back and toolbar navigation start
     * MainActivity before finishing.
     */
    public boolean backPressed = false;

    /**
     * The order matters: session values are loaded before bindViews uses them, and views are found
     * before their listeners are set. Loading the feed is left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed);


        try {
            backPressed = getIntent().getBooleanExtra("backPressed", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        // Implement navigation to parent

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     try {
                                                         if (backPressed) {
                                                             Intent intent = new Intent(NewsFeedActivity.this, MainActivity.class);
                                                             startActivity(intent);
                                                         }
                                                         finish();
                                                     } catch (NullPointerException e) {
                                                         finish();
                                                     }
                                                 }
                                             }

        );

        UserSessionPrefs session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();

        // Session keys are read as stored ("uid", "name", "accountID", "ImageUri"); any that are
        // missing come back as null fields.
        uid = user.get("uid");
        name = user.get("name");
        accountId = user.get("accountID");
        myImage = user.get("ImageUri");
        tagfriends = new FavoritesStore();

        bindViews();


        try {
            // A launch extra "code" equal to 1001 starts the contacts-permission flow as soon as
            // the screen opens.
            int code = getIntent().getIntExtra("code", 0);
            if (code == 1001)
                permission();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ImageView notificationBtn = toolbar.findViewById(R.id.notification);
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsFeedActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The pattern gives an unpadded month, a two-digit day and a 24-hour time, using the
        // device locale.
        date = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()).format(calendar.getTime());
        time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar.getTime());

        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary, R.color.green, R.color.white, R.color.colorAccent);
        // Refreshing restarts the activity with its original intent, and
        // overridePendingTransition(0, 0) hides the swap. The feed is then rebuilt by the new
        // instance's onResume.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    Intent intent = getIntent();
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                }
        );
        messageRecyclerView = findViewById(R.id.messageRecyclerView);

        progress_bar = findViewById(R.id.progress_bar);

        // A picked image goes straight into UCrop, which writes to a new file from getTempUri. The
        // crop result comes back through onActivityResult.
        imagePicker = new ImagePicker(this, null, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                try {
                    UCrop.of(imageUri, getTempUri())
                            .withAspectRatio(0, 0)
                            .start(NewsFeedActivity.this);
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
        });


        addStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsFeedActivity.this, PostStory.class);
                startActivity(intent);
            }
        });

        adsLayout = findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
    }

    /**
     * Asks AdsApi for ads under the given activity code. When ads exist, the refresh layout's
     * bottom margin is set to ads_height so the feed is not hidden behind the pager; otherwise the
     * margin is zero and the pager is hidden.
     */
    private void getAdsActivity() {

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams();
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1016", new AdsCallback() {
            @Override
            public void onCallback(ArrayList<AdsItem> adsArrayList) {
                try {
                    if (adsArrayList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsArrayList);
                        int margin = getResources().getDimensionPixelSize(R.dimen.ads_height);
                        params.bottomMargin = margin;
                    } else {
                        params.bottomMargin = 0;
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException e) {
                    params.bottomMargin = 0;
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds the ads and starts a Timer that moves the pager. The first move is after 4000 ms, and
     * later moves come every adsDelay ms, taken from the first ad's duration or 5000 ms if that
     * read fails.
     */
    private void setViewPager(final ArrayList<AdsItem> musicArrayList) {
        AdsPagerAdapter entryAdapter = new AdsPagerAdapter(this, musicArrayList);
        viewPagerView.setAdapter(entryAdapter);
        try {
            timerAds = new Timer();
        } catch (NullPointerException ignored) {
        }

        try {
            adsDelay = musicArrayList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5 * 1000;
        }

        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager pager) {
                // A tap stops the rotation for good by cancelling and clearing the Timer, then
                // hands the tapped ad's url, id and activity code to AdsApi with the current time.
                try {
                    int position = pager.getCurrentItem();

                    try {
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    } catch (RuntimeException e) {

                    }

                    if (musicArrayList != null) {
                        long timestamp = System.currentTimeMillis();
                        AdsApi adsApi = new AdsApi();
                        adsApi.intentUrl(NewsFeedActivity.this, musicArrayList.get(position).getUrl(),
                                musicArrayList.get(position).getAdsId(),
                                musicArrayList.get(position).getActivityCode(),
                                timestamp);
                    }
                } catch (RuntimeException e) {

                }
            }
        });

        // TimerTask runs on the Timer's own thread, so the page change is posted to the pager to
        // run on the UI thread.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page after the last. With 3 ads the index goes 0, 1,
                        // 2, 0; with 1 ad it stays 0.
                        if (currentIndexOfAds + 2 > musicArrayList.size()) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds++;
                        }
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        }, 4 * 1000, adsDelay);
    }


    /**
     * Adapter callback with the same no-animation restart as pull-to-refresh.
     */
    @Override
    public void refresh() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets every result first so it can follow up its own requests. This switch
        // then handles the two codes this activity sends.
        imagePicker.handlePermission(requestCode, grantResults);
        switch (requestCode) {
            case PERMISSION_ALL:
                if (grantResults.length > 0) {

                    boolean permissionsGranted = true;

                    // Any single denial clears the flag and leads to the explanation dialog
                    // instead of the picker. The loop length comes from permissions while
                    // grantResults is indexed in step with it.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionsGranted = false;
                        }
                    }
                    if (permissionsGranted) {
                        imagePicker.choosePicture(true);

                    } else {

                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getString(R.string.permission_title));
                        alertDialog.setMessage(getString(R.string.permission_message_camera_storage));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });
                        alertDialog.show();
                    }
                }
                break;

            case REQUEST_READ_CONTACTS:
                // Only the first result is checked, because the contacts request asks for that one
                // permission alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (NetworkUtils.isConnected(this)) {
                        startActivity(new Intent(this, FindFriends.class));

                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
                break;

        }
    }

    /**
     * Runs on every return to the screen, so the badge, the feed chain and the receiver are all
     * refreshed and re-registered each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        isgettingRequest(uid, countFriendRequest);

        IntentFilter filter = new IntentFilter("VIDEO_PERCENTAGE");
        registerReceiver(video, filter);


        checksFriends();
        // The runnable reposts itself every delay ms, hiding the R.id.cardView banner when online
        // and showing it when offline. It keeps running until removeCallbacks in onPause, onStop
        // or onDestroy.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                try {

                    CardView connections = findViewById(R.id.cardView);//layout of activity

                    if (NetworkUtils.isConnected(NewsFeedActivity.this)) {

                        if (connections.getVisibility() != View.GONE) {

                            connections.setVisibility(View.GONE);
                        }

                    } else {

                        connections.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(runnable, delay);
            }
        }, delay);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registerReceiver in onResume, so the receiver is
        // registered only while the screen is in the foreground.
        handler.removeCallbacks(runnable); //stop handler when activity not visible
        // registered again in onResume
        unregisterReceiver(video);
    }

    /**
     * Back follows the same rule as the toolbar arrow: with backPressed set it opens MainActivity
     * and finishes, otherwise it does the default back.
     */
    @Override
    public void onBackPressed() {
        try {
            if (backPressed) {
                Intent intent = new Intent(NewsFeedActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            super.onBackPressed();
        }


    }

    /**
     * Counts entries under Friends/FrinedList/<uid> whose status is "RECEIVED_REQUEST" and shows
     * the count on the badge, capped as "9+". For example, 3 shows "3" and 12 shows "9+", while 0
     * hides the badge. When the node is missing, the badge is left unchanged.
     */
    private void isgettingRequest(String uid, TextView countFriendRequest) {

        FirebaseDatabase.getInstance().getReference()
                .child("Friends")
                .child("FrinedList")
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            int num = 0;
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                FriendStatus friendStatus = snapshot1.getValue(FriendStatus.class);
                                if (friendStatus.getFriendStatus().equals("RECEIVED_REQUEST")) {
                                    num++;
                                }
                            }
                            if (num > 0) {
                                countFriendRequest.setVisibility(View.VISIBLE);
                                if (num > 9) {
                                    countFriendRequest.setText("9+");
                                } else {
                                    countFriendRequest.setText("" + num);
                                }
                            } else {
                                countFriendRequest.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Stops the ad Timer and the poll so neither touches views after the activity is gone, then
     * clears the FavoritesStore storage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        handler.removeCallbacks(runnable);
        tagfriends.clearStorage(this);
    }

    /**
     * Builds a new file named with the current milliseconds inside a "HiKing" folder on external
     * storage, creating the folder when absent. The Uri is returned even if creating the file
     * fails.
     */
    private Uri getTempUri() {
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "HiKing";
        File f = new File(folderPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        File f_ = new File(folderPath + File.separator + "HIKING" + System.currentTimeMillis() + ".jpeg");
        try {
            f_.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(f_);
    }

    /**
     * Opens EditTagActivity for the story using the session uid and the view extra 123456.
     * tagItemslist differs only in the uid it passes and the view extra 1.
     */
    @Override
    public void tagItemslistview(String s, String postStoryId) {//viewtage
        Intent myIntent = new Intent(this, EditTagActivity.class);
        myIntent.putExtra("uid", uid);
        myIntent.putExtra("storyId", postStoryId);
        myIntent.putExtra("accountId", accountId);
        myIntent.putExtra("view", 123456);
        myIntent.putExtra("name", name);
        startActivityForResult(myIntent, 1002);
    }

    @Override
    public void tagItemslist(String uid, String s, String postStoryId) {//edittag
        Intent myIntent = new Intent(this, EditTagActivity.class);
        myIntent.putExtra("uid", uid);
        myIntent.putExtra("storyId", postStoryId);
        myIntent.putExtra("accountId", accountId);
        myIntent.putExtra("view", 1);
        myIntent.putExtra("name", name);
        startActivityForResult(myIntent, 1002);
    }

    /**
     * Also removes the poll callbacks, so the poll is stopped even if onPause's removal is
     * bypassed.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);

    }

    public void onClickFindfriendBtn() {
    }
}
