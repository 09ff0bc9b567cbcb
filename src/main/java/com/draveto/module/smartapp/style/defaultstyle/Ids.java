package com.draveto.module.smartapp.style.defaultstyle;

/**
 * The ids of ViewIds under another version's camelCase names (UserCenterRegisterFragment,
 * UserCenterResetPasswordFragment): aliases of the same R.id values.
 */
public final class Ids {

    public static final int navHostFragment = R.id.nav_host_fragment;
    public static final int userCenterHomeFragment = R.id.user_center_home;
    public static final int codeGroup = R.id.code_group;
    public static final int phoneNumberInput = R.id.phone_input;
    public static final int passwordInput = R.id.password_input;
    public static final int agreementCheckBox = R.id.agreement_check_box;
    public static final int codeInput = R.id.code_input;
    public static final int getCodeButton = R.id.send_code_button;
    public static final int agreementLink = R.id.agreement_link;
    public static final int privacyLink = R.id.privacy_link;
    public static final int registerButton = R.id.register_button;
    public static final int resetButton = R.id.reset_button;
}
