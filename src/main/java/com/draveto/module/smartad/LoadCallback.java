/*
 * Reports whether a load succeeded, as passed to AdManager.loadPopup.
 */
package com.draveto.module.smartad;

public interface LoadCallback {

    void onResult(boolean success);
}
