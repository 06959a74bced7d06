// Stand-in for com.google.android.play.core.install.InstallException (Play Core, not served here):
// a failed install call with its InstallErrorCode.
package com.google.android.play.core.install;

public class InstallException extends Exception {
    public InstallException(int errorCode) {
        super("Install Error(" + errorCode + ")");
    }
}
