/*
 * Caches the hosting EditTextActivity for subclasses, filling editActivity on attach so subclasses
 * can read the field directly; the cast assumes the host is that activity.
 */
package com.dorvitix.manager.font.fragment;

import android.content.Context;

import com.dorvitix.manager.font.ui.activity.EditTextActivity;

public abstract class BaseFragment extends BaseFragment2 {


    protected EditTextActivity editActivity;

    protected EditTextActivity getEditActivity() {
        if (editActivity == null) {
            editActivity = (EditTextActivity) getActivity();
        }
        return editActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getEditActivity();
    }
}
