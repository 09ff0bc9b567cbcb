/*
 * Downloads a JSON object of configuration values and stores each top-level entry as a string in
 * the "remote_config" preferences, where getConfigValue serves them by key. fetchConfig runs the
 * download on a RemoteConfigFetcher thread, then saves and notifies the listener on the activity's
 * UI thread.
 */
package remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteConfig {

    private static final String TAG = "";

    private final Activity activity;
    private final Context context;

    public RemoteConfig(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public void fetchConfig(String baseUrl, String fileName, int version, final Listener listener) {
        // The URL is base/package/fileName_version.json; for example, base "B", package "p", file
        // "cfg" and version 3 give "B/p/cfg_3.json".
        new RemoteConfigFetcher(context,
                String.format(Locale.US, "%s/%s/%s_%d.json", baseUrl, context.getPackageName(), fileName, version),
                new RemoteConfigFetcher.Callback() {
                    @Override
                    public void onResult(final String json) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body, which the fetcher also delivers for every network
                                // failure, reports false and leaves stored values alone.
                                if (TextUtils.isEmpty(json)) {
                                    if (null != listener) {
                                        listener.onResult(false);
                                    }
                                } else {
                                    boolean saved = saveConfig(json);
                                    if (null != listener) {
                                        listener.onResult(saved);
                                    }
                                }
                            }
                        });
                    }
                }).start();
    }

    private boolean saveConfig(String config) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject jsonObject = new JSONObject(config);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // getString also accepts non-string values and stores their text form, so nested
                // objects can be stored here and parsed later.
                String value = jsonObject.getString(key);
                editor.putString(key, value);
                Log.d(TAG, "update key: " + key);
            }
        } catch (Exception e) {
            // A parse failure returns before apply, so nothing from this response is saved; keys
            // absent from a new response keep their old values.
            return false;
        }
        editor.apply();
        return true;
    }

    public static String getConfigValue(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        String value = preferences.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        // Missing and empty values both come back as null.
        return null;
    }

    public interface Listener {

        void onResult(boolean succ);
    }
}
