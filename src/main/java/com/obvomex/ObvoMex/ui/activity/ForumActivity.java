package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.FanWallFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum: the posts (DiscussionsFragment: all, popular, followed, near the user) and, when the
 * community has one, its fan wall (FanWallFragment), as tabs of a TabHostFragment. Opened with
 * EXTRA_GROUP_ITEM it shows one group's posts (under the group's head), with EXTRA_SEARCH_QUERY
 * the posts that match; both as one list without the fan wall. EXTRA_SHOW_FANWALL starts on the
 * fan wall. The drawer on the right (forum_group_filter) holds the group filter
 * (GroupNavigationFragment, the forum's own group list); the list's filter button opens it.
 */
public class ForumActivity extends BaseActivity implements TabHostFragment.TabListener, GroupNavigationFragment.GroupApplyCallback {

    public static final String EXTRA_GROUP_ITEM = ApplicationPager.EXTRA_FORUM_GROUP_ITEM;
    public static final String EXTRA_SEARCH_QUERY = "extra_search_query";
    public static final String EXTRA_SHOW_FANWALL = "extra_show_fanwall";

    /** The tab types (Tab.getType) of the two lists. */
    public static final String TAB_DISCUSSIONS = "discussions";
    public static final String TAB_FANWALL = "fanwall";

    private TabHostFragment tabHostFragment;
    /** The group filter in the drawer (the whole forum only). */
    public GroupNavigationFragment groupNavigationFragment;
    private DrawerLayout drawerLayout;
    private GroupItem groupItem;
    private String searchQuery;
    private Menu mMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        groupItem = getIntent().getParcelableExtra(EXTRA_GROUP_ITEM);
        searchQuery = getIntent().getStringExtra(EXTRA_SEARCH_QUERY);
        drawerLayout = findViewById(R.id.drawerLayout);
        // the posts list unlocks the drawer where the group filter applies
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (groupItem != null) getSupportActionBar().setTitle(groupItem.getTitle());
            else if (!TextUtils.isEmpty(searchQuery)) getSupportActionBar().setTitle("\"" + searchQuery + "\"");
            else getSupportActionBar().setTitle(R.string.title_forum);
        }
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(TabHostFragment.TAB_TO_SELECT_FIRST,
                    getIntent().getBooleanExtra(EXTRA_SHOW_FANWALL, false) && isFanWallShown() ? getFanWallTitle() : null);
            TabHostFragment tabHost = new TabHostFragment();
            tabHost.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.forum_tab_host, tabHost).commitNow();
            addGroupFilter();
        } else {
            Fragment filter = getSupportFragmentManager().findFragmentById(R.id.forum_group_filter);
            if (filter instanceof GroupNavigationFragment) {
                groupNavigationFragment = (GroupNavigationFragment) filter;
                groupNavigationFragment.setDrawer(drawerLayout);
                groupNavigationFragment.setGroupApplyCallback(this);
            }
        }
    }

    private void addGroupFilter() {
        if (groupItem != null || !TextUtils.isEmpty(searchQuery)) return;
        groupNavigationFragment = new GroupNavigationFragment();
        groupNavigationFragment.setDrawer(drawerLayout);
        groupNavigationFragment.setGroupApplyCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.forum_group_filter, groupNavigationFragment).commitNow();
    }

    private boolean isFanWallShown() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isFan_wall_enabled() && groupItem == null && TextUtils.isEmpty(searchQuery);
    }

    private String getFanWallTitle() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        String name = client == null ? null : client.getFanWallName();
        return TextUtils.isEmpty(name) ? getString(R.string.title_fan_wall) : name;
    }

    // ---------------------------------------------------------------- tabs

    @Override
    public Tab[] getTabs() {
        List<Tab> tabs = new ArrayList<>();
        if (groupItem != null || !TextUtils.isEmpty(searchQuery)) {
            tabs.add(discussionsTab(R.string.title_discussions, DiscussionsFragment.FILTER_ALL));
        } else {
            tabs.add(discussionsTab(R.string.tab_all, DiscussionsFragment.FILTER_ALL));
            tabs.add(discussionsTab(R.string.tab_popular, DiscussionsFragment.FILTER_POPULAR));
            tabs.add(discussionsTab(R.string.tab_following, DiscussionsFragment.FILTER_FOLLOWING));
            tabs.add(discussionsTab(R.string.tab_near_me, DiscussionsFragment.FILTER_NEAR_ME));
        }
        if (isFanWallShown()) tabs.add(new Tab(getFanWallTitle(), TAB_FANWALL, new Bundle()));
        return tabs.toArray(new Tab[0]);
    }

    private Tab discussionsTab(int title, int filter) {
        Bundle discussions = new Bundle();
        discussions.putInt(DiscussionsFragment.EXTRA_FILTER, filter);
        discussions.putString(DiscussionsFragment.EXTRA_SEARCH_QUERY, searchQuery);
        discussions.putParcelable(DiscussionsFragment.EXTRA_GROUP_ITEM, groupItem);
        return new Tab(getString(title), TAB_DISCUSSIONS, discussions);
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (tabHostFragment == null || tab == null) return;
        if (TAB_FANWALL.equals(tab.getType())) {
            tabHostFragment.showFragment(FanWallFragment.class, tab.getBundle());
        } else {
            Fragment fragment = tabHostFragment.showFragment(DiscussionsFragment.class, (Bundle) tab.getBundle().clone());
            if (fragment instanceof DiscussionsFragment) ((DiscussionsFragment) fragment).showSearchView(true);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHost) {
        this.tabHostFragment = tabHost;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.widthPixels > 480) tabHost.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // one list: no tab bar
        tabHost.tabLayout.setVisibility(getTabs().length > 1 ? View.VISIBLE : View.GONE);
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /** The posts list shown now, or null (the fan wall is shown). */
    @Nullable
    public DiscussionsFragment getDiscussionsFragment() {
        if (tabHostFragment == null || !tabHostFragment.isAdded()) return null;
        Fragment shown = tabHostFragment.getChildFragmentManager().findFragmentById(android.R.id.content);
        return shown instanceof DiscussionsFragment ? (DiscussionsFragment) shown : null;
    }

    /** The forum's colours and background (the client's forum theme), or null for the plain look. */
    public NewsFeedThemeInfo getMainFeedThemeInfo() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null ? null : client.getForum_theme();
    }

    // ---------------------------------------------------------------- drawer (group filter)

    /** Opens the group drawer, its ticks as last saved. */
    public void openDrawer() {
        if (groupNavigationFragment == null) return;
        groupNavigationFragment.refreshGroupList();
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * The group filter was applied or cleared (the filter keeps its choice in SharedPref's forum
     * group list): the shown posts load again from the first page. (The list is refreshed, not
     * replaced: a posts list that goes clears the forum's group list.)
     */
    @Override
    public void onApplyGroupFilter() {
        DiscussionsFragment discussions = getDiscussionsFragment();
        if (discussions != null) discussions.refreshFragment();
    }

    // ---------------------------------------------------------------- menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_menu, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The posts list hands over the menu it set up (filter, new post); the search field searches
     * the forum in a new forum screen.
     */
    public void setmMenu(Menu menu) {
        this.mMenu = menu;
        MenuItem search = menu.findItem(R.id.search);
        if (search == null) return;
        search.setVisible(TextUtils.isEmpty(searchQuery) && groupItem == null);
        if (search.getActionView() instanceof SearchView) {
            ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) return true;
                    search.collapseActionView();
                    startActivity(new Intent(ForumActivity.this, ForumActivity.class)
                            .putExtra(EXTRA_SEARCH_QUERY, text.trim()));
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    return false;
                }
            });
        }
    }

    public Menu getmMenu() {
        return mMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        super.onBackPressed();
    }
}
