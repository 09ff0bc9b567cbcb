package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

/** Stand-in for the GDT ad SDK (com.qq.e, not on Maven Central): only logs the app id. */
public class GDTAdSdk {

    public static void init(Context context, String appId) {
        Log.d("GDTAdSdk", "init, appId: " + appId);
    }
}
