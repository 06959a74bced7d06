package com.app.hiking.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a chooser limited to the e-mail apps.
 */
public class EmailChooserIntents {

    /**
     * Offers source to each app that handles mailto: links and also source's action, each copy
     * aimed at that app. Returns null when no such app is installed.
     */
    public static Intent createEmailOnlyChooserIntent(Context context, Intent source, String chooserTitle) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> mailApps = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0);

        ArrayList<Intent> targets = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>();
        for (ResolveInfo info : mailApps) {
            String packageName = info.activityInfo.packageName;
            if (seen.contains(packageName)) {
                continue;
            }
            seen.add(packageName);
            Intent target = new Intent(source);
            target.setPackage(packageName);
            // the app's own activity for source's action; an app without one is left out
            List<ResolveInfo> handlers = pm.queryIntentActivities(target, 0);
            if (handlers.isEmpty()) {
                continue;
            }
            target.setComponent(new ComponentName(packageName, handlers.get(0).activityInfo.name));
            targets.add(target);
        }
        if (targets.isEmpty()) {
            return null;
        }

        Intent chooser = Intent.createChooser(targets.remove(targets.size() - 1), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
        return chooser;
    }
}
