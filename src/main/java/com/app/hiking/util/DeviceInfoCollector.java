/*
 * Builds a plain-text report of the app's package and version, the device's build fields, the
 * screen, the locale, the time zone and the app process's heap use, in a fixed order.
 * getAllDeviceInfo gathers each value and hands it to the private line helper, which appends one
 * "name: value" line with its newline, then returns the joined text.
 */
package com.app.hiking.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes the device and the app for a feedback report.
 */
public class DeviceInfoCollector {

    /**
     * One "name: value" line per detail. forAttachment adds a first line with the time the report
     * was made.
     */
    public static String getAllDeviceInfo(Context context, boolean forAttachment) {
        StringBuilder sb = new StringBuilder();
        if (forAttachment) {
            // Z adds the zone offset, such as +0100, so the time reads the same wherever the
            // report is opened. Locale.US keeps the digits ASCII.
            line(sb, "Report time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date()));
        }

        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            // From API 28 getLongVersionCode is read, which also carries the major part of the
            // code; older releases only have the int versionCode. If the package lookup fails, the
            // line reads " (0)" with an empty name.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        line(sb, "App package", context.getPackageName());
        line(sb, "App version", versionName + " (" + versionCode + ")");

        line(sb, "Manufacturer", Build.MANUFACTURER);
        line(sb, "Brand", Build.BRAND);
        line(sb, "Model", Build.MODEL);
        line(sb, "Device", Build.DEVICE);
        line(sb, "Product", Build.PRODUCT);
        line(sb, "Hardware", Build.HARDWARE);
        line(sb, "Android version", Build.VERSION.RELEASE);
        line(sb, "API level", String.valueOf(Build.VERSION.SDK_INT));
        line(sb, "Build", Build.DISPLAY);
        line(sb, "Supported ABIs", String.join(", ", Build.SUPPORTED_ABIS));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        line(sb, "Screen", metrics.widthPixels + " x " + metrics.heightPixels + " px, " + metrics.densityDpi + " dpi");

        line(sb, "Locale", Locale.getDefault().toString());
        line(sb, "Time zone", TimeZone.getDefault().getID());

        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, and each figure is divided by 1024 twice with integer
        // division. So a total of 64 MB with 20 MB free shows "44 MB used of" the max.
        line(sb, "App memory", (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024 + " MB used of "
                + runtime.maxMemory() / 1024 / 1024 + " MB");
        return sb.toString();
    }

    private static void line(StringBuilder sb, String name, String value) {
        sb.append(name).append(": ").append(value).append('\n');
    }
}
