/*
 * Collects static helpers used across the app: hashing and hex encoding, file and object
 * persistence, reading plain or XOR-encrypted asset lines, storage and picture-directory lookup,
 * recursive deletion, toasts, text highlighting, APK installation and an HTTP check of a remote
 * Last-Modified date. Most helpers swallow exceptions and report failure through a null, false, -1
 * or empty result rather than by throwing. The encrypted-asset path chains readEncryptedAssetLines
 * to decryptStream and then readLines. The toast overloads all funnel into one method that
 * positions the toast with dpToPx. The only shared state is the lazily created main-thread
 * Handler.
 */
package com.dorvitix.manager.font.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorvitix.manager.font.net.HttpClientHolder;
import com.jumobile.module.smartutils.SmartUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SyncFailedException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    /**
     * Log tag used by copyAssetTo when an asset copy fails.
     */
    private static final String TAG = "k";
    /**
     * Created on the first getMainHandler call and reused by every later call.
     */
    private static Handler sApplicationHandler = null;

    /**
     * Returns the 16-byte MD5 digest of data, or null when the MD5 algorithm cannot be obtained,
     * because the lookup exception is swallowed.
     */
    public static byte[] md5(byte[] data) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }

        if (md != null) {
            md.update(data);
            return md.digest();
        }
        return null;
    }

    /**
     * A null digest from md5 passes through bytesToHex, so the result is null when MD5 is
     * unavailable.
     */
    public static String md5HexOf(byte[] data) {
        return bytesToHex(md5(data));
    }

    public static String md5Hex(String content) {
        if (content == null) {
            return null;
        }

        // String.getBytes() without a charset uses the platform default, so the hash of non-ASCII
        // text depends on that encoding.
        return bytesToHex(md5(content.getBytes()));
    }

    /**
     * Encodes each byte as two uppercase hex digits, so the output is always twice the input
     * length; null input gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        final String hexChars = "0123456789ABCDEF";
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The masks work on the int-promoted byte, so negative bytes still map correctly: 0xA5
            // (-91) gives (0xA0 >> 4) = 10 -> 'A' and 0x05 -> '5', producing "A5".
            hex.append(hexChars.charAt((bytes[i] & 0xF0) >> 4)).append(
                    hexChars.charAt((bytes[i] & 0x0F)));
        }
        return hex.toString();
    }

    public static void launchApp(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launch activity; that
            // failure, like any other, is swallowed and nothing is started.
            context.startActivity(context.getPackageManager()
                    .getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
        }
    }

    /**
     * load an object from a file.
     *
     * @param strfile
     * @return
     */
    public static Object readObject(String strfile) {
        // Stays null when the file is missing, unreadable or holds an incompatible serialized
        // form, so callers cannot tell a stored null from a failure.
        Object result = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(new File(strfile)));

            result = ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * write the object into a file.
     *
     * @param strfile
     * @param object
     */
    public static void writeObject(String strfile, Object object) {
        ObjectOutputStream oos = null;
        try {
            // Any existing file is overwritten. The object must be serializable; otherwise the
            // exception is swallowed and the file may be left truncated.
            oos = new ObjectOutputStream(new FileOutputStream(new File(strfile)));
            oos.writeObject(object);
        } catch (Exception e) {
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * write the string into a file.
     *
     * @param path
     * @param content
     * @return false if writing failed.
     */
    public static boolean writeStringToFile(String path, String content) {
        File file = new File(path);
        BufferedWriter writer = null;
        try {
            // FileWriter without append truncates the file, so the content replaces whatever was
            // there.
            writer = new BufferedWriter(new FileWriter(file), 512);
            writer.write(content);
        } catch (Exception e) {
            // Only failures while opening or writing give false; a failure while closing is
            // ignored and still yields true.
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * read the content from an encrypted asset file.
     *
     * @param context
     * @param filename
     * @return
     */
    public static List<String> readEncryptedAssetLines(Context context, String filename) {
        try {
            // The asset name is used both to open the asset and as the lookup key that
            // decryptStream passes to SmartUtils, so renaming an asset changes its key.
            InputStream _is = decryptStream(context.getAssets().open(filename), filename);
            if (_is != null) {
                // A null result means the asset could not be opened or decrypted; an empty list
                // means decryption worked but no usable lines were read.
                List<String> list = readLines(new InputStreamReader(_is));
                return list;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * read the content from asset file.
     *
     * @param context
     * @param filename
     * @return
     */
    public static List<String> readAssetLines(Context context, String filename) {
        InputStream _is = null;
        try {
            // Returns null only when the asset cannot be opened; read failures later surface as an
            // empty list from readLines.
            _is = context.getAssets().open(filename);
        } catch (IOException e) {
            return null;
        }
        return readLines(new InputStreamReader(_is));
    }

    /**
     * read the content from readable stream. returns the content as String array.
     *
     * @param reader
     * @return an empty list will be returned if failed to read content.
     */
    public static List<String> readLines(Reader reader) {
        // Collects trimmed lines, skipping any that start with '#'. The '#' test is applied before
        // trimming, so an indented "  #x" is kept as "#x".
        List<String> list = new ArrayList<String>();

        BufferedReader br = null;
        try {
            br = new BufferedReader(reader, 1024);
            String line = null;
            // Reading stops at end of stream and also at the first empty line, so any lines after
            // a blank line are not returned.
            while (!TextUtils.isEmpty(line = br.readLine())) {
                if (!line.startsWith("#")) {
                    list.add(line.trim());
                }
            }
        } catch (Exception e) {
            return new ArrayList<String>(0);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }

        // Always returns a list, never null, so callers only need to check whether it is empty.
        if (list.size() > 0) {
            return list;
        } else {
            return new ArrayList<String>(0);
        }
    }

    /**
     * decrypt the stream.
     *
     * @param is
     * @param key
     * @return
     */
    public static InputStream decryptStream(InputStream is, String key) {
        // Returns null when SmartUtils reports it is unavailable or any step throws. Otherwise the
        // whole stream is decoded into memory and returned as a byte-array stream.
        try {
            if (!SmartUtils.isAvailable()) {
                return null;
            }
            String keyStr = SmartUtils.getString(key);
            // The key bytes come from SmartUtils applied to the UTF-8 bytes of the string it maps
            // the given key to; an empty key array would make the modulo below throw, which is
            // caught and turns into null.
            byte[] sKey = SmartUtils.getBytes(keyStr.getBytes("UTF-8"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int len = -1;
            int offset = 0;
            while ((len = is.read(tmp)) >= 0) {
                // xor each byte with the key.
                for (int i = 0; i < len; ++i) {
                    // The offset runs across all 1024-byte chunks, so the key keeps cycling over
                    // the whole stream; with a 16-byte key, byte 1030 is combined with sKey[1030 %
                    // 16] = sKey[6]. Applying the same XOR again restores the input.
                    tmp[i] = (byte) (tmp[i] ^ sKey[offset++ % sKey.length]);
                }
                baos.write(tmp, 0, len);
            }
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * sync the file to storage with the specified path.
     *
     * @param path
     */
    public static void syncFile(String path) {
        FileOutputStream fos = null;
        try {
            // Opening in append mode avoids truncating the file; the stream exists only to reach
            // its descriptor for sync().
            fos = new FileOutputStream(path, true);
            // Asks the OS to flush this file's buffered data to the storage device. All failures
            // are ignored, so the caller gets no signal.
            fos.getFD().sync();
        } catch (FileNotFoundException e) {
        } catch (SyncFailedException e) {
        } catch (IOException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * check whether the phone is MIUI or not.
     *
     * @return
     */
    public static boolean isMiui() {
        BufferedReader bufferedReader = null;
        String propResult = null;
        try {
            // Runs getprop for the MIUI version code property; a non-empty first line of output is
            // taken to mean the device runs MIUI.
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            propResult = bufferedReader.readLine();
            // Closing here and again in finally is harmless because a second close of a
            // BufferedReader has no effect.
            bufferedReader.close();
        } catch (Exception e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }
        return !TextUtils.isEmpty(propResult);
    }

    public static void showShortToast(Context context, String toast) {
        showToast(context, toast, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int toastId) {
        showToast(context, toastId, Toast.LENGTH_SHORT);
    }

    /**
     * does the target brand manufacturer?
     *
     * @param brand
     * @return
     */
    public static boolean isBrand(String brand) {
        boolean result = false;
        try {
            // Build.BRAND is lower-cased before the substring test, so the argument must be
            // lowercase to match; a partial name also matches, for example "hua" matches "huawei".
            if (!TextUtils.isEmpty(Build.BRAND)
                    && Build.BRAND.toLowerCase().contains(brand)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * whether the specified package is installed or not.
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // getPackageInfo throws NameNotFoundException for an absent package, which the
                // catch turns into false.
                PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
                return pkgInfo != null;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * remove utf-8 BOM head.
     *
     * @param text
     * @return
     */
    public static String stripBom(String text) {
        // Removes at most one leading U+FEFF character; text without one is returned unchanged.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /**
     * Sends a GET through the shared OkHttp client and parses the Last-Modified header as an RFC
     * 1123 date in epoch milliseconds. Returns -1 on a non-200 status, network error, missing
     * header or unparsable date.
     */
    public static long getLastModified(Context context, String url) {
        long lastModify = -1L;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            // Only the status and headers are read, so the body is released right away.
            response.close();
            // Status and headers stay readable after the response is closed, so checking them
            // afterwards is fine.
            if (response.code() == 200) {
                String lastModifyStr = response.header("Last-Modified");

                // Locale.US keeps English day and month names parseable whatever the device locale
                // is.
                SimpleDateFormat format = new SimpleDateFormat(
                        "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                lastModify = format.parse(lastModifyStr).getTime();
            }
        } catch (Exception e) {
        }
        return lastModify;
    }

    /**
     * format the size in bytes as KB or MB.
     *
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        // NumberFormat follows the default locale, so the separator may be a comma and large
        // values may get grouping marks.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // Zero is special-cased as "0KB"; every other value below 1 MiB, including negatives, is
        // shown in KB.
        if (size == 0L) {
            return "0KB";
        }
        if (size < 1048576L) {
            // Example: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5KB"; 1000 bytes gives
            // 0.9765625, rounded to "0.98KB".
            return format.format(size / 1024.0f) + "KB";
        }
        // Example: 3,670,016 bytes gives 3.5 after two divisions by 1024, shown as "3.5MB". There
        // is no larger unit, so gigabyte sizes are shown as thousands of MB.
        return format.format(size / 1024.0f / 1024.0f) + "MB";
    }

    /**
     * dp - > pixel unit.
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, so 5 px, where plain truncation would give 4.
        return (int) (dp * scale + 0.5f);
    }

    public static void showToast(Context context, int toastId, int duration) {
        showToast(context, context.getString(toastId), duration);
    }

    public static void showToast(Context context, String toast, int duration) {
        Toast t = Toast.makeText(context, toast, duration);
        // Places the toast at the bottom centre, lifted 120dp so it sits above the navigation
        // area; both showShortToast overloads use this placement.
        t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(
                context, 120));
        t.show();
    }

    /**
     * read the raw resource content.
     */
    public static String readRawResource(Context context, int rawResId) {
        InputStream is = context.getResources().openRawResource(rawResId);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder();
        // try-with-resources on the existing reader closes it, and with it the raw resource
        // stream, on both success and failure.
        try (reader) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // Every line, including the last one, gets a trailing '\n', so a resource without
                // a final newline gains one.
                builder.append('\n');
            }
        } catch (Exception e) {
            // Discarding the builder makes a read failure return null instead of partial content.
            builder = null;
        }
        return builder == null ? null : builder.toString();
    }

    /**
     * @return the storage paths in the phone.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        // Exceptions are swallowed, so the result may be empty or hold only the paths collected
        // before the failure.
        ArrayList<String> storagePaths = new ArrayList<String>();

        // query the standard SDCard.
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            // sdk version smaller than 14, use standard method.
            if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                String standPath = Environment.getExternalStorageDirectory()
                        .getPath();
                if (!TextUtils.isEmpty(standPath)) {
                    storagePaths.add(standPath);
                }
                // query the mount points. the storage is correctly mounted
                // must has 4 sections at least.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(new File("/proc/mounts"))));
                String line = null;
                String[] parts = null;
                String mountPoint = null;
                while ((line = reader.readLine()) != null) {
                    // Only mount lines owned by uid 1000 and gid 1015 are treated as storage, and
                    // those naming asec are skipped. The second space-separated field is the mount
                    // point, and paths already in the list are not added again.
                    if (line.contains("uid=1000") && line.contains("gid=1015")) {
                        if (!line.contains("asec")) {
                            parts = line.split(" ");
                            if (parts.length >= 4) {
                                mountPoint = parts[1];
                                if (!storagePaths.contains(mountPoint)) {
                                    storagePaths.add(mountPoint);
                                }
                            }
                        }
                    }
                }
                // The reader is closed only on the normal path; an exception while reading skips
                // this line.
                reader.close();
            } else {
                StorageManager storageManager = (StorageManager) context
                        .getSystemService(Context.STORAGE_SERVICE);
                // paths include internal memory directory and external sdcard directory.
                Class<?> volumeClass = Class.forName("android.os.storage.StorageManager");
                Method getVolumesMethod = volumeClass.getMethod("getVolumePaths");
                String[] paths = (String[]) getVolumesMethod.invoke(storageManager);
                for (String p : paths) {
                    storagePaths.add(p);
                }
            }
        } catch (Exception e) {
        }
        return storagePaths;
    }

    /**
     * copy the input stream to output stream.
     *
     * @param in
     * @param os
     * @throws java.io.IOException
     */
    public static void copyStream(InputStream in, OutputStream os)
            throws IOException {
        // Copies in 4 KB chunks until read returns 0 or -1, then flushes. Neither stream is closed
        // here; callers such as copyAssetTo close them.
        byte[] buffer = new byte[4 * 1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
        os.flush();
    }

    /**
     * copy the asset file to designated path.
     *
     * @param context
     * @param fileName
     * @param toPath
     * @return
     */
    public static boolean copyAssetTo(Context context, String fileName,
                                      String toPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getAssets().open(fileName);
            // FileOutputStream truncates an existing target, so the asset replaces it.
            output = new FileOutputStream(toPath);
            // copy the file.
            copyStream(input, output);
            return true;
        } catch (Exception e) {
            // This is the only helper that logs its failure before returning false.
            Log.e(TAG, "copyAssetsTo failed ", e);
            return false;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * the storage at the specified path has enough space for the file size.
     *
     * @param fileSize
     * @param path
     * @return
     */
    public static boolean hasEnoughSpace(long fileSize, String path) {
        // StatFs throws for an invalid path; that exception is not caught here and reaches the
        // caller.
        StatFs fs = new StatFs(path);
        long blockSize = fs.getBlockSize();
        // The comparison is strict: with 1000 free blocks of 4096 bytes (4,096,000 bytes), a
        // 4,096,000-byte file is reported as not fitting.
        return fileSize < fs.getAvailableBlocks() * blockSize;
    }

    /**
     * cancel the dialog if it's been showing.
     *
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // The null check and isShowing check let callers pass a dialog that was never shown, or is
        // already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * get the application handler for running in main thread.
     *
     * @return
     */
    public static Handler getMainHandler() {
        // Created lazily on the main looper, so anything posted to it runs on the UI thread
        // whichever thread calls this.
        if (sApplicationHandler == null) {
            sApplicationHandler = new Handler(Looper.getMainLooper()) {
            };
        }
        return sApplicationHandler;
    }

    /**
     * get the file with the given name in the pictures directory.
     *
     * @return
     */
    public static File getPicturesFile(String fileName) {
        File dir = getPicturesDir();
        // Returns null when getPicturesDir falls back to a directory that does not exist; the file
        // itself need not exist.
        if (dir != null && dir.exists()) {
            return new File(dir, fileName);
        }
        return null;
    }

    /**
     * get the picture directory.
     *
     * @return the directory for pictures.
     */
    @SuppressLint("NewApi")
    public static File getPicturesDir() {
        File targetDir = null;
        // Before FROYO the public Pictures directory did not exist, so the storage root is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            targetDir = Environment.getExternalStorageDirectory();
        } else {
            targetDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        // Falls back to the storage root whenever the Pictures directory is unavailable or cannot
        // be created.
        if (targetDir == null) {
            return Environment.getExternalStorageDirectory();
        }

        if (!targetDir.exists()) {
            // A plain file with the directory's name would block mkdirs, so it is removed first.
            if (targetDir.isFile()) {
                targetDir.delete();
            }
            if (!targetDir.mkdirs()) {
                return Environment.getExternalStorageDirectory();
            }
        }
        return targetDir;
    }

    /**
     * delete the file. if it's a directory, all its sub files will be deleted.
     *
     * @param dir        if it's a file, delete is immediately.
     * @param toBeKept   file to be kept.
     * @param deleteSelf whether to delete the directory or not.
     */
    public static void deleteRecursively(File dir, File toBeKept,
                                         boolean deleteSelf) {
        if (!dir.exists()) {
            return;
        }

        String toBeKeptPath = null;
        if (toBeKept != null) {
            toBeKeptPath = toBeKept.getAbsolutePath();
        }

        // toBeKept is compared by absolute path against files only. Subdirectories are always
        // recursed with the same deleteSelf flag, so with deleteSelf false every level keeps its
        // now-empty directories.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be listed; the method then leaves
            // it untouched.
            if (files == null) {
                return;
            } else if (files.length > 0) {
                for (File f : files) {
                    if (f.isFile()) {
                        if (toBeKeptPath == null
                                || !toBeKeptPath.equals(f.getAbsolutePath())) {
                            f.delete();
                        }
                    } else {
                        deleteRecursively(f, toBeKept, deleteSelf);
                    }
                }
                if (deleteSelf) {
                    // This delete fails quietly if the kept file, or anything that could not be
                    // removed, is still inside.
                    dir.delete();
                }
            } else {
                if (deleteSelf) {
                    dir.delete();
                }
            }
        } else {
            // When the argument is a plain file it is deleted even if it is the same file as
            // toBeKept.
            dir.delete();
        }
    }

    /**
     * delete all files in the specified dir except 'appointed'.
     */
    public static void deleteFilesExcept(String dirPath, String appointed) {
        // An empty or null name means nothing is kept; otherwise the named path is spared. The top
        // directory itself always survives because deleteSelf is false.
        if (TextUtils.isEmpty(appointed)) {
            deleteRecursively(new File(dirPath), null, false);
        } else {
            deleteRecursively(new File(dirPath), new File(appointed), false);
        }
    }

    /**
     * delete all files in the specified dir.
     */
    public static void deleteFiles(String dirPath) {
        deleteFilesExcept(dirPath, null);
    }

    /**
     * get the highlighted string.
     *
     * @param context
     * @param target  the target string resource id.
     * @param color   the color that will be applied to highlights.
     * @param args    the words which need highlighting.
     * @return
     */
    public static SpannableStringBuilder getHighlightedString(Context context,
                                                              int target, int color, String... args) {
        // Without arguments the resource is returned unformatted and unhighlighted.
        if (args == null) {
            return new SpannableStringBuilder(context.getString(target));
        }

        // The same strings fill the format placeholders and are then searched for in the result,
        // so each inserted value is what gets coloured.
        String formatString = context.getString(target, (Object[]) args);
        return highlightText(context, formatString, color, args);
    }

    public static SpannableStringBuilder highlightText(Context context, String text, int color, String... highlightTexts) {
        if (highlightTexts == null) {
            return new SpannableStringBuilder(text);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // color is a color resource id, resolved here to the actual ARGB value.
        int highlightColor = context.getResources().getColor(color);

        int index = 0;
        int length = highlightTexts.length;
        int highlightIndex[] = new int[length];
        // Matches are searched in order, each starting after the previous match. In "a b a" with
        // highlights "a","a", the first is found at 0, the search resumes at 1, and the second is
        // found at 4. The loop stops at the first null entry or the first text that is not found,
        // leaving later entries uncoloured.
        for (int i = 0; i < length && highlightTexts[i] != null; i++) {
            highlightIndex[i] = text.indexOf(highlightTexts[i], index);
            if (-1 == highlightIndex[i]) {
                break;
            }
            index = highlightIndex[i] + highlightTexts[i].length();
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted later at the end of a span take the
            // colour, while text inserted at its start does not.
            builder.setSpan(new ForegroundColorSpan(highlightColor),
                    highlightIndex[i],
                    highlightIndex[i] + highlightTexts[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * install the target apk file.
     *
     * @param context
     * @param filePath
     */
    public static void installApk(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = null;
            File apkFile = new File(filePath);
            try {
                // getUriForFile throws when the path is outside the provider's configured roots;
                // the exception is caught so the cache-copy fallback can run.
                apkUri = FileProvider.getUriForFile(context, "com.dorvitix.manager.font.fileprovider", apkFile);
            } catch (Exception e) {

            }

            if (apkUri == null) {
                // try to get by cache directory.
                File cacheDir = context.getCacheDir();
                // The copy goes to a fixed name under the cache directory, a location that is
                // expected to be covered by the provider.
                File inApkFile = new File(cacheDir.getPath()
                        + "/apk_file/intermediate_install_file.apk");
                if (!inApkFile.getParentFile().exists()) {
                    inApkFile.getParentFile().mkdirs();
                }
                if (FileUtils.copyFile(filePath, inApkFile.getPath())) {
                    apkUri = FileProvider.getUriForFile(context, "com.dorvitix.manager.font.fileprovider", inApkFile);
                }
            }
            if (apkUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the installer temporary read access to the content URI; without it the
                // installer could not open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                // Reached only when neither the original path nor the cache copy produced a URI.
                CommonUtils.showShortToast(context, "failed");
            }
        } else {
            // Before N the raw file URI is passed directly, so the installer must be able to read
            // the file at its original path.
            Uri installTarget = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(installTarget, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
