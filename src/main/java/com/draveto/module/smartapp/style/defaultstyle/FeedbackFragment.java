/*
 * Feedback form where the user enters a description and an optional contact, which
 * FeedbackApi.submit sends. Every outcome is reported in an alert dialog. An empty description is
 * refused before any request is made. A successful send closes the host activity once
 * acknowledged, while a failure keeps the form so the same text can be sent again.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.FeedbackApi;

public class FeedbackFragment extends BaseFragment {

	public FeedbackFragment() {
		super(DefaultStyleLayouts.smartapp_defaultstyle_activity_feedback);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 反馈意见
		view.findViewById(DefaultStyleIds.btn_no).setOnClickListener(v -> requireActivity().finish());
		view.findViewById(DefaultStyleIds.btn_yes).setOnClickListener(v -> {
			// Surrounding whitespace is trimmed, so input made only of spaces counts as empty and
			// is rejected. The trimmed text is what gets submitted.
			final String description = ((TextView) view.findViewById(DefaultStyleIds.description)).getText()
					.toString()
					.trim();
			if (TextUtils.isEmpty(description)) {
				// The OK handler does nothing, so the dialog just closes and the form stays as
				// typed.
				new AlertDialog.Builder(requireActivity())
						.setMessage(getString(DefaultStyleStrings.smartapp_default_style_feedback_toast_please_input))
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						})
						.create()
						.show();
				return;
			}
			// The contact is sent as typed, untrimmed, and may be empty.
			final String contact = ((TextView) view.findViewById(DefaultStyleIds.contact)).getText().toString();
			// The result arrives in a callback, where requireActivity throws if the fragment is no
			// longer attached.
			FeedbackApi.submit(requireContext(), description, contact, result -> {
				if (result) {
					new AlertDialog.Builder(requireActivity())
							.setMessage(getString(DefaultStyleStrings.smartapp_default_style_feedback_toast_send_complete))
							.setPositiveButton(android.R.string.ok, (dialog, which) -> {
								requireActivity().finish();
							})
							.create()
							.show();
				} else {
					new AlertDialog.Builder(requireActivity())
							.setMessage(getString(DefaultStyleStrings.smartapp_default_style_feedback_toast_send_failed))
							.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							})
							.create()
							.show();
				}
			});
		});
	}
}
