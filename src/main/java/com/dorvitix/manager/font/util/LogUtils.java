package com.dorvitix.manager.font.util;

import android.util.Log;

/**
 * Debug logging. The callers use several names for the same call: d/log/debug take a tag,
 * d/logMessage/print log under the app's tag.
 */
public class LogUtils {

    private static final String TAG = "FontManager";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logMessage(String msg) {
        d(msg);
    }

    public static void print(String msg) {
        d(msg);
    }
}
