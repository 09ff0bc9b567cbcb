package com.dorvitix.manager.font.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dorvitix.manager.font.R;

/**
 * A spinner with a message, shown while something loads. Back closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, int messageRes) {
        super(activity, R.style.CustomTransDialog);
        setContentView(R.layout.view_loading_dialog);
        ((TextView) findViewById(R.id.loading_message)).setText(messageRes);
        setCanceledOnTouchOutside(false);
    }
}
