// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth, not served here): one identity
// provider's view of a user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    String getPhoneNumber();
}
