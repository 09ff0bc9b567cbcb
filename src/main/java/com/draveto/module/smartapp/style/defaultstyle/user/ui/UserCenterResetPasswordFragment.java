/*
 * Resets the password of a phone number passed in the fragment arguments, using a verification
 * code sent by the server. onViewCreated reads the number first, then binds the views and shows
 * the number as non-editable. The send button calls UserApi.sendVerifyCode and, on success, locks
 * itself for a 90-second countdown. The reset button checks that both a new password and a code
 * are filled in before calling UserApi.resetPassword. Each call shows a LoadingDialog that its
 * callback dismisses, and a successful reset pops this screen off the navigation back stack.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.Attrs;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.Layouts;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.Strings;
import com.draveto.module.smartapp.style.defaultstyle.account.api.ResetResult;
import com.draveto.module.smartapp.style.defaultstyle.account.api.SendCodeResult;
import com.draveto.module.smartapp.style.defaultstyle.account.api.UserApi;

/**
 * Password reset for a phone number that arrives by argument.
 */
public class UserCenterResetPasswordFragment extends BaseFragment {

    /**
     * Set from the phone_number argument and passed unchanged to both the code request and the
     * reset call.
     */
    private String phoneNumber;
    private TextView getCodeButton;
    private EditText newPasswordInput;
    private EditText codeInput;

    public UserCenterResetPasswordFragment() {
        super(Layouts.fragment_user_center_reset_password);
    }

    /**
     * The dialog is dismissed on every outcome. On success the back stack is popped, returning to
     * the previous destination. On failure the fields keep their contents.
     */
    private void handleResetResult(LoadingDialog dialog, boolean isSuccess, ResetResult result) {
        dialog.dismiss();
        if (isSuccess) {
            NavController controller = Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment);
            controller.popBackStack();
        }
    }

    private void onGetCodeClicked(View view) {
        requestVerifyCode();
    }

    private void onResetClicked(View view) {
        submitReset();
    }

    private void requestVerifyCode() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserApi.sendVerifyCode(requireActivity(), phoneNumber, (isSuccess, result) -> handleSendCodeResult(dialog, isSuccess, result));
    }

    /**
     * There is no agreement check here, and the code is always required. Both inputs are trimmed,
     * so text made only of whitespace fails. The first empty field raises an OK-only alert and no
     * request is sent.
     */
    private void submitReset() {
        String password = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(Strings.password_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(Strings.code_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }

        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserApi.resetPassword(requireActivity(), phoneNumber, password, code, (isSuccess, result) -> handleResetResult(dialog, isSuccess, result));
    }

    /**
     * Looks up a single color attribute with a transparent fallback, and recycles the TypedArray
     * before returning.
     */
    private int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int color = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        return color;
    }

    private void readArguments() {
        // requireArguments throws when no arguments were set. A missing key leaves phoneNumber
        // null.
        phoneNumber = requireArguments().getString("phone_number");
    }

    private void initViews(View view) {
        EditText phoneNumberInput = view.findViewById(ViewIds.phone_input);
        phoneNumberInput.setText(phoneNumber);
        // With both focus flags cleared, the number is display-only.
        phoneNumberInput.setFocusable(false);
        phoneNumberInput.setFocusableInTouchMode(false);

        newPasswordInput = view.findViewById(ViewIds.password_input);

        codeInput = view.findViewById(ViewIds.code_input);

        getCodeButton = view.findViewById(ViewIds.send_code_button);
        getCodeButton.setOnClickListener(v -> onGetCodeClicked(v));

        view.findViewById(ViewIds.reset_button).setOnClickListener(v -> onResetClicked(v));
    }

    /**
     * On success, focus jumps to the code field and the send button stays disabled for 90 s (90 *
     * 1000 ms, with a tick every 1 s). A failed send only dismisses the dialog.
     */
    private void handleSendCodeResult(LoadingDialog dialog, boolean isSuccess, SendCodeResult result) {
        dialog.dismiss();
        if (isSuccess) {
            codeInput.requestFocus();

            getCodeButton.setEnabled(false);
            CountDownTimer timer = new CountDownTimer(90 * 1000, 1000) {

                @Override
                public void onFinish() {
                    // A null context means the fragment is detached, so the button is not updated.
                    if (getContext() == null) {
                        return;
                    }
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(Strings.send_code);
                    getCodeButton.setTextColor(resolveThemeColor(requireContext(), Attrs.send_code_color));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (getContext() == null) {
                        // Cancelling stops later ticks and also keeps onFinish from running.
                        cancel();
                        return;
                    }
                    // Seconds are whole by integer division: 45 999 ms left shows 45.
                    getCodeButton.setText(getString(Strings.resend_countdown, millisUntilFinished / 1000));
                    getCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
            };
            timer.start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
    }
}
