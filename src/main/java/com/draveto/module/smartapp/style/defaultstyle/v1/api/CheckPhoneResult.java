package com.draveto.module.smartapp.style.defaultstyle.v1.api;

/** The server's answer to a phone check. */
public class CheckPhoneResult {

    boolean registered;
    boolean checkPass;

    /** True: the password alone signs in; false: a verification code is needed too. */
    public boolean isCheckPass() {
        return checkPass;
    }

    public boolean isRegistered() {
        return registered;
    }
}
