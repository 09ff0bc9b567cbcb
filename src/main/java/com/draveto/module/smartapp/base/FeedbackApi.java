/*
 * Sends user feedback to the app's server on a fresh background thread with a plain
 * HttpURLConnection, then hands the outcome back to the main looper. The request body is a JSON
 * object with content and contact. The reply is read whole, parsed as JSON and judged by its code
 * field. Network errors, HTTP errors and bad JSON all end as a false result, and no details reach
 * the caller.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a feedback text and contact as JSON to the server's /feedback; the server answers
 * {"code":0} on success. The result is delivered on the main thread.
 */
public class FeedbackApi {

	public interface Callback {
		void onResult(boolean success);
	}

	public static void submit(Context context, String description, String contact, Callback callback) {
		// A new thread per call, because network I/O on the main thread throws
		// NetworkOnMainThreadException.
		new Thread(() -> {
			boolean success;
			try {
				JSONObject body = new JSONObject();
				body.put("content", description);
				body.put("contact", contact);
				HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getInstance().serverUrl + "/feedback").openConnection();
				// Twenty seconds each for connecting and for reading; a timeout throws and ends as
				// false.
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
				StringBuilder response = new StringBuilder();
				// getInputStream throws for HTTP statuses of 400 and above, so such a reply lands
				// in the catch as false.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = in.readLine()) != null) {
						response.append(line);
					}
				}
				// A missing code maps to -1: {"code":0} gives true, while {"code":2} or {} give
				// false.
				success = new JSONObject(response.toString()).optInt("code", -1) == 0;
				conn.disconnect();
			} catch (Exception e) {
				success = false;
			}
			final boolean result = success;
			// The callback always runs on the main thread, whichever way the request ended.
			new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
		}).start();
	}
}
