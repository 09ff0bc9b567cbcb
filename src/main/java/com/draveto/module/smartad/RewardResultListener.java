/*
 * One-method listener that receives a single boolean success flag.
 */
package com.draveto.module.smartad;

public interface RewardResultListener {

    void onResult(boolean success);
}
