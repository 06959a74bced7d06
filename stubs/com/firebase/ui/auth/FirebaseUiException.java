// Stand-in for com.firebase.ui.auth.FirebaseUiException (FirebaseUI Auth, not served here): a
// sign-in error with its ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
