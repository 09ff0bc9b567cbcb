package com.draveto.module.smartapp.style.defaultstyle.account.api;

import android.app.Activity;

import static com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.Callback;
import static com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.post;
import static com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.signIn;

/**
 * Registration and password reset over the server's account API (the calls and main-thread
 * delivery of v1 UserApi).
 */
public class UserApi {

    public static void sendVerifyCode(Activity activity, String phone, Callback<SendCodeResult> callback) {
        post("send_code", SendCodeResult.class, callback, "phone", phone);
    }

    /** A registered account is signed in (kept by AccountUtil). */
    public static void register(Activity activity, String phone, String password, String code, Callback<RegisterResult> callback) {
        signIn(activity, "register", RegisterResult.class, callback, phone, password, code);
    }

    /** The server takes the new password when {@code code} is the code it last sent. */
    public static void resetPassword(Activity activity, String phone, String password, String code, Callback<ResetResult> callback) {
        post("reset_password", ResetResult.class, callback, "phone", phone, "password", password, "code", code);
    }
}
