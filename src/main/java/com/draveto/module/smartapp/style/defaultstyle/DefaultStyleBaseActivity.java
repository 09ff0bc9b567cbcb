/*
 * Gates a feature behind payment or a rewarded unlock. checkAccess runs the callback directly when
 * ads are switched off or the position is already paid. Otherwise it picks a dialog: pay-or-reward
 * when payment applies and a reward is configured, pay-only when only payment applies, and reward
 * unlock when only a reward is configured. When neither applies it runs the callback with no
 * dialog.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import pay.PayManager;
import common.core.lib.storage.Prefs;

import com.draveto.module.smartapp.base.BaseActivity;

public class DefaultStyleBaseActivity extends BaseActivity {

	public void checkAccess(String position, Callback callback) {
		boolean adsEnabled = Prefs.getBoolean(this, "ads_enabled", true);
		if (!adsEnabled) {
			if (callback != null) {
				callback.onComplete();
			}
			return;
		}

		if (PayManager.getInstance().isPaid(this, position)) {
			if (callback != null) {
				callback.onComplete();
			}
			return;
		}

		if (PayManager.getInstance().checkPaid(this, position)) {
			if (getAdManager().hasRewardConfig(position)) {
				PayOrRewardDialog d = new PayOrRewardDialog();
				d.setPosition(position);
				// A declined or cancelled dialog reports false, and then the callback is not run
				// at all, so the gated action stays blocked.
				d.setCallback(unlock -> {
					if (unlock) {
						if (callback != null) {
							callback.onComplete();
						}
					}
				});
				d.show(getSupportFragmentManager(), "payOrRewardDialog");
			} else {
				PayDialog d = new PayDialog();
				d.setPayPosition(position);
				d.setResultCallback(unlock -> {
					if (unlock) {
						if (callback != null) {
							callback.onComplete();
						}
					}
				});
				d.show(getSupportFragmentManager(), "payDialog");
			}
		} else {
			if (getAdManager().hasRewardConfig(position)) {
				UnlockDialog d = new UnlockDialog();
				d.setPosition(position);
				d.setListener(unlock -> {
					if (unlock) {
						if (callback != null) {
							callback.onComplete();
						}
					}
				});
				d.show(getSupportFragmentManager(), "unlockDialog");
			} else {
				if (callback != null) {
					callback.onComplete();
				}
			}
		}
	}
}
