/*
 * Thin wrappers for reading and writing booleans in the default SharedPreferences. Writes use
 * apply, so they show in memory at once and reach disk asynchronously.
 */
package common.core.lib.storage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean settings in the app's default shared preferences.
 */
public class Prefs {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
