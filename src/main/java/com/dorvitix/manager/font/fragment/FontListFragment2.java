/*
 * Shows the online font list in a RecyclerView and lets the user pick a category, search, change
 * sort order and display options, and open a preview. A FontDataManager holds the list; the
 * fragment changes its category, sort or query and refreshes the adapter when the manager posts
 * messages to RefreshHandler. Display choices are stored as bits of the "online_font_extra_info"
 * preference and the sort as "online_font_sort_by", shared by the action bar buttons, both dialogs
 * and the start-up code. onCreate must run before onCreateView, because initViews attaches the
 * adapter and manager that onCreate builds.
 */
package com.dorvitix.manager.font.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.data.FontDataManager;
import com.dorvitix.manager.font.model.FontCategory;
import com.dorvitix.manager.font.model.FontData;
import com.dorvitix.manager.font.prefs.PrefsUtils;
import com.dorvitix.manager.font.loader.FontCategoryLoader;
import com.dorvitix.manager.font.screen.common.ActivityNavigator;
import com.dorvitix.manager.font.service.DownloadEntry;
import com.dorvitix.manager.font.ui.activity.LocalFontPreviewActivity;
import com.dorvitix.manager.font.ui.activity.OnlineFontPreviewActivity;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.dorvitix.manager.font.util.LogUtils;
import com.draveto.module.smartapp.style.defaultstyle.RemoveAdsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own TextWatcher so typed search text goes straight to the data manager;
 * BaseFragment2 supplies the shown and viewCreated flags and the ad manager used below.
 */
public class FontListFragment2 extends BaseFragment2 implements TextWatcher {

    private Activity activity;
    private Context context;

    private ActionBar actionBar;
    private ImageButton categoryButton;
    /**
     * Starts as the English icon and is overwritten in onCreate from the device locale before
     * initViews uses it for the category button.
     */
    private int categoryIconRes = R.drawable.ic_button_cat_en;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FontListAdapter fontAdapter;
    /**
     * Maps category id to the button icon; ids 1 to 3 share the English icon, so only 4 to 7 give
     * a distinct image.
     */
    private HashMap<Integer, Integer> categoryIcons;
    private EditText searchInput;
    private FontDataManager fontDataManager;
    /**
     * Holds the sort code last applied, 1 name, 2 name descending, 3 date descending; onAttach
     * reloads it from preferences so applySortMode only resorts on a change.
     */
    private int sortMode = 1;

    private View emptyView;
    private ViewStub emptyViewStub;

    private ImageButton guideButton;

    /**
     * Receives the manager's messages; it is created with the fragment, so its handleMessage runs
     * on the thread that built the fragment.
     */
    final RefreshHandler handler = new RefreshHandler();

    private void initCategoryIcons() {
        categoryIcons = new HashMap<Integer, Integer>();
        categoryIcons.put(1, R.drawable.ic_button_cat_en);
        categoryIcons.put(2, R.drawable.ic_button_cat_en);
        categoryIcons.put(3, R.drawable.ic_button_cat_en);
        categoryIcons.put(4, R.drawable.ic_button_cat_kr);
        categoryIcons.put(5, R.drawable.ic_button_cat_jp);
        categoryIcons.put(6, R.drawable.ic_button_cat_cn);
        categoryIcons.put(7, R.drawable.ic_button_cat_tw);
    }

    /**
     * Bit 0x20 of the extra-info flags decides whether the search field shows; the default 2
     * leaves it clear, so search starts hidden.
     */
    private void updateSearchVisibility() {
        int flags = PrefsUtils.getInt(context, "online_font_extra_info", 2);
        if ((flags & 0x20) != 0) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            searchInput.addTextChangedListener(this);
        } else {
            searchInput.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the stored sort with the one last applied, so returning to the screen resorts only
     * if the value changed. Example: sortMode 3 and the preference now 1 gives sortByName and
     * sortMode 1; any value other than 1, 2 or 3 is recorded but sorts nothing.
     */
    private void applySortMode() {
        int sort = PrefsUtils.getInt(context, "online_font_sort_by", 3);
        if (sort == sortMode) {
            return;
        }
        sortMode = sort;
        switch (sort) {
            case 1:
                fontDataManager.sortByName();
                break;
            case 2:
                fontDataManager.sortByNameDesc();
                break;
            case 3:
                fontDataManager.sortByDateDesc();
                break;
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onShown() {
        super.onShown();

        // onShown can arrive before the views exist. In that case onCreateView calls it again
        // once viewCreated is set.
        if (viewCreated){
            refreshList();
        }
    }

    /**
     * Replaces the adapter's whole data set with the manager's current list and redraws every row,
     * so it works after a category change, a search, a sort or a display-flag change alike.
     */
    public void refreshList() {
        ArrayList<FontData> list = fontDataManager.getFontList();
        fontAdapter.setFonts(list);
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends the full field text as the query on every edit; the list itself is redrawn only when
     * the manager later posts a message to RefreshHandler.
     */
    @Override
    public void afterTextChanged(Editable s) {
        fontDataManager.search(s.toString());
    }

    /**
     * Keeps the activity for starting previews and transitions, but uses the application context
     * for preferences, the manager and adapters.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.sortMode = PrefsUtils.getInt(context, "online_font_sort_by", 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered with the value 1, the same value RefreshHandler checks in
        // msg.what.
        fontDataManager = new FontDataManager(context);
        fontDataManager.registerHandler(handler, 1);
        initCategoryIcons();

        try {
            // CHINA and TAIWAN share the language code, so the country tells Taiwan apart. Any
            // language not matched below falls back to category 1.
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Worked example: zh with country TW fails here and matches the next branch, giving
            // category 7; zh with country HK or CN gives category 6; ko gives 4, ja gives 5, fr
            // gives 3.
            if (Locale.CHINA.getLanguage().equals(language) && !Locale.TAIWAN.getCountry().equals(country)) {
                fontDataManager.setCategory(6);
                categoryIconRes = R.drawable.ic_button_cat_cn;
            } else if (Locale.TAIWAN.getLanguage().equals(language)) {
                fontDataManager.setCategory(7);
                categoryIconRes = R.drawable.ic_button_cat_tw;
            } else if (Locale.KOREA.getLanguage().equals(language)) {
                fontDataManager.setCategory(4);
                categoryIconRes = R.drawable.ic_button_cat_kr;
            } else if (Locale.JAPAN.getLanguage().equals(language)) {
                fontDataManager.setCategory(5);
                categoryIconRes = R.drawable.ic_button_cat_jp;
            } else if (Locale.FRANCE.getLanguage().equals(language)) {
                fontDataManager.setCategory(3);
                categoryIconRes = R.drawable.ic_button_cat_en;
            } else {
                fontDataManager.setCategory(1);
                categoryIconRes = R.drawable.ic_button_cat_en;
                LogUtils.d("language", "Default:" + language);
            }
        } catch (Exception ex) {
            // empty
        }

        // Built here, before any view exists, so initViews can attach it and click and scroll
        // listeners can refer to it.
        fontAdapter = new FontListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_font_list, container, false);
        initViews(view);
        // The flag must be set before onShown so refreshList finds the adapter attached.
        viewCreated = true;
        if (shown) {
            onShown();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before release so no message reaches the handler for a manager already
        // released.
        if (fontDataManager != null) {
            fontDataManager.unregisterHandler(handler);
            fontDataManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag stops onShown from refreshing while no views exist.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guide button gets no listener in initViews; its behaviour is bound here on each
        // start.
        RemoveAdsHelper.bindRemoveAdsView(requireActivity(), guideButton);

        // Update sort mode
        applySortMode();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the banner into the layout's container after onCreateView has returned the
        // inflated view.
        getAdManager().loadBanner("ad_banner_online_list", view.findViewById(R.id.banner_container));
    }

    /**
     * Ids with no entry, or a zero entry, leave the current icon unchanged instead of clearing it.
     */
    private void updateCategoryIcon(int cid) {
        Integer iconId = categoryIcons.get(cid);

        if (iconId != null && iconId != 0) {
            categoryButton.setImageResource(iconId);
        }

    }

    private void initViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        // Back navigation is skipped once the fragment is detached and getActivity returns null.
        actionBar.navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = FontListFragment2.this.getActivity();
                if (activity == null) {
                    return;
                }
                ActivityNavigator.navigateBack(activity);
            }
        });
        // The returned button is kept so updateCategoryIcon can swap its image after a category is
        // picked.
        categoryButton = actionBar.addAction(categoryIconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = FontListFragment2.this.getActivity();
                if (activity != null) {
                    CategoryDialog dialog = new CategoryDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        actionBar.addAction(R.drawable.ic_button_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles bit 0x20 and writes it back before updating the field. Example: from the
                // default 2, one tap stores 0x22 and shows search; a second tap stores 2 and hides
                // it again.
                int flags = PrefsUtils.getInt(context, "online_font_extra_info", 2);
                if ((flags & 0x20) == 0) {
                    flags |= 0x20;
                    PrefsUtils.putInt(context, "online_font_extra_info", flags);
                } else {
                    flags &= ~0x20;
                    PrefsUtils.putInt(context, "online_font_extra_info", flags);
                }
                updateSearchVisibility();
            }
        });
        actionBar.addAction(R.drawable.ic_button_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = FontListFragment2.this.getActivity();
                if (activity != null) {
                    DisplayOptionsDialog dialog = new DisplayOptionsDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        guideButton = actionBar.addAction(R.drawable.ic_button_guide, null);
        // The action bar's own edit field reports to the same afterTextChanged as searchInput.
        actionBar.setEditChangeListener(this);

        searchInput = view.findViewById(R.id.search_input);
        updateSearchVisibility();

        recyclerView = view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fontAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both positions are -1 when nothing is visible, and prefetchRange receives them
                // as they are.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                fontAdapter.prefetchRange(firstPosition, lastPosition);
            }
        });

        fontAdapter.setItemClickListener(new FontListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each adapter item wraps its FontData in a data field, which is cast back here.
                FontData item = (FontData) fontAdapter.getItem(position).data;
                DownloadEntry entry = item.toDownloadEntry(context);
                // A finished download opens the local preview with the stored file path; anything
                // else opens the online preview.
                if (entry.status == DownloadEntry.STATUS_FINISHED) {
                    Intent intent = new Intent(activity, LocalFontPreviewActivity.class);
                    intent.putExtra("extra_font_data", entry.path);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // The FontData is written into a Parcel and sent as raw bytes, so the preview
                    // screen must unmarshall them and read fields in the order writeTo wrote them;
                    // the parcel is recycled once marshall has produced the byte array.
                    Parcel parcel = Parcel.obtain();
                    item.writeTo(parcel);
                    parcel.setDataPosition(0);

                    Intent intent = new Intent(activity, OnlineFontPreviewActivity.class);
                    intent.putExtra("extra_font_data", parcel.marshall());
                    parcel.recycle();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // The stub is only looked up here. It is inflated lazily by showEmptyView, once per view.
        emptyViewStub = view.findViewById(R.id.empty_view_stub);
        // Reset with each new view so showEmptyView inflates the stub of the current layout, not a
        // view from a destroyed one.
        emptyView = null;
    }

    /**
     * Lists categories as an expandable list; picking a leaf sets the manager's category,
     * refreshes it, and updates the button icon and title.
     */
    private class CategoryDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener,
            ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

        private ExpandableListView listView;
        private FontExpandableAdapter adapter;
        private FontCategoryLoader loader;

        private ArrayList<FontCategory> categories = new ArrayList<FontCategory>();
        final Handler handler = new Handler();

        public CategoryDialog(Context context) {
            super(context, R.style.CustomTransDialog);
            setContentView(R.layout.dialog_category);
            // Back presses are handled by onKey, which dismisses the dialog itself.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            findViewById(R.id.dialog_close).setOnClickListener(this);
            adapter = new FontExpandableAdapter(FontListFragment2.this.context);
            listView = findViewById(R.id.categories);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(this);

            loadCategories();
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Child rows are always leaf categories, so any non-null child is selected at once.
            FontCategory category = (FontCategory) adapter.getChild(groupPosition, childPosition);
            if (category != null) {
                fontDataManager.setCategory(category.id);
                fontDataManager.refresh();
                LogUtils.d("CategoryDialog", "name:" + category.name
                        + "cid:" + category.id);
                updateCategoryIcon(category.id);
                actionBar.titleView.setText(category.name);
                dismiss();
            }
            // Returning false leaves the click unconsumed so ExpandableListView carries on with
            // its default handling.
            return false;
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.dialog_close:
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            FontCategory category = (FontCategory) adapter.getGroup(groupPosition);
            // Only a group with no children is a selectable category; a group with children falls
            // through and returns false so the list expands or collapses it.
            if (category != null && category.children.size() == 0) {
                fontDataManager.setCategory(category.id);
                fontDataManager.refresh();
                LogUtils.d("CategoryDialog", "name:" + category.name
                        + ",cid:" + category.id);
                updateCategoryIcon(category.id);
                actionBar.titleView.setText(category.name);
                dismiss();
            }

            return false;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP event is consumed, so Back acts once on release; other keys on release
            // return false and keep their normal handling.
            final int action = event.getAction();
            if (action != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }

            return false;
        }

        /**
         * A loader still running blocks a second start; onComplete clears the field on success or
         * error.
         */
        private void loadCategories() {
            if (loader != null) {
                return;
            }

            loader = new FontCategoryLoader(context, new FontCategoryLoader.Callback() {
                @Override
                public void onResult(final ArrayList<FontCategory> result) {
                    // Results are posted to the dialog's Handler so showCategories touches the
                    // adapter on the thread that created the dialog, whatever thread the loader
                    // calls back on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCategories(result);
                        }
                    });
                }

                @Override
                public void onComplete(int err, final ArrayList<FontCategory> result) {
                    loader = null;
                    // With a non-zero error code the list keeps whatever onResult last showed, or
                    // stays empty.
                    if (err == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCategories(result);
                            }
                        });
                    }
                }

                @Override
                public void onStart() {
                    // ignore
                }
            });
            loader.start();
        }

        /**
         * Copies the result into the dialog's own list, which is what the adapter is given.
         */
        private void showCategories(ArrayList<FontCategory> result) {
            categories.clear();
            categories.addAll(result);
            adapter.setGroups(categories);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Edits the display-flag bits and the sort preference; each change is saved at once and
     * applied to the list.
     */
    private class DisplayOptionsDialog extends Dialog implements View.OnClickListener,
            DialogInterface.OnKeyListener {

        public DisplayOptionsDialog(Context context) {
            super(context, R.style.CustomTransDialog);
            setContentView(R.layout.dialog_font_optional_style);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            Window window = getWindow();
            // Placed at the right edge, centred vertically, with its own window animation.
            window.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            window.setWindowAnimations(R.style.OptionsDialogAnimation);
            // Read once only to set the boxes' initial states; each listener rereads the flags
            // before changing its bit.
            int flags = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_extra_info", 2);

            CheckBox box = findViewById(R.id.check_style_detail);
            box.setChecked((flags & 2) != 0);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rereading stops one box from overwriting another's change. Example: stored
                    // 2, name box checked gives 10, then detail unchecked reads 10 and stores 8
                    // rather than 0.
                    int flags = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_extra_info", 2);
                    if (isChecked) {
                        flags |= 2;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    } else {
                        flags &= ~2;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    }
                    refreshList();
                }
            });

            box = findViewById(R.id.check_style_name);
            box.setChecked((flags & 8) != 0);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int flags = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_extra_info", 2);
                    if (isChecked) {
                        flags |= 8;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    } else {
                        flags &= ~8;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    }
                    refreshList();
                }
            });

            box = findViewById(R.id.check_style_download);
            box.setChecked((flags & 0x10) != 0);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int flags = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_extra_info", 2);
                    if (isChecked) {
                        flags |= 0x10;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    } else {
                        flags &= ~0x10;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    }
                    refreshList();
                }
            });

            box = findViewById(R.id.check_style_search);
            box.setChecked((flags & 0x20) != 0);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int flags = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_extra_info", 2);
                    if (isChecked) {
                        flags |= 0x20;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    } else {
                        flags &= ~0x20;
                        PrefsUtils.putInt(FontListFragment2.this.context, "online_font_extra_info", flags);
                    }

                    // The search bit changes visibility, not row contents, so it calls
                    // updateSearchVisibility instead of refreshList.
                    updateSearchVisibility();
                }
            });

            RadioButton radio = findViewById(R.id.rb_order_name);
            radio.setOnClickListener(this);
            radio = findViewById(R.id.rb_order_name_desc);
            radio.setOnClickListener(this);
            radio = findViewById(R.id.rb_order_date_desc);
            radio.setOnClickListener(this);

            int sort = PrefsUtils.getInt(FontListFragment2.this.context, "online_font_sort_by", 3);
            // Codes other than 2 and 3 check the name-ascending button.
            switch (sort) {
                case 1:
                default:
                    radio = findViewById(R.id.rb_order_name);
                    radio.setChecked(true);
                    break;
                case 2:
                    radio = findViewById(R.id.rb_order_name_desc);
                    radio.setChecked(true);
                    break;
                case 3:
                    radio = findViewById(R.id.rb_order_date_desc);
                    radio.setChecked(true);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                // Sorts immediately and saves the choice but leaves sortMode alone, so the next
                // onStart sees a change and sorts once more.
                case R.id.rb_order_name:
                    fontDataManager.sortByName();
                    PrefsUtils.putInt(context, "online_font_sort_by", 1);
                    break;
                case R.id.rb_order_name_desc:
                    fontDataManager.sortByNameDesc();
                    PrefsUtils.putInt(context, "online_font_sort_by", 2);
                    break;
                case R.id.rb_order_date_desc:
                    fontDataManager.sortByDateDesc();
                    PrefsUtils.putInt(context, "online_font_sort_by", 3);
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            final int action = event.getAction();
            if (action != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }

            return false;
        }
    }

    /**
     * Only messages whose what is 1 are handled; others are dropped.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handleDataMessage(msg);
            }
        }

        private void handleDataMessage(Message msg) {
            // arg1 codes 2 and 3 redraw the list, 4 goes on to check arg2, and any other code is
            // ignored.
            switch (msg.arg1) {
                case 2:
                case 3:
                    refreshList();
                    break;
                case 4:
                    handleRefreshMessage(msg);
                    break;
            }
        }

        private void handleRefreshMessage(Message msg) {
            // arg2 equal to 10 shows the empty view in place of a redraw; every other value
            // redraws.
            if (msg.arg2 != 10) {
                refreshList();
            } else {
                showEmptyView();
            }
        }

        private void showEmptyView() {
            // ViewStub.inflate replaces the stub in its parent, so it is called only while
            // emptyView is null, at most once per view.
            if (emptyView == null) {
                emptyView = emptyViewStub.inflate();
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide self
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Asks the manager to reload; its next message decides whether the list or
                        // the empty view shows.
                        fontDataManager.refresh();
                    }
                });
                emptyView.findViewById(R.id.error_view_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The exception is swallowed, so a device with no handler for the
                            // wireless settings action leaves the user on this screen.
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception ex) {
                            // empty
                        }
                    }
                });
            }
            // Runs on each call, including after a tap hid the view, so a later failure shows it
            // again.
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
