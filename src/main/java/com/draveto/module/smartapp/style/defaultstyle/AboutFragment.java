/*
 * About screen that fills in the app icon and version name from AppInfo. A long press on the icon
 * is a hidden way into the operation-info screen.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseFragment;

public class AboutFragment extends BaseFragment {

	public AboutFragment() {
		super(DefaultStyleLayouts.smartapp_defaultstyle_activity_about);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView iconView = view.findViewById(DefaultStyleIds.icon);
		iconView.setImageDrawable(AppInfo.getIcon(requireContext()));
		// Returning true consumes the long press, so no click or other handling follows.
		iconView.setOnLongClickListener(v -> {
			FragmentLauncher.startOperationFragment(requireActivity());
			return true;
		});

		((TextView) view.findViewById(DefaultStyleIds.version_name)).setText(AppInfo.getVersionName(requireContext()));
	}
}
