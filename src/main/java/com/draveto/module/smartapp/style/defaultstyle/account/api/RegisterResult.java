package com.draveto.module.smartapp.style.defaultstyle.account.api;

/** The server's answer to a registration: the v1 login answer under this family's names. */
public class RegisterResult extends com.draveto.module.smartapp.style.defaultstyle.v1.api.RegisterResult {

    public boolean needsVerifyCode() {
        return isCodeRequired();
    }
}
