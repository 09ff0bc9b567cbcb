/*
 * Collects the layout resource ids of the default style's dialogs and screens in one class, each
 * field holding the R.layout id of its own name. A renamed or deleted layout stops this class from
 * compiling.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Every field aliases the R.layout id of the same name, like DefaultStyleStrings does for strings.
 */
public final class DefaultStyleLayouts {

    public static final int dialog_smartapp_defaultstyle_pay = R.layout.dialog_smartapp_defaultstyle_pay;
    public static final int dialog_smartapp_defaultstyle_pay_or_reward = R.layout.dialog_smartapp_defaultstyle_pay_or_reward;
    public static final int dialog_smartapp_defaultstyle_remove_ads = R.layout.dialog_smartapp_defaultstyle_remove_ads;
    public static final int dialog_smartapp_defaultstyle_unlock = R.layout.dialog_smartapp_defaultstyle_unlock;
    /**
     * These are build-time values: pass them to inflation or setContentView, and never persist
     * them.
     */
    public static final int activity_smartapp_defaultstyle_index = R.layout.activity_smartapp_defaultstyle_index;
    public static final int dialog_smartapp_defaultstyle_privacy_policy = R.layout.dialog_smartapp_defaultstyle_privacy_policy;
    public static final int smartapp_defaultstyle_activity_about = R.layout.smartapp_defaultstyle_activity_about;
    public static final int smartapp_defaultstyle_activity_feedback = R.layout.smartapp_defaultstyle_activity_feedback;
    public static final int smartapp_defaultstyle_fragment_operation = R.layout.smartapp_defaultstyle_fragment_operation;
}
