package com.dorvitix.manager.font.fragment;

import com.draveto.module.smartapp.app.AppStyleFragment;

public class BaseFragment2 extends AppStyleFragment {

    boolean active = false;
    boolean loaded = false;

    public BaseFragment2() {
        super(0);
    }

    /**
     * Clears the active flag only; loaded keeps its value.
     */
    public void deactivate() {
        active = false;
    }

    public void activate() {

        active = true;
    }

}
