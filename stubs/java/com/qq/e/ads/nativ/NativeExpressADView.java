package com.qq.e.ads.nativ;

/** Stand-in for the GDT ad SDK's native express ad view (com.qq.e, not on Maven Central). */
public class NativeExpressADView {

    public void destroy() {
    }
}
