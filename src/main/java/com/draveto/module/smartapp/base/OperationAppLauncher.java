package com.draveto.module.smartapp.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store app that handles market links (the channel's operation app).
 */
public class OperationAppLauncher {

	public static void launch(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
		}
	}
}
