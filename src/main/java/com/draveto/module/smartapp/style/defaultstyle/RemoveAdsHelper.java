/*
 * Shows or hides a remove-ads entry and opens the purchase dialog for it. isRemoveAdsPurchased is
 * true only when the ads preference is on (a missing value counts as on) and PayManager.checkPaid
 * approves remove_ads. The bound view stays visible only while that holds.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import pay.PayManager;
import common.core.lib.storage.Prefs;

public class RemoveAdsHelper {

	interface RemoveAdsCallback {
		void onResult(boolean success);
	}

	public static boolean isRemoveAdsPurchased(FragmentActivity activity) {
		return Prefs.getBoolean(activity, "ads_enabled", true)
				&& PayManager.getInstance().checkPaid(activity, "remove_ads");
	}

	public static void showRemoveAdsDialog(FragmentActivity activity, RemoveAdsCallback callback) {
		RemoveAdsDialog dialog = new RemoveAdsDialog();
		dialog.setListener(success -> {
			// A null callback is allowed; the result is then dropped.
			if (callback != null) callback.onResult(success);
		});
		dialog.show(activity.getSupportFragmentManager(), "removeAdsDialog");
	}

	public static void bindRemoveAdsView(FragmentActivity activity, View view) {
		if (!isRemoveAdsPurchased(activity)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(v -> {
				// Checked again on click, because the preference or payment state may have changed
				// since the view was bound.
				if (!isRemoveAdsPurchased(activity)) {
					view.setVisibility(View.GONE);
				} else {
					showRemoveAdsDialog(activity, success -> {
						// Only a success hides the entry; a failed or cancelled purchase leaves it
						// visible.
						if (success) {
							view.setVisibility(View.GONE);
						}
					});
				}
			});
		}
	}
}
