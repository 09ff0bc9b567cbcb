package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleIndexActivity;

/**
 * The app's start screen in this style: privacy dialog, remote config, then the main activity.
 */
public class QXIndexActivity extends DefaultStyleIndexActivity {
}
