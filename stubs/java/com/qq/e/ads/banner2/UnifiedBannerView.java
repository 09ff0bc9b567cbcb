package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT ad SDK's banner (com.qq.e, not on Maven Central): a plain grey placeholder
 * view; loadAD reports receive and exposure to the listener on the main looper.
 */
public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(Color.LTGRAY);
        setContentDescription("ad banner " + posId);
    }

    public void loadAD() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onADReceive);
        main.post(listener::onADExposure);
    }

    public void destroy() {
        removeAllViews();
    }
}
