package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;

/**
 * Stand-in for the GDT ad SDK's interstitial (com.qq.e, not on Maven Central). Both loads report
 * receive, render success and video cached; both shows report opened, exposure and closed (nothing
 * is drawn), all posted on the main looper. It is valid from its load until it is shown.
 */
public class UnifiedInterstitialAD {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private boolean valid;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadAD() {
        main.post(() -> {
            valid = true;
            listener.onADReceive();
            listener.onRenderSuccess();
            listener.onVideoCached();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public boolean isValid() {
        return valid;
    }

    public void show() {
        valid = false;
        main.post(listener::onADOpened);
        main.post(listener::onADExposure);
        main.post(listener::onADClosed);
    }

    public void showFullScreenAD(Activity activity) {
        show();
    }

    public void destroy() {
        valid = false;
    }
}
