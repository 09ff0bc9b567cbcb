/*
 * Adds nothing to QXIndexActivity; all of its behaviour is inherited.
 */
package com.dorvitix.manager.font.ui.activity;

import com.draveto.module.smartapp.app.QXIndexActivity;

public class IndexActivity extends QXIndexActivity {

}
