/*
 * Keeps one shared controller for an activity's navigation drawers: it hosts a
 * FeaturedFeedListFragment in the left drawer, sets lock modes and tracks which drawer is open.
 * instantiateLeftDrawer must run before setUpLeftDrawer, because setup uses the views and
 * FragmentManager it stores. The open flags change through the open/close methods and through
 * DrawerListener callbacks, and each change invalidates the options menu. A lifecycle observer
 * clears every view and activity reference when the tracked activity is destroyed, and later calls
 * then see nulls.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.MyCommunitiesFragment;

public class DrawerUtils implements DrawerLayout.DrawerListener, AppNavigator {
    /**
     * True while the left drawer counts as open; set by openLeftDrawer/closeLeftDrawer and by
     * slide, open and close callbacks.
     */
    private boolean isDrawerLeftOpen;
    private boolean isDrawerRightOpen;
    /**
     * Null means the left drawer is not set up yet; setUpLeftDrawer does nothing while this is
     * non-null.
     */
    private FeaturedFeedListFragment featureFeedListFragment = null;
    private AppCompatActivity appCompatActivity = null;
    private DrawerLayout mDrawerLayout;
    private FrameLayout navDrawerContainerLayout;
    private FragmentManager fragmentManager;

    public FeaturedFeedListFragment getFeatureFeedListFragment() {
        return featureFeedListFragment;
    }

    public FrameLayout getNavDrawerContainerLayout() {
        return navDrawerContainerLayout;
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public boolean isDrawerRightOpen() {
        return isDrawerRightOpen;
    }

    private static DrawerUtils drawerUtils;

    private DrawerUtils() {

    }

    public void setDrawerLeftOpen(boolean isDrawerLeftOpen) {
        this.isDrawerLeftOpen = isDrawerLeftOpen;
    }

    public boolean isDrawerLeftOpen() {
        return isDrawerLeftOpen;
    }

    @Override
    public void onShowAppAction(int actionId, Object data) {
        // Opens the feed topic through the tracked activity, which must be a ParentBaseActivity,
        // then closes the left drawer if one is attached.
        if(data instanceof FeaturedFeeds) {
            FeaturedFeeds feeds = (FeaturedFeeds) data;
            ((ParentBaseActivity) appCompatActivity).openFeedTopic(feeds);
            if(mDrawerLayout != null){
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else if(data instanceof CTAButtonBean){

        }
    }

    /**
     * Creates the instance on first call and returns the same one afterwards, so all screens share
     * its drawer state.
     */
    public static DrawerUtils getDrawerUtils() {
        if (drawerUtils == null) {
            drawerUtils = new DrawerUtils();
            return drawerUtils;
        }
        return drawerUtils;
    }

    /**
     * Stores the views and resets both flags and the fragment to null, so the next setUpLeftDrawer
     * call builds the drawer again.
     */
    public void instantiateLeftDrawer(@NonNull DrawerLayout drawerLayout, @NonNull FrameLayout navDrawerContainerLayout, @NonNull FragmentManager fragmentManager) {
        this.mDrawerLayout = drawerLayout;
        this.navDrawerContainerLayout = navDrawerContainerLayout;
        this.fragmentManager = fragmentManager;
        isDrawerLeftOpen = false;
        isDrawerRightOpen = false;
        featureFeedListFragment = null;
    }

    public void setUpLeftDrawer(@NonNull AppCompatActivity activity, int downMode) {
        trackActivity(activity);
        if (featureFeedListFragment == null) {
            // Skips setup on a destroyed activity, where adding a fragment would fail.
            if (activity.isDestroyed()) {
                return;
            }
            navDrawerContainerLayout.setVisibility(View.VISIBLE);
            navDrawerContainerLayout.setBackgroundColor(Color.WHITE);
            // Reuses a fragment the FragmentManager already holds in the container, such as one
            // restored after recreation, instead of adding a second one.
            Fragment existing = fragmentManager.findFragmentById(R.id.navDrawerContainerLayout);
            if (existing instanceof FeaturedFeedListFragment) {
                featureFeedListFragment = (FeaturedFeedListFragment) existing;
            } else {
                featureFeedListFragment = new FeaturedFeedListFragment();
                fragmentManager
                        .beginTransaction()
                        .add(R.id.navDrawerContainerLayout, featureFeedListFragment)
                        .commit();
            }
            // The cast requires the container to be a direct child of the DrawerLayout.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navDrawerContainerLayout.getLayoutParams();
            params.gravity = Gravity.START;
            navDrawerContainerLayout.setLayoutParams(params);
            featureFeedListFragment.setDrawer(mDrawerLayout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            // Only downMode 2 lets the user swipe the right drawer open; any other value, for
            // example 0 or 1, keeps it locked closed.
            if (downMode == 2) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);

            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            }
            // Removing first keeps this listener from being registered twice when setup runs again
            // on the same layout.
            mDrawerLayout.removeDrawerListener(this);
            mDrawerLayout.addDrawerListener(this);
            // Raises the container above the main content so the drawer draws on top.
            navDrawerContainerLayout.bringToFront();
            activity.invalidateOptionsMenu();
        }

    }

    public void setUpRightDrawer(@NonNull AppCompatActivity activity) {
        trackActivity(activity);
    }

    /**
     * Registers one observer per newly tracked activity; tracking the same activity again returns
     * early.
     */
    private void trackActivity(@NonNull final AppCompatActivity activity) {
        if (appCompatActivity == activity) {
            return;
        }
        appCompatActivity = activity;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Clears only if the destroyed activity is still the tracked one. If activity A is
                // tracked, then B, and A is destroyed later, B's references stay.
                if (event == Lifecycle.Event.ON_DESTROY && appCompatActivity == activity) {
                    appCompatActivity = null;
                    mDrawerLayout = null;
                    navDrawerContainerLayout = null;
                    fragmentManager = null;
                    featureFeedListFragment = null;
                }
            }
        });
    }

    public void openLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
            isDrawerLeftOpen = true;
            if (appCompatActivity != null) {
                appCompatActivity.invalidateOptionsMenu();
            }
        }
    }
    /**
     * Resets only the flags and leaves the drawer views as they are.
     */
    public void clearData(){
        isDrawerRightOpen = false;
        isDrawerLeftOpen = false;
    }

    public void closeLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            isDrawerLeftOpen = false;
            if (appCompatActivity != null) {
                appCompatActivity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Leaves isDrawerRightOpen unchanged; the slide and opened callbacks set it.
     */
    public void openRightDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Treats a drawer more than halfway out as open: offset 0.6 marks it open, while 0.5 or
        // less marks it closed. Every slide event also invalidates the menu.
        if (slideOffset > 0.5) {
            checkWhichDrawerOpened(drawerView);
        } else {
            checkWhichDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Opening one drawer marks the other closed, so at most one flag is true after this runs.
     * Views with other ids leave both flags as they are.
     */
    private void checkWhichDrawerOpened(@NonNull View drawerView) {
        switch (drawerView.getId()) {
            case R.id.navDrawerContainerLayout:
                isDrawerLeftOpen = true;
                isDrawerRightOpen = false;
                break;
            case R.id.navDrawerContainerLayoutRight:
                isDrawerRightOpen = true;
                isDrawerLeftOpen = false;
                break;
        }
        if (appCompatActivity != null) {
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Closing clears only the matching flag and leaves the other drawer's flag unchanged.
     */
    private void checkWhichDrawerClosed(@NonNull View drawerView) {
        switch (drawerView.getId()) {
            case R.id.navDrawerContainerLayout:
                isDrawerLeftOpen = false;
                break;
            case R.id.navDrawerContainerLayoutRight:
                isDrawerRightOpen = false;
                break;
        }
        if (appCompatActivity != null) {
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        checkWhichDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        checkWhichDrawerClosed(drawerView);
        // When the left container holds a MyCommunitiesFragment, closing the drawer ends its edit
        // mode.
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.navDrawerContainerLayout);
            if (fragment instanceof MyCommunitiesFragment) {
                ((MyCommunitiesFragment) fragment).cancelEdit();
            }
        }
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }
}
