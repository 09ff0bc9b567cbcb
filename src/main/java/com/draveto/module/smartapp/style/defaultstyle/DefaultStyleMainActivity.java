package com.draveto.module.smartapp.style.defaultstyle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import common.core.lib.storage.Prefs;
import remoteconfig.RemoteConfig;

public class DefaultStyleMainActivity extends DefaultStyleBaseActivity {

    /**
     * Set once the home popup load reports back, whether it succeeded or not.
     */
    private boolean homePopupLoaded;
    private boolean resumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit popup is only preloaded here; it is shown from onBackPressed if ready by then.
        getAdManager().loadPopup("ad_popup_exit_app", null);
        getAdManager().loadPopup("ad_popup_home_page", this::onHomePopupResult);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the rate dialog or the exit popup is shown, so the first press may
        // not leave the screen.
        if (showRateDialog("rate_condition_exit_app") ||
                getAdManager().showPopup("ad_popup_exit_app", shown -> {
                })) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the rate dialog when the remote-config value of key is "true" and the user has not
     * rated yet, and returns whether it showed. Rating opens the store page; the other button
     * leaves the screen.
     */
    protected boolean showRateDialog(String key) {
        if (!"true".equals(RemoteConfig.getConfigValue(this, key)) || Prefs.getBoolean(this, "app_rated", false)) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_btn_rate, (dialog, which) -> {
                    Prefs.putBoolean(this, "app_rated", true);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                    }
                })
                .setNegativeButton(R.string.rate_btn_exit, (dialog, which) -> finish())
                .show();
        return true;
    }

    /**
     * The success flag is ignored, so show() is attempted even after a failed load.
     */
    private void onHomePopupResult(boolean success) {
        homePopupLoaded = true;
        tryShowHomePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        tryShowHomePopup();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    // The home popup is shown only once it has loaded and the activity is in the foreground
    private void tryShowHomePopup() {
        // A load callback can arrive while the activity is closing; showing then is skipped.
        if (isFinishing()) {
            return;
        }
        if (resumed && homePopupLoaded) {
            getAdManager().showPopup("ad_popup_home_page", null);
        }
    }
}
