package com.miravel.ads.sdk.act;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves the landing page's progress bar with the page load and hides it once the page is loaded.
 */
class LandingChromeClient extends WebChromeClient {

    private final MVLandingPage page;

    LandingChromeClient(MVLandingPage page) {
        this.page = page;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        page.progressBar.setProgress(newProgress);
        page.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
