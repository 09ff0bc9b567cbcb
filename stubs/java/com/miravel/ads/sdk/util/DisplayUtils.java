package com.miravel.ads.sdk.util;

import android.content.res.Resources;

/**
 * Stand-in for the Miravel ad SDK's display helper (the SDK can't be had): the screen density.
 */
public class DisplayUtils {

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
