package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;

import androidx.annotation.Nullable;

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
        getPopupAds().preload("ad_popup_exit_app");
        getPopupAds().load("ad_popup_home_page", this::onHomePopupResult);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the rate dialog or the exit popup is shown, so the first press may
        // not leave the screen.
        if (showRateDialog("rate_condition_exit_app") ||
                getPopupAds().showIfReady("ad_popup_exit_app", shown -> {
                })) {
            return;
        }
        super.onBackPressed();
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
            getPopupAds().show("ad_popup_home_page");
        }
    }
}
