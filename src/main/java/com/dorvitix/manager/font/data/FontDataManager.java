/*
 * Keeps one category's online font list in memory and gives the UI a sorted, filtered copy. load
 * runs fetch on a single background executor and posts the result back to the main looper, so
 * fonts, shownFonts and the load state change only in posted main-thread runnables or in the
 * public calls. Every new list, sort or search runs applyOrder and then filter, and then sends
 * each registered handler a message with its own what. release should be the last call, because it
 * drops the handlers, stops the executor and makes any pending result be ignored.
 */
package com.dorvitix.manager.font.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvitix.manager.font.model.FontData;
import com.dorvitix.manager.font.net.HttpClientHolder;
import com.dorvitix.manager.font.prefs.PrefsUtils;
import com.draveto.module.smartapp.base.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The online font list of the current category. It is loaded from the server
 * ({@code <serverUrl>/fonts/list/<cid>.json}, a JSON array of fonts with id, name, preview, file,
 * size, downloads, author and date; paths are relative to the server) off the main thread, kept in
 * the saved order ("online_font_sort_by") and filtered by the search text. Registered handlers get
 * what with arg1 2 on a new list, 3 on a new order or filter, and 4 with arg2 10 on a failed load.
 */
public class FontDataManager {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Insertion order sets the order of notifications. Registering a handler again replaces its
     * what value.
     */
    private final Map<Handler, Integer> handlers = new LinkedHashMap<Handler, Integer>();

    private final ArrayList<FontData> fonts = new ArrayList<FontData>();
    /**
     * Fonts from fonts that match query, kept in fonts' order and rebuilt by filter.
     */
    private final ArrayList<FontData> shownFonts = new ArrayList<FontData>();
    /**
     * Starts at 0, so setCategory(0) as a first call loads nothing. In that case refresh is what
     * starts the first load.
     */
    private int category = 0;
    private int sortBy;
    private String query = "";
    /**
     * Increased by each load. A posted result is used only while its count still equals this
     * value, so only the latest load can change the list.
     */
    private int loadCount = 0;
    private boolean loading = false;
    private boolean released = false;

    public FontDataManager(Context context) {
        this.context = context.getApplicationContext();
        // Default 3 is the descending date order used by sortByDateDesc.
        this.sortBy = PrefsUtils.getInt(this.context, "online_font_sort_by", 3);
    }

    public void registerHandler(Handler handler, int what) {
        handlers.put(handler, what);
    }

    public void unregisterHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void release() {
        released = true;
        handlers.clear();
        executor.shutdownNow();
    }

    public ArrayList<FontData> getFontList() {
        // A copy, so changes made by the caller do not reach shownFonts.
        return new ArrayList<FontData>(shownFonts);
    }

    /** Loads the category's list unless it is the current one. */
    public void setCategory(int cid) {
        if (cid != category) {
            category = cid;
            load();
        }
    }

    /** Loads the current category again, unless a load is on its way. */
    public void refresh() {
        // A refresh during a load is dropped. A setCategory call during a load still starts a new
        // load, and that load supersedes the first.
        if (!loading) {
            load();
        }
    }

    public void search(String text) {
        // Normalised once for filter. Null becomes "", and " Serif " becomes "serif".
        query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        filter();
        notifyHandlers(3, 0);
    }

    public void sortByName() {
        sort(1);
    }

    public void sortByNameDesc() {
        sort(2);
    }

    public void sortByDateDesc() {
        sort(3);
    }

    private void sort(int order) {
        sortBy = order;
        applyOrder();
        filter();
        notifyHandlers(3, 0);
    }

    private void applyOrder() {
        Comparator<FontData> byName = new Comparator<FontData>() {
            @Override
            public int compare(FontData a, FontData b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        // Any other sortBy value leaves fonts in the order the server sent.
        switch (sortBy) {
            case 1:
                Collections.sort(fonts, byName);
                break;
            case 2:
                // Reversing the name comparator gives Z to A, still ignoring case.
                Collections.sort(fonts, Collections.reverseOrder(byName));
                break;
            case 3:
                Collections.sort(fonts, new Comparator<FontData>() {
                    @Override
                    public int compare(FontData a, FontData b) {
                        // Descending text order of the date strings. A missing date is "" (from
                        // optString), so it sorts last.
                        return String.valueOf(b.date).compareTo(String.valueOf(a.date));
                    }
                });
                break;
        }
    }

    private void filter() {
        shownFonts.clear();
        for (FontData font : fonts) {
            // An empty query keeps every font. Otherwise the match is a case-insensitive substring
            // of the name.
            if (query.isEmpty() || font.name.toLowerCase(Locale.ROOT).contains(query)) {
                shownFonts.add(font);
            }
        }
    }

    private void notifyHandlers(int arg1, int arg2) {
        // Loops over a copy of the entries so the map can change without breaking the loop.
        for (Map.Entry<Handler, Integer> entry : new ArrayList<Map.Entry<Handler, Integer>>(handlers.entrySet())) {
            entry.getKey().obtainMessage(entry.getValue(), arg1, arg2).sendToTarget();
        }
    }

    private void load() {
        final int cid = category;
        // The count and category are captured before the task is queued, so the result can later
        // be matched against loadCount.
        final int count = ++loadCount;
        loading = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<FontData> list;
                try {
                    list = fetch(cid);
                } catch (Exception e) {
                    list = null;
                }
                final ArrayList<FontData> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later load (another category) wins over this one.
                        if (released || count != loadCount) {
                            return;
                        }
                        // Only the latest load clears the flag, so a superseded result never ends
                        // the loading state early.
                        loading = false;
                        if (result == null) {
                            notifyHandlers(4, 10);
                            return;
                        }
                        fonts.clear();
                        fonts.addAll(result);
                        applyOrder();
                        filter();
                        notifyHandlers(2, 0);
                    }
                });
            }
        });
    }

    private static ArrayList<FontData> fetch(int cid) throws Exception {
        String base = AppConfig.getInstance().serverUrl;
        // For example, cid 7 requests serverUrl + "/fonts/list/7.json".
        Request request = new Request.Builder().url(base + "/fonts/list/" + cid + ".json").build();
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            if (response.code() != 200) {
                throw new Exception("HTTP " + response.code());
            }
            // The required fields id, name, preview, file and size use get* calls, which throw
            // when a field is missing, so one bad item fails the whole list. The optional fields
            // default to 0 or "".
            JSONArray array = new JSONArray(response.body().string());
            ArrayList<FontData> list = new ArrayList<FontData>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FontData font = new FontData();
                font.id = item.getInt("id");
                font.name = item.getString("name");
                // Relative paths from the server are joined to the base with "/".
                font.preview = base + "/" + item.getString("preview");
                font.url = base + "/" + item.getString("file");
                font.size = item.getLong("size");
                font.downloads = item.optInt("downloads");
                font.author = item.optString("author");
                font.date = item.optString("date");
                list.add(font);
            }
            return list;
        }
    }
}
