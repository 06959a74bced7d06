// Stand-in for com.firebase.ui.auth.ErrorCodes (FirebaseUI Auth, not served here): the error codes
// of a failed sign-in. Only the codes the code uses.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
