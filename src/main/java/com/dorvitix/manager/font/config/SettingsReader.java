package com.dorvitix.manager.font.config;

import android.content.Context;
import android.text.TextUtils;

import remoteconfig.RemoteConfig;

/**
 * Reads are resolved through getValue; the typed getters below only add fallbacks.
 */
public class SettingsReader {

    public static String getValue(Context context, String key) {
        return RemoteConfig.getConfigValue(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        String str=getValue(context,key);
        if(TextUtils.isEmpty(str))
            return defValue;
        // Empty or missing values give defValue; any other text than exactly "true" reads as
        // false.
        return "true".equals(str);
    }

    public static String getString(Context context,String key,String defValue){
        String str=getValue(context,key);
        if(TextUtils.isEmpty(str))
            return defValue;
        return str;
    }
}
