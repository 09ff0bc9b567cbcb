/*
 * Binds a list of FontItem objects to rows that show a name and an action label, and turns taps on
 * the action label into a row index. getView reuses row views through a ViewHolder kept in the
 * view's tag. Each bind writes the row position into the action view's tag, and onClick reads that
 * tag back and passes it to the registered OnItemClickListener. The list is set with setItems, and
 * getCount reports zero until a list has been set.
 */
package com.dorvitix.manager.font.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.manager.font.model.FontItem;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Stays null until setItems is called; getCount treats null as an empty list.
     */
    private ArrayList<FontItem> items = null;

    private Context context;
    private OnItemClickListener listener;

    /**
     * Caches a row's child views so a reused row skips the findViewById lookups; item is
     * reassigned on every getView.
     */
    class ViewHolder {
        FontItem item;

        TextView nameText;
        TextView actionText;
    }

    /**
     * Receives the row position taken from the tapped action view's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
        // The row id comes from the FontItem's own id field, not from its position.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A null view means the list has no row to reuse, so the layout is inflated and its
        // children are looked up once; otherwise the holder stored in the tag is reused.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(2131427428, null);
            holder = new ViewHolder();

            holder.nameText = view.findViewById(2131230974);
            holder.actionText = view.findViewById(2131230857);
            // The adapter is the single listener for every row's action view, so the only thing
            // that tells rows apart is the position tag set below.
            holder.actionText.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.item = items.get(i);

        FontItem item = holder.item;

        holder.nameText.setText(item.name);
        // the position lets onClick report which row was tapped
        holder.actionText.setTag(i);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getTag() == null) {
            return;
        }

        // For example, a tap on the row bound at position 3 reads tag 3 and calls onItemClick(3);
        // with no listener set, the tap is dropped.
        int index = (Integer) view.getTag();

        if (null != listener) {
            listener.onItemClick(index);
        }
    }

    /**
     * Only stores the reference; nothing here notifies the list view of the change.
     */
    public void setItems(ArrayList<FontItem> items) {
        this.items = items;
    }

    public FontItem getFontItem(int index) {
        return items.get(index);
    }
}
