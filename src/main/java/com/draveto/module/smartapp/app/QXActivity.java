/*
 * Adds nothing of its own and inherits all behaviour from DefaultStyleBaseActivity.
 */
package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseActivity;

public class QXActivity extends DefaultStyleBaseActivity {
}
