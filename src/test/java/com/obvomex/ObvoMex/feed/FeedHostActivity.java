package com.obvomex.ObvoMex.feed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.listeners.FeedFilterListener;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeedFiltersFragment;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.DrawerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the feed's pieces while FeedActivity is not in the build: the feed screen's layout
 * with the tab host in its content frame and the drawers, joined to the pieces the way
 * FeedActivity joins them (tabs to NewsFeedFragment, the filter drawer's apply, the group drawer's
 * callback, the left drawer through DrawerUtils).
 */
public class FeedHostActivity extends BaseActivity implements TabHostFragment.TabListener, AppNavigator,
        FeedFilterListener, GroupNavigationFragment.GroupApplyCallback {

    /** The tabs the next host shows (the server's feed filters, as ForceUpdateActivity builds them). */
    static final List<Tab> TABS = new ArrayList<>();

    TabHostFragment tabHost;
    NewsFeedFragment newsFeed;
    FeedFiltersFragment filters;
    GroupNavigationFragment groups;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        drawer = findViewById(R.id.drawerLayout);
        Bundle args = new Bundle();
        args.putString(TabHostFragment.TAB_TO_SELECT_FIRST, null);
        getSegueBuilderTo(TabHostFragment.class).withArgs(args).segueTo();
    }

    @Override
    public Tab[] getTabs() {
        return TABS.toArray(new Tab[0]);
    }

    @Override
    public void onTabSelected(Tab tab) {
        // TabLayout selects its first tab while the tabs are added, before the host is known
        if (tabHost == null) return;
        if (newsFeed == null) {
            newsFeed = (NewsFeedFragment) tabHost.showFragment(NewsFeedFragment.class, (Bundle) tab.getBundle().clone());
        } else {
            newsFeed.onTabChanged();
            newsFeed.updateArgs(tab.getBundle());
            newsFeed.updateCardTypes(true);
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment self) {
        tabHost = self;
    }

    /** The filter drawer on the right, as FeedActivity.setDrawer adds it. */
    void openFilterDrawer() {
        filters = FeedFiltersFragment.newInstance();
        filters.setFeedFilterListener(this);
        showRight(filters);
    }

    /** The group drawer on the right (J28's FeedActivity.groupNavigationFragment). */
    void openGroupDrawer() {
        groups = new GroupNavigationFragment();
        groups.setDrawer(drawer);
        groups.setGroupApplyCallback(this);
        showRight(groups);
    }

    private void showRight(Fragment fragment) {
        FrameLayout right = findViewById(R.id.navDrawerContainerLayoutRight);
        right.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.navDrawerContainerLayoutRight, fragment).commitNow();
        drawer.openDrawer(Gravity.RIGHT);
    }

    /** The left drawer through the shared controller, as ScheduleBuilderHomeActivity sets it up. */
    void openLeftDrawer() {
        DrawerUtils.getDrawerUtils().instantiateLeftDrawer(drawer, findViewById(R.id.navDrawerContainerLayout), getSupportFragmentManager());
        DrawerUtils.getDrawerUtils().setUpLeftDrawer(this, 2);
        DrawerUtils.getDrawerUtils().openLeftDrawer();
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        DrawerUtils.getDrawerUtils().onShowAppAction(action, data);
    }

    @Override
    public void onApplyFeedFilter(List<String> topicIds, List<String> groupIds) {
        drawer.closeDrawer(Gravity.RIGHT);
        newsFeed.applyFeedFilter(topicIds, groupIds);
    }

    @Override
    public void onApplyGroupFilter() {
        newsFeed.refreshList();
    }
}
