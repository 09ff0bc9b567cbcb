package com.draveto.module.smartapp.style.defaultstyle.v1.api;

/** The server's answer to an account deletion (no fields are read). */
public class DeleteAccountResult {
}
