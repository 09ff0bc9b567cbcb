/*
 * Adds no code of its own; all behaviour comes from the inherited activity class.
 */
package com.dorvitix.manager.font.wxapi;

import com.draveto.module.smartapp.app.QXWXPayEntryActivity;

public class WXPayEntryActivity extends QXWXPayEntryActivity {}
