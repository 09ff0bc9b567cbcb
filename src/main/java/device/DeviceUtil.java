/*
 * Derives device identifiers: a model name with all whitespace removed, and a 32-hex-digit id
 * hashed from the Android ID, so the same ID always gives the same result. When the ID is empty or
 * reading it fails, the id is random and changes on every call.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 手机工具类
 */
public final class DeviceUtil
{
    public static String getDeviceModel()
    {
        String deviceModel = Build.MODEL;

        if (deviceModel != null)
        {
            // Removes inner whitespace too, so "AB 12 C" becomes "AB12C".
            deviceModel = deviceModel.trim().replaceAll("\\s", "");
        } else
        {
            deviceModel = "";
        }

        return deviceModel;
    }

    public static String getDeviceId(Context context)
    {
        return getDeviceIdWithSalt(context, "");
    }

    private static String getDeviceIdWithSalt(Context context, String salt)
    {
        try
        {
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId))
            {
                return buildUuid(salt, androidId);
            }
        } catch (Exception e)
        {
            ;
        }

        return buildUuid(salt, "");
    }

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(final Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A null setting becomes an empty string, so callers only need an emptiness check.
        return androidId == null ? "" : (androidId.equals("") ? "" : androidId);
    }

    private static String buildUuid(String salt, String androidId)
    {
        // Dashes are dropped from the UUID, so with the empty salt from getDeviceId the result is
        // exactly 32 hex digits.
        return androidId.equals("") ? (salt
                + UUID.randomUUID().toString().replace("-", "")) : (salt
                + UUID.nameUUIDFromBytes(androidId.getBytes()).toString().replace("-", ""));
    }
}
