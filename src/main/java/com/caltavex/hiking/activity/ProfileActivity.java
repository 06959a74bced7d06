/*
 * Shows the signed-in user's profile and replaces the photo. onCreate fills the views from the
 * session, then loadProfile reads User/<uid> once and redraws them through showProfile. A tap on
 * the photo or on the change button checks permissions and opens the picker. The chosen image is
 * cropped by UCrop into a cache file, and onActivityResult passes the crop to upload, which
 * compresses and stores it and records the new URL. The uid from the session is shared by every
 * read and write.
 */
package com.caltavex.hiking.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.caltavex.hiking.R;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.yalantis.ucrop.UCrop;

import app.model.UserProfile;
import app.storage.UserSessionPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's own profile, opened from the Account tab: photo, name, account id and the
 * phone or e-mail, read from User/<uid>. Tapping the photo changes it the way MainActivity's
 * first-run dialog does: pick, crop 1:1, upload to Profile/<uid>/<millis>.jpeg, then write the
 * download URL to the session and to User/<uid>/imageUri.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to reopen the picker once access is
     * granted.
     */
    private final int PERMISSION_ALL = 12;
    public String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET
    };

    public ImageView profileImage;
    public ProgressBar progressBar;
    public TextView name, accountId, phone, email;
    public ImagePicker imagePicker;
    public UserSessionPrefs session;
    public String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileImage = findViewById(R.id.profileImage);
        progressBar = findViewById(R.id.progressBar);
        name = findViewById(R.id.name);
        accountId = findViewById(R.id.accountId);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        progressBar.setVisibility(View.GONE);

        session = new UserSessionPrefs(this);
        HashMap<String, String> user = session.getUserDetails();
        // uid is null when no session is stored. Then no database read is made, and upload stops
        // at its toast.
        uid = user.get("uid");
        // The session is shown at once; the database copy replaces it when it arrives.
        showProfile(user.get("name"), user.get("accountID"), user.get("phone"), user.get("email"), user.get("ImageUri"));

        // The picker hands each chosen image to UCrop, whose result comes back in onActivityResult
        // with UCrop.REQUEST_CROP. Exceptions and a missing native library are caught, so a failed
        // crop launch is only logged.
        imagePicker = new ImagePicker(ProfileActivity.this, null, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                try {
                    UCrop.of(imageUri, getTempUri())
                            .withAspectRatio(1, 1)
                            .start(ProfileActivity.this);
                } catch (Exception | UnsatisfiedLinkError ex) {
                    ex.printStackTrace();
                }
            }
        });

        View.OnClickListener changePhoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any permission missing, the picker is opened later from
                // onRequestPermissionsResult, once every one is granted.
                if (!MainActivity.hasPermissions(ProfileActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(ProfileActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    imagePicker.choosePicture(true);
                }
            }
        };
        profileImage.setOnClickListener(changePhoto);
        findViewById(R.id.changePhoto).setOnClickListener(changePhoto);

        if (uid != null) {
            loadProfile();
        }
    }

    private void loadProfile() {
        FirebaseDatabase.getInstance().getReference().child("User").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    UserProfile profile = dataSnapshot.getValue(UserProfile.class);
                    if (profile != null) {
                        // Fields absent in the database come through as null, and showProfile
                        // blanks or hides them.
                        showProfile(profile.getName(), profile.getAccountId(), profile.getPhone(), profile.getEmail(), profile.getImageUri());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void showProfile(String userName, String account, String phoneNumber, String mail, String imageUri) {
        name.setText(userName == null ? "" : userName);
        accountId.setText(account == null ? "" : account);
        // A null, empty or whitespace-only phone or e-mail hides its row instead of showing an
        // empty line.
        setOptional(phone, phoneNumber);
        setOptional(email, mail);
        loadPhoto(imageUri);
    }

    private void setOptional(TextView view, String value) {
        if (value == null || value.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * image is an Object, so the same path draws both a URL string and a null value. The person
     * drawable is both the placeholder and the error image, so a missing or broken photo still
     * leaves an avatar.
     */
    private void loadPhoto(Object image) {
        // Database and upload callbacks can come after the screen is closed.
        if (isDestroyed()) {
            return;
        }
        RequestManager requestManager = Glide.with(this);
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
        requestManager.load(image).into(profileImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker first, since it started the camera or gallery request
        // itself. Only then is the crop result checked.
        imagePicker.handleActivityResult(resultCode, requestCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            // UCrop.getOutput gives the cache file that getTempUri created for this crop.
            upload(UCrop.getOutput(data));
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Throwable error = UCrop.getError(data);
            Toast.makeText(this, "Could not crop the image" + (error == null ? "" : ": " + error.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    public void upload(Uri file) {
        Bitmap bitmap = null;
        try {
            // A read failure leaves bitmap null, and the toast below ends the upload.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (bitmap == null || uid == null) {
            Toast.makeText(this, "Could not read the image", Toast.LENGTH_SHORT).show();
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 30 of 100 trades detail for a smaller upload; the compressed bytes are what
        // putBytes sends.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] clickedImage = baos.toByteArray();

        progressBar.setVisibility(View.VISIBLE);
        // The millis file name gives each upload its own object, so an older photo URL keeps
        // pointing at its own file.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("Profile/" + uid).child(System.currentTimeMillis() + ".jpeg");
        UploadTask uploadTask = ref.putBytes(clickedImage);
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is only requested after the upload succeeds. It, not the
                // storage path, is what the session and the database keep.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        progressBar.setVisibility(View.GONE);
                        String photoUrl = uri.toString();
                        // The new URL is drawn first, then saved to the session and written to
                        // User/<uid>.
                        loadPhoto(photoUrl);
                        session.createImageUri(photoUrl);
                        UpdateUriInDatabase(photoUrl);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ProfileActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // A failed upload hides the progress bar and shows a toast. The success chain above
        // handles a failed URL request on its own.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ProfileActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void UpdateUriInDatabase(String photoUrl) {
        Map<String, Object> userUpdate = new HashMap<>();
        userUpdate.put("imageUri", photoUrl);
        // updateChildren writes only imageUri, so the other fields under User/<uid> stay as they
        // are.
        FirebaseDatabase.getInstance().getReference().child("User").child(uid).updateChildren(userUpdate);
    }

    /**
     * The crop output goes to a new file in the app's cache, so no storage permission is needed
     * to write it.
     */
    private Uri getTempUri() {
        File dir = new File(getCacheDir(), "HiKing");
        // The result is not checked: mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, "HIKING" + System.currentTimeMillis() + ".jpeg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker also gets the result, for the permission requests it makes itself.
        imagePicker.handlePermission(requestCode, grantResults);
        // grantResults is empty when the request is cancelled, and then nothing happens. A single
        // denied permission also keeps the picker closed.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                imagePicker.choosePicture(true);
            }
        }
    }
}
