package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Every field aliases the R.layout id of the same name, like DefaultStyleStrings does for strings.
 */
public final class DefaultStyleLayouts {

    public static final int dialog_smartapp_defaultstyle_pay = R.layout.dialog_smartapp_defaultstyle_pay;
    public static final int dialog_smartapp_defaultstyle_pay_or_reward = R.layout.dialog_smartapp_defaultstyle_pay_or_reward;
    public static final int dialog_smartapp_defaultstyle_remove_ads = R.layout.dialog_smartapp_defaultstyle_remove_ads;
    public static final int dialog_smartapp_defaultstyle_unlock = R.layout.dialog_smartapp_defaultstyle_unlock;
}
