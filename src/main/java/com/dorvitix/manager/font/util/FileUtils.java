package com.dorvitix.manager.font.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the file at src to dst, overwriting dst. Returns false if either cannot be opened or
     * the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            CommonUtils.copyStream(in, os);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
