package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Aliases of the theme attributes the user center screens read (the colour of the send-code
 * button).
 */
public final class Attrs {

    public static final int send_code_color = R.attr.send_code_color;
}
