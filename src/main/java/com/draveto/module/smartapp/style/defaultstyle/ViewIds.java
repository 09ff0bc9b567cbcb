/*
 * Holds the view, destination and action ids of the Navigation screens as constants, each field
 * assigned the R.id of the same name. All of them come from the one generated R class, so they
 * share a single int namespace, and their values can change between builds.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Aliases of the R.id view, destination and action ids (res/navigation/nav_graph.xml) used by the
 * Navigation screens.
 */
public final class ViewIds {

    public static final int nav_host_fragment = R.id.nav_host_fragment;
    public static final int privacy_text = R.id.privacy_text;
    public static final int privacy_icon = R.id.privacy_icon;
    /**
     * The action_ fields are ids of actions in the navigation graph rather than views.
     */
    public static final int action_privacy_to_start = R.id.action_privacy_to_start;
    public static final int action_home_to_personal_info = R.id.action_home_to_personal_info;
    public static final int action_home_to_login_register = R.id.action_home_to_login_register;
    public static final int action_login_done = R.id.action_login_done;
    public static final int action_login_to_register = R.id.action_login_to_register;
    public static final int action_check_phone_to_login = R.id.action_check_phone_to_login;
    public static final int action_check_phone_to_register = R.id.action_check_phone_to_register;
    public static final int phone_input = R.id.phone_input;
    public static final int next_button = R.id.next_button;
    public static final int password_group = R.id.password_group;
    public static final int password_input = R.id.password_input;
    public static final int code_input = R.id.code_input;
    public static final int send_code_button = R.id.send_code_button;
    public static final int login_button = R.id.login_button;
    public static final int register_button = R.id.register_button;
    public static final int register_time_text = R.id.register_time_text;
    public static final int phone_text = R.id.phone_text;
    public static final int logout_button = R.id.logout_button;
    public static final int delete_account_button = R.id.delete_account_button;
    public static final int user_center_home = R.id.user_center_home;
    public static final int code_group = R.id.code_group;
    public static final int agreement_check_box = R.id.agreement_check_box;
    public static final int agreement_link = R.id.agreement_link;
    public static final int privacy_link = R.id.privacy_link;
    public static final int reset_button = R.id.reset_button;
}
