package com.draveto.module.smartad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.core.lib.storage.Prefs;

/**
 * Static switch over the ad provider: its config, whether ads are on (the "ads_enabled" pref),
 * and a new provider per getAdManager() call.
 */
public class AdSwitch {

    public static final String ACTION_ADS_REMOVED = "com.draveto.module.smartad.ACTION_ADS_REMOVED";

    private static SmartAdConfig config = new SmartAdConfig();
    private static Application application;
    private static boolean enabled = true;
    private static boolean initialized = false;

    public static void setConfig(SmartAdConfig adConfig) {
        config = adConfig;
    }

    public static void init(Application app) {
        application = app;
        enabled = true;
        initialized = false;
        getAdManager().init(app);
    }

    public static AdManager getAdManager() {
        try {
            AdManager manager = config.providerClass.newInstance();
            manager.settings = config;
            return manager;
        } catch (Exception e) {
            throw new IllegalStateException("no ad provider configured", e);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Picks up an "ads_enabled" that another screen or process stored.
     */
    public static void checkAds() {
        if (application != null) {
            applySwitch(application);
        }
    }

    /**
     * Re-initializes the provider, so that a freshly fetched remote ad config is used.
     */
    public static void preload() {
        if (application != null && enabled) {
            getAdManager().init(application);
        }
    }

    public static void disable(Context context) {
        enabled = false;
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(ACTION_ADS_REMOVED));
    }

    public static void applySwitch(Context context) {
        if (Prefs.getBoolean(context, "ads_enabled", true)) {
            enabled = true;
        } else if (enabled) {
            disable(context);
        }
    }

    public static void release(Application app) {
        initialized = false;
    }
}
