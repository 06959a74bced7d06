// Stand-in for com.myhexaville.smartimagepicker.OnImagePickedListener (SmartImagePicker, not served here).
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
