/*
 * Collects a phone number, checks it locally, and asks the server about it before moving on.
 * Registered numbers go to the login screen and unregistered ones to the register screen. Both
 * destinations receive the number and the server's check-pass flag, which the login screen reads
 * as is_check_pass to choose password or code mode.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.Layouts;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.Strings;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.CheckPhoneResult;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi;

import java.util.regex.Pattern;

public class UserCenterLoginRegisterFragment extends BaseFragment {

    public UserCenterLoginRegisterFragment() {
        super(Layouts.fragment_user_center_login_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText phoneInput = view.findViewById(ViewIds.phone_input);
        phoneInput.requestFocus();

        view.findViewById(ViewIds.next_button).setOnClickListener(v -> onNextClick(phoneInput, v));
    }

    private void onCheckPhoneResult(LoadingDialog dialog, String phoneNumber, boolean success, CheckPhoneResult result) {
        dialog.dismiss();
        // On a failed request the dialog closes and the user stays on this screen to retry; result
        // is not read in that case.
        if (!success) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        // The flag is copied from the server result so the login screen can choose its mode
        // without another request.
        args.putBoolean("is_check_pass", result.isCheckPass());
        if (result.isRegistered()) {
            // 已注册
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                    .navigate(ViewIds.action_check_phone_to_login, args);
        } else {
            // 未注册
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                    .navigate(ViewIds.action_check_phone_to_register, args);
        }
    }

    /**
     * Accepts exactly eleven digits starting with 1: for example 12345678901 passes, while
     * 23456789012 or a ten-digit number fails. The null and length checks return false before
     * matching, so a null input never reaches Pattern.matches.
     */
    public boolean isValidPhoneNumber(CharSequence phoneNumber) {
        return (phoneNumber != null && phoneNumber.length() > 0) &&
                Pattern.matches("^[1]\\d{10}$", phoneNumber);
    }

    private void onNextClick(EditText phoneInput, View view) {
        // Trimmed first, so surrounding spaces are accepted but inner spaces fail the pattern.
        String phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(Strings.phone_empty))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    })
                    .create().show();
            return;
        }
        // The empty case is checked first so it gets its own message, even though the pattern
        // would also reject it.
        if (!isValidPhoneNumber(phoneNumber)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(Strings.phone_invalid))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    })
                    .create().show();
            return;
        }

        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // The trimmed number is captured so exactly the checked value is forwarded to the next
        // screen.
        UserApi.checkPhone(requireActivity(), phoneNumber, (success, result) -> onCheckPhoneResult(dialog, phoneNumber, success, result));
    }
}
