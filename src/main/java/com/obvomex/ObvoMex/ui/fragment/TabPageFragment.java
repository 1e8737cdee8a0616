package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Tabs over a pager of child fragments; the subclass gives the pages, their titles and count.
 */
public abstract class TabPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private TabLayout tabs;

    public abstract Fragment getItem(int position);

    public abstract int getPageCount();

    public abstract CharSequence getPageTitle(int position);

    /**
     * The host shows another content fragment.
     */
    public void onContentFragmentChanged(Fragment fragment) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new TabLayout(requireContext());
        tabs.setId(R.id.tabs);
        tabs.setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(requireContext());
        pager.setId(R.id.pager);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
        pager.addOnPageChangeListener(this);
        tabs.setupWithViewPager(pager);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
