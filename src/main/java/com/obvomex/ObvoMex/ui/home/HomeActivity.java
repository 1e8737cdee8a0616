package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;

/**
 * The home screen's host: the header bar with the hamburger that opens the feed-topic drawer, the
 * menu's way to the feed, and the home screen itself, the classic one (HomeFragment) or the
 * mosaic of CTA rows (MosaicHomeFragment) as the client's home screen settings choose.
 */
public class HomeActivity extends BaseActivity implements AppNavigator {

    /** Set to pick the home screen variant instead of the client setting: true for the mosaic. */
    public static final String EXTRA_MOSAIC = "home_mosaic";

    private Toolbar toolbar;
    private View homeButton;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = AppUtils.addToolBar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton = toolbar.findViewById(R.id.home_button_ic);
        homeButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(v -> openDrawer());
        if (savedInstanceState == null) {
            Fragment home = isMosaic() ? new MosaicHomeFragment() : new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, home).commit();
        }
    }

    private boolean isMosaic() {
        if (getIntent().hasExtra(EXTRA_MOSAIC)) return getIntent().getBooleanExtra(EXTRA_MOSAIC, false);
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.getHome_screen() != null && client.getHome_screen().isMosaic_layout();
    }

    /** The hamburger opens the drawer of feed topics and shortcuts. */
    private void openDrawer() {
        if (getSupportFragmentManager().findFragmentById(R.id.navDrawerContainerLayout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navDrawerContainerLayout, new FeaturedFeedListFragment())
                    .commitNow();
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /** A topic picked in the drawer opens, and the drawer closes. */
    @Override
    public void onShowAppAction(int action, Object data) {
        if (data instanceof FeaturedFeeds) {
            openFeedTopic((FeaturedFeeds) data);
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /** Where the user is, when known; content near them comes first. */
    public Location getCurrentLoacationObject() {
        return CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
    }

    /**
     * Shows the hamburger once the topics and shortcuts are loaded, when the drawer has something
     * to offer: a topic besides the main feed, or a shortcut.
     */
    public void makeVisibleHomeIcon(boolean hasMainFeed, int feedTopicCount, int shortcutCount) {
        boolean topics = hasMainFeed ? feedTopicCount > 1 : feedTopicCount > 0;
        homeButton.setVisibility(topics || shortcutCount > 0 ? View.VISIBLE : View.GONE);
    }

    /** Hides the hamburger (while a sign-in form covers the home screen). */
    public void goneHomeButtonVisibility() {
        homeButton.setVisibility(View.GONE);
    }

    public View getHomeButtion() {
        return homeButton;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_feed) {
            startActivity(new Intent(this, FeedActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        super.onBackPressed();
    }
}
