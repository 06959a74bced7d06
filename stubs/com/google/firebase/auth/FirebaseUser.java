// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here): the signed-in
// user. As in Firebase, getProviderId() is "firebase" and getProviderData() lists the "firebase"
// entry first, then the provider the user signed in with ("phone", "google.com", "password" ...).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String providerId;
    private final String displayName;
    private final String photoUrl;
    private final String phoneNumber;
    private String email;

    FirebaseUser(String uid, String providerId, String phoneNumber, String email, String displayName, String photoUrl) {
        this.uid = uid;
        this.providerId = providerId;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<? extends UserInfo> getProviderData() {
        FirebaseUser provider = new FirebaseUser(uid, providerId, phoneNumber, email, displayName, photoUrl) {
            @Override
            public String getProviderId() {
                return providerId;
            }
        };
        return Arrays.asList(this, provider);
    }

    /** Sets the e-mail; the task completes later on the main looper. */
    public Task<Void> updateEmail(String email) {
        this.email = email;
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
