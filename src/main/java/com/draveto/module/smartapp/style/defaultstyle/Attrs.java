package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Aliases of the theme attributes the user center screens read (the colour of the send-code
 * button); codeButtonTextColor is send_code_color under another version's name.
 */
public final class Attrs {

    public static final int send_code_color = R.attr.send_code_color;
    public static final int codeButtonTextColor = R.attr.send_code_color;
}
