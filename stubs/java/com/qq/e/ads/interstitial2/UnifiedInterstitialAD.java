package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.ads.cfg.VideoOption;

/**
 * Stand-in for the GDT ad SDK's interstitial (com.qq.e, not on Maven Central). loadAD gives an image
 * ad and reports receive and render success; loadFullScreenAD gives a video ad and also reports
 * video cached. Both shows report opened, exposure and closed (nothing is drawn), all posted on the
 * main looper. It is valid from its load until it is shown, or until the stand-in's 30 minutes run
 * out.
 */
public class UnifiedInterstitialAD {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000;
    private boolean valid;
    private long loadedAt;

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
            loadedAt = SystemClock.uptimeMillis();
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
        main.post(listener::onVideoCached);
    }

    public boolean isValid() {
        return valid && SystemClock.uptimeMillis() - loadedAt < EXPIRY_MILLIS;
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
