package com.dorvitix.manager.font.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;

import com.dorvitix.manager.font.net.HttpClientHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Preview images of online fonts: fetched from their URL off the main thread and kept in memory.
 * When one becomes ready, every registered handler gets its what.
 */
public class FontPreviewLoader {

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Context context;
    private final Map<Handler, Integer> listeners = new LinkedHashMap<Handler, Integer>();
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    /** URLs being fetched or that failed, so each is asked for once. */
    private final HashSet<String> requested = new HashSet<String>();
    private final SparseArray<String> positions = new SparseArray<String>();

    public FontPreviewLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void addListener(Handler handler, int what) {
        listeners.put(handler, what);
    }

    public synchronized void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    /** The cached image, or null while it is fetched. */
    public synchronized Drawable loadPreview(String previewUrl, int position) {
        positions.put(position, previewUrl);
        Drawable drawable = cache.get(previewUrl);
        if (drawable == null) {
            fetch(previewUrl);
        }
        return drawable;
    }

    /** Fetches the previews already seen at positions start to start + count. */
    public synchronized void prefetch(int start, int count) {
        for (int i = start; i <= start + count; i++) {
            String url = positions.get(i);
            if (url != null && !cache.containsKey(url)) {
                fetch(url);
            }
        }
    }

    private void fetch(final String url) {
        if (url == null || !requested.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Request request = new Request.Builder().url(url).build();
                try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
                    if (response.code() == 200) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    // stays null: shown as its name
                }
                if (bitmap != null) {
                    ready(url, new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        });
    }

    private synchronized void ready(String url, Drawable drawable) {
        cache.put(url, drawable);
        for (Map.Entry<Handler, Integer> listener : listeners.entrySet()) {
            listener.getKey().sendEmptyMessage(listener.getValue());
        }
    }
}
