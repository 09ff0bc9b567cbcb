/*
 * Client for the server's account endpoints, built on one shared OkHttpClient and one Gson. Every
 * public call funnels into post, which turns name/value pairs into a JSON body, enqueues the
 * request asynchronously and parses a 2xx reply into the requested type. Wrappers such as signIn,
 * logout, deleteAccount and requestPermission inspect the parsed reply and update the AccountUtil
 * store before passing it on. Callbacks arrive on the main thread, and success is false whenever
 * the result is null.
 */
package com.draveto.module.smartapp.style.defaultstyle.v1.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.style.defaultstyle.v1.account.AccountUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The account API of the app's server ({@code AppConfig.serverUrl + "/account/..."}): each call
 * posts a JSON object and delivers {@code (success, result)} on the main thread, where success
 * means the server answered 200 and result is its JSON answer (null otherwise).
 */
public class UserApi {

    public interface Callback<T> {
        void onResult(boolean success, T result);
    }

    /**
     * One client for all calls, so its connection pool and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    /**
     * Bound to the main looper; every callback is posted through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void checkPhone(Activity activity, String phone, Callback<CheckPhoneResult> callback) {
        // Gson fills the registered and checkPass fields from the reply's keys of the same names.
        post("check_phone", CheckPhoneResult.class, callback, "phone", phone);
    }

    public static void sendCode(Activity activity, String phone, Callback<SendCodeResult> callback) {
        post("send_code", SendCodeResult.class, callback, "phone", phone);
    }

    /** A successful login keeps the account (AccountUtil). */
    public static void login(Activity activity, String phone, String password, String code, Callback<RegisterResult> callback) {
        signIn(activity, "login", RegisterResult.class, callback, phone, password, code);
    }

    /** Posts a login or registration; a successful one keeps the account (AccountUtil). */
    public static <T extends RegisterResult> void signIn(Activity activity, String action, Class<T> type, Callback<T> callback,
                                                         String phone, String password, String code) {
        // The application context outlives the activity, so the pending request does not hold on
        // to the activity.
        Context context = activity.getApplicationContext();
        post(action, type, (success, result) -> {
            // success is false whenever result is null, so result.isSuccess() never runs on null.
            // A reply whose success is false, for example one with codeRequired true, saves
            // nothing.
            if (success && result.isSuccess()) {
                AccountUtil.save(context, result.token, result.phone, result.registerTime);
            }
            // The caller's callback runs after the account is saved, so it can already read the
            // account from AccountUtil.
            callback.onResult(success, result);
        }, "phone", phone, "password", password, "code", code);
    }

    /** The server forgets the session and the kept account is cleared. */
    public static void logout(Activity activity, Callback<LogoutResult> callback) {
        Context context = activity.getApplicationContext();
        // The token is read now, on the calling thread, before the request is sent.
        post("logout", LogoutResult.class, (success, result) -> {
            // A failed logout keeps the local account, so the user stays signed in on this device.
            if (success) {
                AccountUtil.clear(context);
            }
            callback.onResult(success, result);
        }, "token", AccountUtil.getToken(context));
    }

    public static void deleteAccount(Activity activity, Callback<DeleteAccountResult> callback) {
        Context context = activity.getApplicationContext();
        // Same pattern as logout: the local account is cleared only when the server's reply
        // parsed.
        post("delete", DeleteAccountResult.class, (success, result) -> {
            if (success) {
                AccountUtil.clear(context);
            }
            callback.onResult(success, result);
        }, "token", AccountUtil.getToken(context));
    }

    /** Asks what the kept account may do (VIP: no ads) and keeps the answer; result = VIP. */
    public static void requestPermission(Activity activity, Callback<Boolean> callback) {
        Context context = activity.getApplicationContext();
        post("permission", JsonObject.class, (success, result) -> {
            // {"vip":true} gives true, while {} or a failed call gives false; has() guards get(),
            // which returns null for a missing key.
            boolean vip = success && result.has("vip") && result.get("vip").getAsBoolean();
            // A failure leaves the stored VIP flag as it was, even though the callback reports
            // false.
            if (success) {
                AccountUtil.setVip(context, vip);
            }
            callback.onResult(success, vip);
        }, "token", AccountUtil.getToken(context));
    }

    /** Posts {@code fields} (name, value, ...) as a JSON object to {@code /account/<action>}. */
    public static <T> void post(String action, Class<T> type, Callback<T> callback, String... fields) {
        JsonObject body = new JsonObject();
        // fields alternate name and value, so ("phone","123") adds {"phone":"123"}. An odd count
        // throws ArrayIndexOutOfBoundsException at the last name, and a null value becomes JSON
        // null.
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        // For example, action "login" posts to serverUrl + "/account/login"; serverUrl is read on
        // each call.
        Request request = new Request.Builder()
                .url(AppConfig.getInstance().serverUrl + "/account/" + action)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                .build();
        // enqueue returns at once; OkHttp runs the request and these callbacks on its own threads.
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and cancelled calls end here as (false, null).
                MAIN.post(() -> callback.onResult(false, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T result = null;
                // try-with-resources closes the response, releasing its connection, on every path.
                try (Response r = response) {
                    // isSuccessful covers any 2xx status; any other status leaves result null,
                    // which reports failure.
                    if (r.isSuccessful()) {
                        // Gson returns null for an empty body, which also reports failure.
                        result = GSON.fromJson(r.body().string(), type);
                    }
                } catch (RuntimeException e) {
                    // Malformed JSON throws JsonSyntaxException, a RuntimeException, and is
                    // reported as failure.
                    result = null;
                }
                // An effectively final copy, needed to capture the value in the lambda.
                T answer = result;
                // Success means only that a reply parsed, whatever its fields hold.
                MAIN.post(() -> callback.onResult(answer != null, answer));
            }
        });
    }
}
