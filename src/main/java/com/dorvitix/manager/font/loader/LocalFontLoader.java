/*
 * Keeps the list of font files found on the device, plus a filtered and sorted view of it for UI
 * listeners. The constructor registers the broadcast receiver, reads the saved sort mode and
 * starts the first scan. scan lists two folders on a background thread and posts the result to the
 * main thread, where it replaces allFonts and calls update(2). update rebuilds fonts from allFonts
 * using the current filter and sort mode, then messages each listener. The filter and sort setters
 * call update(4) on the caller's thread; release unregisters the receiver, and any scan result
 * arriving after it is ignored.
 */
package com.dorvitix.manager.font.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorvitix.manager.font.model.FontConfig;
import com.dorvitix.manager.font.prefs.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the font files in the system fonts folder and in the app's download folder. The scan runs
 * on a background thread; listeners get what=N with arg1 2 after a scan and arg1 4 after the
 * filter or the order changed. It scans again when a download finishes
 * (the DownloadService broadcast ACTION_ENTRY_CHANGED).
 */
public class LocalFontLoader {

    public static final String ACTION_ENTRY_CHANGED = "com.dorvitix.manager.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED";

    /**
     * This value is saved in preferences under local_font_sort_by. Any value other than SORT_NAME
     * or SORT_DATE leaves the scan order unchanged, because update only tests those two.
     */
    private static final int SORT_NAME = 1;
    private static final int SORT_DATE = 2;
    private static final int SORT_NONE = 4;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Handler, Integer> listeners = new LinkedHashMap<>();
    /**
     * The last scan's result in the order found, replaced as a whole and never edited; fonts is
     * always rebuilt from it.
     */
    private ArrayList<FontConfig> allFonts = new ArrayList<>();
    private ArrayList<FontConfig> fonts = new ArrayList<>();
    /**
     * Kept trimmed and lowercased so that update can compare it with lowercased names; empty means
     * no filtering.
     */
    private String filter = "";
    private int sortMode;
    /**
     * Set only by release; the posted scan result checks it before touching any state.
     */
    private boolean released;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scan();
        }
    };

    /** The folder the app downloads fonts into. */
    public static File getDownloadDir(Context context) {
        return context.getExternalFilesDir("fonts");
    }

    public LocalFontLoader(Context context) {
        // Falls back to the given context when getApplicationContext returns null; release
        // unregisters from the same context kept here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter intentFilter = new IntentFilter(ACTION_ENTRY_CHANGED);
        // From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, intentFilter);
        }
        // starts in the order last chosen in the filter dialog
        sortMode = PrefsUtils.getInt(this.context, "local_font_sort_by", SORT_NONE);
        // fonts stays empty until this scan's result is posted; listeners added before then get
        // event 2 when it arrives.
        scan();
    }

    public void addListener(Handler handler, int what) {
        listeners.put(handler, what);
    }

    public void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    public void release() {
        // Guards against a second unregisterReceiver, which throws IllegalArgumentException for a
        // receiver that is no longer registered.
        if (!released) {
            released = true;
            listeners.clear();
            context.unregisterReceiver(receiver);
        }
    }

    /** The filtered and sorted fonts; a new list each time they change, never changed in place. */
    public ArrayList<FontConfig> getFonts() {
        return fonts;
    }

    public void setFilter(String filter) {
        // For example, "  Roboto " becomes "roboto", and null clears the filter.
        this.filter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        update(4);
    }

    /** Sorts by name. */
    public void sortByName() {
        sortMode = SORT_NAME;
        update(4);
    }

    /** Sorts by date, newest first. */
    public void sortByDate() {
        sortMode = SORT_DATE;
        update(4);
    }

    /** Keeps the order the files were found in. */
    public void sortByNone() {
        sortMode = SORT_NONE;
        update(4);
    }

    private void scan() {
        // getExternalFilesDir can return null when external storage is unavailable; that case is
        // skipped below.
        final File[] dirs = {new File("/system/fonts"), getDownloadDir(context)};
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FontConfig> found = new ArrayList<>();
                for (File dir : dirs) {
                    // listFiles returns null for a missing or unreadable folder, so such folders
                    // are skipped.
                    File[] files = dir == null ? null : dir.listFiles();
                    if (files == null) {
                        continue;
                    }
                    for (File file : files) {
                        String fileName = file.getName();
                        String lower = fileName.toLowerCase(Locale.ROOT);
                        // The extension check is case-insensitive, so "Roboto.TTF" passes; folders
                        // and other file types are dropped.
                        if (!file.isFile() || !(lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc"))) {
                            continue;
                        }
                        FontConfig fc = new FontConfig();
                        // The id is the file's position across both folders in this scan (0 to
                        // n-1), so the same file can get a different id after a rescan.
                        fc.id = found.size();
                        // Only the last extension is dropped: "NotoSans-Bold.ttf" gives
                        // "NotoSans-Bold". The suffix check guarantees there is a dot.
                        fc.name = fileName.substring(0, fileName.lastIndexOf('.'));
                        fc.size = file.length();
                        fc.time = file.lastModified();
                        fc.data = file.getAbsolutePath();
                        found.add(fc);
                    }
                }
                // Posting to the main looper means allFonts and fonts are replaced on the main
                // thread, where listeners receive the messages.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        allFonts = found;
                        update(2);
                    }
                });
            }
        }, "LocalFontLoader").start();
    }

    private void update(int event) {
        ArrayList<FontConfig> list = new ArrayList<>();
        for (FontConfig fc : allFonts) {
            // Substring match on the lowercased name: the filter "sans" keeps "NotoSans-Bold".
            if (filter.isEmpty() || fc.name.toLowerCase(Locale.ROOT).contains(filter)) {
                list.add(fc);
            }
        }
        if (sortMode == SORT_NAME) {
            // Name order ignores case. Date order compares b with a so the newest comes first.
            // With SORT_NONE, system fonts stay ahead of downloads.
            Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
        } else if (sortMode == SORT_DATE) {
            Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
        }
        // Assigns a new list, so a list returned earlier by getFonts keeps its old contents.
        fonts = list;
        // Iterates over a copy of the entries, so a listener added or removed while messages are
        // sent does not disturb the loop; arg1 carries the event and arg2 is 0.
        for (Map.Entry<Handler, Integer> e : new ArrayList<>(listeners.entrySet())) {
            e.getKey().obtainMessage(e.getValue(), event, 0).sendToTarget();
        }
    }
}
