/*
 * Holds a native express ad view and its container: clearViews empties the container, and destroy
 * drops the container and destroys the view if one is set.
 */
package com.draveto.module.smartad.gdt;

import android.view.ViewGroup;

import com.draveto.module.smartad.AdItem;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtNativeExpressAd extends AdItem {

    private ViewGroup container;
    private NativeExpressADView nativeAd;

    public void clearViews() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void destroy() {
        container = null;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
