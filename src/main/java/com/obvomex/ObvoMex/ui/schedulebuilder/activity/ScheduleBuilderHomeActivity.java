/*
 * Hosts the schedule builder screen. On creation it sets up the toolbar and, when the tab bar is
 * enabled, a left navigation drawer toggled by a home button; onActivityCreated then routes to
 * ScheduleBuilderHomeFragment. The options menu is inflated from one of two resources depending on
 * cast availability, and configuration flags choose which items are visible. onPrepareOptionsMenu
 * keeps the Menu so onResume can later promote items to SHOW_AS_ACTION_IF_ROOM when more items
 * exist than fit. Unread notification counts are first shown from shared preferences, then
 * refreshed from the server and stored back.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.NotificationCountResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.ui.activity.VideoAnimationActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.ScheduleBuilderHomeFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DrawerUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileInputStream;

public class ScheduleBuilderHomeActivity extends BaseActivity implements AppNavigator {
    /**
     * Installed as the support action bar in onCreate, so getSupportActionBar calls are valid only
     * after that step.
     */
    private Toolbar toolbar;
    /**
     * Looked up inside the toolbar only when the tab bar is enabled, so it stays null otherwise;
     * every later use checks for null first.
     */
    private View homeButtion;
    /**
     * Caches the scaled live-animation icon so the image is decoded from storage or resources
     * once, not on every menu rebuild.
     */
    private Drawable liveAnimationDrawable;
    /**
     * Set in onPrepareOptionsMenu and null until then; onResume passes it to
     * setShowActionOFMenuItem, which ignores a null menu.
     */
    private Menu mMenu;
    /**
     * Assigned only in onCreateOptionsMenu and only when its password and guest check passes, so
     * they keep their earlier values, null at first, when that check fails.
     */
    private MenuItem liveAnimationMenuItem, myActivityMenuItem , dmMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be set as the support action bar before the following
        // getSupportActionBar calls, which would otherwise act on no toolbar.
        toolbar = AppUtils.addToolBar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        AppUtils.changeMenuItemColor(this, toolbar.getOverflowIcon());

        setDrawerCloseState();
        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.SCHEDULER);

        if (!Constants.IS_TAB_BAR_ENABLED)
            ActionBarUtils.hide(this);

        // The location lookup is started only for a signed-in user; checkVideoAimVisibility later
        // asks for the same location.
        if (AppSession.getInstance().getMainUser() != null) {
            CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        }

        if (Constants.IS_TAB_BAR_ENABLED) {
            ActionBarUtils.setDisplayShowTitleEnabled(this, false);
            DrawerLayout mDrawer = findViewById(R.id.drawerLayout);
            FrameLayout mNavDrawerContainerLayout = findViewById(R.id.navDrawerContainerLayout);
            // The drawer must be instantiated with its layout and container before setDrawer
            // configures it and before the home button opens or closes it.
            DrawerUtils.getDrawerUtils().instantiateLeftDrawer(mDrawer, mNavDrawerContainerLayout, getSupportFragmentManager());
            homeButtion = toolbar.findViewById(R.id.home_button_ic);
            setDrawer();
            homeButtion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the drawer; on close the helper's open flag is cleared before the
                    // layout closes, so its next isDrawerLeftOpen check reports the new state.
                    if (!DrawerUtils.getDrawerUtils().isDrawerLeftOpen()) {
                        DrawerUtils.getDrawerUtils().openLeftDrawer();
                    } else {
                        DrawerUtils.getDrawerUtils().setDrawerLeftOpen(false);
                        DrawerUtils.getDrawerUtils().getmDrawerLayout().closeDrawer(Gravity.LEFT);
                    }
                }
            });

            // The button is shown only when the client enables the hamburger menu and the app is
            // in package-and-itinerary mode.
            if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary()) {
                homeButtion.setVisibility(View.VISIBLE);
            } else {
                homeButtion.setVisibility(View.GONE);
            }
            ActionBarUtils.setDisplayShowCustomEnabled(this, true);
            ActionBarUtils.setColor(this, AppUtils.getHeaderBarColor(this));

            // Whenever the button exists, this makes it visible, whatever the branch above chose;
            // makeVisibleHomeIcon and goneHomeButtonVisibility change it later.
            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Navigation to the home fragment happens here rather than in onCreate, after the
        // activity's content is in place.
        getSegueBuilderTo(ScheduleBuilderHomeFragment.class).segueTo();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only if strong passwords are not enforced, the stored password is
        // already strong, no user is signed in, or the user is a guest; otherwise the menu stays
        // empty.
        if (!AppUtils.isStrongPasswordActive() || ObvomexPrefs.getAppPrefs(this).isUserPasswordStrong() ||
                AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {

            // The cast observer is registered each time the menu is created, including after
            // invalidateOptionsMenu calls.
            AppDelegate.getInstance().getVizbeeWrapper().addCastButtonMenuItemStateChangeObserver(this);

            // The resource with the cast button is used only when the casting wrapper reports it
            // is available.
            getMenuInflater().inflate(AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable() ? R.menu.home_menu_vizbee
                    : R.menu.home_menu, menu);

            myActivityMenuItem = menu.findItem(R.id.action_activity);
            MenuItem simpleFeedItem = menu.findItem(R.id.action_toggle_feed_home);
            MenuItem communityItem = menu.findItem(R.id.action_community);
            MenuItem playerItem = menu.findItem(R.id.action_player);
            dmMenuItem = menu.findItem((R.id.action_dm));
            playerItem.setIcon(AppUtils.getScaledBitmap(this, R.drawable.forum_alt_icon));
            liveAnimationMenuItem = menu.findItem(R.id.action_video_animation);
            // Hidden until loadAnim decides through checkVideoAimVisibility whether the animation
            // item should show.
            liveAnimationMenuItem.setVisible(false);

            // In simplified tab bar mode the badge, tint and per-flag visibility steps below are
            // all skipped.
            if (Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
                showFeedOrHomeIconHideOtherIcons(menu);
                loadAnim();
            } else {

                //Set Notification Count for DM
                if (AppUtils.isDMEnable()){
                    MenuUtils.setDMBadgeView(this, dmMenuItem);
                    // The badge is shown or hidden from the unread conversation count held in the
                    // data context.
                    MenuUtils.setVisibilityOfDmBadge(dmMenuItem, AppDelegate.getDataContext().getUnreadConversations());
                }

                loadAnim();
                if (homeButtion != null) {
                    AppUtils.changeHeaderImageViewTintColor(this, (ImageView) homeButtion);
                }
                //Set Notification Count on MyActivity Icon
                MenuUtils.setBadgeView(this, myActivityMenuItem);


                // With the tab bar enabled, the player and community items are mutually exclusive,
                // chosen by SHOW_PLAYER_IN_TAB_BAR; without the tab bar every navigation item is
                // hidden.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    simpleFeedItem.setVisible(true);
                    menu.findItem(R.id.action_profile).setVisible(true);
                    //set Visibility of player/community icon
                    if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                        communityItem.setVisible(false);
                        playerItem.setVisible(true);
                    } else {
                        communityItem.setVisible(true);
                        playerItem.setVisible(false);
                    }

                    // It will set visibility of DM Icon as per user preference and will set badge on it.
                    AppUtils.setVisibilityOfDMIcon(dmMenuItem);
                    menu.findItem(R.id.action_activity).setVisible(true);
                    menu.findItem(R.id.action_settings).setVisible(true);
                } else {
                    dmMenuItem.setVisible(false);
                    simpleFeedItem.setVisible(false);
                    menu.findItem(R.id.action_profile).setVisible(false);
                    menu.findItem(R.id.action_community).setVisible(false);
                    playerItem.setVisible(false);
                    menu.findItem(R.id.action_activity).setVisible(false);
                    menu.findItem(R.id.action_settings).setVisible(false);
                }
                // Tints each icon with the app's header color, including items that were just
                // hidden, so they match if shown later.
                AppUtils.changeMenuItemColor(this, simpleFeedItem.getIcon());
                AppUtils.changeMenuItemColor(this, communityItem.getIcon());
                AppUtils.changeMenuItemColor(this, playerItem.getIcon());
                AppUtils.changeMenuItemColor(this, myActivityMenuItem.getIcon());
                AppUtils.changeMenuItemColor(this, dmMenuItem.getIcon());
                AppUtils.changeMenuItemColor(this, liveAnimationMenuItem.getIcon());
                AppUtils.changeMenuItemColor(this, menu.findItem(R.id.action_profile).getIcon());
                if (toolbar != null) {
                    AppUtils.changeMenuItemColor(this, toolbar.getOverflowIcon());
                    // Shows the count cached in preferences; setUnreadNotificationCount later
                    // replaces it with the server value.
                    int unreadNotificationCount = SharedPref.getInstance(this).getUnreadNotificationCount();
                    MenuUtils.setNotificationCount(myActivityMenuItem, unreadNotificationCount);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so onResume can rearrange items without waiting for the menu to be rebuilt.
        mMenu = menu;
        setShowActionOFMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer is closed for every selection, including ids this switch does not handle.
        DrawerUtils.getDrawerUtils().closeLeftDrawer();
        switch (id) {
            case R.id.action_toggle_feed_home:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
                startActivity(new Intent(ScheduleBuilderHomeActivity.this, FeedActivity.class));
                break;

            case R.id.action_video_animation:
                startActivity(new Intent(this, VideoAnimationActivity.class));
                break;

            case R.id.action_activity:
                try {
                    // Each guarded action runs only when checkGuestUserWithWarning returns true;
                    // the analytics event is sent just before navigating.
                    if(checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY);
                        startActivity(new Intent(this, MyActivity.class));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                break;

            case R.id.action_community:
                // The forum screen opens only when the lock check returns true.
                if(AppUtils.checkIfEntireForumIsLocked(this,this)){
                    AppUtils.openForumScreen(this);
                }
                break;

            case R.id.action_player:
                // The alternate forum helper picks a path and calls back either to show the
                // location dialog or to open the external URL.
                AppUtils.launchForumAltFunctionality(this, new FeedActivity.AltForumListener() {
                    @Override
                    public void onRetialLocatorSelected() {
                        showLocationDialog();
                    }

                    @Override
                    public void onExternalUrlSelected() {
                        AppUtils.LaunchExternalUrl(ScheduleBuilderHomeActivity.this);
                    }
                });
                break;

            case R.id.action_profile:
                try {
                    if(checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE);
                        ApplicationPager.openProfile(this, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_settings:
                Intent intent = new Intent(ScheduleBuilderHomeActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.action_dm:
                if (checkGuestUserWithWarning()) {
                    ApplicationPager.openMyActivityWithDesiredTab(
                            ScheduleBuilderHomeActivity.this,
                            getString(R.string.title_messages)
                    );
                }
                break;

        }
        // Every case falls through to the superclass, so its result is what the framework receives
        // for all items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }


    /**
     * Promotes items in a fixed order until the surplus is covered: surplus equals the computed
     * item count minus how many fit. For example, 6 items with room for 4 gives surplus 2, so
     * action_activity is flagged first and then the case 2 item. Only surplus values 1 to 3 act;
     * higher counts loop without effect. Flags are only ever set, never reset, so a later call
     * cannot undo an earlier promotion.
     */
    private void setShowActionOFMenuItem(Menu menu) {
        if (AppDelegate.getInstance().getObvomexClient() != null && menu != null) {
            int possibleNoOfVisbleMenuItems = AppUtils.getPossibleNoOfVisbleMenuItems(this);
            int noOfMenuItemNeedsToHide = getNoOfMenuItem() - possibleNoOfVisbleMenuItems;

            if (noOfMenuItemNeedsToHide > 0) {
                for (int i = 1; i <= noOfMenuItemNeedsToHide; i++) {
                    switch (i) {
                        case 1:
                            setShowAsActionFlags(menu.findItem(R.id.action_activity));
                            break;
                        case 2:
                            // With casting available the second slot goes to video animation or
                            // community, chosen by SHOW_PLAYER_IN_TAB_BAR; without casting it goes
                            // to profile. With casting and the player flag, cases 2 and 3 both
                            // flag video animation, and setting the same flag twice changes
                            // nothing.
                            if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
                                if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                                    setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                                } else {
                                    setShowAsActionFlags(menu.findItem(R.id.action_community));
                                    String forumName = AppSession.getInstance().getObvoMexClient().getForum_name();
                                    // A blank forum name from the client falls back to the default
                                    // forum title string.
                                    if (StringUtils.isBlank(forumName)) {
                                        forumName = getString(R.string.title_forum);
                                    }
                                    setMenuItemTitle(menu.findItem(R.id.action_community), forumName);
                                }
                            } else {
                                setShowAsActionFlags(menu.findItem(R.id.action_profile));
                            }
                            break;
                        case 3:
                            // Mirrors the casting branch of case 2: the third slot is video
                            // animation when the player flag is set, otherwise community titled
                            // with the forum name.
                            if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                                setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                            } else {
                                setShowAsActionFlags(menu.findItem(R.id.action_community));
                                String forumName = AppSession.getInstance().getObvoMexClient().getForum_name();
                                if (StringUtils.isBlank(forumName)) {
                                    forumName = getString(R.string.title_forum);
                                }
                                setMenuItemTitle(menu.findItem(R.id.action_community), forumName);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Base count is 6 when live animation is enabled for the client and checkVideoAimVisibility
     * passes, otherwise 5; one more is added when the DM item would show. For example, animation
     * enabled and visible with DM shown gives 7.
     */
    private int getNoOfMenuItem() {
        int noOfItem = AppDelegate.getInstance().getObvomexClient().isLive_animation_enabled() && checkVideoAimVisibility() ? 6 : 5;
        if (AppUtils.ifShowDmActionBarItem(AppDelegate.getDataContext().getUnreadConversations())) {
            noOfItem += 1;
        }
        return noOfItem;
    }

    private void loadAnim() {
        // Reuses the cached drawable; visibility is recomputed on each call because the location
        // or event settings may have changed.
        if (liveAnimationDrawable != null) {
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } else {
            loadImageFromStorage();
        }
        liveAnimationMenuItem.setVisible(checkVideoAimVisibility());
    }

    private void loadImageFromStorage() {
        try {
            // Reads heartanim.png from app_imageDir under the app's data directory; the
            // try-with-resources block closes the stream before scaling.
            File f = new File(new File(getApplicationInfo().dataDir, "app_imageDir"), "heartanim.png");
            Bitmap b;
            try (FileInputStream fis = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(fis);
            }
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(b));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } catch (Exception e) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.heart_icon);
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(b));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
            e.printStackTrace();
        }
    }

    /**
     * Produces a square bitmap whose side is the forum icon's intrinsic height minus twice
     * heart_padding; for example, a 48 px icon with 6 px padding gives 36 by 36. A result of zero
     * or less makes createScaledBitmap throw.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        int drawableSize = getResources().getDrawable(R.drawable.ic_action_forum).getIntrinsicHeight()
                - ((int) getResources().getDimension(R.dimen.heart_padding)) * 2;
        return Bitmap.createScaledBitmap(bitmap, drawableSize, drawableSize, true);
    }

    /**
     * Requires the tab bar and the video animation setting. When geo limiting is on, an unknown
     * location still counts as visible, and a known location must fall within the event's range.
     */
    private boolean checkVideoAimVisibility() {
        if (Constants.IS_TAB_BAR_ENABLED && AppDelegate.getInstance().doShowVideoAnimation()) {
            if (AppDelegate.getInstance().doShowVideoAnimationForGeo()) {
                if (CustomGoogleAPIClient.getInstance().getCurrentLocation(this) == null) {
                    return true;
                } else {
                    return AppDelegate.getInstance().isEventLocationInRange(CustomGoogleAPIClient.getInstance().getCurrentLocation(this));
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private void setMenuItemTitle(MenuItem item, String input) {
        if (item != null) {
            item.setTitle(input);
        }
    }

    /**
     * Null-safe so callers can pass findItem results directly; SHOW_AS_ACTION_IF_ROOM puts the
     * item on the bar only when there is space, otherwise in overflow.
     */
    private void setShowAsActionFlags(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * Runs only for a signed-in user outside simplified tab bar mode. The cached count is shown
     * first, then a server request runs; only a successful NotificationCountResponse updates the
     * badge, the stored count and the menu. Any other response leaves the cached count in place.
     */
    private void setUnreadNotificationCount() {
        if (AppSession.getInstance().getMainUser() != null && !Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
            int unreadNotificationCount = SharedPref.getInstance(this).getUnreadNotificationCount();
            MenuUtils.setNotificationCount(myActivityMenuItem, unreadNotificationCount);
            RestContext.getUnreadNotificationCount(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess() && response instanceof NotificationCountResponse) {
                        NotificationCountResponse notificationCountsResponse = (NotificationCountResponse) response;
                        MenuUtils.setNotificationCount(myActivityMenuItem, notificationCountsResponse.getNotificationCount());
                        SharedPref.getInstance(ScheduleBuilderHomeActivity.this).setUnreadNotificationCount(notificationCountsResponse.getNotificationCount());
                        // Rebuilding the menu makes onCreateOptionsMenu read the count that was
                        // just stored.
                        invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * Shows the home button if the hamburger menu is on and either package-and-itinerary mode is
     * active, the tab bar has entries, or, with the tab bar enabled, the menu size exceeds 1 when
     * isVisible is true or 0 when it is false. For example, isVisible true with menuSize 1 fails
     * that test. In the else branch the button is not hidden; the feed icon or no home icon is set
     * instead.
     */
    public synchronized void makeVisibleHomeIcon(boolean isVisible, int menuSize, int tabBarSize) {
        if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary()) {
            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && tabBarSize > 0) {
            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && Constants.IS_TAB_BAR_ENABLED
                && (isVisible ? menuSize > 1 : menuSize > 0)) {
            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        } else {
            if (AppSession.getInstance().getObvoMexClient() != null && !Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
                // The feed icon loads asynchronously, so the action bar icon changes only after
                // getTopIcon's download completes.
                getTopIcon(AppSession.getInstance().getObvoMexClient().getFeedIcon());
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }
        // Runs after every branch, so status bar styling is refreshed whichever icon choice was
        // made.
        AppUtils.changeStatusBarStuff(this);
    }


    public void goneHomeButtonVisibility() {
        if (homeButtion != null)
            homeButtion.setVisibility(View.GONE);
    }


    /**
     * Loads the image asynchronously and acts only on completion with a non-null bitmap, which is
     * cropped to a circle and set as the action bar icon. Failures and cancellations are ignored,
     * leaving the previous icon.
     */
    public void getTopIcon(String url) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Bitmap bitmap = AppUtils.createCircleBitmap(loadedImage);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    ActionBarUtils.setIcon(ScheduleBuilderHomeActivity.this, drawable);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // It will set visibility of DM Icon as per user preference and will set badge on it.
        if (!Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
            AppUtils.setVisibilityOfDMIcon(dmMenuItem);
            // re-arranging menu items when DM icon visibility depends on unread messages
            if (AppUtils.isDMEnable() && AppUtils.isDMShow_only_if_unread_message()) {
                setShowActionOFMenuItem(mMenu);
            }
            //Refresh notification count
            setUnreadNotificationCount();
        }
    }

    private void setDrawer() {
        // Sets up the left drawer for this activity once instantiateLeftDrawer in onCreate has
        // given it its layout.
        DrawerUtils.getDrawerUtils().setUpLeftDrawer(this, 1);
    }

    @Override
    public void onShowAppAction(final int kind, final Object options) {
        // Forwards app actions to the drawer helper unchanged.
        DrawerUtils.getDrawerUtils().onShowAppAction(kind, options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the drawer helper's data after the superclass teardown, so it does not keep this
        // activity's drawer state.
        DrawerUtils.getDrawerUtils().clearData();
    }
}
