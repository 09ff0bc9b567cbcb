/*
 * Shows the logged-in account's register date and phone number and offers logout and account
 * deletion, each behind a confirmation dialog. A confirmed action shows a loading dialog, calls
 * UserApi, dismisses the dialog when the answer comes, and finishes the host activity on success.
 * A failure only closes the dialog, so the user stays here. Every start also calls
 * UserApi.requestPermission with an empty callback, so its result is not used by this screen.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.Layouts;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.Strings;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.DeleteAccountResult;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.LogoutResult;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi;
import com.draveto.module.smartapp.style.defaultstyle.v1.account.AccountUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public UserCenterPersonalInfoFragment() {
        super(Layouts.fragment_user_center_personal_info);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 注册时间
        TextView registerTimeText = view.findViewById(ViewIds.register_time_text);
        // The stored time is read as milliseconds since the epoch, because new Date(long) takes
        // milliseconds. It is formatted in the device's locale and default time zone, e.g. 0 shows
        // 1970/01/01 in a UTC zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String date = dateFormat.format(new Date(AccountUtil.getRegisterTime(requireContext())));
        registerTimeText.setText(date);
        // 个人手机号
        TextView phoneText = view.findViewById(ViewIds.phone_text);
        // The number comes from stored account data rather than from a request, so the screen
        // fills in without waiting on the network.
        phoneText.setText(AccountUtil.getPhoneNumber(requireContext()));
        // 退出登录
        view.findViewById(ViewIds.logout_button).setOnClickListener(this::onLogoutClick);
        // 注销账号
        view.findViewById(ViewIds.delete_account_button).setOnClickListener(this::onDeleteAccountClick);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, including returns from other activities, and ignores both values
        // passed back.
        UserApi.requestPermission(requireActivity(), (success, granted) -> {
        });

    }

    private void onLogoutClick(View v) {
        new AlertDialog.Builder(requireActivity())
                .setMessage(Strings.logout_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The loading dialog closes when the answer comes, whether or not the logout
                    // succeeded.
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                    UserApi.logout(requireActivity(), (success, result) -> {
                        loadingDialog.dismiss();
                        onLogoutResult(success, result);
                    });
                })
                .create().show();
    }

    /**
     * Only the OK button reaches deletion; cancel does nothing.
     */
    private void onDeleteAccountClick(View v) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(Strings.delete_account_title)
                .setMessage(Strings.delete_account_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(android.R.string.ok, this::onDeleteAccountConfirmed)
                .create().show();
    }


    /**
     * Finishing the activity leaves the user center; a failed logout keeps this screen with no
     * further message here.
     */
    private void onLogoutResult(boolean success, LogoutResult result) {
        if (success) {
            requireActivity().finish();
        }
    }

    private void onDeleteAccountConfirmed(DialogInterface dialog, int which) {
        deleteAccount();
    }

    /**
     * Follows the same loading pattern as logout, but the dialog is handed to the result handler,
     * which dismisses it.
     */
    private void deleteAccount() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserApi.deleteAccount(requireActivity(), (success, result) -> onDeleteAccountResult(loadingDialog, success, result));
    }

    /**
     * Success closes the activity, as after logout; on failure only the loading dialog closes.
     */
    private void onDeleteAccountResult(LoadingDialog loadingDialog, boolean success, DeleteAccountResult result) {
        loadingDialog.dismiss();
        if (success) {
            requireActivity().finish();
        }
    }
}
