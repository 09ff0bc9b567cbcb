package com.draveto.module.smartapp.style.defaultstyle.account.api;

/** The server's answer to a registration: the new account or a code request. */
public class RegisterResult {

    boolean success;
    boolean codeRequired;
    String token;
    String phone;
    long registerTime;

    public boolean isSuccess() {
        return success;
    }

    public boolean needsVerifyCode() {
        return codeRequired;
    }
}
