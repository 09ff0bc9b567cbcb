/*
 * Launch screen that asks for privacy consent on first run and fetches remote config on every
 * start. Once consent exists, it moves straight on to the main activity; declining just closes
 * this screen. AppStarter.start runs through tryProceed once both the fetch has succeeded and the
 * intro is done, whichever of the two finishes last.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import remoteconfig.RemoteConfig;
import common.core.lib.storage.Prefs;

import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.AppStarter;

public class DefaultStyleIndexActivity extends AppCompatActivity {

	/**
	 * checkPassed is set by a successful fetch and introDone by consent, while started keeps
	 * AppStarter.start to a single call.
	 */
	private boolean checkPassed = false;
	private boolean introDone = false;
	private boolean started = false;

	/**
	 * Starts the app only when both the remote check has passed and the intro is done. They may
	 * finish in either order, and a second fetch (from a later onStart) starts nothing more.
	 */
	private void tryProceed() {
		if (checkPassed && introDone && !started) {
			started = true;
			AppStarter.start(this);
		}
	}

	protected void startMainActivity() {
		Intent intent = new Intent(this, AppConfig.getInstance().mainActivity);
		startActivity(intent);
	}

	/**
	 * Starts the main activity and finishes this screen right away. AppStarter.start runs here
	 * only if the fetch has already succeeded; otherwise it runs later from the fetch callback.
	 */
	protected void onIntroFinished() {
		introDone = true;
		tryProceed();
		startMainActivity();
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// requestFeature must come before super.onCreate and setContentView, because Android
		// rejects window features once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();
		super.onCreate(savedInstanceState);

		setContentView(DefaultStyleLayouts.activity_smartapp_defaultstyle_index);
		// Ad preloading starts while consent and the config fetch are still pending.
		AdSwitch.preload();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetched on every onStart. A failed fetch leaves checkPassed false, so nothing starts
		// from this path.
		new RemoteConfig(this).fetchConfig(AppConfig.getInstance().configUrl, AppConfig.getInstance().channel, AppInfo.getVersionCode(getApplicationContext()), success -> {
			if (success) {
				checkPassed = true;
				tryProceed();
			}
		});

		// Despite its key name, this flag only records that the user agreed to the privacy policy.
		// onAgree below writes it as true, and nothing here clears it.
		boolean privacyAccepted = Prefs.getBoolean(getApplicationContext(), "first_install_versioncode", false);
		if (privacyAccepted) {
			onIntroFinished();
		} else {
			((TextView) findViewById(DefaultStyleIds.name)).setText(AppInfo.getAppName(getApplicationContext()));
			((ImageView) findViewById(DefaultStyleIds.icon)).setImageDrawable(AppInfo.getIcon(getApplicationContext()));
			PrivacyPolicyDialog privacyPolicy = new PrivacyPolicyDialog();
			privacyPolicy.setCallback(new PrivacyPolicyDialog.PrivacyPolicyCallback() {
				@Override
				public void onAgree() {
					Prefs.putBoolean(getApplicationContext(), "first_install_versioncode", true);
					onIntroFinished();
				}

				@Override
				public void onDecline() {
					// Declining closes the launch screen without starting anything.
					finish();
				}
			});
			privacyPolicy.show(getSupportFragmentManager(), "privacyPolicy");
		}
	}
}
