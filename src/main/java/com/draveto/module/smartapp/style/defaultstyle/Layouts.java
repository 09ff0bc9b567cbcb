/*
 * Gathers the R.layout ids of the privacy, start-loading and user-center fragments under short
 * names, each equal to its R.layout namesake, so the fragments can reference them through one
 * class. Removing a layout breaks compilation here.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Aliases of the R.layout ids used by the Navigation screens (PrivacyPolicyFragment,
 * StartLoadingFragment, UserCenter*), like DefaultStyleStrings over R.string.
 */
public final class Layouts {

    public static final int fragment_privacy_policy = R.layout.fragment_privacy_policy;
    public static final int fragment_start_loading = R.layout.fragment_start_loading;
    public static final int fragment_user_center_login = R.layout.fragment_user_center_login;
    public static final int fragment_user_center_login_register = R.layout.fragment_user_center_login_register;
    public static final int fragment_user_center_personal_info = R.layout.fragment_user_center_personal_info;
    public static final int fragment_user_center_register = R.layout.fragment_user_center_register;
    public static final int fragment_user_center_reset_password = R.layout.fragment_user_center_reset_password;
}
