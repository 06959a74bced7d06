/*
 * Lets a user compose a story from text, a cropped image or a video, an optional feeling or
 * activity, and tagged friends, then writes it to Firebase and notifies the tagged users. onCreate
 * binds the views and attaches the listeners. Picker screens return through onActivityResult,
 * matched by request code, and set the shared fields imageUri, videoUri, uidList and the feeling
 * strings. Posting runs load and then sendStory, which writes the NewsStories record and, once
 * that write succeeds, either uploads the image and stores its URL, hands a video to
 * UploadVideoPostService, or goes straight to tagging. storeTAgList writes one tag record per uid,
 * and each successful write leads through getFirstTimeNotified2 and getDeviceTokenfromServer to
 * either a push via sendNotifications or a stored Notification record.
 */
package com.caltavex.hiking.groups;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;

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

import com.caltavex.hiking.Feelings.FeelingActivity;
import com.caltavex.hiking.R;
import com.caltavex.hiking.service.UploadVideoPostService;
import com.yalantis.ucrop.UCrop;

import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;

import app.fcm.DeviceTokenRecord;
import app.fcm.NotificationApi;
import app.fcm.NotificationData;
import app.fcm.NotificationMessage;
import app.fcm.RetrofitClient;
import app.fcm.SendResult;
import app.hiking.install.ImageRotator;
import app.model.FriendStatus;
import app.model.NotificationItem;
import app.model.UserProfile;
import app.network.NetworkUtils;
import app.storage.FavoritesStore;
import app.storage.UserSessionPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The draft lives in fields that listeners and async callbacks read later, so whatever the pickers
 * leave in them is what sendStory posts.
 */
public class PostStory extends AppCompatActivity {

    public ProgressBar progress_bar;
    /**
     * Request code for the storage permission asked before posting media;
     * onRequestPermissionsResult calls load when it is granted, so the post continues without a
     * second tap.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int SELECT_VIDEO = 3;
    /**
     * String form of the shared or cropped image. A non-null value sends the post through upload,
     * and sendStory checks it before videoUri.
     */
    public String imageUri=null;
    public boolean back = true;
    /**
     * String form of the picked video Uri. When it is non-null and imageUri is null, sendStory
     * hands it to UploadVideoPostService instead of uploading here.
     */
    public String videoUri=null;
    public EditText Story;
    public ImageView imageView,deletePhoto,deleteVideo;
    public VideoView videoView;
    public ConstraintLayout ClickImage,ClickVideo,locationView,AddFeelings,Addtag;
    public TextView feeling;
    public String uid,date,name,accountId;
    public String time;
    public Button PostBtn;
    public ArrayList<FriendStatus> friendLists;
    public LinearLayout layout;
    public TextView tagText;
    public ImageView feelingImageView;
    public ImagePicker imagePicker;
    public ImageButton information;
    /**
     * Feeling type returned by FeelingActivity. It is stored as "type" beside the feeling, and
     * getBitmapFromAssets uses it to choose the asset folder.
     */
    public int code;
    private AnimatorSet glowAnimation;
    private final int PERMISSION_ALL = 12;
    /**
     * Asked for together when picking an image; hasPermissions must find every one of them granted
     * before the picker opens.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET

    };
    public NotificationApi apiService;
    /**
     * uids of the tagged friends, replaced from the FavoritesStore after the tag screen returns.
     * With size zero, no tag records are written and the activity simply finishes.
     */
    public ArrayList<String> uidList = new ArrayList<>();
    /**
     * An empty string means no feeling was chosen. The discard checks and sendStory test it with
     * isEmpty, so it is reset to "" rather than null.
     */
    public String feelingString = "";
    public String feelingImageString = "";
    /**
     * Sent as the feeling record's "suffix"; saveFeeling turns the literal text "null" into a real
     * null first.
     */
    public String supportingText = "";
    /**
     * Holds the selected tag uids in storage. It is cleared on destroy and by the clear-tag sheet,
     * and an entry is removed when a push for that uid reports failure.
     */
    public FavoritesStore tagfriends;

    /**
     * Returns false at the first permission that is not granted. With a null context, a null array
     * or an empty array the loop never runs and the result is true; for example,
     * hasPermissions(ctx) with no names returns true.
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
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_story);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        // Session values are read once here. uid and accountId later build storage paths and
        // record ids, and name goes into the tag notification text.
        UserSessionPrefs session = new UserSessionPrefs(PostStory.this);
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        accountId = user.get("accountID");
        name = user.get("name");
        friendLists = new ArrayList<>();
        tagfriends =new FavoritesStore();

        Calendar calendar = Calendar.getInstance();
        // Pattern M leaves the month unpadded while dd pads the day to two digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
        this.date = dateFormat.format(calendar.getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.time = timeFormat.format(calendar.getTime());

        // Must run before the listeners below, because they are attached to the view fields it
        // assigns.
        bindViews();

       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Uses the same draft test as onBackPressed: any trimmed text, image, video or
               // feeling asks before discarding; otherwise onBackPressed runs, checks again and
               // leaves.
               if(!Story.getText().toString().trim().isEmpty()||imageUri!=null||videoUri!=null || !feelingString.isEmpty()){
                   backpressedDialogBox();
               }else{
                   onBackPressed();
               }

           }
       });
        try {
            // Content shared from another screen arrives as extras described by "type". Only the
            // three types below are handled; any other type leaves the draft empty.
            if (getIntent() != null) {
                Intent intent = getIntent();
                String type = intent.getStringExtra("type");
                if ("text/plain".equals(type)) {
                    Story.setText(intent.getStringExtra("text"));
                } else if ("image/*".equals(type)) {
                    imageUri = intent.getStringExtra("imageUri");
                    if (imageUri != null) {
                        imageView.setVisibility(View.VISIBLE);
                        deletePhoto.setVisibility(View.VISIBLE);
                        // Showing an image hides the video picker, so a draft started this way
                        // cannot carry both kinds of media.
                        ClickVideo.setVisibility(View.GONE);
                        RequestManager builder = Glide.with(PostStory.this);
                        RequestOptions requestOptions;
                        requestOptions = new RequestOptions()
                                .placeholder(R.drawable.person)
                                .error(R.drawable.person);

                        // The person drawable is both placeholder and error image while the shared
                        // image loads.
                        builder.setDefaultRequestOptions(requestOptions);
                        RequestBuilder<Drawable> images = builder.load(imageUri);
                        images.into(imageView);
                    }
                } else if ("video/*".equals(type)) {
                    videoUri = intent.getStringExtra("videoUri");
                    if (videoUri != null) {
                        videoView.setVisibility(View.VISIBLE);
                        deleteVideo.setVisibility(View.VISIBLE);
                        ClickImage.setVisibility(View.GONE);
                        videoView.setVideoURI(Uri.parse(videoUri));
                    }
                }

            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        Story.requestFocus();
        // The text field takes focus and the keyboard is asked for so typing can start at once;
        // SHOW_IMPLICIT marks the request as not coming directly from the user.
        InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(Story, InputMethodManager.SHOW_IMPLICIT);


        PostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                String id = Story.getText().toString().trim();
                // Three cases. Nothing at all shows a toast. Text alone posts once online. Any
                // media first needs read access to storage. A feeling with no text or media counts
                // as empty here.
                if (TextUtils.isEmpty(id) && imageUri == null &&videoUri==null) {
                    Toast.makeText(PostStory.this, "Please enter text or add image", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(id) && imageUri == null && videoUri == null) {
                        // Connectivity is checked here and checked again inside load.
                        if(NetworkUtils.isConnected(PostStory.this)) {
                           load();
                        }else{
                            Toast.makeText(PostStory.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                }

                else  {
                    // Media is read from storage during the upload, so read permission is checked
                    // first. If it is missing, the permission result handler continues with load
                    // once it is granted.
                    if (ContextCompat.checkSelfPermission(PostStory.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {
                        load();
                    }
                }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });

        ClickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagePicker is assigned further down in onCreate but is only used on a click, by
                // which time onCreate has finished.
                if (!hasPermissions(PostStory.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(PostStory.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    imagePicker.choosePicture(true);
                }

            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Every picked image is cropped before use; UCrop returns the cropped file to
        // onActivityResult under UCrop.REQUEST_CROP, and imageUri is set only there.
        imagePicker = new ImagePicker(this, null, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri Uri) {
                try {

                    // getTempUri creates the empty output file that UCrop writes the crop into.
                    UCrop.of(Uri, getTempUri())
                            .withAspectRatio(0,0)
                            .start(PostStory.this);
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
        });


        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing imageUri is what takes the image out of the post; hiding the views only
                // changes the screen.
                imageUri=null;
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
                deletePhoto.setVisibility(View.GONE);
            }
        });

        deleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing videoUri drops the video from the post, and the image picker is shown
                // again so an image can be chosen instead.
                videoUri=null;
                videoView.setVisibility(View.GONE);
                deleteVideo.setVisibility(View.GONE);
                ClickImage.setVisibility(View.VISIBLE);
            }
        });

        Addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   try {
                       // With no tags yet, the tag screen opens directly; request code 1001 sends
                       // its result to the tag branch of onActivityResult.
                       if (uidList.size() == 0){
                           Intent intent = new Intent(PostStory.this, TagActivity.class);
                           intent.putExtra("uid", uid);
                           startActivityForResult(intent, 1001);
                       }else {
                           final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(PostStory.this);
                           View sheetView = getLayoutInflater().inflate(R.layout.layout_tagbox_cancel, null);
                           bottomSheetDialog.setContentView(sheetView);
                           bottomSheetDialog.show();
                           TextView tag = sheetView.findViewById(R.id.changeTag);
                           TextView clear = sheetView.findViewById(R.id.clearTag);
                           tag.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   Intent intent = new Intent(PostStory.this, TagActivity.class);
                                   intent.putExtra("uid", uid);
                                   startActivityForResult(intent, 1001);
                                   bottomSheetDialog.dismiss();

                               }
                           });
                           clear.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   // Both the store and the in-memory list are cleared, because
                                   // onActivityResult rebuilds uidList from the store after the
                                   // tag screen returns.
                                   tagfriends.clearStorage(PostStory.this);
                                   uidList.clear();
                                   tagText.setText("Tag Friends");
                                   bottomSheetDialog.dismiss();
                               }
                           });
                           bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                               @Override
                               public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                   // Returning false leaves the key unconsumed, so normal handling
                                   // such as back closing the sheet still happens.
                                   Log.d("BottomSheetVideoBtn", "called");
                                   return false;
                               }
                           });

                       }
                   }catch (NullPointerException e){
                       // If building the sheet throws a NullPointerException, the tag screen is
                       // opened instead so tagging still works.
                       Intent intent = new Intent(PostStory.this, TagActivity.class);
                       intent.putExtra("uid", uid);
                       startActivityForResult(intent, 1001);
                   }
            }
        });


        AddFeelings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 1011 routes FeelingActivity's result to the feeling branch of
                    // onActivityResult.
                    if(feelingString.isEmpty()) {
                        Intent intent = new Intent(PostStory.this, FeelingActivity.class);
                        startActivityForResult(intent, 1011);
                    }else {
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(PostStory.this);
                        View sheetView = getLayoutInflater().inflate(R.layout.layout_tagbox_cancel, null);
                        bottomSheetDialog.setContentView(sheetView);
                        bottomSheetDialog.show();
                        TextView change = sheetView.findViewById(R.id.changeTag);
                        TextView clear = sheetView.findViewById(R.id.clearTag);
                        change.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PostStory.this, FeelingActivity.class);
                                // The current feeling, image name and code are passed so the
                                // feeling screen can start from the present choice.
                                intent.putExtra("feelingString",feelingString);
                                intent.putExtra("feelingImageString",feelingImageString);
                                intent.putExtra("code",code);
                                startActivityForResult(intent, 1011);
                                bottomSheetDialog.dismiss();

                            }
                        });
                        clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Emptying feelingString is what stops saveFeeling and the discard
                                // prompt from seeing a feeling; the icon and label are reset to
                                // their defaults.
                                feelingString = "";
                                feelingImageView.setImageResource(R.drawable.smile);
                                feeling.setText(getResources().getString(R.string.feeling_activity));
                                bottomSheetDialog.dismiss();
                            }
                        });
                        bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                Log.d("BottomSheetVideoBtn", "called");
                                return false;
                            }
                        });

                    }
                }catch (NullPointerException e){
                    Intent intent = new Intent(PostStory.this, FeelingActivity.class);
                    startActivityForResult(intent, 1011);
                }

            }
        });

        ClickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any app that can return video content is offered in a chooser; the result comes
                // back with request code SELECT_VIDEO.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select a Video "), SELECT_VIDEO);
            }
        });
    }
    /**
     * Assigns every view field used elsewhere. setGlow is called last because it animates
     * information, which must already be found.
     */
    private void bindViews(){
        Story = findViewById(R.id.story);
        progress_bar=findViewById(R.id.progress_bar);
        imageView = findViewById(R.id.showImage);
        deletePhoto=findViewById(R.id.deletePhoto);
        ClickImage = findViewById(R.id.c1);
        locationView = findViewById(R.id.c3);
        AddFeelings = findViewById(R.id.c2);
        feeling = findViewById(R.id.feeling);
        feelingImageView = findViewById(R.id.image2);
        // The smile drawable is the default icon, the same one restored when a feeling is cleared.
        feelingImageView.setImageResource(R.drawable.smile);
        PostBtn = findViewById(R.id.post);
        tagText =  findViewById(R.id.tagText);
        Addtag = findViewById(R.id.c4);
        ClickVideo =findViewById(R.id.c6);
        layout = findViewById(R.id.layout);
        videoView =findViewById(R.id.videoView);
        deleteVideo=findViewById(R.id.deleteVideo);
        information = findViewById(R.id.information);
        setGlow();
    }

    private void backpressedDialogBox() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Discard Post?");
        alertDialogBuilder.setMessage("If you discard now, you'll lose this post.");
        // Keep Editing only dismisses, so the draft stays; Discard Post finishes the activity
        // without saving anything.
        alertDialogBuilder.setPositiveButton("Keep Editing", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("Discard Post", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                finish();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The button is disabled and the progress bar shown before writing, so another tap cannot
     * start a second story; sendStory re-enables the button only when the story write fails.
     */
    private void load(){
        if(NetworkUtils.isConnected(PostStory.this)) {
            PostBtn.setEnabled(false);
            progress_bar.setVisibility(View.VISIBLE);
            sendStory();
        }else{
            Toast.makeText(PostStory.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendStory() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("NewsStories");
        final long timestamp = System.currentTimeMillis();
        // The id is built on the client from "S-", the account id and the local millisecond, e.g.
        // accountId "42" at 1234567890123 ms gives "S-421234567890123". The stored "timestamp"
        // uses server time instead.
        final String storyId = "S-"+accountId + timestamp;
        HashMap<String, Object> result = new HashMap<>();
        result.put("storyId",storyId);
        result.put("story", Story.getText().toString().trim());
        result.put("sentByUid", uid);
        // Media fields start as null; in an updateChildren map a null value removes that child.
        // The media URL is written later, once its upload has finished.
        result.put("imageUri", null);
        result.put("videoUri", null);
        result.put("status", true);
        result.put("timestamp", ServerValue.TIMESTAMP);
        databaseReference.child(storyId).updateChildren(result).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    // The feeling record is keyed by the same client millisecond used in the story
                    // id, and its write is not awaited.
                    if(!feelingString.isEmpty()) {
                        saveFeeling(storyId,String.valueOf(timestamp));
                    }
                    // An image takes precedence over a video, and exactly one of the three
                    // branches runs after a successful story write.
                    if (imageUri != null) {
                        upload(Uri.parse(imageUri), storyId);
                    } else if (videoUri != null) {
                        try{
                            // The service receives everything it needs, including the tag list, so
                            // tagging for video posts is left to it; this activity finishes right
                            // after starting it.
                            Intent intent = new Intent(PostStory.this, UploadVideoPostService.class);
                            intent.putExtra("name",name);
                            intent.putExtra("sentByUid", uid);
                            intent.putExtra("accountId", accountId);
                            intent.putExtra("storyId",storyId);
                            intent.putExtra("videoUri", videoUri);
                            intent.putStringArrayListExtra("uidList", uidList);
                            startService(intent);

                        }catch (NullPointerException e){

                        }
                        finish();
                    }else {
                        // A text-only post writes its tags if there are any; otherwise it hides
                        // progress and closes.
                        if (uidList.size() > 0) {
                            storeTAgList(uidList, storyId);
                        }else{
                            PostBtn.setEnabled(false);
                            progress_bar.setVisibility(View.GONE);
                            finish();
                        }
                    }
                }else{
                    // Only a failed story write re-enables posting, so the user can try again.
                    PostBtn.setEnabled(true);
                }

            }
        });

    }

    private void saveFeeling(final String storyId,String id){

        // Writes the feeling under Feeling-Activity/<id>, linked back to the story through
        // storyId, with code stored as "type".
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Feeling-Activity");

        // A text value of "null" becomes a real null, which leaves the suffix child out of the
        // update.
        if(supportingText.equals("null")){
            supportingText = null;
        }

        HashMap<String, Object> result = new HashMap<>();
        result.put("storyId",storyId);
        result.put("feeling",feelingString);
        result.put("status",true);
        result.put("id",id);
        result.put("image_name",feelingImageString);
        result.put("suffix",supportingText);
        result.put("type",code);
        databaseReference.child(id).updateChildren(result).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){

                }else{

                }
            }
        });

    }
    /**
     * Builds the tag label from the first tagged user's name plus a count of the rest. Only index
     * 0 is read, so three uids whose first user is named X show "with X and 2 others", while one
     * uid shows "with X".
     */
    private void getFriendsNAme(final ArrayList<String> uidList){
        final StringBuffer nameList = new StringBuffer("with ");
        for(int i = 0;i<1;i++) {
            DatabaseReference name = FirebaseDatabase.getInstance().getReference().child("User").child(uidList.get(i).toString());
            // The label is set asynchronously when the read returns; if that user record does not
            // exist, the label keeps its previous text.
            name.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {
                            UserProfile user = dataSnapshot.getValue(UserProfile.class);
                            user.getUid();
                            String names = user.getName();
                            if (uidList.size() == 1) {
                                nameList.append(names);
                            } else {
                                nameList.append(names+" and " + (uidList.size()-1) + " others");
                            }

                            tagText.setText(nameList);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

    }
    /**
     * Decodes the full image, applies ImageRotator's orientation handling, recompresses it as JPEG
     * at quality 60 and uploads the bytes; the download URL is then written onto the story.
     */
    private void upload(final Uri uri, final String storyId) {
        final long timestamp = System.currentTimeMillis();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            bitmap = ImageRotator.rotateImageIfRequired(bitmap, uri);
        } catch (IOException e) {
            // On a decode error the story record stays without an image, and the method returns
            // before any upload starts.
            Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] data = baos.toByteArray();
        // The file goes to Stories/Images/<uid>/<millis>.jpeg, using a fresh millisecond from this
        // call rather than the one in the story id.
        final StorageReference ref  = FirebaseStorage.getInstance().getReference().child("Stories/Images/" + uid + "/").child(timestamp+".jpeg");
        UploadTask uploadTask = ref.putBytes(data);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                // Upload success alone is not enough: the download URL is a second async request,
                // and only its success continues to UpdateUriInDatabase.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String imageUri = uri.toString();
                        UpdateUriInDatabase(imageUri, storyId,timestamp);
                    }
                });
            }
        });
        // A failed or cancelled upload only shows a toast; the activity stays open.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(PostStory.this, "Failed " + exception, Toast.LENGTH_SHORT).show();
            }
        });
        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Toast.makeText(PostStory.this, "Cancelled ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void uploadData(final Uri uri,final String storyId) {
        if (uri != null) {
            final StorageReference ref  = FirebaseStorage.getInstance().getReference().child("Stories/videos/" + uid + "/" + System.currentTimeMillis());
            UploadTask uploadTask = ref.putFile(uri);
            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                    if (task.isSuccessful()) {
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String downloadUri = uri.toString();
                                UpdateVideoUriInDatabase(downloadUri,storyId);
                            }
                        });
                    }
                    Toast.makeText(PostStory.this, "Upload Complete", Toast.LENGTH_SHORT).show();
                }
            });
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                }
            });
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                }
            });
        } else {
            Toast.makeText(PostStory.this, "Nothing to upload", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result passes through imagePicker first; after that, crop results are matched by
        // UCrop.REQUEST_CROP and the rest by their request codes.
        imagePicker.handleActivityResult(resultCode, requestCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop.getOutput gives the Uri of the cropped file, which is stored as text and
            // loaded into the preview.
            imageUri = UCrop.getOutput(data).toString();
            if (imageUri != null) {
                imageView.setVisibility(View.VISIBLE);
                deletePhoto.setVisibility(View.VISIBLE);
                ClickVideo.setVisibility(View.GONE);
                RequestManager builder = Glide.with(PostStory.this);
                RequestOptions requestOptions;
                requestOptions = new RequestOptions()
                        .placeholder(R.drawable.person)
                        .error(R.drawable.person);

                builder.setDefaultRequestOptions(requestOptions);
                RequestBuilder<Drawable> images = builder.load(imageUri);
                images.into(imageView);
            }

        } else if (resultCode != UCrop.RESULT_ERROR) {
            if(requestCode==1001) {
              try {
                  uidList.clear();
                  // The tag list comes from the FavoritesStore rather than from the result intent.
                  // A null store leaves the list cleared, and an empty list resets the label to
                  // "Tag Friends".
                  if (tagfriends.getFavorites(getApplicationContext()) != null) uidList = tagfriends.getFavorites(getApplicationContext());
                  if (uidList != null && uidList.size() > 0) {
                      getFriendsNAme(uidList);
                  } else {
                      tagText.setText("Tag Friends");
                  }
              }catch (NullPointerException e){
                  e.printStackTrace();
              }
            }else  if(requestCode==SELECT_VIDEO) {
                try {

                    // A cancelled chooser can return null data; the RuntimeException catch then
                    // leaves the draft as it was.
                    Uri selectedImageUri = data.getData();
                    videoUri = selectedImageUri.toString();
                    videoView.setVisibility(View.VISIBLE);
                    deleteVideo.setVisibility(View.VISIBLE);
                    // Picking a video hides the image picker, the counterpart of hiding ClickVideo
                    // when an image is set.
                    ClickImage.setVisibility(View.GONE);
                    videoView.setVideoURI(selectedImageUri);
                    videoView.requestFocus();
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
            } else if(requestCode== 1011){
                try {
                    // The feeling is reset before reading the result. If the read throws, the
                    // catch below also restores the default icon and text.
                    feelingString="";
                    feelingImageString="";
                    code = data.getIntExtra("code",0);
                    feelingString = data.getStringExtra("feelingString");
                    feelingImageString = data.getStringExtra("feelingImageString");
                    supportingText = data.getStringExtra("suffix");

                    if(feelingString!=null&&!feelingString.isEmpty()){
                        // The image name is lowercased before building the asset path, and code
                        // decides which asset folder is used.
                        Bitmap mAvatarBitmap = getBitmapFromAssets(feelingImageString.toLowerCase(),code);
                        feelingImageView.setImageBitmap(mAvatarBitmap);
                        feeling.setText(feelingString);
                    }else{
                        feeling.setText(getResources().getString(R.string.feeling_activity));
                    }
                }catch (NullPointerException e){
                    feelingString = "";
                    feelingImageView.setImageResource(R.drawable.smile);
                    feeling.setText(getResources().getString(R.string.feeling_activity));
                }

            }
        }
    }

    /**
     * Makes a "HiKing" folder in the external storage root if it is absent, plus an empty
     * HIKING<millis>.jpeg file inside it, and returns its file Uri as UCrop's output. A failure to
     * create the file is only logged, and the Uri is returned anyway.
     */
    private Uri getTempUri() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "HiKing");
        if (!file.exists()) {
            file.mkdirs();
        }

        File mediaFile = new File(file.getPath() + File.separator + "HIKING" + System.currentTimeMillis() + ".jpeg");
        try {
            mediaFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(mediaFile);
    }

    /**
     * The URL write is not awaited; tagging or finishing follows immediately in the same call.
     */
    private void UpdateUriInDatabase(String imageUri, final String storyId, final long timestamp) {
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("NewsStories").child(storyId);
        HashMap<String, Object> result = new HashMap<>();
        result.put("imageUri", imageUri);
        databaseReference.updateChildren(result);
        if(uidList.size()>0){
            storeTAgList(uidList,storyId);
        }else {
            progress_bar.setVisibility(View.GONE);
            PostBtn.setEnabled(false);
            finish();
        }
    }
    private void storeTAgList(final ArrayList<String> uidList, final String storyId) {
        // one record per tagged uid under TagList/tags/<storyId>/<tagId>, each tag id built like
        // the story id from "TAG-", the account id and the current millisecond plus the tag's
        // index, so tags written in the same millisecond get different ids
        for(int i=0;i<uidList.size();i++) {
            // Every tag record for one story sits under TagList/tags/<storyId>.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("TagList").child("tags").child(storyId);

            long timestamp = System.currentTimeMillis() + i;
            final String storyTagId = "TAG-"+accountId + timestamp;


            HashMap<String, Object> result = new HashMap<>();
            result.put("tagId", storyTagId);
            result.put("uid", uidList.get(i));
            result.put("storyId", storyId);
            result.put("status", true);
            result.put("timestamp", ServerValue.TIMESTAMP);
            // The final copy of i lets each completion callback look up the uid that belongs to
            // its own write.
            final int finalI = i;
            databaseReference.child(storyTagId).updateChildren(result).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A tagged user is only notified after their own tag record was written
                    // successfully.
                    if (task.isSuccessful()) {
                        getFirstTimeNotified2("You are tagged",uidList.get(finalI),storyId);
                    }

                }
            });
        }

        // Runs as soon as every write has been started, without waiting for them; the completion
        // callbacks and notifications still run afterwards.
        finish();


    }
    /**
     * Builds the notification text from the poster's session: the body says "her" when the stored
     * sex equals "female", ignoring case, and "his" otherwise. The images value is "TAG_IMAGE"
     * followed by the story id, e.g. "TAG_IMAGES-42123".
     */
    private void getFirstTimeNotified2(final String title,final String friendUid,final String storyId) {
        // apiService is assigned only here, so sendNotifications depends on this method having run
        // earlier on the same path.
        apiService =RetrofitClient.getClient("https://fcm.googleapis.com/").create(NotificationApi.class);
        UserSessionPrefs session = new UserSessionPrefs(PostStory.this);
        HashMap<String, String> user = session.getUserDetails();
        String body;
        String gender = user.get("sex");
        if(gender.equalsIgnoreCase("female")){
            body = name  + " has tagged you in her story";
        }else{
            body = name  + " has tagged you in his story";
        }
        String target = "TAG_STORY";
        String imageUri = storyId;
        String  headings =  "TAG_IMAGE";
        String images = headings+imageUri;
        String picture = user.get("ImageUri");
        // A missing profile picture is sent as an empty string.
        if (picture == null) {
            picture= "";
        }

        getDeviceTokenfromServer(friendUid,body,target,images,title,picture);

    }

    /**
     * If DeviceToken/<friendUid> exists, its token is used for a push; otherwise the notification
     * is stored in the database, keyed by the current millisecond.
     */
    private void getDeviceTokenfromServer(final String friendUid, final String body, final String target, final String images,final String title,final String picture) {
        FirebaseDatabase.getInstance().getReference().child("DeviceToken").child(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceTokenRecord deviceToken = dataSnapshot.getValue(DeviceTokenRecord.class);
                    String token = deviceToken.getToken();
                    sendNotifications(friendUid, token,title,body,target, images,picture);

                }else{
                    long timestamp = System.currentTimeMillis();
                    storeNotification(target,title,body,images,friendUid,timestamp);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The push key is made locally before the read. The single read of the Notification node only
     * triggers the write, which goes to Notification/<friendUid>/<pushId>, with the millisecond as
     * text for the id.
     */
    private void storeNotification(final String target,final String title,final String body, final String images,final String friendUid,final long timestamp) {

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        final String id = timestamp+"";
        final DatabaseReference ref = root.child("Notification");
        final String pushId = ref.push().getKey();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {

                    NotificationItem notification = new NotificationItem(target, id, title, body, images, "", "",true,timestamp);
                    ref.child(friendUid).child(pushId).setValue(notification);

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    private void UpdateVideoUriInDatabase(String videoUri, final String storyId) {

        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("NewsStories").child(storyId);
        HashMap<String, Object> result = new HashMap<>();
        result.put("videoUri", videoUri);
        databaseReference.updateChildren(result);
        if(uidList.size()>0){
            storeTAgList(uidList,storyId);
        }else {
            progress_bar.setVisibility(View.GONE);
            PostBtn.setEnabled(false);
            finish();
        }


    }

    /**
     * imagePicker handles every permission result first, so its own requests finish; after that,
     * the two request codes of this activity are checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            imagePicker.handlePermission(requestCode, grantResults);
            // Code 1 comes from the post button. A grant continues posting through load, while a
            // denial shows an explanation and the story stays unsent. The return keeps this result
            // out of the PERMISSION_ALL check.
            if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    load();
                } else {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(PostStory.this).create();
                    alertDialog.setTitle(getString(R.string.permission_title));
                    alertDialog.setMessage(getString(R.string.permission_message));
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                return;
            }
            if (requestCode == PERMISSION_ALL) {
                if (grantResults.length > 0) {
                    boolean cameraPermissionGranted = true;
                    // Any result equal to -1, the denied value, among the requested permissions
                    // blocks the picker. An empty results array does nothing at all.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == -1) {
                            cameraPermissionGranted = false;
                        }
                    }
                    if (cameraPermissionGranted) {
                        imagePicker.choosePicture(true);
                    } else {
                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(PostStory.this).create();
                        alertDialog.setTitle(getString(R.string.permission_title));
                        alertDialog.setMessage(getString(R.string.permission_message));
                        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }

            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * A code of 10111 reads from the Feelings folder and any other code from Activities; for
     * example, "happy" with 10111 opens Feelings/happy.png. If the file cannot be opened, null is
     * returned.
     */
    public Bitmap getBitmapFromAssets(final String filePath, final int code) {
        final AssetManager assetManager = getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            if(code == 10111) {
                istr = assetManager.open("Feelings/" + filePath + ".png");
            } else {
                istr = assetManager.open("Activities/" + filePath + ".png");
            }
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * One pulse fades information from alpha 0.5 to 0.1 over 400 ms and back over another 400 ms,
     * 800 ms in all. The set is kept in glowAnimation so onDestroy can stop it.
     */
    private void setGlow(){
        final ObjectAnimator animator = ObjectAnimator.ofFloat(information, "alpha",  0.5f, .1f);
        animator.setDuration(400);

        final ObjectAnimator animator3 = ObjectAnimator.ofFloat(information, "alpha", 0.1f, .5f);
        animator3.setDuration(400);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        glowAnimation = mAnimationSet;


        mAnimationSet.play(animator3).after(animator);

        // restart the fade sequence whenever it ends so the button keeps pulsing
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });

        mAnimationSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Intent intent =getIntent();
            // an image passed under "IMAGEURI", a different key from "imageUri" in onCreate, is
            // loaded once and the extra is then removed
            String imageUri = intent.getStringExtra("IMAGEURI");
            if (imageUri != null && !imageUri.isEmpty()) {
                intent.removeExtra("IMAGEURI");
                // Setting the field sends a later post down the image upload path, as if the image
                // had been picked here.
                this.imageUri = imageUri;
                imageView.setVisibility(View.VISIBLE);
                deletePhoto.setVisibility(View.VISIBLE);
                ClickVideo.setVisibility(View.GONE);
                RequestManager builder = Glide.with(this);
                RequestOptions requestOptions;
                requestOptions = new RequestOptions()
                        .placeholder(R.drawable.person)
                        .error(R.drawable.person);

                builder.setDefaultRequestOptions(requestOptions);
                RequestBuilder<Drawable> images = builder.load(imageUri);
                images.into(imageView);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel, because cancelling an AnimatorSet calls
        // onAnimationEnd, and the listener would then start it again.
        glowAnimation.removeAllListeners();
        glowAnimation.cancel();
        // Clearing the store means the next draft starts with no tags.
        tagfriends.clearStorage(PostStory.this);

    }

    @Override
    public void onBackPressed() {
        // Leaves only when nothing has been entered; otherwise the discard dialog decides.
        if(Story.getText().toString().trim().isEmpty()&&imageUri==null&&videoUri==null && feelingString.isEmpty()){
            super.onBackPressed();

        }else{
            backpressedDialogBox();
        }
    }


    /**
     * Sends one push through apiService. A 200 response whose success count is not 1 removes that
     * uid from tagfriends. The progress bar is hidden as soon as the call is queued, not when it
     * answers.
     */
    public void sendNotifications(final String friendUid, String token,String title,
                                  String body,String target,
                                  String images,String picture) {
        NotificationData data = new NotificationData(title, body,target,picture, images

        );
        NotificationMessage sender = new NotificationMessage(data, token);
        apiService.sendNotifcation(sender).enqueue(new Callback<SendResult>() {
            @Override
            public void onResponse(@NonNull Call<SendResult> call, @NonNull Response<SendResult> response) {
                if (response.raw().code() == 200) {
                    if (response.body().success != 1) {
                        tagfriends.removeFavorite(PostStory.this,friendUid);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SendResult> call, @NonNull Throwable t) {

            }
        });
        progress_bar.setVisibility(View.GONE);

    }
}
