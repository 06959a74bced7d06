// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here): holds the
// signed-in user of this process. The sign-in itself is done by the FirebaseUI stand-in through
// signInForStandIn(...), which exists only in this stand-in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Stand-in only (no such member in Firebase): signs in a user and makes it the current user.
     * providerId is the one Firebase reports for the way of sign-in: "phone", "google.com",
     * "facebook.com" or "password". Any of the other values may be null.
     */
    public FirebaseUser signInForStandIn(String providerId, String uid, String phoneNumber, String email,
                                         String displayName, String photoUrl) {
        currentUser = new FirebaseUser(uid, providerId, phoneNumber, email, displayName, photoUrl);
        return currentUser;
    }
}
