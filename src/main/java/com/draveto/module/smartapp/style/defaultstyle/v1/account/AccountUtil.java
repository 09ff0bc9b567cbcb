/*
 * Stores the signed-in account in a private SharedPreferences file named account: token, phone,
 * register time and a VIP flag. A non-empty token is what makes the user count as logged in.
 * Writes use apply, so they reach memory at once and disk in the background.
 */
package com.draveto.module.smartapp.style.defaultstyle.v1.account;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account, kept in the "account" preferences (UserApi saves and clears it). */
public class AccountUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String token, String phone, long registerTime) {
        prefs(context).edit().putString("token", token).putString("phone", phone)
                .putLong("register_time", registerTime).apply();
    }

    public static void clear(Context context) {
        // Removes every key, so the VIP flag also falls back to false.
        prefs(context).edit().clear().apply();
    }

    public static void setVip(Context context, boolean vip) {
        prefs(context).edit().putBoolean("vip", vip).apply();
    }

    public static String getToken(Context context) {
        // An absent token reads as the empty string, which isLoggedIn treats as logged out.
        return prefs(context).getString("token", "");
    }

    public static boolean isLoggedIn(Context context) {
        return !getToken(context).isEmpty();
    }

    /** A signed-in account's permission (VIP) is asked of the server at start. */
    public static boolean isPermissionRequired(Context context) {
        return isLoggedIn(context);
    }

    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("vip", false);
    }

    public static long getRegisterTime(Context context) {
        // Returns 0 when no account has been saved.
        return prefs(context).getLong("register_time", 0);
    }

    public static String getPhoneNumber(Context context) {
        return prefs(context).getString("phone", "");
    }
}
