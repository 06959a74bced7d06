// Stand-in for com.myhexaville.smartimagepicker.ImagePicker (SmartImagePicker, not served here):
// choosePicture starts an image-pick intent (ACTION_GET_CONTENT "image/*", in a chooser with the
// camera when asked and the camera permission is held, else after asking for it);
// handleActivityResult hands the picked image's Uri to the listener (a camera shot, which comes as
// the "data" bitmap extra, is first saved as a JPEG in the cache dir), later on the main looper;
// handlePermission opens the chooser once the camera permission it asked for is granted.
// A test answers the pick with the started intent's request code, RESULT_OK and an Intent whose
// data is the image Uri.
package com.myhexaville.smartimagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {
    private static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    private static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 2011;

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Opens the picker; with includeCamera the camera is offered too. */
    public void choosePicture(boolean includeCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent intent = pick;
        if (includeCamera) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && declaresCamera()) {
                String[] permissions = {Manifest.permission.CAMERA};
                if (fragment != null) {
                    fragment.requestPermissions(permissions, CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                }
                return;
            }
            intent = Intent.createChooser(pick, "Select source")
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
        }
    }

    /** Takes the picker's result (other request codes are left alone). */
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode != PICK_IMAGE_CHOOSER_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri picked = data.getData();
        if (picked == null && data.getParcelableExtra("data") instanceof Bitmap) {
            picked = save((Bitmap) data.getParcelableExtra("data"));
        }
        if (picked != null) {
            Uri uri = picked;
            new Handler(Looper.getMainLooper()).post(() -> listener.onImagePicked(uri));
        }
    }

    /** Opens the picker once the camera permission it asked for is granted. */
    public void handlePermission(int requestCode, int[] grantResults) {
        if (requestCode == CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                choosePicture(true);
            } else {
                choosePicture(false);
            }
        }
    }

    /** Whether the app asks for the camera permission at all (else the camera needs none). */
    private boolean declaresCamera() {
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // treated as not declared
        }
        return false;
    }

    private Uri save(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
