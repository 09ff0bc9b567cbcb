package com.miravel.ads.sdk.act;

import android.view.View;

/**
 * The landing page's close button: tells the ad that its landing page was dismissed and closes it.
 */
class CloseClickListener implements View.OnClickListener {

    private final MVLandingPage page;

    CloseClickListener(MVLandingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        MVLandingPage.closeLandingPage(page);
    }
}
