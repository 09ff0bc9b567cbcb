/*
 * Thread that performs one HTTP GET on the given URL at background priority and passes the
 * response body to a callback on that thread. Every failure, from a malformed URL to a read error,
 * delivers an empty string instead, and nothing is fetched when no callback is set.
 */
package remoteconfig;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteConfigFetcher extends Thread {

    private final String url;
    private final Callback callback;

    public RemoteConfigFetcher(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (null == callback) {
            return;
        }

        String result;
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult("");
            return;
        }
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult("");
            return;
        }
        conn.setRequestProperty("Keep-Alive", "300");// 设置保持链接
        conn.setRequestProperty("Connection", "keep-alive");
        // Connecting and reading each time out after 20 seconds.
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(20 * 1000);
        try {
            conn.connect();
        } catch (Exception e) {
            callback.onResult("");
            return;
        }
        BufferedReader rd = null;
        try {
            // For HTTP error statuses getInputStream throws, so the body is reported as empty.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Every line, including the last, is followed by a newline, so a one-line body
                // "{}" becomes "{}\n".
                response.append('\n');
            }
            result = response.toString();
        } catch (Exception e) {
            result = "";
        } finally {
            if (null != rd) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        // Called on this worker thread; RemoteConfig moves to the UI thread itself.
        callback.onResult(result);
    }

    public interface Callback {
        void onResult(String result);
    }
}
