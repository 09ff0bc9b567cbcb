package com.dorvitix.manager.font.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dorvitix.manager.font.InitApp;

import java.io.File;

/**
 * Uris for saved pictures: a FileProvider Uri for a file, or a new entry in the shared Pictures
 * collection (Android Q and later), pending until markSaved.
 */
public class FileUriUtils {

    public static Uri getUriForPath(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static Uri createMediaUri(String displayName, String ext) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + "." + ext);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ext);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        return InitApp.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Ends the pending state, so other apps see the picture. */
    public static void markSaved(Uri uri) {
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        InitApp.getContext().getContentResolver().update(uri, values, null, null);
    }
}
