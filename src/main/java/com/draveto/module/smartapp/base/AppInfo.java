/*
 * Reads the running app's own label, icon and version from the Android package manager, looking
 * the data up afresh on each call with no caching. The privacy text is a string resource formatted
 * with the app's label.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.draveto.module.smartapp.style.defaultstyle.R;

/**
 * The installed app's name, icon and version, from the package manager.
 */
public class AppInfo {

    /**
     * Flags 0 fetch only the basic package info; a NameNotFoundException for the app's own package
     * is rethrown unchecked, so callers need no try block.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * The notice shown behind the privacy dialog of the Navigation start screen.
     */
    public static CharSequence getPrivacyText(Context context) {
        // The app label fills the format argument of the privacy_text resource.
        return context.getString(R.string.privacy_text, getAppName(context));
    }
}
