/*
 * Holds the state of one font download and the rules for moving it between statuses. The mark
 * methods and updateProgress change the status and sizes. getStatusText, getProgressPercent and
 * getInfoText turn that state into display text. Entries cross process boundaries as Parcelables:
 * writeToParcel and CREATOR handle the same six fields in the same order, so a field added to one
 * must go in the same place in the other.
 */
package com.dorvitix.manager.font.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.util.CommonUtils;

import java.io.File;

/**
 * One download: where from (url), where to (path; the bytes go to path + PART_SUFFIX until the
 * file is whole), how far, and its status. id is the task id the service gives it.
 */
public class DownloadEntry implements Parcelable {

    /**
     * A new entry is in this state because status starts at 0.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_STOPPING = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_FAILED = 7;

    /** markFinished's error for a worker stopped by pause or cancel. */
    public static final int ERROR_STOPPED = 1;

    public static final String PART_SUFFIX = ".part";

    public int id;
    public int status;
    public String url;
    public String path;
    public long totalSize;
    public long downloadedSize;

    public DownloadEntry() {
    }

    public String getStatusText(Context context) {
        switch (status) {
            case STATUS_WAITING:
                return context.getString(R.string.download_status_waiting);
            case STATUS_CONNECTING:
                return context.getString(R.string.download_status_connecting);
            case STATUS_DOWNLOADING:
                // The downloading text takes the current percent as its format argument.
                return context.getString(R.string.download_status_downloading, getProgressPercent());
            case STATUS_FINISHED:
                return context.getString(R.string.download_status_finished);
            case STATUS_STOPPING:
                return context.getString(R.string.download_status_stopping);
            case STATUS_PAUSED:
                return context.getString(R.string.download_status_paused);
            case STATUS_FAILED:
                return context.getString(R.string.download_status_failed);
            // STATUS_NONE and any unknown code show an empty string.
            default:
                return "";
        }
    }

    public int getProgressPercent() {
        // For example, 512000 of 2048000 bytes gives 25. A totalSize of 0 or less gives 0 instead
        // of dividing by zero; the product is computed as a long.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    public String getInfoText() {
        return CommonUtils.formatFileSize(downloadedSize) + "/" + CommonUtils.formatFileSize(totalSize);
    }

    /** Back to not downloaded: the part file is removed. */
    public void reset() {
        // The result of delete is ignored; the whole file at path is not touched, so a finished
        // file stays.
        new File(path + PART_SUFFIX).delete();
        downloadedSize = 0;
        status = STATUS_NONE;
    }

    public void markCancelled() {
        // Cancelling is the same as a reset: progress and the part file are both dropped.
        reset();
    }

    public void markPaused() {
        status = STATUS_PAUSED;
    }

    public void markResumed() {
        status = STATUS_CONNECTING;
    }

    public void markFinished(int err) {
        // err 0 gives finished, ERROR_STOPPED (1) gives paused, and any other value gives failed;
        // for example, markFinished(2) gives STATUS_FAILED.
        status = err == 0 ? STATUS_FINISHED : err == ERROR_STOPPED ? STATUS_PAUSED : STATUS_FAILED;
    }

    public void updateProgress(long done, long total) {
        downloadedSize = done;
        totalSize = total;
        // Any progress report moves the entry to downloading, whatever its status was before.
        status = STATUS_DOWNLOADING;
    }

    /** Two entries are the same download when they fetch the same URL to the same file. */
    public boolean matches(DownloadEntry other) {
        // id, status and sizes are ignored. An entry whose url or path is null never matches, not
        // even itself.
        return other != null && url != null && url.equals(other.url) && path != null && path.equals(other.path);
    }

    @Override
    public int describeContents() {
        // The entry holds no file descriptors, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
    }

    public static final Parcelable.Creator<DownloadEntry> CREATOR = new Parcelable.Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel src) {
            DownloadEntry entry = new DownloadEntry();
            entry.id = src.readInt();
            entry.status = src.readInt();
            entry.url = src.readString();
            entry.path = src.readString();
            entry.totalSize = src.readLong();
            entry.downloadedSize = src.readLong();
            return entry;
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };
}
