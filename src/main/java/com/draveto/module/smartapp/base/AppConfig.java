package com.draveto.module.smartapp.base;

import android.app.Activity;
import android.content.Context;

import common.core.lib.storage.Prefs;

/**
 * The app's settings, built by the Application's getConfig() and read everywhere else.
 */
public class AppConfig {

    private static AppConfig instance = new AppConfig();

    public String appKey;
    public String channel;
    /** Base URL of the remote config files. */
    public String configUrl;
    /** Base URL of the app's server. */
    public String serverUrl;
    public Class<? extends Activity> mainActivity;
    public String networkErrorTitle;
    public String networkErrorButton;
    public boolean debug = false;

    public static void setInstance(AppConfig config) {
        instance = config;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The app runs its SDKs only once the user has agreed to the privacy policy.
     */
    public static boolean isPrivacyAccepted(Context context) {
        return Prefs.getBoolean(context, "first_install_versioncode", false);
    }
}
