package com.miravel.ads.sdk.util;

import android.util.Log;

/**
 * Stand-in for the Miravel ad SDK's logger (the SDK can't be had).
 */
public class SdkLog {

    private static final String TAG = "MiravelSdk";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
