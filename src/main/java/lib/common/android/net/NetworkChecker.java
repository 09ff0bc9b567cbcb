package lib.common.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartapp.base.AppConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the app's server answers: with no network at all it asks the user to turn one on
 * (a dialog with the given title and button, which opens the network settings); otherwise it asks
 * the server's account service ({@code serverUrl + "/account"}) and reports the HTTP status code on
 * the main thread, -1 when nothing answered.
 */
public class NetworkChecker {

    public interface Callback {
        void onResult(int httpCode);
    }

    private final FragmentActivity activity;

    public NetworkChecker(FragmentActivity activity) {
        this.activity = activity;
    }

    public void check(String title, String button, String appName, Callback callback) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(appName)
                    .setPositiveButton(button, (dialog, which) ->
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                    .create().show();
            return;
        }
        String url = AppConfig.getInstance().serverUrl + "/account";
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                code = conn.getResponseCode();
                conn.disconnect();
            } catch (IOException e) {
                code = -1;
            }
            int httpCode = code;
            main.post(() -> callback.onResult(httpCode));
        }).start();
    }
}
