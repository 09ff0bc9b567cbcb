/*
 * Feeds a two-level list of FontCategory groups and their child categories into an expandable
 * list, using the category_item layout at both levels. Each lookup checks the group list, the
 * group and its children for null or an index past the end, and answers null or zero instead of
 * throwing. A group row shows a font-file icon when its category has no children, and otherwise a
 * plus or minus icon by expansion state; child rows hide the icon. Group and child ids are their
 * positions.
 */
package com.dorvitix.manager.font.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.model.FontCategory;

import java.util.ArrayList;

public class FontExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Set by setGroups; null reads as zero groups.
     */
    private ArrayList<FontCategory> groups;


    private static class ViewHolder {
        TextView title;
        TextView count;
        ImageView icon;

    }

    public FontExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the reference; the list view refreshes once the caller notifies the adapter.
     */
    public void setGroups(ArrayList<FontCategory> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        FontCategory group = groups.get(groupPosition);
        if (group == null) {
            return null;
        }
        if (group.children == null || group.children.size() <= childPosition) {
            return null;
        }
        return group.children.get(childPosition);
    }

    /**
     * A child id is the child's index within its group, so the same ids repeat across groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            // INVISIBLE keeps the icon's space in the layout, unlike GONE; it is set only when the
            // row is inflated.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.title = convertView.findViewById(R.id.text);
            holder.count = convertView.findViewById(R.id.count);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FontCategory item = (FontCategory) getChild(groupPosition, childPosition);
        // When the lookup returns null, the row keeps whatever text it was last bound with.
        if (item != null) {
            holder.title.setText(item.name);
            holder.count.setText(String.valueOf(item.count));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return 0;
        }
        FontCategory group = groups.get(groupPosition);
        if (group == null || group.children == null) {
            return 0;
        }
        return group.children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.text);
            holder.count = convertView.findViewById(R.id.count);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FontCategory item = (FontCategory) getGroup(groupPosition);
        if (item != null) {
            holder.count.setText(String.valueOf(item.count));
            // Example: a category with 0 children gets the file icon; one with 3 children gets
            // ic_add when collapsed and ic_remove when expanded.
            if (item.children.size() == 0) {
                holder.icon.setImageResource(R.drawable.ic_font_file);
                holder.title.setText(item.name);
            } else {
                holder.title.setText(item.name);
                holder.icon.setImageResource(isExpanded ? R.drawable.ic_remove : R.drawable.ic_add);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returning true lets child clicks reach the list's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
