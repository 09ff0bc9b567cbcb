/*
 * Gives string resource ids such as network_error_message, password_empty and logout_message their
 * own constants, each equal to the R.string id of the same name. The fields are plain ints, so
 * resolve them with getString on a Context, and don't store the numbers, which can change with
 * each build.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Aliases of the R.string ids used by the Navigation screens.
 */
public final class Strings {

    public static final int network_error_message = R.string.network_error_message;
    public static final int open_wifi_settings = R.string.open_wifi_settings;
    public static final int password_empty = R.string.password_empty;
    public static final int code_empty = R.string.code_empty;
    public static final int resend_countdown = R.string.resend_countdown;
    public static final int send_code = R.string.send_code;
    public static final int phone_empty = R.string.phone_empty;
    public static final int phone_invalid = R.string.phone_invalid;
    public static final int logout_message = R.string.logout_message;
    public static final int delete_account_title = R.string.delete_account_title;
    public static final int delete_account_message = R.string.delete_account_message;
    public static final int agreement_not_checked = R.string.agreement_not_checked;
}
