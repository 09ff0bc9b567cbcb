package com.dorvitix.manager.font.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvitix.manager.font.InitApp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap loading, scaling and saving (PNG) for the text image editor and the share screen.
 */
public class BitmapUtil {

    /** A w x h bitmap filled with the ARGB colour (the editor's colour background). */
    public static Bitmap createColorBitmap(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A drawable resource at its own size. */
    public static Bitmap loadResource(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(InitApp.getContext().getResources(), resId, options);
    }

    /** An image file, decoded at the smallest power-of-two reduction that still covers w x h. */
    public static Bitmap loadScaledPath(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Scales to w x h; recycle drops the source when a new bitmap was made. */
    public static Bitmap scaleBitmap(Bitmap src, int w, int h, boolean recycle) {
        if (src == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        if (recycle && scaled != src && !src.isRecycled()) {
            src.recycle();
        }
        return scaled;
    }

    public static boolean saveToFile(Bitmap bitmap, String path) {
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToUri(Bitmap bitmap, Uri uri) {
        if (uri == null) {
            return false;
        }
        try (OutputStream os = InitApp.getContext().getContentResolver().openOutputStream(uri)) {
            return os != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return false;
        }
    }
}
