/*
 * Mutable settings holder: an app key, an AdManager subclass and a debug flag, false by default.
 */
package com.draveto.module.smartad;

public class SmartAdConfig {

    public String appKey;
    public Class<? extends AdManager> providerClass;
    public boolean debug = false;
}
