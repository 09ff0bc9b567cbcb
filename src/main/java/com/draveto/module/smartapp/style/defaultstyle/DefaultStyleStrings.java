/*
 * Mirrors string resource ids from this package's R.string as public static final int fields of
 * the same names, so other classes can name those ids through DefaultStyleStrings. The fields hold
 * resource ids, not text. A caller turns an id into text with Context.getString or
 * Fragment.getString, as RemoveAdsDialog and UnlockDialog in this package do. Each field is set
 * once when the class initializes and cannot be reassigned afterwards. The class has no methods
 * and no instance state.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Declared final, so it cannot be subclassed. Every member is static, so an instance would carry
 * nothing.
 */
public final class DefaultStyleStrings {

    /**
     * Each initializer reads the field of the same name from R.string. With no imports here, the
     * unqualified R resolves to the R class in this same package. If a resource is removed or
     * renamed there, the matching line stops compiling. Renaming a field here changes only the
     * Java name and leaves the resource untouched.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    /**
     * Fields follow the alphabetical order of their names, with an underscore sorting before
     * letters. For example, abc_activity_chooser_view_see_all comes before
     * abc_activitychooserview_choose_application. Adding an id in order keeps that lookup easy.
     * Java rejects two fields with one name in a class, so a duplicated line fails to compile.
     */
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    /**
     * The values are whatever ids the Android resource build assigns to these names. A value
     * written to storage may therefore name a different string after a rebuild; only the field
     * name stays stable.
     */
    public static final int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
    public static final int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
    public static final int bottomsheet_action_expand_halfway = R.string.bottomsheet_action_expand_halfway;
    public static final int character_counter_content_description = R.string.character_counter_content_description;
    public static final int character_counter_overflowed_content_description = R.string.character_counter_overflowed_content_description;
    public static final int character_counter_pattern = R.string.character_counter_pattern;
    public static final int chip_text = R.string.chip_text;
    public static final int clear_text_end_icon_content_description = R.string.clear_text_end_icon_content_description;
    public static final int copy = R.string.copy;
    public static final int error_icon_content_description = R.string.error_icon_content_description;
    public static final int expand_button_title = R.string.expand_button_title;
    public static final int exposed_dropdown_menu_content_description = R.string.exposed_dropdown_menu_content_description;
    public static final int fab_transformation_scrim_behavior = R.string.fab_transformation_scrim_behavior;
    public static final int fab_transformation_sheet_behavior = R.string.fab_transformation_sheet_behavior;
    public static final int hide_bottom_view_on_scroll_behavior = R.string.hide_bottom_view_on_scroll_behavior;
    public static final int icon_content_description = R.string.icon_content_description;
    public static final int item_view_role_description = R.string.item_view_role_description;
    /**
     * As with every field here, an id says nothing about the text it names. That text is only
     * known once a Context resolves it for the device's current configuration.
     */
    public static final int material_clock_display_divider = R.string.material_clock_display_divider;
    public static final int material_clock_toggle_content_description = R.string.material_clock_toggle_content_description;
    public static final int material_hour_selection = R.string.material_hour_selection;
    public static final int material_hour_suffix = R.string.material_hour_suffix;
    public static final int material_minute_selection = R.string.material_minute_selection;
    public static final int material_minute_suffix = R.string.material_minute_suffix;
    public static final int material_motion_easing_accelerated = R.string.material_motion_easing_accelerated;
    public static final int material_motion_easing_decelerated = R.string.material_motion_easing_decelerated;
    public static final int material_motion_easing_emphasized = R.string.material_motion_easing_emphasized;
    public static final int material_motion_easing_linear = R.string.material_motion_easing_linear;
    public static final int material_motion_easing_standard = R.string.material_motion_easing_standard;
    public static final int material_slider_range_end = R.string.material_slider_range_end;
    public static final int material_slider_range_start = R.string.material_slider_range_start;
    public static final int material_timepicker_am = R.string.material_timepicker_am;
    public static final int material_timepicker_clock_mode_description = R.string.material_timepicker_clock_mode_description;
    public static final int material_timepicker_hour = R.string.material_timepicker_hour;
    public static final int material_timepicker_minute = R.string.material_timepicker_minute;
    public static final int material_timepicker_pm = R.string.material_timepicker_pm;
    public static final int material_timepicker_select_time = R.string.material_timepicker_select_time;
    public static final int material_timepicker_text_input_mode_description = R.string.material_timepicker_text_input_mode_description;
    public static final int mtrl_badge_numberless_content_description = R.string.mtrl_badge_numberless_content_description;
    public static final int mtrl_chip_close_icon_content_description = R.string.mtrl_chip_close_icon_content_description;
    public static final int mtrl_exceed_max_badge_number_content_description = R.string.mtrl_exceed_max_badge_number_content_description;
    public static final int mtrl_exceed_max_badge_number_suffix = R.string.mtrl_exceed_max_badge_number_suffix;
    public static final int mtrl_picker_a11y_next_month = R.string.mtrl_picker_a11y_next_month;
    public static final int mtrl_picker_a11y_prev_month = R.string.mtrl_picker_a11y_prev_month;
    public static final int mtrl_picker_announce_current_selection = R.string.mtrl_picker_announce_current_selection;
    public static final int mtrl_picker_cancel = R.string.mtrl_picker_cancel;
    public static final int mtrl_picker_confirm = R.string.mtrl_picker_confirm;
    public static final int mtrl_picker_date_header_selected = R.string.mtrl_picker_date_header_selected;
    public static final int mtrl_picker_date_header_title = R.string.mtrl_picker_date_header_title;
    public static final int mtrl_picker_date_header_unselected = R.string.mtrl_picker_date_header_unselected;
    public static final int mtrl_picker_day_of_week_column_header = R.string.mtrl_picker_day_of_week_column_header;
    public static final int mtrl_picker_invalid_format = R.string.mtrl_picker_invalid_format;
    public static final int mtrl_picker_invalid_format_example = R.string.mtrl_picker_invalid_format_example;
    public static final int mtrl_picker_invalid_format_use = R.string.mtrl_picker_invalid_format_use;
    public static final int mtrl_picker_invalid_range = R.string.mtrl_picker_invalid_range;
    public static final int mtrl_picker_navigate_to_year_description = R.string.mtrl_picker_navigate_to_year_description;
    public static final int mtrl_picker_out_of_range = R.string.mtrl_picker_out_of_range;
    public static final int mtrl_picker_range_header_only_end_selected = R.string.mtrl_picker_range_header_only_end_selected;
    public static final int mtrl_picker_range_header_only_start_selected = R.string.mtrl_picker_range_header_only_start_selected;
    public static final int mtrl_picker_range_header_selected = R.string.mtrl_picker_range_header_selected;
    public static final int mtrl_picker_range_header_title = R.string.mtrl_picker_range_header_title;
    public static final int mtrl_picker_range_header_unselected = R.string.mtrl_picker_range_header_unselected;
    public static final int mtrl_picker_save = R.string.mtrl_picker_save;
    public static final int mtrl_picker_text_input_date_hint = R.string.mtrl_picker_text_input_date_hint;
    public static final int mtrl_picker_text_input_date_range_end_hint = R.string.mtrl_picker_text_input_date_range_end_hint;
    public static final int mtrl_picker_text_input_date_range_start_hint = R.string.mtrl_picker_text_input_date_range_start_hint;
    public static final int mtrl_picker_text_input_day_abbr = R.string.mtrl_picker_text_input_day_abbr;
    public static final int mtrl_picker_text_input_month_abbr = R.string.mtrl_picker_text_input_month_abbr;
    public static final int mtrl_picker_text_input_year_abbr = R.string.mtrl_picker_text_input_year_abbr;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = R.string.mtrl_picker_toggle_to_calendar_input_mode;
    public static final int mtrl_picker_toggle_to_day_selection = R.string.mtrl_picker_toggle_to_day_selection;
    public static final int mtrl_picker_toggle_to_text_input_mode = R.string.mtrl_picker_toggle_to_text_input_mode;
    public static final int mtrl_picker_toggle_to_year_selection = R.string.mtrl_picker_toggle_to_year_selection;
    public static final int not_set = R.string.not_set;
    public static final int password_toggle_content_description = R.string.password_toggle_content_description;
    public static final int path_password_eye = R.string.path_password_eye;
    public static final int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
    public static final int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
    public static final int path_password_strike_through = R.string.path_password_strike_through;
    public static final int preference_copied = R.string.preference_copied;
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int smartad_loading = R.string.smartad_loading;
    /**
     * The smartapp_default_style_ ids form the block this package's own dialogs read.
     * RemoveAdsDialog reads the remove_ads message and pay-button ids. UnlockDialog reads the
     * unlock title, message and watch-ad button ids.
     */
    public static final int smartapp_default_style_about_title = R.string.smartapp_default_style_about_title;
    public static final int smartapp_default_style_app_version = R.string.smartapp_default_style_app_version;
    public static final int smartapp_default_style_channel_name = R.string.smartapp_default_style_channel_name;
    public static final int smartapp_default_style_feedback_button_left = R.string.smartapp_default_style_feedback_button_left;
    public static final int smartapp_default_style_feedback_button_right = R.string.smartapp_default_style_feedback_button_right;
    public static final int smartapp_default_style_feedback_contact_hint = R.string.smartapp_default_style_feedback_contact_hint;
    public static final int smartapp_default_style_feedback_contact_label = R.string.smartapp_default_style_feedback_contact_label;
    public static final int smartapp_default_style_feedback_description_hint = R.string.smartapp_default_style_feedback_description_hint;
    public static final int smartapp_default_style_feedback_description_label = R.string.smartapp_default_style_feedback_description_label;
    public static final int smartapp_default_style_feedback_title = R.string.smartapp_default_style_feedback_title;
    public static final int smartapp_default_style_feedback_toast_please_input = R.string.smartapp_default_style_feedback_toast_please_input;
    public static final int smartapp_default_style_feedback_toast_send_complete = R.string.smartapp_default_style_feedback_toast_send_complete;
    public static final int smartapp_default_style_feedback_toast_send_failed = R.string.smartapp_default_style_feedback_toast_send_failed;
    public static final int smartapp_default_style_open_operation_app = R.string.smartapp_default_style_open_operation_app;
    public static final int smartapp_default_style_package_name = R.string.smartapp_default_style_package_name;
    public static final int smartapp_default_style_pay_btn_pay = R.string.smartapp_default_style_pay_btn_pay;
    public static final int smartapp_default_style_pay_message = R.string.smartapp_default_style_pay_message;
    public static final int smartapp_default_style_pay_or_reward_btn_pay = R.string.smartapp_default_style_pay_or_reward_btn_pay;
    public static final int smartapp_default_style_pay_or_reward_btn_reward = R.string.smartapp_default_style_pay_or_reward_btn_reward;
    public static final int smartapp_default_style_pay_or_reward_message = R.string.smartapp_default_style_pay_or_reward_message;
    public static final int smartapp_default_style_pay_or_reward_title = R.string.smartapp_default_style_pay_or_reward_title;
    public static final int smartapp_default_style_pay_title = R.string.smartapp_default_style_pay_title;
    public static final int smartapp_default_style_privacy_policy_btn_agree = R.string.smartapp_default_style_privacy_policy_btn_agree;
    public static final int smartapp_default_style_privacy_policy_btn_disagree = R.string.smartapp_default_style_privacy_policy_btn_disagree;
    public static final int smartapp_default_style_privacy_policy_dialog_message = R.string.smartapp_default_style_privacy_policy_dialog_message;
    public static final int smartapp_default_style_privacy_policy_dialog_privacy_policy = R.string.smartapp_default_style_privacy_policy_dialog_privacy_policy;
    public static final int smartapp_default_style_privacy_policy_dialog_terms_service = R.string.smartapp_default_style_privacy_policy_dialog_terms_service;
    public static final int smartapp_default_style_privacy_policy_dialog_title = R.string.smartapp_default_style_privacy_policy_dialog_title;
    /**
     * RemoveAdsDialog resolves this id and smartapp_default_style_remove_ads_message with
     * getString(id, price), where price is String.valueOf of the provider's price. For a price
     * that prints as 1.99, both texts receive the argument "1.99". Where that argument appears is
     * decided by the format in the resource text, and Java's formatter ignores surplus arguments.
     */
    public static final int smartapp_default_style_remove_ads_btn_pay = R.string.smartapp_default_style_remove_ads_btn_pay;
    public static final int smartapp_default_style_remove_ads_message = R.string.smartapp_default_style_remove_ads_message;
    public static final int smartapp_default_style_remove_ads_title = R.string.smartapp_default_style_remove_ads_title;
    public static final int smartapp_default_style_settings = R.string.smartapp_default_style_settings;
    /**
     * UnlockDialog uses these three ids only as its last fallback, after both the remote config
     * and the asset file have produced no dialog text. Its cancel button then takes
     * android.R.string.cancel, which has no field here.
     */
    public static final int smartapp_default_style_unlock_btn_watch_ad = R.string.smartapp_default_style_unlock_btn_watch_ad;
    public static final int smartapp_default_style_unlock_message = R.string.smartapp_default_style_unlock_message;
    public static final int smartapp_default_style_unlock_title = R.string.smartapp_default_style_unlock_title;
    public static final int smartapp_default_style_version_code = R.string.smartapp_default_style_version_code;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public static final int summary_collapsed_preference_list = R.string.summary_collapsed_preference_list;
    public static final int v7_preference_off = R.string.v7_preference_off;
    public static final int v7_preference_on = R.string.v7_preference_on;
}
