package com.draveto.module.smartapp.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.draveto.module.smartapp.style.defaultstyle.R;

/** Tells the user (and the log) that the app's server has no service at its address (HTTP 404). */
public class ErrorHelper {

    public static void handle(Context context) {
        Log.w("ErrorHelper", "server " + AppConfig.getInstance().serverUrl + " answered 404");
        Toast.makeText(context, R.string.server_not_found, Toast.LENGTH_LONG).show();
    }
}
