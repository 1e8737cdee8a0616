/*
 * Hosts a ViewPager under a TabLayout and leaves the pages to subclasses: a FragmentPagerAdapter
 * built in onViewCreated forwards getItem, getCount and getPageTitle to the abstract methods. Page
 * changes reach the overridable onPageSelected hook through a page-change listener. The
 * ARG_SELECTED_TAB argument picks the opening page only when the fragment is first created, not
 * when it is restored. getCurrentPage and setCurrentPage act only once the view exists.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A screen of swipeable pages under a tab strip. Subclasses give the pages (getPageCount,
 * getItem, getPageTitle); the page to open first can be given as the "selected_tab" argument.
 */
public abstract class TabPageFragment extends BaseFragment {

    /**
     * Argument key holding the index of the page to open first; a missing key means the first
     * page.
     */
    public static final String ARG_SELECTED_TAB = "selected_tab";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Read when the off-screen limit is set and again each time the adapter asks for its count.
     */
    public abstract int getPageCount();

    public abstract Fragment getItem(int position);

    public abstract CharSequence getPageTitle(int position);

    /**
     * Told when the user moves to another page.
     */
    public void onPageSelected(int position) {
    }

    /**
     * Told when the content of a page changed.
     */
    public void onContentFragmentChanged(Fragment fragment) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_pages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager and tab strip exist only from here on, so the public page methods check them
        // for null.
        viewPager = view.findViewById(R.id.tab_pages_pager);
        tabLayout = view.findViewById(R.id.tab_pages_tabs);
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        tabLayout.setSelectedTabIndicatorColor(color);
        // Unselected tab titles in grey, the selected one in the same primary colour as the
        // indicator.
        tabLayout.setTabTextColors(0xFF757575, color);
        // Keeps every page alive off-screen: 4 pages give a limit of 3; the limit never drops
        // below 1, so a single page still gets a valid value.
        viewPager.setOffscreenPageLimit(Math.max(1, getPageCount() - 1));
        // Child fragment manager ties the pages to this fragment's lifecycle; with this behaviour
        // only the visible page is resumed and the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return TabPageFragment.this.getItem(position);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TabPageFragment.this.getPageTitle(position);
            }
        });
        // Must follow setAdapter: the tabs are built from the adapter's count and titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabPageFragment.this.onPageSelected(position);
            }
        });
        // Defaults to 0, the first page.
        int selected = getArgument(ARG_SELECTED_TAB, 0);
        // Only on a fresh creation, so a restored pager keeps the page it was on; an index out of
        // range, such as 5 with 3 pages, is ignored, and 0 needs no move.
        if (savedInstanceState == null && selected > 0 && selected < getPageCount()) {
            viewPager.setCurrentItem(selected, false);
        }
    }

    public int getCurrentPage() {
        // 0 before the view has been created.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * Animated move; does nothing before the view exists, and a real page change reaches
     * onPageSelected through the listener.
     */
    public void setCurrentPage(int position) {
        if (viewPager != null) viewPager.setCurrentItem(position);
    }
}
