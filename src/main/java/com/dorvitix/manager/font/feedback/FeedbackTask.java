package com.dorvitix.manager.font.feedback;

import android.content.Context;

import com.dorvitix.manager.font.net.HttpClientHolder;
import com.draveto.module.smartapp.base.AppConfig;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a feedback (content and contact, as JSON) to the server's /feedback on a background thread.
 * The server answers {"code":0} on success. The callback gets onSubmitting on the caller's thread,
 * then onResult(0) on success or onResult(1) on failure from the background thread.
 */
public class FeedbackTask {

    public interface FeedbackCallback {
        void onSubmitting();

        void onResult(int code);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final FeedbackCallback callback;
    private final String content;
    private final String contact;

    public FeedbackTask(Context context, FeedbackCallback callback, String content, String contact) {
        this.callback = callback;
        this.content = content;
        this.contact = contact;
    }

    public void start() {
        callback.onSubmitting();
        new Thread(() -> callback.onResult(submit() ? 0 : 1)).start();
    }

    private boolean submit() {
        try {
            JSONObject body = new JSONObject();
            body.put("content", content);
            body.put("contact", contact);
            Request request = new Request.Builder()
                    .url(AppConfig.getInstance().serverUrl + "/feedback")
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
                return response.isSuccessful()
                        && new JSONObject(response.body().string()).optInt("code", -1) == 0;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
