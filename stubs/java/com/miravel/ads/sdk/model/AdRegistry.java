package com.miravel.ads.sdk.model;

import com.miravel.ads.sdk.core.AdController;

import java.util.ArrayList;

/**
 * Stand-in for the Miravel ad SDK's registry of live ad controllers (the SDK can't be had).
 */
public class AdRegistry {

    private static final AdRegistry INSTANCE = new AdRegistry();

    public final ArrayList<AdController> adControllers = new ArrayList<>();

    public static AdRegistry getInstance() {
        return INSTANCE;
    }
}
