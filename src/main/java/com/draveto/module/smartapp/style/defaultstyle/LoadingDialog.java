package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A spinner with "Loading…", shown while a request runs and dismissed by its caller. */
public class LoadingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }
}
