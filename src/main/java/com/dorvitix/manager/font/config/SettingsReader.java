/*
 * Reads remote config values by key and converts them to typed results, returning the caller's
 * default when the value is null or empty.
 */
package com.dorvitix.manager.font.config;

import android.content.Context;
import android.text.TextUtils;

import remoteconfig.RemoteConfig;

public class SettingsReader {

    public static String getValue(Context context, String key) {
        return RemoteConfig.getConfigValue(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        String value=getValue(context,key);
        if(TextUtils.isEmpty(value))
            return defValue;
        // Only the exact lowercase text "true" gives true, so a non-empty value such as "TRUE" or
        // "1" gives false, not the default.
        return "true".equals(value);
    }

    public static String getString(Context context,String key,String defValue){
        String value=getValue(context,key);
        if(TextUtils.isEmpty(value))
            return defValue;
        return value;
    }
}
