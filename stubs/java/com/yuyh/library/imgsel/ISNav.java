// Stand-in for the ImageSelector library's ISNav (com.yuyh.library.imgsel, not on Maven Central):
// only the members the app calls. It starts this stand-in's list and camera screens.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {

    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    /**
     * Both navigation calls drop their config, which ImageSelector hands to its screens in the
     * Intent, so these screens get none.
     */
    public void toCameraActivity(Object source, ISCameraConfig config, int requestCode) {
        start(source, ISCameraActivity.class, requestCode);
    }

    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        start(source, ISListActivity.class, requestCode);
    }

    private void start(Object source, Class<?> screen, int requestCode) {
        if (source instanceof Fragment) {
            Fragment fragment = (Fragment) source;
            fragment.startActivityForResult(new Intent(fragment.getContext(), screen), requestCode);
        } else if (source instanceof Activity) {
            Activity activity = (Activity) source;
            activity.startActivityForResult(new Intent(activity, screen), requestCode);
        }
    }
}
