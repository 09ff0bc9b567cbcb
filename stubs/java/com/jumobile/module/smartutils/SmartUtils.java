package com.jumobile.module.smartutils;

/**
 * Stand-in for the outside SmartUtils library (not published anywhere we can get it). In the
 * product it keys the decryption of hidden assets; we do not decode those, so it is never
 * available and CommonUtils.decryptStream answers null ("could not decrypt").
 */
public class SmartUtils {

    public static boolean isAvailable() {
        return false;
    }

    public static String getString(String key) {
        throw new UnsupportedOperationException("SmartUtils is not available");
    }

    public static byte[] getBytes(byte[] data) {
        throw new UnsupportedOperationException("SmartUtils is not available");
    }
}
