package com.dorvitix.manager.font.model;

import android.content.Context;
import android.os.Parcel;

import com.dorvitix.manager.font.loader.LocalFontLoader;
import com.dorvitix.manager.font.service.DownloadEntry;

import java.io.File;

/**
 * One online font as the server's font list describes it. preview and url are absolute URLs
 * (FontDataManager resolves them against the server address).
 */
public class FontData {

    public int id;
    public String name;
    public String preview;
    public String url;
    public long size;
    public int downloads;
    public String author;
    public String date;

    /**
     * The download of this font: the file goes to the local list's download folder under its name
     * on the server.
     * A whole file there means done (4); a part file left by a stopped download means paused (6).
     */
    public DownloadEntry toDownloadEntry(Context context) {
        DownloadEntry entry = new DownloadEntry();
        entry.url = url;
        entry.path = new File(LocalFontLoader.getDownloadDir(context), url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
        entry.totalSize = size;
        File part = new File(entry.path + DownloadEntry.PART_SUFFIX);
        if (new File(entry.path).isFile()) {
            entry.status = DownloadEntry.STATUS_FINISHED;
            entry.downloadedSize = size;
        } else if (part.isFile()) {
            entry.status = DownloadEntry.STATUS_PAUSED;
            entry.downloadedSize = part.length();
        }
        return entry;
    }

    /** Same field order as readFrom. */
    public void writeTo(Parcel dest) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(preview);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeInt(downloads);
        dest.writeString(author);
        dest.writeString(date);
    }

    public void readFrom(Parcel src) {
        id = src.readInt();
        name = src.readString();
        preview = src.readString();
        url = src.readString();
        size = src.readLong();
        downloads = src.readInt();
        author = src.readString();
        date = src.readString();
    }
}
