package com.dorvitix.manager.font.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings of the font lists, kept in the app's default shared preferences file.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
