package com.miravel.ads.sdk.core;

import android.view.View;

/**
 * Stand-in for the Miravel ad SDK's ad controller (the SDK can't be had): one shown ad, its hash,
 * its view and the listener told about its landing page. Only the members MVLandingPage calls.
 */
public class AdController {

    public interface AdListener {
        void onAdviewDismissedLandpage(View adView);
    }

    private final String hash;
    private final AdListener adListener;
    private final View adView;

    public AdController(String hash, AdListener adListener, View adView) {
        this.hash = hash;
        this.adListener = adListener;
        this.adView = adView;
    }

    public String getHash() {
        return hash;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public View getAdView() {
        return adView;
    }
}
