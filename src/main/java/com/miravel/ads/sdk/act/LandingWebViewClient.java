package com.miravel.ads.sdk.act;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miravel.ads.sdk.util.SdkLog;

/**
 * Keeps web links inside the landing page; other links (market:, tel:, ...) go to the app that
 * handles them.
 */
class LandingWebViewClient extends WebViewClient {

    private final MVLandingPage page;

    LandingWebViewClient(MVLandingPage page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            SdkLog.error("no app for URL=" + url);
        }
        return true;
    }
}
