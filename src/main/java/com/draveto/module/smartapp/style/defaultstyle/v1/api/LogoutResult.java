package com.draveto.module.smartapp.style.defaultstyle.v1.api;

/** The server's answer to a logout (no fields are read). */
public class LogoutResult {
}
