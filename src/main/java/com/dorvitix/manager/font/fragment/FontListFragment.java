/*
 * Hosts a two-page editor in which a TabLayout drives a NoScrollViewPager whose pages are child
 * fragments. The EDIT_TYPE argument, read in onCreateView, picks the tab titles and the fragment
 * on the second page. It also decides which refresh call runs when a tab is selected. The page
 * fragments are created in initViews, but the pager's instantiateItem overwrites those fields with
 * the fragments it actually shows, so dispatchTabSelected reaches the pages on screen.
 * showNextPage refreshes the selected page and then advances the host activity's flipper.
 */
package com.dorvitix.manager.font.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.ui.widget.NoScrollViewPager;
import com.dorvitix.manager.font.util.LogUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * Two-tab editor. Tab 0 always holds colorFragment. Tab 1 holds textScaleFragment for editType 1
 * and styleFragment for any other value.
 */
public class FontListFragment extends BaseFragment {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private SelectBgWallpaperFragment styleFragment;
    private TextScaleFragment textScaleFragment;
    private ColorSelectFragment colorFragment;
    private String[] titles;
    // 1: second page is the text size page, 2: second page is the style page
    private int editType = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0, which takes the background titles and style page like 2,
            // but matches neither branch in dispatchTabSelected.
            editType = arguments.getInt("EDIT_TYPE");
        }

        if (editType == 1) {
            titles = new String[]{getString(R.string.edit_tab_color), getString(R.string.edit_tab_text_size)};
        } else {
            titles = new String[]{getString(R.string.edit_tab_background_color), getString(R.string.edit_tab_background)};
        }

        View view = inflater.inflate(R.layout.editor_main, container, false);
        initViews(view);
        return view;

    }

    private void initViews(@NonNull View view) {
        tabLayout = view.findViewById(R.id.tabLayout);


        viewPager = view.findViewById(R.id.viewPager);


        // All three page fragments are built on each view creation, though the pager uses only two
        // of them for a given editType.
        textScaleFragment = TextScaleFragment.newInstance();


        styleFragment = SelectBgWallpaperFragment.newInstance();

        colorFragment = ColorSelectFragment.newInstance(editType);


        // FragmentPagerAdapter keeps created pages in the child fragment manager, so getItem runs
        // only for a position that has no fragment there yet.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                LogUtils.d("FragmentPagerAdapter", "EditTextStickerFragment,getItem,position:" + position);
                if (position == 0) {
                    return colorFragment;
                }
                if (position == 1) {
                    if (editType == 1) {
                        return textScaleFragment;
                    } else {
                        return styleFragment;
                    }
                }
                return null;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a recreation the pager hands back the restored page, not the one getItem made.
                Fragment page = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    colorFragment = (ColorSelectFragment) page;
                } else if (editType == 1) {
                    textScaleFragment = (TextScaleFragment) page;
                } else {
                    styleFragment = (SelectBgWallpaperFragment) page;
                }
                return page;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the loop after it sets the titles and index tags.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The tag holds the page index, which onTabSelected casts back to int.
                tab.setTag(i);
                tab.setText(titles[i]);
            }

        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int index = (int) tab.getTag();
                dispatchTabSelected(index);
            }
        });

    }

    /**
     * Refreshes the page at index: 0 updates the color page's image, and 1 refreshes the text size
     * page for editType 1 or the style page for editType 2; other editType values do nothing.
     */
    private void dispatchTabSelected(int index) {
        if (editType == 1) {
            if (index == 0) {
                colorFragment.updateImage();
            } else {
                textScaleFragment.refreshPreview();
            }
        } else if (editType == 2) {
            if (index == 0) {
                colorFragment.updateImage();
            } else {
                styleFragment.refresh();
            }
        }
    }

    /**
     * Keeps editType in the arguments bundle, which the framework restores when it recreates the
     * fragment, unlike a constructor parameter.
     */
    public static FontListFragment newInstance(int editType) {

        FontListFragment fragment = new FontListFragment();
        Bundle args = new Bundle();
        args.putInt("EDIT_TYPE", editType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the view to exist because it reads the selected tab; editActivity is set by
     * BaseFragment's onAttach. Example: with tab 1 selected and editType 1, the text size preview
     * refreshes before the flipper moves on.
     */
    public void showNextPage() {

        int selectedTabIndex = tabLayout.getSelectedTabPosition();
        dispatchTabSelected(selectedTabIndex);
        editActivity.flipper.showNext();
    }
}
