package com.dorvitix.manager.font.screen.common;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorvitix.manager.font.R;

/**
 * Shown by the menu's "root now" when no root tool is installed.
 */
public class RootGuideDialog extends AlertDialog {

    public RootGuideDialog(FragmentActivity activity) {
        super(activity);
        setTitle(R.string.root_guide_title);
        setMessage(activity.getString(R.string.root_guide_message));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
