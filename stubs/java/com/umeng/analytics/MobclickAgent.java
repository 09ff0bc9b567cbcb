package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng's analytics agent (com.umeng, not on Maven Central): logs its calls. */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("MobclickAgent", "setPageCollectionMode: " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "onEvent: " + eventId);
    }
}
