package com.draveto.module.smartapp.style.defaultstyle.account.api;

/** The server's answer to a password reset (no fields are read). */
public class ResetResult {
}
