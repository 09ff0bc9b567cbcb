/*
 * Collects a password, and a verification code when one is needed, for a phone number handed in
 * through the fragment arguments, then registers that number through UserApi. onViewCreated reads
 * the arguments before binding the views, so isCheckPass and phoneNumber are set before initViews
 * decides whether the code group shows. Each network call shows a LoadingDialog that its callback
 * dismisses. A sent code starts a 90-second countdown on the send button, and a successful
 * registration navigates or closes the activity according to the launching intent's mode. When the
 * server asks for a code, isCheckPass is cleared and the code field appears, so the next submit
 * includes a code.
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
import android.widget.CheckBox;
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
import com.draveto.module.smartapp.style.defaultstyle.FragmentLauncher;
import com.draveto.module.smartapp.style.defaultstyle.Strings;
import com.draveto.module.smartapp.style.defaultstyle.account.api.RegisterResult;
import com.draveto.module.smartapp.style.defaultstyle.account.api.SendCodeResult;
import com.draveto.module.smartapp.style.defaultstyle.account.api.UserApi;

public class UserCenterRegisterFragment extends BaseFragment {

    /**
     * When true, registration is submitted with an empty code and the code group starts hidden.
     * The value comes from the arguments and is cleared once the server demands a code.
     */
    private boolean isCheckPass;
    /**
     * The number being registered, shown in a field that cannot be edited and passed unchanged to
     * both the code request and the registration call.
     */
    private String phoneNumber;
    private View codeGroup;
    private TextView getCodeButton;
    private CheckBox agreementCheckBox;
    private EditText codeInput;
    private EditText passwordInput;

    public UserCenterRegisterFragment() {
        super(Layouts.fragment_user_center_register);
    }

    /**
     * Callback for UserApi.register. The dialog is dismissed first on every outcome. When
     * isSuccess is false, or the result is neither a success nor a request for a code, nothing
     * else changes and the form stays open for another try.
     */
    private void handleRegisterResult(LoadingDialog dialog, boolean isSuccess, RegisterResult result) {
        dialog.dismiss();
        if (isSuccess) {
            if (result.isSuccess()) {
                // Reads the caller's intent extras, not the fragment arguments. With no
                // "extra_mode" (or no extras at all) the mode is 1, which falls to default and
                // navigates to the user center home.
                int mode = requireActivity().getIntent().getIntExtra("extra_mode", 1);
                switch (mode) {
                    default:
                        // The NavController is looked up from the activity's nav_host_fragment,
                        // not from this fragment's own view.
                        NavController controller = Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment);
                        controller.navigate(ViewIds.user_center_home);
                        break;
                    case 2:  // 返回登录前页面
                        // Hands RESULT_OK with extra_is_login set to true back to whoever started
                        // the activity for a result, then closes it.
                        Intent intent = new Intent();
                        intent.putExtra("extra_is_login", true);
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                        break;
                    case 3:  // 仅关闭页面
                        requireActivity().finish();
                        break;
                }
            } else if (result.needsVerifyCode()) {
                // From now on submitRegister reads and requires the code input, and the code group
                // becomes visible so the user can request a code.
                isCheckPass = false;
                codeGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onGetCodeClicked(View view) {
        requestVerifyCode();
    }

    private void onAgreementClicked(View view) {
        FragmentLauncher.startUserAgreement(requireActivity());
    }

    private void onPrivacyClicked(View view) {
        FragmentLauncher.startPrivacyPolicy(requireActivity());
    }

    private void onRegisterClicked(View view) {
        submitRegister();
    }

    /**
     * Shows the loading dialog, then asks the server to send a code to phoneNumber. The dialog is
     * passed into the callback so it is dismissed there.
     */
    private void requestVerifyCode() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserApi.sendVerifyCode(requireActivity(), phoneNumber, (isSuccess, result) -> handleSendCodeResult(dialog, isSuccess, result));
    }

    /**
     * Checks in order that the agreement is ticked, the password is non-empty, and the code is
     * non-empty unless isCheckPass is set. The first failure shows an OK-only alert and sends
     * nothing. Example: with isCheckPass true and a password of "abc", code stays "" and register
     * is called with an empty code.
     */
    private void submitRegister() {
        if (!agreementCheckBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(Strings.agreement_not_checked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }
        // The password is trimmed, so one made only of spaces counts as empty.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(Strings.password_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create().show();
            return;
        }
        String code = "";
        if (!isCheckPass) {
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
        UserApi.register(requireActivity(), phoneNumber, password, code, (isSuccess, result) -> handleRegisterResult(dialog, isSuccess, result));
    }

    /**
     * Reads one color attribute through obtainStyledAttributes and falls back to transparent when
     * the attribute gives no color. The TypedArray is recycled before the color is returned.
     */
    private int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int color = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        return color;
    }

    /**
     * requireArguments throws if the fragment was created without arguments. A missing
     * is_check_pass means false, so the code group is shown.
     */
    private void readArguments() {
        isCheckPass = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    private void initViews(View view) {
        codeGroup = view.findViewById(ViewIds.code_group);
        codeGroup.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);

        EditText phoneNumberInput = view.findViewById(ViewIds.phone_input);
        phoneNumberInput.setText(phoneNumber);
        // Clearing both focus flags makes the number display-only on this screen.
        phoneNumberInput.setFocusable(false);
        phoneNumberInput.setFocusableInTouchMode(false);

        passwordInput = view.findViewById(ViewIds.password_input);
        passwordInput.requestFocus();

        agreementCheckBox = view.findViewById(ViewIds.agreement_check_box);

        codeInput = view.findViewById(ViewIds.code_input);

        getCodeButton = view.findViewById(ViewIds.send_code_button);
        getCodeButton.setOnClickListener(v -> onGetCodeClicked(v));

        view.findViewById(ViewIds.agreement_link).setOnClickListener(v -> onAgreementClicked(v));
        view.findViewById(ViewIds.privacy_link).setOnClickListener(v -> onPrivacyClicked(v));

        view.findViewById(ViewIds.register_button).setOnClickListener(v -> onRegisterClicked(v));
    }

    /**
     * Callback for UserApi.sendVerifyCode. On success, focus moves to the code field and the send
     * button is disabled for 90 000 ms, ticking once per second. On failure only the dialog is
     * dismissed and the button stays enabled.
     */
    private void handleSendCodeResult(LoadingDialog dialog, boolean isSuccess, SendCodeResult result) {
        dialog.dismiss();
        if (isSuccess) {
            codeInput.requestFocus();

            getCodeButton.setEnabled(false);
            CountDownTimer timer = new CountDownTimer(90 * 1000, 1000) {

                @Override
                public void onFinish() {
                    // getContext is null once the fragment is detached, and in that case the
                    // button is left untouched.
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
                        // cancel stops later ticks and also keeps onFinish from running against a
                        // fragment that has lost its context.
                        cancel();
                        return;
                    }
                    // Integer division gives whole seconds: 89 500 ms left shows 89.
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
