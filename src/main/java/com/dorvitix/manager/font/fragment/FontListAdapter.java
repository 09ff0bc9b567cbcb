/*
 * Shows a RecyclerView list of online fonts, with ad views mixed in at fixed spacing. setFonts
 * copies the fonts, then rebuildItems merges them with adViews into items, which every adapter
 * callback reads. Each item's type picks its holder: 1 builds a font card and 2 builds an ad
 * container. Font cards get their thumbnails from FontPreviewLoader. When the loader signals
 * through refreshHandler with what == 1, the whole list is redrawn. Which extra details a card
 * shows comes from bit flags in the "online_font_extra_info" preference, read on every bind.
 */
package com.dorvitix.manager.font.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.loader.FontPreviewLoader;
import com.dorvitix.manager.font.model.FontData;
import com.dorvitix.manager.font.model.FontListItem;
import com.dorvitix.manager.font.prefs.PrefsUtils;
import com.dorvitix.manager.font.util.CommonUtils;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad slots fall on merged indexes where index % interval == offset, so with 20 and 0 an ad can
     * sit at 0, 20, 40 and so on.
     */
    private static int interval = 20;
    private static int offset = 0;

    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * The merged list that getItemCount, getItemViewType and onBindViewHolder read; it changes
     * only in rebuildItems.
     */
    private ArrayList<FontListItem> items = new ArrayList<>();
    private FontPreviewLoader previewLoader = null;
    /**
     * Built with no Looper argument, so it handles messages on the Looper of the thread that
     * constructs the adapter.
     */
    final AdapterRefreshHandler refreshHandler = new AdapterRefreshHandler();

    private ArrayList<FontData> fonts = new ArrayList<>();
    private ArrayList<View> adViews = new ArrayList<>();

    class AdapterRefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 1 is the code registered with previewLoader in the constructor, so a finished
            // preview redraws every row and lets bind pick up the new drawable.
            if (msg.what == 1) {
                FontListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public interface ItemClickListener {

        void onItemClick(View view, int pos);
    }

    public class FontItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        TextView downloadCountView;
        TextView authorView;

        public FontItemViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            nameView = v.findViewById(R.id.filename);
            sizeView = v.findViewById(R.id.size);
            downloadCountView = v.findViewById(R.id.downloads);
            authorView = v.findViewById(R.id.font_author);
            // The click position is the index in items, which counts ad rows as well as fonts.
            v.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                // Any exception is swallowed, so a click before
                                // setItemClickListener, while the listener is still null, does
                                // nothing instead of crashing.
                                itemClickListener.onItemClick(view, getLayoutPosition());
                            } catch (Exception e) {
                            }
                        }
                    });
        }

        public void bind(FontData data, int position) {
            // When the loader has no drawable yet, the trimmed font name is shown instead, until a
            // refresh message triggers a rebind.
            Drawable preview = previewLoader.loadPreview(data.preview, position);
            if (preview != null) {
                thumbnail.setImageDrawable(preview);
                thumbnail.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(data.name.trim());
                thumbnail.setVisibility(View.GONE);
            }
            // The preference is read on every bind. Bit 2 shows size, 8 shows downloads and 0x10
            // shows author. The default 2 shows only size, and a value of 0x1A shows all three.
            int extraInfo = PrefsUtils.getInt(context, "online_font_extra_info", 2);
            if ((extraInfo & 2) != 0) {
                sizeView.setText(CommonUtils.formatFileSize(data.size));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setVisibility(View.GONE);
            }

            if ((extraInfo & 8) != 0) {
                downloadCountView.setText(context.getString(R.string.font_item_downloads, String.valueOf(data.downloads)));
                downloadCountView.setVisibility(View.VISIBLE);
            } else {
                downloadCountView.setVisibility(View.GONE);
            }

            if ((extraInfo & 0x10) != 0) {
                authorView.setText(context.getString(R.string.font_item_author, data.author));
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setVisibility(View.GONE);
            }
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;

        public AdViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.layout);
        }

        public void attachView(View adView, int position) {
            container.removeAllViews();
            // A View can have only one parent, and addView throws if the ad view is still attached
            // to the container of a recycled holder, so it is detached first.
            ViewGroup oldParent = (ViewGroup) adView.getParent();
            if (oldParent != null) {
                oldParent.removeView(adView);
            }
            container.addView(adView);
        }
    }

    public FontListAdapter(Context context) {
        super();
        this.context = context;
        this.previewLoader =
                new FontPreviewLoader(context);
        // Registers refreshHandler with message code 1, which is the code AdapterRefreshHandler
        // reacts to.
        this.previewLoader.addListener(refreshHandler, 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontListItem item = getItem(position);
        // The type comes from the stored item, and each case casts the holder built for that same
        // type in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 1:
                ((FontItemViewHolder) holder).bind((FontData) item.data, position);
                break;
            case 2:
                ((AdViewHolder) holder).attachView((View) item.data, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        // Only types 1 and 2 are handled; any other viewType returns null.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.online_font_card, parent, false);
                holder = new FontItemViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.font_ad_item, parent, false);
                holder = new AdViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     * Worked example with interval 20 and offset 0: 45 fonts and 2 ads give total 47. Index 0 is
     * an ad, 1 to 19 are fonts, 20 is an ad and 21 to 46 are fonts. A slot index whose ads have
     * run out takes a font instead. An ad is placed only while a slot index is below total.
     */
    private void rebuildItems() {
        items.clear();
        int total = fonts.size() + adViews.size();
        for (int i = 0, fontIndex = 0, adIndex = 0; i < total; i++) {
            if (i % interval == offset) {
                if (adIndex < adViews.size()) {
                    FontListItem item = new FontListItem();
                    item.type = 2; // Ad type
                    item.data = adViews.get(adIndex++);
                    items.add(item);
                    continue;
                }
            }
            // An index that is not a used ad slot takes the next font, if any fonts remain.
            if (fontIndex < fonts.size()) {
                FontListItem item = new FontListItem();
                item.type = 1; // Font type
                item.data = fonts.get(fontIndex++);
                items.add(item);
            }
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void prefetchRange(int startPosition, int itemCount) {
        previewLoader.prefetch(startPosition, itemCount);
    }

    public void setFonts(ArrayList<FontData> fonts) {
        this.fonts.clear();
        // The caller's list is copied into this.fonts, so later changes to the argument do not
        // reach the adapter. Rows update only after a notify call.
        this.fonts.addAll(fonts);
        rebuildItems();
    }

    public FontListItem getItem(int position) {
        // Positions past the end return null; a negative position still reaches ArrayList.get and
        // throws.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
