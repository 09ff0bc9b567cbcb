package com.umeng.umcrash;

import android.util.Log;

/** Stand-in for Umeng's crash reporter (com.umeng, not on Maven Central): logs what a report would carry. */
public class UMCrash {

    public static void registerUMCrashCallback(UMCrashCallback callback) {
        Log.d("UMCrash", "registerUMCrashCallback: " + callback.onCallback());
    }
}
