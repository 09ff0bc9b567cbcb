/*
 * Only logs each call; Umeng's real setup calls initialize its SDK.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng's analytics SDK setup (com.umeng, not on Maven Central): logs its calls. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.d("UMConfigure", "setLogEnabled: " + enabled);
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.d("UMConfigure", "preInit, appKey: " + appKey + ", channel: " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init, appKey: " + appKey + ", channel: " + channel + ", deviceType: " + deviceType);
    }
}
