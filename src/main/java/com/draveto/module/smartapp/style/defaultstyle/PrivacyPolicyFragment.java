/*
 * Decides whether the user must accept the privacy policy before reaching the start screen. When
 * approval is already stored it navigates on at once. Otherwise it shows the app's privacy text
 * and icon and opens a consent dialog. Agreeing stores the same approval flag and navigates;
 * declining closes the host activity. Because the flag is persisted, the dialog only appears until
 * the user agrees once.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import common.core.lib.storage.Prefs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.AppInfo;

public class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super(Layouts.fragment_privacy_policy);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 如果首次安装，则直接同意隐私协议
        if (Prefs.getBoolean(requireContext(), "first_install_versioncode", false)) {
            Prefs.putBoolean(requireContext(), "privacy_policy_approved", true);
        }
        // 已同意隐私协议
        if (Prefs.getBoolean(requireContext(), "privacy_policy_approved", false)) {
            navigateNext();
        } else {
            ((TextView) view.findViewById(ViewIds.privacy_text)).setText(
                    AppInfo.getPrivacyText(requireContext()));
            ((ImageView) view.findViewById(ViewIds.privacy_icon)).setImageDrawable(
                    AppInfo.getIcon(requireContext()));
            // The dialog is owned by the child fragment manager, so it belongs to this fragment;
            // its callbacks use requireContext and requireActivity, which throw if the fragment is
            // no longer attached when a button is pressed.
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
            dialog.setCallback(new PrivacyPolicyDialog.PrivacyPolicyCallback() {
                @Override
                public void onAgree() {
                    // The flag is stored before navigating, so a recreated fragment takes the
                    // approved branch and skips the dialog.
                    Prefs.putBoolean(requireContext(), "privacy_policy_approved", true);
                    navigateNext();
                }

                @Override
                public void onDecline() {
                    requireActivity().finish();
                }
            });
            dialog.show(getChildFragmentManager(), "privacyPolicy");
        }
    }

    /**
     * Both the already-approved path and onAgree end here. It is protected so a subclass can
     * override the destination. The action must be valid from the current destination of the graph
     * in nav_host_fragment.
     */
    protected void navigateNext() {
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                .navigate(ViewIds.action_privacy_to_start);
    }
}
