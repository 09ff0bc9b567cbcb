/*
 * Logs in a phone number handed over in the arguments, in one of two modes chosen by the
 * is_check_pass flag. Password mode shows the password field; code mode shows the
 * verification-code group and its send button. The mode lives in isCheckPassed. initViews uses it
 * to set visibility, submitLogin uses it to decide which input to require, and onLoginResult
 * clears it when the server asks for a code. Sending a code and logging in each show a loading
 * dialog that the result handler dismisses, and a successful send starts a 90-second cooldown on
 * the send button.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.Attrs;
import com.draveto.module.smartapp.style.defaultstyle.Layouts;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.Strings;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.SendCodeResult;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.RegisterResult;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi;

public class UserCenterLoginFragment extends BaseFragment {

    /**
     * True selects password mode and false selects code mode. It starts from the argument and only
     * ever changes to false, in onLoginResult.
     */
    private boolean isCheckPassed;
    /**
     * The phone field is read-only, so this value, not the field's text, is sent to the API and
     * forwarded to the register screen.
     */
    private String phoneNumber;
    /**
     * These views are kept as fields because onLoginResult and the countdown timer change them
     * after the async calls return.
     */
    private View codeGroup;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView sendCodeButton;

    public UserCenterLoginFragment() {
        super(Layouts.fragment_user_center_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        // requireArguments throws when no arguments were set; a missing is_check_pass key reads as
        // false, which means code mode.
        isCheckPassed = requireArguments().getBoolean("is_check_pass");
        phoneNumber = requireArguments().getString("phone_number");
    }

    private void initViews(View view) {
        // 验证码组
        codeGroup = view.findViewById(ViewIds.password_group);
        codeGroup.setVisibility(isCheckPassed ? View.GONE : View.VISIBLE);

        // 请输入手机号
        EditText phoneInput = view.findViewById(ViewIds.phone_input);
        phoneInput.setText(phoneNumber);
        // Turning off both focus flags keeps the number from being edited.
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);

        // 请输入密码
        passwordInput = view.findViewById(ViewIds.password_input);
        passwordInput.setVisibility(isCheckPassed ? View.VISIBLE : View.GONE);
        passwordInput.requestFocus();

        // 请输入验证码
        codeInput = view.findViewById(ViewIds.code_input);
        // 发送验证码
        sendCodeButton = view.findViewById(ViewIds.send_code_button);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        // 登录
        view.findViewById(ViewIds.login_button).setOnClickListener(this::onLoginClick);
        // 去注册
        view.findViewById(ViewIds.register_button).setOnClickListener(this::onRegisterClick);
    }

    private void onLoginResult(LoadingDialog dialog, boolean success, RegisterResult result) {
        // Dismissed first, so the dialog closes on every outcome, including a failed request,
        // which leaves the form unchanged.
        dialog.dismiss();
        if (success) {
            if (result.isSuccess()) {
                // Mode 2 returns a result to the caller, 3 just closes, and anything else, default
                // 1 (also when the activity was started with no extras), goes to the login-done
                // screen.
                int mode = requireActivity().getIntent().getIntExtra("extra_mode", 1);
                switch (mode) {
                    case 2: {
                        Intent intent = new Intent();
                        intent.putExtra("extra_is_login", true);
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                        break;
                    }
                    case 3: {
                        requireActivity().finish();
                        break;
                    }
                    default: {
                        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                                .navigate(ViewIds.action_login_done);
                        break;
                    }
                }
            } else if (result.isCodeRequired()) {
                isCheckPassed = false;
                codeGroup.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.GONE);
            }
        }
    }

    private void onSendCodeClick(View view) {
        sendVerificationCode();
    }

    private void onLoginClick(View v) {
        submitLogin();
    }

    private void onRegisterClick(View v) {
        Bundle args = new Bundle();
        // Only the number is passed on; the register screen gets no is_check_pass.
        args.putString("phone_number", phoneNumber);
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                .navigate(ViewIds.action_login_to_register, args);
    }

    // 发送验证码
    private void sendVerificationCode() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        // The lambda captures the dialog so onSendCodeResult can dismiss it.
        UserApi.sendCode(requireActivity(), phoneNumber, (success, result) -> onSendCodeResult(dialog, success, result));
    }

    // 提交登录
    private void submitLogin() {
        // This is read in both modes, so in code mode login receives the hidden field's trimmed
        // text as the password.
        String password = passwordInput.getText().toString().trim();
        // A password is required when its field is shown; the code mode asks for the code instead.
        if (isCheckPassed && TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(Strings.password_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    })
                    .create().show();
            return;
        }
        // Stays empty in password mode, so login gets an empty code there.
        String code = "";
        if (!isCheckPassed) {
            code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(Strings.code_empty)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        })
                        .create().show();
                return;
            }
        }

        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

        UserApi.login(requireActivity(), phoneNumber, password, code, (success, result) -> onLoginResult(dialog, success, result));
    }

    private void onSendCodeResult(LoadingDialog dialog, boolean success, SendCodeResult result) {
        dialog.dismiss();
        if (success) {
            // 发送验证码成功
            codeInput.requestFocus();
            sendCodeButton.setEnabled(false);
            // 90 000 ms with 1 000 ms ticks; the label shows whole seconds left, e.g. 89 500 ms
            // remaining shows 89 through integer division.
            new CountDownTimer(90_000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer can outlive the fragment. Once the fragment is detached getContext
                    // returns null, and the timer cancels itself instead of touching resources.
                    if (getContext() == null) {
                        cancel();
                        return;
                    }
                    sendCodeButton.setText(getString(Strings.resend_countdown, millisUntilFinished / 1000));
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }

                @Override
                public void onFinish() {
                    // When detached, it returns without re-enabling a button that is no longer
                    // shown.
                    if (getContext() == null) {
                        return;
                    }
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(Strings.send_code);
                    // Restores the theme colour that the countdown replaced with grey.
                    sendCodeButton.setTextColor(resolveColorAttr(requireContext(), Attrs.send_code_color));
                }
            }.start();
        }
    }

    /**
     * Resolves one colour attribute through obtainStyledAttributes and falls back to
     * Color.TRANSPARENT. typedValue is never filled, so its data field, 0, is passed as the style
     * resource id. The TypedArray is recycled after the single read.
     */
    private int resolveColorAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        int[] attributes = new int[]{attr};
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, attributes);
        int color = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        return color;
    }
}
