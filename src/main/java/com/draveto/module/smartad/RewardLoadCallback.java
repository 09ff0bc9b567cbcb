/*
 * One-method callback that receives a single boolean success flag.
 */
package com.draveto.module.smartad;

public interface RewardLoadCallback {

    void onResult(boolean success);
}
