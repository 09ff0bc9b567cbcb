/*
 * Base activity that binds each screen to the shared ad manager and stats module. Once privacy is
 * accepted, it also triggers the app-wide ad, stats and payment setup. Because both are fetched in
 * the constructor, AdSwitch and ModuleManager must already be configured, which the application's
 * onCreate does. onCreate attaches them to this activity, and onDestroy releases them in the
 * reverse order.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;

import module.Module;
import module.ModuleManager;
import pay.PayManager;

public abstract class BaseActivity extends AppCompatActivity {

	private final AdManager adManager;
	private final Module statsTracker;

	public BaseActivity() {
		this.adManager = AdSwitch.getAdManager();
		this.statsTracker = ModuleManager.getModule();
	}

	public void trackEvent(String eventName) {
		statsTracker.onEvent(eventName);
	}

	public AdManager getAdManager() {
		return adManager;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adManager.attachActivity(this);
		statsTracker.setContext(this);

		// Each one-time setup below is guarded by its manager's flag. Only the first activity
		// created after the privacy policy is accepted runs it.
		if (AppConfig.isPrivacyAccepted(this)) {
			if (!AdSwitch.isReady()) {
				adManager.loadAds();
				AdSwitch.markInitialized();
			}
			// Unlike the guarded load above, checkAds runs on every create once privacy is
			// accepted.
			AdSwitch.checkAds();

			if (!ModuleManager.isInitialized()) {
				statsTracker.onInit();
				ModuleManager.markInitialized();
			}

			if (!PayManager.getInstance().isInitialized()) {
				PayManager.getInstance().initProviders(this);
				PayManager.getInstance().markInitialized();
			}
		}
	}

	@Override
	protected void onDestroy() {
		statsTracker.onRelease();
		adManager.destroy();
		super.onDestroy();
	}

	/**
	 * Completion hook passed to access checks such as DefaultStyleBaseActivity.checkAccess, which
	 * call it only when access is granted.
	 */
	public interface Callback {
		void onComplete();
	}
}
