package com.dorvitix.manager.font.model;

import android.graphics.Typeface;

/**
 * A font file found on the device: its path in data, its name, size and modification time.
 */
public class FontConfig {

    public long id;
    public String name;
    public long size;
    public long time;
    public String data;

    private Typeface typeface;

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromFile(data);
        }
        return typeface;
    }
}
