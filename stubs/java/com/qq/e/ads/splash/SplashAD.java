package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the GDT ad SDK's splash (com.qq.e, not on Maven Central): the fetch reports loaded;
 * the show puts a plain placeholder view in the container and reports present, exposure and a tick,
 * then dismissed once its 5 seconds are over, all posted on the main looper.
 */
public class SplashAD {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        main.post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000));
    }

    public void showFullScreenAd(ViewGroup container) {
        View placeholder = new View(container.getContext());
        placeholder.setBackgroundColor(Color.DKGRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(listener::onADPresent);
        main.post(listener::onADExposure);
        main.post(() -> listener.onADTick(5000));
        main.postDelayed(listener::onADDismissed, 5000);
    }
}
