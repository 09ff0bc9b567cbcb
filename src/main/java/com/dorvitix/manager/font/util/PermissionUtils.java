/*
 * Requests runtime permissions, given as names or permission groups, and reports the outcome to a
 * callback. The constructor expands the storage and camera groups into concrete permissions for
 * the device's API level. When every permission is already held, request() reports granted at
 * once. Otherwise it stores itself in a static slot and starts PermissionActivity, which reads
 * that slot, asks the system, clears the slot and reports by checking every permission again.
 * callback() must be called before request() for the answer to be delivered.
 */
package com.dorvitix.manager.font.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvitix.manager.font.InitApp;

import java.util.ArrayList;

/**
 * Runtime permissions by group name (android.permission-group.*): request() calls back at once
 * when all are granted, else asks the user from a transparent activity and calls back with the
 * answer.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Only one request waits at a time. A second request() made before the answer replaces the
     * first, and the first one's callback then never runs.
     */
    private static PermissionUtils pending;

    private final String[] permissions;
    private PermissionCallback callback;

    private PermissionUtils(String[] permissions) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (Manifest.permission_group.STORAGE.equals(p)) {
                // Storage maps to READ_MEDIA_IMAGES on API 33 and later, to READ_EXTERNAL_STORAGE
                // on 29 to 32, and to both read and write external storage below 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    list.add(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            } else if (Manifest.permission_group.CAMERA.equals(p)) {
                list.add(Manifest.permission.CAMERA);
            } else {
                list.add(p);
            }
        }
        this.permissions = list.toArray(new String[0]);
    }

    public static PermissionUtils permission(String[] permissions) {
        return new PermissionUtils(permissions);
    }

    public void callback(PermissionCallback callback) {
        this.callback = callback;
    }

    private boolean allGranted(Context context) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void report(boolean granted) {
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public void request() {
        Context context = InitApp.getContext();
        if (allGranted(context)) {
            report(true);
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Starting an activity from a context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks for the pending request's permissions and reports the answer. */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pending == null) {
                finish();
                return;
            }
            ActivityCompat.requestPermissions(this, pending.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = pending;
            // Pending is cleared before reporting, so the callback may start a new request.
            pending = null;
            finish();
            if (request != null) {
                // The answer comes from a fresh check rather than from grantResults, so any
                // permission left ungranted reports denied.
                request.report(request.allGranted(this));
            }
        }
    }
}
