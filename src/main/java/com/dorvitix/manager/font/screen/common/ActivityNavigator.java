package com.dorvitix.manager.font.screen.common;

import androidx.fragment.app.FragmentActivity;

/**
 * The action bar's navigation button on the main screen's pages: acts as Back.
 */
public class ActivityNavigator {

    public static void navigateBack(FragmentActivity activity) {
        activity.onBackPressed();
    }
}
