package com.draveto.module.smartapp.style.defaultstyle.v1.api;

/** The server's answer to a login: the account (token, phone, register time) or a code request. */
public class RegisterResult {

    boolean success;
    boolean codeRequired;
    String token;
    String phone;
    long registerTime;

    public boolean isSuccess() {
        return success;
    }

    public boolean isCodeRequired() {
        return codeRequired;
    }
}
