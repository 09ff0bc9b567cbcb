/*
 * Turns named records and page views into events on a module obtained from ModuleManager, with
 * page starts and ends sent as events prefixed page_start_ and page_end_.
 */
package com.dorvitix.manager.font.util;

import android.content.Context;

import module.Module;
import module.ModuleManager;

/**
 * Page-view analytics: hands records and page starts/ends to the framework's analytics module as
 * events.
 */
public class AppLogger {

    private final Module module;

    private AppLogger(Context context) {
        module = ModuleManager.getModule();
        module.setContext(context);
    }

    /**
     * Each call makes a new wrapper and sets the module's context again.
     */
    public static AppLogger getInstance(Context context) {
        return new AppLogger(context);
    }

    public void record(String name) {
        module.onEvent(name);
    }

    public void onPageStart(String page) {
        module.onEvent("page_start_" + page);
    }

    public void onPageEnd(String page) {
        module.onEvent("page_end_" + page);
    }
}
