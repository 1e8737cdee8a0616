package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.SharedPref;

/**
 * The forum: its discussion lists in tabs (all, popular, followed, near the user) and, on the
 * right, the group drawer that narrows them to the groups the user picks (saved as the forum's
 * group list).
 */
public class ForumActivity extends BaseActivity implements TabHostFragment.TabListener, GroupNavigationFragment.GroupApplyCallback {

    /** The forum area's discussion list, named: it shows in the tabs once it is in the app. */
    private static final String DISCUSSIONS_FRAGMENT = "com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment";
    /** Its list argument (DiscussionsFragment.EXTRA_FILTER) and values (FILTER_...). */
    private static final String EXTRA_FILTER = "discussions_filter";
    private static final int FILTER_ALL = 0;
    private static final int FILTER_FOLLOWING = 1;
    private static final int FILTER_NEAR_ME = 2;
    private static final int FILTER_POPULAR = 3;

    private DrawerLayout drawerLayout;
    private TabHostFragment tabHostFragment;
    private Tab currentTab;
    private Menu mMenu;
    public GroupNavigationFragment groupNavigationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        drawerLayout = findViewById(R.id.drawerLayout);

        FrameLayout right = findViewById(R.id.navDrawerContainerLayoutRight);
        right.setVisibility(View.VISIBLE);
        groupNavigationFragment = new GroupNavigationFragment();
        groupNavigationFragment.setDrawer(drawerLayout);
        groupNavigationFragment.setGroupApplyCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.navDrawerContainerLayoutRight, groupNavigationFragment).commitNow();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

        Bundle args = new Bundle();
        args.putString(TabHostFragment.TAB_TO_SELECT_FIRST, null);
        getSegueBuilderTo(TabHostFragment.class).withArgs(args).segueTo();
    }

    @Override
    public Tab[] getTabs() {
        return new Tab[]{
                tab(R.string.tab_all, FILTER_ALL),
                tab(R.string.tab_popular, FILTER_POPULAR),
                tab(R.string.tab_following, FILTER_FOLLOWING),
                tab(R.string.tab_near_me, FILTER_NEAR_ME)};
    }

    private Tab tab(int title, int filter) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_FILTER, filter);
        return new Tab(getString(title), String.valueOf(filter), args);
    }

    @Override
    public void onTabsInitialized(TabHostFragment self) {
        tabHostFragment = self;
    }

    @Override
    public void onTabSelected(Tab tab) {
        // TabLayout selects its first tab while the tabs are added, before the host is known
        if (tabHostFragment == null || tab == null) return;
        currentTab = tab;
        try {
            tabHostFragment.showFragment(Class.forName(DISCUSSIONS_FRAGMENT), (Bundle) tab.getBundle().clone());
        } catch (ClassNotFoundException e) {
            Toast.makeText(this, R.string.warning_screen_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /** The group drawer applied or cleared its groups: the tab's list loads again with them. */
    @Override
    public void onApplyGroupFilter() {
        if (currentTab != null) onTabSelected(currentTab);
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /** The look of the community's main feed, which the forum's lists take. */
    public FeaturedFeeds getMainFeedThemeInfo() {
        return SharedPref.getInstance(this).getMainThemeInfoObject();
    }

    /** Opens the group drawer, its ticks as last saved. */
    public void openDrawer() {
        groupNavigationFragment.refreshGroupList();
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /** The menu the shown list made (its filter item opens the group drawer). */
    public void setmMenu(Menu menu) {
        this.mMenu = menu;
    }

    public Menu getmMenu() {
        return mMenu;
    }
}
