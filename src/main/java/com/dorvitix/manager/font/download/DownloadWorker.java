package com.dorvitix.manager.font.download;

import android.content.Context;

import com.dorvitix.manager.font.net.HttpClientHolder;
import com.dorvitix.manager.font.service.DownloadEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an entry's url into its path on a background thread. The bytes go to a part file
 * that becomes the path when whole; a part file left by an earlier run is continued with a Range
 * request. Between reads it asks the listener whether the task was stopped (pause or cancel).
 */
public class DownloadWorker implements Runnable {

    public interface DownloadListener {
        /** The worker stopped because isCancelled said so. */
        void pause(int id);

        boolean isCancelled(int id);

        /** The worker is connecting (again). */
        void resume(int id);

        void onProgress(int id, long progress, long total);

        /** error 0: the file is whole; ERROR_STOPPED: stopped by the listener; other: failed. */
        void onFinished(int id, int error);
    }

    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_IO = 3;

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Context context;
    private final DownloadEntry entry;
    private final DownloadListener listener;
    private final int taskId;

    public DownloadWorker(Context context, DownloadEntry entry, DownloadListener listener) {
        this.context = context;
        this.entry = entry;
        this.listener = listener;
        this.taskId = nextId.getAndIncrement();
    }

    public int getTaskId() {
        return taskId;
    }

    public void start() {
        new Thread(this, "download-" + taskId).start();
    }

    @Override
    public void run() {
        listener.resume(taskId);
        File target = new File(entry.path);
        File part = new File(entry.path + DownloadEntry.PART_SUFFIX);
        int error = download(part);
        if (error == 0 && !part.renameTo(target)) {
            error = ERROR_IO;
        }
        if (error == DownloadEntry.ERROR_STOPPED) {
            listener.pause(taskId);
        }
        listener.onFinished(taskId, error);
    }

    private int download(File part) {
        long done = part.isFile() ? part.length() : 0;
        Request.Builder builder = new Request.Builder().url(entry.url);
        if (done > 0) {
            builder.header("Range", "bytes=" + done + "-");
        }
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            boolean append = response.code() == 206;
            if (!append) {
                if (response.code() != 200 || body == null) {
                    return ERROR_NETWORK;
                }
                // The server sent the whole file, so it is written from the start.
                done = 0;
            }
            long length = body.contentLength();
            long total = length >= 0 ? done + length : -1;
            part.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (listener.isCancelled(taskId)) {
                        return DownloadEntry.ERROR_STOPPED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(taskId, done, total);
                    }
                }
            }
            return total > 0 && done != total ? ERROR_NETWORK : 0;
        } catch (IOException e) {
            return ERROR_NETWORK;
        }
    }
}
