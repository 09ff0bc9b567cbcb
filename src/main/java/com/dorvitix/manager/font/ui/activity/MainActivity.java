/*
 * Hosts three tab pages in a ViewPager and keeps exactly one of them active, with the tab strip
 * built from the page titles. Pages and titles are appended in step, so index i of both lists is
 * the same tab. Page changes from the pager go through showPage, which deactivates the previous
 * page before activating the new one. The adapter swaps restored page instances into the list, so
 * those calls reach the fragments that are actually shown.
 */
package com.dorvitix.manager.font.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.fragment.BaseFragment2;
import com.dorvitix.manager.font.fragment.FontListFragment2;
import com.dorvitix.manager.font.fragment.LocalFontFragment;
import com.dorvitix.manager.font.fragment.MainMenuFragment;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleMainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: its pages side by side with tabs; the shown page is activated.
 */
public class MainActivity extends DefaultStyleMainActivity {

    private final List<BaseFragment2> pages = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();
    /**
     * -1 means no page has been activated yet, so the first showPage has nothing to deactivate.
     */
    private int current = -1;

    private void addPage(BaseFragment2 page, int title) {
        pages.add(page);
        titles.add(getString(title));
    }

    private void showPage(int position) {
        if (current >= 0) {
            pages.get(current).deactivate();
        }
        current = position;
        pages.get(position).activate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addPage(new FontListFragment2(), R.string.main_tab_online);
        addPage(new LocalFontFragment(), R.string.main_tab_local);
        addPage(new MainMenuFragment(), R.string.main_tab_menu);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a recreation the pager hands back the restored page, not the one getItem gives.
                BaseFragment2 page = (BaseFragment2) super.instantiateItem(container, position);
                // set returns the entry it replaced. If a restored instance took that place and
                // this tab is the shown one, it is activated here, because showPage(0) activated
                // the discarded fresh instance.
                if (pages.set(position, page) != page && position == current) {
                    page.activate();
                }
                return page;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // The page-change listener only reports later selections, so the first page is activated
        // directly.
        showPage(0);
    }
}
