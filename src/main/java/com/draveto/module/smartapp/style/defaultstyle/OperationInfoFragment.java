/*
 * Diagnostics screen reached by long-pressing the About icon. It shows the package name, the
 * configured channel and the version code, and offers a button that hands off to
 * OperationAppLauncher.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.OperationAppLauncher;

public class OperationInfoFragment extends BaseFragment {

	public OperationInfoFragment() {
		super(DefaultStyleLayouts.smartapp_defaultstyle_fragment_operation);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		// The version code goes through String.valueOf because TextView.setText(int) would treat
		// the number as a string resource id.
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(DefaultStyleIds.package_name_content)).setText(requireContext().getPackageName());
		((TextView) view.findViewById(DefaultStyleIds.channel_name_content)).setText(AppConfig.getInstance().channel);
		((TextView) view.findViewById(DefaultStyleIds.version_code_content)).setText(String.valueOf(AppInfo.getVersionCode(requireContext())));

		view.findViewById(DefaultStyleIds.btn_open_operation_app).setOnClickListener(v -> OperationAppLauncher.launch(requireActivity()));
	}
}
