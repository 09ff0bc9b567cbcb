/*
 * Mirrors a set of R.id values as constants of its own class, each field equal to the id of the
 * same name. Resource ids are assigned at build time and may differ between builds, so these
 * values suit runtime lookups, not storage.
 */
package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Every field aliases the R.id of the same name, like DefaultStyleStrings does for strings.
 */
public final class DefaultStyleIds {

    public static final int btn_no = R.id.btn_no;
    public static final int btn_yes = R.id.btn_yes;
    public static final int message = R.id.message;
    public static final int title = R.id.title;
    public static final int btn_open_operation_app = R.id.btn_open_operation_app;
    public static final int channel_name_content = R.id.channel_name_content;
    public static final int contact = R.id.contact;
    public static final int description = R.id.description;
    public static final int icon = R.id.icon;
    public static final int name = R.id.name;
    public static final int package_name_content = R.id.package_name_content;
    public static final int version_code_content = R.id.version_code_content;
    public static final int version_name = R.id.version_name;
}
