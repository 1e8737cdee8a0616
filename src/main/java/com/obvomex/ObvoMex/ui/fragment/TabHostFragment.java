/*
 * Hosts a TabLayout above a content frame whose tab definitions come from a TabListener. onAttach
 * picks the listener from the parent fragment first, then from the activity, and holds it weakly.
 * onViewCreated styles the bar from client colours, reads the tab to select first from the
 * arguments and calls initTabs. The first build notifies onTabsInitialized and selects the
 * starting tab. refreshTabs clears tabsInitialized so the next build repeats that step; other
 * rebuilds reselect the stored tab index. TabLayout positions index straight into tabs, so both
 * must keep the same order.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.lang.ref.WeakReference;

public class TabHostFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

	public static final String TAB_TO_SELECT_FIRST = "TabToSelectFirst";
	public TabLayout tabLayout;
	public FrameLayout container;

	/**
	 * Starts as the NULL listener and is replaced in onAttach when the parent fragment or activity
	 * implements TabListener.
	 */
	private WeakReference<TabListener> tabListener = new WeakReference<>(TabListener.NULL);
	private Tab[] tabs;
	private boolean tabsInitialized;
	private String tabToSelectFirst;
	public boolean isFanwall;

	public interface TabListener {
		TabListener NULL = new TabListener() {
			@Override
			public Tab[] getTabs() {
				return null;
			}

			@Override
			public void onTabSelected(Tab tab) {

			}

			@Override
			public void onTabsInitialized(TabHostFragment self) {

			}
		};

		Tab[] getTabs();

		void onTabSelected(Tab tab);

		void onTabsInitialized(TabHostFragment self);
	}

	/**
	 * Last selected TabLayout position; initTabs uses it to reselect the same tab when rebuilding
	 * after initialization.
	 */
	private int currentTabIndex;

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		currentTabIndex = tabLayout.getSelectedTabPosition();
		if (tabListener != null && tabListener.get() != null) {
			Tab t = tabs[tabLayout.getSelectedTabPosition()];
			tabListener.get().onTabSelected(t);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// Reselecting a tab notifies the listener again just as a new selection would.
		onTabSelected(tab);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof TabListener)
			tabListener = new WeakReference<>((TabListener) getParentFragment());

		else if (activity instanceof TabListener)
			tabListener = new WeakReference<>((TabListener) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout depends on whether the host is the audio player activity.
		if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity)
			return inflater.inflate(R.layout.fragment_aap_tab_host, container, false);
		else return inflater.inflate(R.layout.fragment_tabhost, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		tabLayout.setOnTabSelectedListener(this);
		container = (FrameLayout) view.findViewById(android.R.id.content);
		tabLayout.setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
		// White unselected text is the default. When the client configuration exists, a content
		// bar font colour of "black" (any case) switches to the black resource; any other value
		// uses the white resource.
		tabLayout.setTabTextColors(Color.parseColor("#ffffff"), AppUtils.getObvomexPrimaryColorCms(getContext()));

		// getArguments must be non-null here; a missing key leaves tabToSelectFirst null, so the
		// first tab is used.
		tabToSelectFirst = getArguments().getString(TAB_TO_SELECT_FIRST);
		if (AppDelegate.getInstance().getObvomexClient() != null) {
			if (!TextUtils.isEmpty(AppDelegate.getInstance().getObvomexClient().getContent_bar_bg_color()))
				tabLayout.setBackgroundColor(Color.parseColor(AppDelegate.getInstance().getObvomexClient().getContent_bar_bg_color()));
			if (!TextUtils.isEmpty(AppDelegate.getInstance().getObvomexClient().getContent_bar_font_color())
					&& AppDelegate.getInstance().getObvomexClient().getContent_bar_font_color().equalsIgnoreCase("black"))
				tabLayout.setTabTextColors(getResources().getColor(R.color.black_color), AppUtils.getObvomexPrimaryColorCms(getContext()));
			else
				tabLayout.setTabTextColors(getResources().getColor(R.color.white_color), AppUtils.getObvomexPrimaryColorCms(getContext()));
		}
		initTabs();
	}

	/**
	 * @param builder {@code Class} of the {@code BaseFragment} sub class to show in the tab content view of this fragment.
	 * @return fragment of the requested {@code Class}
	 */

	public Fragment showFragment(Class builder, Bundle args) {
		// Replaces the content frame without a back-stack entry; showFragmentSearch below adds one
		// so back returns to the previous content.
		return getInerSegueBuilderTo(builder, android.R.id.content).withArgs(args).segueTo();
	}

	public Fragment showFragmentSearch(Class builder, Bundle args) {
		return getInerSegueBuilderTo(builder, android.R.id.content).withArgs(args).addToBackStack().segueTo();
	}

	private void initTabs() {
		if (tabListener.get() == null) return;
		tabs = tabListener.get().getTabs();
		// This local shadows the field and holds the starting index for the first build only.
		int currentTabIndex = 0;
		if (tabLayout.getTabCount() > 0)
			tabLayout.removeAllTabs();
		for (int i = 0; i < tabs.length; i++) {
			Tab tab = tabs[i];
			// On a rebuild, only the tab at the stored field index is added as selected.
			if (tabsInitialized) {
				tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()), tabsInitialized && i == this.currentTabIndex
						? true : false);
			}
			else {
				// Exact, case-sensitive title match; the last matching tab wins. For titles A, B,
				// C and tabToSelectFirst "C", both indexes become 2.
				if (tabToSelectFirst != null && tab.getTitle().equals(tabToSelectFirst)) {
					this.currentTabIndex = i;
					currentTabIndex = i;
				}
				tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()));
			}
		}
		if (!tabsInitialized) {
			tabListener.get().onTabsInitialized(this);
			// A caller sets isFanwall to skip the initial selection callback once; it is cleared
			// here.
			if (isFanwall) {
				isFanwall = false;
			}
			else if (tabToSelectFirst != null && currentTabIndex != 0) {
				// For a match at index 2, selectTab selects TabLayout tab 2, whose onTabSelected
				// event notifies the listener.
				selectTab(tabToSelectFirst);
			}
			else if (currentTabIndex < tabs.length) {
				// Index 0 is reported straight to the listener without a TabLayout selection
				// event.
				tabListener.get().onTabSelected(tabs[currentTabIndex]);
			}
			tabsInitialized = true;
		}
	}

	public void selectTab(String title) {
		if (title == null) return;
		int currentTabIndex = 0;
		// Case-insensitive scan that stops at the first matching title and uses its position.
		for (Tab tab : tabs) {
			if (tab.getTitle().equalsIgnoreCase(title))
				break;
			currentTabIndex++;
		}
		TabLayout.Tab tab = tabLayout.getTabAt(currentTabIndex);
		tab.select();
	}

	public void refreshTabs() {
		tabsInitialized = false;
		initTabs();
	}

	public void hideTabsBar() {
		// Slides the bar up by its own height with an accelerating curve; showTabsBar moves it
		// back to zero with a decelerating curve.
		tabLayout.animate().translationY(-tabLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
	}

	public void showTabsBar() {
		tabLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
	}
}
