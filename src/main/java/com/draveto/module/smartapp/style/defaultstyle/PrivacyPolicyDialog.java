/*
 * Shows a full-screen consent dialog that cannot be cancelled, asking the user to accept the terms
 * of service and privacy policy. Inside its message both phrases are tappable links. Each link
 * starts SmartFragmentActivity, told to host WebViewFragment, with the matching link from
 * PolicyLinks as extra data. The agree and decline buttons both dismiss the dialog and then report
 * the choice to the optional callback.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.base.PolicyLinks;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebViewFragment;

/**
 * 隐私政策对话框
 */
public class PrivacyPolicyDialog extends DialogFragment {
    /**
     * Each button press leads to exactly one of these calls, and only if a callback is set.
     */
    interface PrivacyPolicyCallback {
        void onAgree();

        void onDecline();
    }

    private PrivacyPolicyCallback callback = null;

    public void setCallback(PrivacyPolicyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // 允许在状态保存后关闭
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because DialogFragment places the returned
        // view in its dialog itself.
        return inflater.inflate(DefaultStyleLayouts.dialog_smartapp_defaultstyle_privacy_policy, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 去掉弹窗的背景
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
            // The window is stretched to full screen with a transparent background, so only the
            // layout's views form the visible dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches cannot close the dialog, so the user must choose one of
        // the two buttons.
        setCancelable(false);

        final String tosString = getString(DefaultStyleStrings.smartapp_default_style_privacy_policy_dialog_terms_service);
        final String ppString = getString(DefaultStyleStrings.smartapp_default_style_privacy_policy_dialog_privacy_policy);
        // Both phrases go into the message as format arguments, and the indexOf calls below rely
        // on finding them there.
        final String messageString = getString(DefaultStyleStrings.smartapp_default_style_privacy_policy_dialog_message,
                tosString, ppString);

        SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
        // The span covers the first place the phrase occurs. For example, a phrase found at index
        // 20 with length 8 covers characters 20 to 28.
        int position = messageString.indexOf(tosString);
        builder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                        // The activity gets the fragment class name to host and the link to show,
                        // each under its own extra key.
                        intent.putExtra("extra_fragment_class_name", WebViewFragment.class.getName());
                        intent.putExtra("extra_data", PolicyLinks.getAgreementLink(requireContext()));
                        startActivity(intent);
                    }
                },
                position, position + tosString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The position variable is reused for the second phrase, found the same way.
        position = messageString.indexOf(ppString);
        builder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", WebViewFragment.class.getName());
                        intent.putExtra("extra_data", PolicyLinks.getPrivacyLink(requireContext()));
                        startActivity(intent);
                    }
                }, position, position + ppString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.message)).setText(builder);
        ((TextView) view.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        // With no callback set, the buttons only close the dialog.
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onAgree();
            }
        });

        view.findViewById(R.id.btn_no).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onDecline();
            }
        });
    }
}
