/*
 * Resolves each policy URL by asking remote config for a key, falling back to a bundled string
 * resource.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.module.smartapp.style.defaultstyle.R;

import remoteconfig.RemoteConfig;

/**
 * The privacy policy and user agreement links: the remote-config value, else the string resource.
 */
public class PolicyLinks {

	public static String getPrivacyLink(Context context) {
		return getLink(context, "privacy_link", R.string.privacy_link);
	}

	public static String getAgreementLink(Context context) {
		return getLink(context, "agreement_link", R.string.agreement_link);
	}

	private static String getLink(Context context, String key, int defaultRes) {
		String link = RemoteConfig.getConfigValue(context, key);
		// Null and empty both count as unset, so either one yields the resource link.
		return TextUtils.isEmpty(link) ? context.getString(defaultRes) : link;
	}
}
