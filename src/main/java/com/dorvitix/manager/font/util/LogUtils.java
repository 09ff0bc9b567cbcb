package com.dorvitix.manager.font.util;

import android.util.Log;

/**
 * Debug logging, under a given tag or the app's tag.
 */
public class LogUtils {

    private static final String TAG = "FontManager";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
