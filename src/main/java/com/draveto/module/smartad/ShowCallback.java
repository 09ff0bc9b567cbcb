/*
 * One-method callback handed a single boolean flag telling whether it succeeded.
 */
package com.draveto.module.smartad;

public interface ShowCallback {

    void onResult(boolean success);
}
