package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Every field aliases the R.id of the same name, like DefaultStyleStrings does for strings.
 */
public final class DefaultStyleIds {

    public static final int btn_no = R.id.btn_no;
    public static final int btn_yes = R.id.btn_yes;
    public static final int message = R.id.message;
    public static final int title = R.id.title;
}
