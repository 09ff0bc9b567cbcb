/*
 * Sets up the application for the framework base class. onCreate stores the application context in
 * a static field before the base class starts up, and getConfig builds a new AppConfig on each
 * call from fixed keys, string resources and the package flags, with the config address derived
 * from the server address.
 */
package com.dorvitix.manager.font;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.draveto.module.smartapp.app.QXApplication;
import com.draveto.module.smartapp.base.AppConfig;

/**
 * The Application: builds the app's settings for the framework and keeps the app context.
 */
public class InitApp extends QXApplication {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that getContext already returns it during the base class's
        // own start-up.
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public AppConfig getConfig() {
        AppConfig config = new AppConfig();
        config.appKey = "dorvitix_font_manager";
        config.channel = "official";
        config.serverUrl = getString(R.string.server_url);
        config.configUrl = config.serverUrl + "/config";
        config.mainActivity = MainActivity.class;
        config.networkErrorTitle = getString(R.string.network_error_title);
        config.networkErrorButton = getString(R.string.network_error_button);
        // True only when the FLAG_DEBUGGABLE bit is set in the installed package's flags.
        config.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return config;
    }
}
