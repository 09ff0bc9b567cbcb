package com.draveto.module.smartapp.base;

import android.app.Activity;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;

/**
 * Runs once the remote check has passed and the intro is done: shows the splash ad when a splash
 * slot is configured.
 */
public class AppStarter {

	public static void start(Activity activity) {
		AdManager adManager = AdSwitch.getAdManager();
		if (adManager.canShowSplash("splash_default", activity)) {
			adManager.showSplash(activity);
		}
	}
}
