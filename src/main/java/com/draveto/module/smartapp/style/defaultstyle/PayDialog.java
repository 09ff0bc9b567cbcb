/*
 * Full-screen payment prompt for one pay position. When its view is created, it asks PayManager
 * for fresh providers, keeps those whose isPaid reports true for the position and destroys the
 * rest. Only when exactly one provider remains does it fill in the title, message and buttons and
 * wire them up. Text comes from remote config first, then a bundled asset, then string resources,
 * with @price replaced in each JSON source. The caller must set a result callback before showing
 * the dialog.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import core.common.base.assets.AssetReader;
import pay.PayManager;
import pay.PayProvider;
import remoteconfig.RemoteConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialog extends DialogFragment {

	/**
	 * Receives true only after a successful payment and false when the user cancels; a failed
	 * payment reports nothing.
	 */
	interface PayResultCallback {
		void onResult(boolean unlocked);
	}

	private PayResultCallback resultCallback = null;

	/**
	 * Used when the caller sets no position, and it selects both the provider checks and the JSON
	 * entry.
	 */
	private String payPosition = "reward_default";
	/**
	 * Providers kept for the current view; each one is destroyed in onDestroyView.
	 */
	private final ArrayList<PayProvider> adList = new ArrayList<>();

	/**
	 * Returns null when the remote value is empty, cannot be parsed or has no entry for this
	 * position, so the caller falls back to the next source.
	 */
	private PayText loadRemoteDialog(Context context, String price) {
		String json = RemoteConfig.getConfigValue(context, "request_vip_permission_config");
		return parseDialogJson(json, price);
	}

	/**
	 * Holds the four display strings, with the price already filled in.
	 */
	private static class PayText {
		String title;
		String message;
		String cancelText;
		String payText;
	}

	public PayDialog() {
		super(DefaultStyleLayouts.dialog_smartapp_defaultstyle_pay);
	}

	public void setResultCallback(PayResultCallback callback) {
		resultCallback = callback;
	}

	public void setPayPosition(String position) {
		this.payPosition = position;
	}

	@Override
	public void dismiss() {
		// Allowing state loss means that dismissing after the activity has saved its state does
		// not throw.
		dismissAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		for (PayProvider v : adList) {
			v.onDestroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// Full screen with a transparent window background, so only the layout's own drawing
			// is visible.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without a callback no one could receive the result, so the dialog closes at once. This
		// happens, for example, when the fragment manager rebuilds it through the no-arg
		// constructor.
		if (resultCallback == null) {
			dismiss();
			return;
		}

		// Emptied before refilling, since onDestroyView destroys the providers but leaves them in
		// the list.
		adList.clear();
		for (PayProvider v : PayManager.getInstance().createProviders()) {
			v.setActivity(requireActivity());
			if (v.isPaid(payPosition)) {
				adList.add(v);
			} else {
				v.onDestroy();
			}
		}

		// With no provider or several, nothing below runs: the layout keeps its default text and
		// the buttons get no listeners.
		if (adList.size() == 1) {
			final PayProvider v = adList.get(0);
			// The price becomes text as it is, e.g. an int 6 gives 6 and a double 6.0 gives 6.0,
			// and that text replaces each @price in the templates.
			final String price = String.valueOf(v.getPrice(payPosition));

			PayText text = resolveDialogText(requireContext(), price);
			((TextView) view.findViewById(DefaultStyleIds.title)).setText(text.title);
			((TextView) view.findViewById(DefaultStyleIds.message)).setText(text.message);
			((Button) view.findViewById(DefaultStyleIds.btn_yes)).setText(text.payText);
			((Button) view.findViewById(DefaultStyleIds.btn_no)).setText(text.cancelText);

			// A failed payment leaves the dialog open, with both buttons still active.
			view.findViewById(DefaultStyleIds.btn_yes).setOnClickListener(v12 -> v.pay(payPosition, paid -> {
				if (paid) {
					dismiss();
					if (resultCallback != null) {
						resultCallback.onResult(true);
					}
				}
			}));
			view.findViewById(DefaultStyleIds.btn_no).setOnClickListener(v13 -> {
				dismiss();
				if (resultCallback != null) {
					resultCallback.onResult(false);
				}
			});
		}
	}

	/**
	 * The first non-null result wins: remote config, then the bundled asset, then the built-in
	 * strings, which never return null.
	 */
	private PayText resolveDialogText(Context context, String price) {
		PayText text = loadRemoteDialog(context, price);
		if (text != null) return text;

		text = assetDialogText(context, price);
		if (text != null) return text;

		return defaultDialogText(context, price);
	}

	private PayText defaultDialogText(Context context, String price) {
		PayText text = new PayText();
		text.title = context.getString(DefaultStyleStrings.smartapp_default_style_pay_title);
		text.message = context.getString(DefaultStyleStrings.smartapp_default_style_pay_message, price);
		text.cancelText = context.getString(android.R.string.cancel);
		text.payText = context.getString(DefaultStyleStrings.smartapp_default_style_pay_btn_pay, price);
		return text;
	}

	private PayText assetDialogText(Context context, String price) {
		if (AssetReader.hasAsset(context, "request_vip_permission.json")) {
			String json = AssetReader.readAsset(context, "request_vip_permission.json");
			return parseDialogJson(json, price);
		}
		return null;
	}

	/**
	 * Expects an object whose position_list is an array of items, each with a position string; the
	 * matching item also needs a pay_dialog object holding title, message, button_cancel and
	 * button_pay.
	 */
	private PayText parseDialogJson(String json, String price) {
		if (TextUtils.isEmpty(json)) return null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("position_list")) {
				JSONArray positionList = jsonObject.getJSONArray("position_list");
				JSONObject positionInfo = null;
				for (int i = 0; i < positionList.length(); ++i) {
					JSONObject item = positionList.getJSONObject(i);
					// The first item whose position equals payPosition is used. An item without a
					// position string throws, and the whole parse then yields null.
					if (item.getString("position").equals(payPosition)) {
						positionInfo = item;
						break;
					}
				}

				if (positionInfo != null && positionInfo.has("pay_dialog")) {
					JSONObject dialog = positionInfo.getJSONObject("pay_dialog");
					PayText text = new PayText();
					// All four keys are required, and a missing one throws so this source is
					// skipped. For example, a message of "Pay @price to unlock" with price 6
					// becomes "Pay 6 to unlock".
					text.title = dialog.getString("title").replace("@price", price);
					text.message = dialog.getString("message").replace("@price", price);
					text.cancelText = dialog.getString("button_cancel").replace("@price", price);
					text.payText = dialog.getString("button_pay").replace("@price", price);
					return text;
				}
			}
		} catch (Exception e) {
			// Any parse failure is logged and returns null, so the next text source is tried.
			Log.e("PayDialog", "parseDialogText failed", e);
		}
		return null;
	}
}
