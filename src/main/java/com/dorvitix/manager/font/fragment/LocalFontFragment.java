/*
 * Lists the fonts found by LocalFontLoader in a ListView and opens a preview screen when one is
 * tapped. The loader reports changes to RefreshHandler, and refreshList then pushes getFonts into
 * FontAdapter. Display and sorting are kept in two preferences: "local_font_extra_info" holds bit
 * flags (2 size, 4 date, 0x20 search box) and "local_font_sort_by" holds 1 name, 2 date or 4 none.
 * FontFilterDialog edits both preferences, while applySortMode and updateSearchVisibility read
 * them back. onAttach must run before onCreate, because the loader and adapter are built with the
 * appContext it stores. Typing in the search box passes the text to the loader as a filter.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.loader.LocalFontLoader;
import com.dorvitix.manager.font.model.FontConfig;
import com.dorvitix.manager.font.prefs.PrefsUtils;
import com.dorvitix.manager.font.screen.common.ActivityNavigator;
import com.dorvitix.manager.font.ui.activity.LocalFontPreviewActivity;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.draveto.module.smartapp.style.defaultstyle.RemoveAdsHelper;

import java.util.ArrayList;

public class LocalFontFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher {

    private LocalFontLoader fontLoader;
    final RefreshHandler refreshHandler = new RefreshHandler();
    private FontAdapter fontAdapter;
    private ListView fontListView;
    private EditText searchInput;
    private ImageButton actionButton;

    private Context appContext;

    /**
     * Listens on message code 1, registered in onCreate. Within that code, arg1 values 2 and 4
     * both rebuild the list, and other arg1 values are ignored.
     */
    class RefreshHandler extends Handler {

        private void handleRefresh(Message msg) {
            switch (msg.arg1) {
                case 2:
                    refreshList();
                    break;
                case 4:
                    refreshList();
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleRefresh(msg);
                    break;
            }
        }
    }

    /**
     * Right-side slide-in panel whose checkboxes and radio buttons write the two preferences
     * directly. The checkboxes redraw the list or the search box, and the radio buttons re-sort
     * the loader straight away.
     */
    private class FontFilterDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {

        public FontFilterDialog(Context context) {
            super(context, R.style.dim_window);
            setContentView(R.layout.dialog_font_filter);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);
            Window window = getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            window.setWindowAnimations(R.style.slide_anim);

            // Read once to set each checkbox's starting state.
            int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);

            CheckBox fontSize = findViewById(R.id.font_size);
            fontSize.setChecked((extraInfo & 2) != 0);
            fontSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is read again here instead of using the value captured by the
                    // constructor, so flags changed by another checkbox since the dialog opened
                    // are kept.
                    int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);
                    if (isChecked) {
                        extraInfo |= 2;
                    } else {
                        extraInfo &= ~2;
                    }
                    PrefsUtils.putInt(appContext, "local_font_extra_info", extraInfo);
                    refreshList();
                }
            });

            CheckBox fontDate = findViewById(R.id.font_date);
            fontDate.setChecked((extraInfo & 4) != 0);
            fontDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);
                    if (isChecked) {
                        extraInfo |= 4;
                    } else {
                        extraInfo &= ~4;
                    }
                    PrefsUtils.putInt(appContext, "local_font_extra_info", extraInfo);
                    refreshList();
                }
            });

            CheckBox fontSearch = findViewById(R.id.font_search);
            fontSearch.setChecked((extraInfo & 0x20) != 0);
            fontSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);
                    if (isChecked) {
                        extraInfo |= 0x20;
                    } else {
                        extraInfo &= ~0x20;
                    }
                    PrefsUtils.putInt(appContext, "local_font_extra_info", extraInfo);
                    // The search flag changes only the search box's visibility, so the list is not
                    // refreshed.
                    updateSearchVisibility();
                }
            });

            RadioButton sortByName = findViewById(R.id.sort_by_name);
            sortByName.setOnClickListener(this);
            RadioButton sortByDate = findViewById(R.id.sort_by_date);
            sortByDate.setOnClickListener(this);
            RadioButton sortByNone = findViewById(R.id.sort_by_none);
            sortByNone.setOnClickListener(this);

            int sortBy = PrefsUtils.getInt(appContext, "local_font_sort_by", 4);
            // A stored value other than 1, 2 or 4 shows "by name" as checked.
            switch (sortBy) {
                case 1:
                    sortByName.setChecked(true);
                    break;
                case 2:
                    sortByDate.setChecked(true);
                    break;
                case 4:
                    sortByNone.setChecked(true);
                    break;
                default:
                    sortByName.setChecked(true);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // This sorts and saves the preference but leaves the field sortMode unchanged. The
            // next applySortMode therefore sees a difference and sorts again: for example, field 4
            // and a saved 1 sort by name once more and set the field to 1.
            switch (v.getId()) {
                case R.id.sort_by_name:
                    fontLoader.sortByName();
                    PrefsUtils.putInt(appContext, "local_font_sort_by", 1);
                    break;
                case R.id.sort_by_date:
                    fontLoader.sortByDate();
                    PrefsUtils.putInt(appContext, "local_font_sort_by", 2);
                    break;
                case R.id.sort_by_none:
                    fontLoader.sortByNone();
                    PrefsUtils.putInt(appContext, "local_font_sort_by", 4);
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            // Every key event except ACTION_UP is consumed. Back then dismisses on its UP event,
            // and UP events of other keys pass through.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    // bit 0x20 of local_font_extra_info shows the search box
    private void updateSearchVisibility() {
        // Called from initViews, the dialog and the search action, so the box's visibility always
        // follows the stored bit.
        int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);
        if ((extraInfo & 0x20) != 0) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            searchInput.addTextChangedListener(this);
        } else {
            searchInput.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the last sort mode applied or read in onAttach, so applySortMode can skip sorting when
     * the preference matches.
     */
    private int sortMode = 1;

    private void applySortMode() {
        // Since onAttach copies the preference into the field, the first onStart does nothing
        // unless the dialog changed the mode in the meantime.
        int sortMode = PrefsUtils.getInt(appContext, "local_font_sort_by", 4);
        if (sortMode == this.sortMode) {
            //sort mode not changed
            return;
        }
        this.sortMode = sortMode;
        switch (sortMode) {
            case 1:
                fontLoader.sortByName();
                break;
            case 2:
                fontLoader.sortByDate();
                break;
            case 4:
                fontLoader.sortByNone();
                break;
            // Unknown values are still stored in the field but leave the loader's order untouched.
            default:
                break;
        }
    }

    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.navButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ActivityNavigator.navigateBack(activity);
                }
            }
        });
        actionBar.addAction(R.drawable.ic_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips bit 0x20: a stored 2 becomes 0x22, showing the box, and a second tap
                // returns it to 2.
                int extraInfo = PrefsUtils.getInt(appContext, "local_font_extra_info", 2);
                if ((extraInfo & 0x20) == 0) {
                    extraInfo |= 0x20;
                } else {
                    extraInfo &= ~0x20;
                }
                PrefsUtils.putInt(appContext, "local_font_extra_info", extraInfo);
                updateSearchVisibility();
            }
        });
        actionBar.addAction(R.drawable.ic_ad_filter, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Dialog dialog = new FontFilterDialog(activity);
                    // The dialog is shown only while the host is not finishing.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        // Added with no click handler; onStart hands it to RemoveAdsHelper, so initViews must run
        // before onStart.
        actionButton = actionBar.addAction(R.drawable.ic_ad_remove_ads, null);
        actionBar.setEditChangeListener(this);

        searchInput = view.findViewById(R.id.search_input);
        updateSearchVisibility();

        fontListView = view.findViewById(android.R.id.list);
        TextView emptyView = view.findViewById(R.id.empty_text);
        // The empty view is shown whenever the adapter holds no items.
        fontListView.setEmptyView(emptyView);
        fontListView.setOnItemClickListener(this);
        fontListView.setOnItemLongClickListener(this);
        fontListView.setAdapter(fontAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit sends the full current text, and the loader's own notifications then trigger
        // refreshList.
        fontLoader.setFilter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // Seeds the field from the stored preference, so applySortMode sorts only when the value
        // changes after attach.
        sortMode = PrefsUtils.getInt(appContext, "local_font_sort_by", 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontLoader = new LocalFontLoader(appContext);
        // Registers refreshHandler under code 1, the code RefreshHandler handles; onDestroy
        // removes it.
        fontLoader.addListener(refreshHandler, 1);
        fontAdapter = new FontAdapter(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_layout_list_layout, container, false);
        initViews(view);
        // onShown refreshes only when viewCreated is true, so the flag is set here and onShown is
        // replayed if shown was already true before the view existed.
        viewCreated = true;
        if (shown) {
            onShown();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (fontLoader != null) {
            // The listener is removed before release so the loader stops posting refreshes to a
            // destroyed fragment.
            fontLoader.removeListener(refreshHandler);
            fontLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // A null item means the position has no font, and the click is ignored.
        FontConfig fc = fontAdapter.getItemAt(position);
        if (fc == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LocalFontPreviewActivity.class);
        // Only fc.data travels to the preview screen, under the key "extra_font_data".
        intent.putExtra("extra_font_data", fc.data);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        fontAdapter.getItemAt(position);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        RemoveAdsHelper.bindRemoveAdsView(requireActivity(), actionButton);
        // Runs on every start, so a sort chosen in the dialog is applied again on the next return
        // to this screen.
        applySortMode();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShown() {
        super.onShown();
        if (viewCreated) {
            refreshList();
        }
    }

    public void refreshList() {
        // Replaces all adapter items with the loader's current list and redraws, so sorting and
        // filtering must already have been applied inside the loader.
        ArrayList<FontConfig> fonts = fontLoader.getFonts();
        fontAdapter.setItems(fonts);
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The banner is requested under "ad_banner_locale_list" into the layout's ad_layout
        // container.
        getAdManager().loadBanner("ad_banner_locale_list", view.findViewById(R.id.ad_layout));
    }
}
