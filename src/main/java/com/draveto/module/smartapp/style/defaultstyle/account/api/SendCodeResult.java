package com.draveto.module.smartapp.style.defaultstyle.account.api;

/** The server's answer to a send-code request (no fields are read). */
public class SendCodeResult {
}
