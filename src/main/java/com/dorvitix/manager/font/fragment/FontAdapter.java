/*
 * Binds a list of FontConfig entries to font_item rows, drawing each font's name in its own
 * typeface. Rows reuse a ViewHolder stored as the view tag. Each bind reads the
 * local_font_extra_info preference to decide whether the size and date lines appear. setItems only
 * swaps the list reference, so the caller must notify the adapter before the change shows.
 */
package com.dorvitix.manager.font.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.model.FontConfig;
import com.dorvitix.manager.font.prefs.PrefsUtils;
import com.dorvitix.manager.font.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setItems is called; getCount and getItemAt treat null as an empty list.
     */
    private ArrayList<FontConfig> items = null;

    class ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        FontConfig item;
    }

    public FontAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<FontConfig> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the font's own id, so a row's id follows the item rather than its position.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated without a parent; the holder caches the three text views so later binds
            // skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.font_item, null);
            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.text1);
            holder.sizeView = view.findViewById(R.id.text2);
            holder.dateView = view.findViewById(R.id.text3);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FontConfig item = items.get(i);
        holder.item = item;
        // A font that fails to load shows its name in the default typeface, not in the one a
        // recycled row had.
        try {
            Typeface typeface = item.getTypeface();
            holder.nameView.setTypeface(typeface);
        } catch (Exception e) {
            holder.nameView.setTypeface(Typeface.DEFAULT);
        }
        holder.nameView.setText(item.name);

        // bit 0x02: show file size, bit 0x04: show date
        int fontListDisplayInfo = PrefsUtils.getInt(context, "local_font_extra_info", 0x02);
        // Example: the default 0x02 shows only the size, 0x04 only the date, and 0x06 both.
        if ((fontListDisplayInfo & 0x02) != 0) {
            String sizeStr = CommonUtils.formatFileSize(item.size);
            holder.sizeView.setText(sizeStr);
            holder.sizeView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.GONE);
        }

        if ((fontListDisplayInfo & 0x04) != 0) {
            // Formats item.time as minute-precision text in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateStr = sdf.format(item.time);
            holder.dateView.setText(dateStr);
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Bounds-checked lookup that returns null when there are no items or the position is at or
     * past the end, where getItem would throw instead.
     */
    public FontConfig getItemAt(int position) {
        if (items == null) {
            return null;
        }

        if (position >= items.size()) {
            return null;
        }

        return items.get(position);
    }
}
