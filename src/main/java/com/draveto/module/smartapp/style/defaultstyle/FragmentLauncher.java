/*
 * Static helpers that open screens inside one host activity, SmartFragmentActivity, naming the
 * fragment to show by class name under the extra_fragment_class_name key. The about, feedback and
 * operation-info launchers need nothing more. The privacy-policy and user-agreement launchers
 * reuse WebViewFragment and pass the page link from PolicyLinks under extra_data.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Activity;
import android.content.Intent;

import com.draveto.module.smartapp.base.PolicyLinks;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebViewFragment;

public class FragmentLauncher {

	public static void startAboutFragment(Activity activity) {
		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		// getName gives the fully qualified name, e.g.
		// com.draveto.module.smartapp.style.defaultstyle.AboutFragment, which is the value the
		// host receives.
		intent.putExtra("extra_fragment_class_name", AboutFragment.class.getName());
		activity.startActivity(intent);
	}

	public static void startFeedbackFragment(Activity activity) {
		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name", FeedbackFragment.class.getName());
		activity.startActivity(intent);
	}

	public static void startOperationFragment(Activity activity) {
		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name", OperationInfoFragment.class.getName());
		activity.startActivity(intent);
	}

	public static void startPrivacyPolicy(Activity activity) {
		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name", WebViewFragment.class.getName());
		// The link is looked up with the application context at launch time.
		intent.putExtra("extra_data", PolicyLinks.getPrivacyLink(activity.getApplicationContext()));
		activity.startActivity(intent);
	}

	public static void startUserAgreement(Activity activity) {
		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name", WebViewFragment.class.getName());
		intent.putExtra("extra_data", PolicyLinks.getAgreementLink(activity.getApplicationContext()));
		activity.startActivity(intent);
	}
}
