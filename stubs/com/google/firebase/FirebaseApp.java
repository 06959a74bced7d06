// Stand-in for com.google.firebase.FirebaseApp (Firebase core, not served here): the one default
// app of the process. Only the member the code calls.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    /** The default app; the real one is set up at process start by Firebase's init provider. */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
