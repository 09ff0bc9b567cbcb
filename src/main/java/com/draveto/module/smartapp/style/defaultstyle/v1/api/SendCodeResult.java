package com.draveto.module.smartapp.style.defaultstyle.v1.api;

/** The server's answer to a send-code request (no fields are read). */
public class SendCodeResult {
}
