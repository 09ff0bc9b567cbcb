package com.dorvitix.manager.font.fragment;

import com.draveto.module.smartapp.app.AppStyleFragment;

public class BaseFragment2 extends AppStyleFragment {

    boolean shown = false;
    boolean loaded = false;
    boolean viewCreated = false;

    public BaseFragment2() {
        super(0);
    }

    /**
     * Clears the shown flag only; loaded keeps its value.
     */
    public void deactivate() {
        shown = false;
        onHidden();
    }

    public void activate() {

        shown = true;
        onShown();
    }

    /**
     * Called when the host makes this page the shown one, possibly before its view exists.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

}
