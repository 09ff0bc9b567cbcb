package com.umeng.umcrash;

/** Stand-in for Umeng's crash report callback (com.umeng, not on Maven Central). */
public interface UMCrashCallback {
    String onCallback();
}
