// Stand-in for com.google.android.play.core.install.model.UpdateAvailability (Play Core, not served here).
package com.google.android.play.core.install.model;

public @interface UpdateAvailability {
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
}
