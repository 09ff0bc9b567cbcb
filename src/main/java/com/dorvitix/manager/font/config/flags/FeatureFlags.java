package com.dorvitix.manager.font.config.flags;

import android.content.Context;

import com.dorvitix.manager.font.config.SettingsReader;

/**
 * A feature is on when its setting is "true".
 */
public class FeatureFlags {

    public static boolean isEnabled(Context context, String key) {
        return SettingsReader.getBoolean(context, key, false);
    }
}
