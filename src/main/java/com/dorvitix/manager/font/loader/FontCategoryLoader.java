/*
 * Fetches the online font category tree over HTTP and builds it into nested FontCategory objects.
 * start runs the load on a new thread: it calls onStart, then fetch, which requests the categories
 * file through the shared OkHttp client and passes the body to parse. parse walks the JSON array
 * and recurses into each item's children. On success, onResult and then onComplete(0) both get the
 * same list. Any exception ends with onComplete(1) and an empty list, and onResult is not called.
 */
package com.dorvitix.manager.font.loader;

import android.content.Context;

import com.dorvitix.manager.font.model.FontCategory;
import com.dorvitix.manager.font.net.HttpClientHolder;
import com.draveto.module.smartapp.base.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the category tree from {@code <serverUrl>/fonts/categories.json} (a JSON array of
 * {id, name, count, children: [...]}) on a background thread; the callbacks run on that thread.
 */
public class FontCategoryLoader {

    public interface Callback {
        void onResult(ArrayList<FontCategory> result);

        /** err 0: success. */
        void onComplete(int err, ArrayList<FontCategory> result);

        void onStart();
    }

    private final Context context;
    private final Callback callback;

    public FontCategoryLoader(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call starts its own thread and does a fresh fetch, with no caching; UI work in the
     * callbacks needs its own handoff to the main thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                ArrayList<FontCategory> result;
                try {
                    result = fetch();
                } catch (Exception e) {
                    callback.onComplete(1, new ArrayList<FontCategory>());
                    return;
                }
                callback.onResult(result);
                callback.onComplete(0, result);
            }
        }).start();
    }

    private static ArrayList<FontCategory> fetch() throws Exception {
        Request request = new Request.Builder().url(AppConfig.getInstance().serverUrl + "/fonts/categories.json").build();
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            // A status such as 404 becomes an exception, so start reports err 1.
            if (response.code() != 200) {
                throw new Exception("HTTP " + response.code());
            }
            // The body must be a top-level JSON array, or the JSONArray constructor throws.
            return parse(new JSONArray(response.body().string()));
        }
    }

    private static ArrayList<FontCategory> parse(JSONArray array) throws Exception {
        ArrayList<FontCategory> list = new ArrayList<FontCategory>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            FontCategory category = new FontCategory();
            // A missing id or name throws and fails the whole load, while a missing count becomes
            // 0.
            category.id = item.getInt("id");
            category.name = item.getString("name");
            category.count = item.optInt("count");
            JSONArray children = item.optJSONArray("children");
            // Without a children key, the category keeps the empty list FontCategory starts with
            // and is a leaf.
            if (children != null) {
                category.children = parse(children);
            }
            list.add(category);
        }
        return list;
    }
}
