// Stand-in for com.google.android.play.core.install.model.InstallStatus (Play Core, not served here).
package com.google.android.play.core.install.model;

public @interface InstallStatus {
    int UNKNOWN = 0;
    int DOWNLOADED = 11;
}
