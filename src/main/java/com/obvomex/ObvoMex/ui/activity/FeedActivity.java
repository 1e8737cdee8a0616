/*
 * Runs the main feed screen: it starts or reuses the app session, then fetches featured feeds and
 * call-to-action buttons to set up the hamburger drawer before the feed tabs appear. The static
 * sessionReady flag is shared by all instances and cleared by logout, and it lets later launches
 * skip session start. Control runs through sessionReady, forceUpdateNotRequired and
 * requestFeaturedFeeds, then either the CTA fetch or setHamMenuVisibility, and ends in doNextStep
 * or enableTabs. Flags for the left feed drawer and the right filter drawer also choose which
 * options menu is inflated, while broadcasts and lifecycle callbacks keep the badges current.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.NotificationCountResponse;
import com.obvomex.ObvoMex.api.model.response.PackagePlans;
import com.obvomex.ObvoMex.api.model.response.PackageSubscription;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.asynctask.UpdateMainUser;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.listeners.FeedFilterListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.ShippingInfoActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;
import com.obvomex.ObvoMex.ui.fragment.FeedFiltersFragment;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ChangePasswordFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.MyCommunitiesFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DrawerUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.ResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SkeletonColorSetup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Acts as the session listener, the feed and group filter callback, the tab source and tab
 * listener for the tab host, the dialog listener for its own error dialogs and the community list
 * listener; each interface method below is one of these callbacks.
 */
public class FeedActivity extends ForceUpdateActivity
        implements DrawerLayout.DrawerListener, AppDelegate.SessionListener,
        FeedFilterListener, AppNavigator, GroupNavigationFragment.GroupApplyCallback, TabHostFragment.TabListener, IDialogListener,
        MyCommunitiesFragment.MyCommunitiesFragmentListener {


    /**
     * Intent extra naming the tab type to select once the tabs exist; moveToSelectedPosition
     * matches it case-insensitively against Tab.getType.
     */
    public static final String TAB_NAME = "TAB_NAME";
    /**
     * Boolean intent extra; when true, onTabsInitialized hides the tab strip even when there are
     * several tabs.
     */
    public static final String CT_BUTTON_TYPE = "ct_btn_type";
    /**
     * Search text extra; onTabSelected copies it into the arguments of the first NewsFeedFragment
     * it creates.
     */
    public static final String SEARCH_EXTRA = "search_extra";
    /**
     * Bundle extra that ConversionHelper turns back into the NewsFeedItem exposed through
     * getFeedItem.
     */
    public static final String CARD_DATA = "CARD_DATA";
    public static final String GET_TIME = "GET_TIME";

    /**
     * Set by onTabsInitialized and by the first onTabSelected; both stay null until the tab host
     * reports in, so the code that uses them checks for null.
     */
    private TabHostFragment tabHostFragment;
    private NewsFeedFragment newsFeedFragment;
    private FeedFiltersFragment feedFiltersFragment;
    /**
     * Menu items found by the last onCreateOptionsMenu; they are null before the first full menu
     * is built, which is why updateCardCount and the icon loaders check them.
     */
    private MenuItem dmMenuItem, myActivityMenuItem, liveAnimationMenuItem, mStoreMenuItem, cartMenuItem;
    /**
     * Static, so it outlives any single instance: once a session has started, checkSession on a
     * later launch calls sessionReady directly, and only logout clears it.
     */
    private static boolean sessionReady;
    private DrawerLayout mDrawerLayout;
    /**
     * Bundle key under which filterTabs is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_FILTER_TABS = "filter_tabs";
    private Menu mMenu;
    /**
     * Tabs offered to the tab host through getTabs; the list size decides the tab mode and whether
     * the tab strip is shown.
     */
    ArrayList<Tab> filterTabs = new ArrayList<>();
    /**
     * Coordinates kept as strings, filled by requestFeaturedFeeds from the current location and
     * reused by fetchCTABtns and requestCTARowList; they stay null when no location is known.
     */
    String latitude = null;
    String longitude = null;
    public GroupNavigationFragment groupNavigationFragment;
    /**
     * Icons downloaded after session start; they are kept so that onCreateOptionsMenu and loadAnim
     * can apply them whenever the menu is rebuilt.
     */
    private Drawable storeIconDrawable, liveAnimationDrawable;
    /**
     * Pending tab type from TAB_NAME; moveToSelectedPosition uses it once and then resets it to
     * empty.
     */
    String tabNameToBeSelected = "";
    /**
     * True while the left feed drawer is open or sliding; set by onDrawerSlide, openLeftDrawer and
     * the home button, and cleared in onDrawerClosed.
     */
    private boolean isDrawerLeftOpen;
    /**
     * Feed background built from the saved main theme image; getPattern returns it, and it is null
     * until Glide delivers the bitmap.
     */
    private Drawable pattern;
    /**
     * True while the right filter drawer is open; when set, onCreateOptionsMenu inflates the short
     * drawer menu instead of the feed menu, and back closes the drawers.
     */
    private boolean isDrawerOpen;
    /**
     * Set in home mode or when the client disables the store; onCreateOptionsMenu then hides the
     * store item.
     */
    private boolean isPurchaseMenuHide;
    private boolean isBadgeCountUpdatedOnLogin;
    /**
     * Each value set in onStart makes the observer registered in onCreate connect the socket.
     */
    private MutableLiveData<Object> connectSocketLiveData;
    /**
     * Registered on the application context in sessionReady for umbrella apps, so its lifetime is
     * not bound to this activity's own registration; it refreshes the action bar title when the
     * default community changes.
     */
    private BroadcastReceiver mDefaultCommunityChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCommunityTitle();
        }
    };
    /**
     * Shown when the user dismisses the error dialog with OK, and hidden again when the user
     * retries.
     */
    private TextView mTvNoContent;
    private Toolbar toolbar;
    private StaticPagesResponse staticPagesResponse;
    FeaturedFeedsMain featuredFeedsMain;
    FeaturedFeeds mainFeedThemeInfo;
    List<FeaturedFeeds> featuredFeeds;
    /**
     * Main-feed CTA buttons from getMainFeedCtaButtons, exposed through getCtaButtonBeanList; null
     * until that request succeeds.
     */
    private List<CTAButtonBean> ctaButtonBeanList;
    private View customactionbar, loaderView;
    private FrameLayout navDrawerContainerLayout, navDrawerContainerLayoutRight;
    private View homeButton;
    boolean isCTButtonType;
    boolean isAllContentFilterEnabled;
    boolean doHideMain;
    /**
     * Group list captured when a drawer opens; onResume and onApplyGroupFilter compare it with the
     * stored list to decide whether the feed must reload.
     */
    private String previousGroupList;

    private String searchQuery;
    /**
     * Built in onActivityCreated, registered in onStart and unregistered in onStop, so badge
     * broadcasts arrive only while the activity is started.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Lets onBackPressed leave the forced password change page while the forgot-password web page
     * is open.
     */
    boolean isforgotpasswordcalled;
    private NewsFeedItem feedItem;

    /**
     * Created once by setLeftDrawer; the null check there keeps the left drawer content from being
     * added twice.
     */
    private FeaturedFeedListFragment featureFeedListFragment = null;
    /**
     * True between onResume and onPause; onApiError shows its dialogs only while this is set.
     */
    private boolean isForeground = false;
    /**
     * Set from outside through setRequestApiCalled; when true, the next tab change drops the card
     * from CARD_DATA.
     */
    private boolean requestApiCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is attached first because setSupportActionBar and the home button lookup
        // further down both need it.
        toolbar = AppUtils.addToolBar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.FEED);

        loaderView = findViewById(com.obvomex.GoodIsTheNewCool.R.id.loaderview);

        // The loader container is refilled with the feed skeleton layout so the feed area shows
        // placeholders until data arrives.
        if (loaderView instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) loaderView;
            ll.removeAllViews();
            LayoutInflater li = LayoutInflater.from(FeedActivity.this);
            li.inflate(R.layout.forum_skeleton_layout, ll, true);
        }

        // obvomex loader for feed skeleton
        ObvoMexClient tpclient  =  AppSession.getInstance().getObvoMexClient();
        // Skeleton colours follow the client's feed theme, dark for the black theme and light
        // otherwise; with no client in the session yet, the loader is left as the layout defines
        // it.
        if (tpclient != null){
            loaderView.setVisibility(View.VISIBLE);

            if (tpclient.isBlack_theme_for_feed()){
                // give black color to feed skeleton
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_171717, null));
                SkeletonColorSetup.setDividerSkeleton(Color.BLACK, loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);
            } else
            {
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                SkeletonColorSetup.setDividerSkeleton(ResourcesCompat.getColor(getResources(), R.color.divider_color, null), loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
            }

        }

        mTvNoContent = (TextView) findViewById(R.id.tvNoContent);

        mTvNoContent.setText(getString(R.string.text_no_posts_to_view));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Location is requested only when a user is in the session; requestFeaturedFeeds later
        // reads it back through getCurrentLocationObject.
        if (AppSession.getInstance().getMainUser() != null) {
            CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        }

        ActionBarUtils.setDisplayShowTitleEnabled(this, false);

        setDrawerCloseState();
        homeButton = toolbar.findViewById(R.id.home_button_ic);
        navDrawerContainerLayout = findViewById(R.id.navDrawerContainerLayout);
        // Raised above its sibling views so the left drawer draws on top of the feed.
        navDrawerContainerLayout.bringToFront();

        // The home button toggles the left drawer using the isDrawerLeftOpen flag rather than
        // asking DrawerLayout for its state.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDrawerLeftOpen) {
                    openLeftDrawer();
                } else {
                    isDrawerLeftOpen = false;
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });


        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // This local copy of the saved theme shadows the mainFeedThemeInfo field; the field itself
        // is set only from featured feeds in requestFeaturedFeeds.
        FeaturedFeeds mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();
        ActionBarUtils.setColor(this, AppUtils.getHeaderBarColor(this));
        if (mainFeedThemeInfo != null && !StringUtils.isBlank(mainFeedThemeInfo.getBackground_image())) {


            // Glide delivers the bitmap asynchronously, so pattern stays null until
            // onResourceReady runs and callers of getPattern have to handle null.
            final SimpleTarget<Bitmap> bitmapLoadTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    if(resource!=null) {
                        // keep the loaded bitmap as the feed background pattern
                        pattern = new BitmapDrawable(getResources(), resource);

                    }
                }
            };

            // DiskCacheStrategy.SOURCE keeps the downloaded original in Glide's disk cache, so a
            // later launch can load the background without downloading it again.
            Glide.with(this)
                    .load(mainFeedThemeInfo.getBackground_image())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(bitmapLoadTarget);


        }
        // On recreation the tabs come back from the saved instance state instead of starting
        // empty.
        if (savedInstanceState != null) {
            filterTabs = savedInstanceState.getParcelableArrayList(KEY_FILTER_TABS);
        }

        if (getIntent() != null && getIntent().hasExtra(TAB_NAME)) {
            tabNameToBeSelected = getIntent().getStringExtra(TAB_NAME);
        }

        if (getIntent() != null && getIntent().hasExtra(CT_BUTTON_TYPE)) {
            isCTButtonType = getIntent().getBooleanExtra(CT_BUTTON_TYPE, false);
        }

        if (getIntent() != null && getIntent().hasExtra(SEARCH_EXTRA)) {
            searchQuery = getIntent().getStringExtra(SEARCH_EXTRA);
        }
        if (getIntent() != null && getIntent().hasExtra(CARD_DATA)) {
            feedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(CARD_DATA));
        }

        // Starts the session chain; its results arrive through the SessionListener callbacks such
        // as sessionReady and loginRequired.
        checkForSessionWithCloudFlare();

        SharedPref.getInstance(this).setFromLogin(false);
        removeFavouriteListForDifferentUser();

        // The observer is tied to this activity's lifecycle, so a value set in onStart reaches it
        // once the activity is started, and nothing is delivered after destroy.
        connectSocketLiveData = new MutableLiveData<>();
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object data) {
                AppUtils.connectSocket();
            }
        });

    }

    /**
     * Reports the static flag, so other code can tell whether a session has already been started.
     */
    public static boolean isSessionReady() {
        return sessionReady;
    }

    /**
     * Outside home mode the checkForCloudFlare call runs first and its callback hops back to the
     * UI thread before checkSession; in home mode the session check runs at once.
     */
    private void checkForSessionWithCloudFlare() {

        if (!Constants.IS_HOME_ENABLED) {
            RestContext.checkForCloudFlare(new ResultListener() {
                @Override
                public void onResult() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkSession();
                        }
                    });
                }
            });
        } else {
            checkSession();
        }
    }

    /**
     * On a first launch AppDelegate is asked to start a session, which answers through
     * sessionReady, loginRequired or userBlocked; once the static flag is set, sessionReady runs
     * directly without a new session.
     */
    private void checkSession() {

        if (!sessionReady) {
            AppDelegate.getInstance().startSession(this);
        } else {
            sessionReady();
        }
    }

    /**
     * Adds the filter fragment to the right drawer only the first time, guarded by
     * feedFiltersFragment being null, then unlocks both drawers and registers this activity as
     * listener; removing before adding keeps this call from registering it twice.
     */
    private void setDrawer() {
        if (mDrawerLayout != null) {
            navDrawerContainerLayoutRight = (FrameLayout) findViewById(R.id.navDrawerContainerLayoutRight);
            navDrawerContainerLayoutRight.setVisibility(View.VISIBLE);
            navDrawerContainerLayoutRight.setBackgroundColor(Color.WHITE);
            if (feedFiltersFragment == null) {
                feedFiltersFragment = FeedFiltersFragment.newInstance();
                feedFiltersFragment.setFeedFilterListener(this);
                getSupportFragmentManager().beginTransaction().add(R.id.navDrawerContainerLayoutRight, feedFiltersFragment).commit();
                // The right container's gravity is set in code so DrawerLayout treats it as the
                // right-hand drawer.
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) navDrawerContainerLayoutRight.getLayoutParams();
                lp.gravity = Gravity.RIGHT;
                navDrawerContainerLayoutRight.setLayoutParams(lp);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                mDrawerLayout.removeDrawerListener(this);
                mDrawerLayout.addDrawerListener(this);

                navDrawerContainerLayoutRight.bringToFront();
            }
        }
    }


    /**
     * Adds the featured-feed list to the left drawer once; the isDestroyed check stops a network
     * callback that arrives late from committing a fragment into a destroyed activity.
     */
    private void setLeftDrawer() {


        if (featureFeedListFragment == null && !isDestroyed()) {
            featureFeedListFragment = new FeaturedFeedListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.navDrawerContainerLayout, featureFeedListFragment).commit();
            DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) navDrawerContainerLayout.getLayoutParams();
            lp.gravity = GravityCompat.START;
            navDrawerContainerLayout.setLayoutParams(lp);
            // The fragment receives the DrawerLayout so it can control the drawer it lives in.
            featureFeedListFragment.setDrawer(mDrawerLayout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            mDrawerLayout.removeDrawerListener(this);
            mDrawerLayout.addDrawerListener(this);
        }
    }

    /**
     * Rebuilds the menu, reattaches the drawer listener that onPause removed, reloads the feed if
     * the group list changed while away, and refreshes the cart, notification and DM badges.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ckeckIfNeedToInvalidateMenu();

        if (mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(this);
        }

        // previousGroupList is captured in onDrawerOpened; a different stored list means the
        // groups were edited elsewhere, so the feed reloads. With no capture yet the check is
        // skipped.
        if (newsFeedFragment != null && previousGroupList != null && !previousGroupList.equals(SharedPref.getInstance(this.getApplicationContext()).getGroupList(false))) {
            newsFeedFragment.refreshList();
        }
        updateCardCount();
        isForeground = true;
        GCMUtils.checkPlayServices(this);
        try {
            if (!AppSession.getInstance().getMainUser().isGuest() && !isBadgeCountUpdatedOnLogin) {
            }
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
        }


        // With the simplified tab bar there is no activity menu item to badge, so the count is not
        // fetched here.
        if (!Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
            setUnreadNotificationCount();
        }

        AppUtils.setVisibilityOfDMIcon(dmMenuItem);
        if (!AppUtils.isGuestUser()) {
            AppUtils.setVisibilityOfCartIcon(cartMenuItem);
        }

        // When DM is shown only for unread messages the DM item may appear or disappear, so the
        // action flags of the menu items are recomputed.
        if (AppUtils.isDMEnable() && AppUtils.isDMShow_only_if_unread_message()) {
            setShowActionOFMenuItem(mMenu);
        }

        // Before a session exists the menu stays as built; after it, the menu is rebuilt with the
        // session's items.
        if (sessionReady)
            this.supportInvalidateOptionsMenu();
    }

    /**
     * Refreshes the cart badge only when the client has an enabled shopping cart, the cart item
     * has been inflated and the user is not a guest.
     */
    private void updateCardCount() {
        if (AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null &&
                AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled() && cartMenuItem != null && !AppUtils.isGuestUser()) {

            MenuUtils.setCartBadgeView(this, cartMenuItem);
            MenuUtils.setVisibilityOfCartBadge(cartMenuItem);

        }
    }

    /**
     * Shows the cached count at once, then asks the server; a successful NotificationCountResponse
     * updates both the badge and the cache, and any other response type is ignored.
     */
    private void setUnreadNotificationCount() {
        if (AppSession.getInstance().getMainUser() != null) {
            MenuUtils.setNotificationCount(myActivityMenuItem, SharedPref.getInstance(this).getUnreadNotificationCount());
            RestContext.getUnreadNotificationCount(new OnResultListener<Response>() {
                @Override
                public void onResult(Response r) {
                    if (r.isSuccess()) {
                        if (r instanceof NotificationCountResponse) {
                            NotificationCountResponse notificationCountResponse = (NotificationCountResponse) r;
                            MenuUtils.setNotificationCount(myActivityMenuItem, notificationCountResponse.getNotificationCount());
                            SharedPref.getInstance(FeedActivity.this).setUnreadNotificationCount(notificationCountResponse.getNotificationCount());
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlocks the drawers and asks for a menu rebuild; any exception is only logged, so a failure
     * here does not stop the rest of onResume.
     */
    private void ckeckIfNeedToInvalidateMenu() {
        try {

            if (mDrawerLayout == null) {
                setDrawer();
            }
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            this.invalidateOptionsMenu();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Removes the cast-button observer that onCreateOptionsMenu registers, and clears the shared
     * drawer data held by DrawerUtils.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DrawerUtils.getDrawerUtils().clearData();
        AppDelegate.getInstance().getVizbeeWrapper().removeCastButtonMenuItemStateChangeObserver(this);
    }

    /**
     * Builds the badge receiver unless the activity is already finishing; onStart registers it.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Upgrade broadcasts show the upgrade dialog; badge broadcasts update the DM icon
                // and rebuild the menu; any other registered action, such as message or
                // interaction updates, only updates the DM icon. Every branch then refreshes the
                // notification count.
                if (intent.getAction().equals("com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE")) {
                    showUpgradeDialog();
                } else if (intent.getAction().equals("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE")) {
                    AppUtils.setVisibilityOfDMIcon(dmMenuItem);
                    if (AppUtils.isDMEnable() && AppUtils.isDMShow_only_if_unread_message()) {
                        setShowActionOFMenuItem(mMenu);
                    }
                    invalidateOptionsMenu();
                } else {
                    AppUtils.setVisibilityOfDMIcon(dmMenuItem);

                    if (AppUtils.isDMEnable() && AppUtils.isDMShow_only_if_unread_message()) {
                        setShowActionOFMenuItem(mMenu);
                    }
                }
                setUnreadNotificationCount();
            }
        };

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Called repeatedly while either drawer moves: each call refreshes the group list, and the
     * view id tells which drawer is moving, so one flag is set and the other cleared.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        if (groupNavigationFragment != null) {
            groupNavigationFragment.refreshGroupList();
        }

        switch (drawerView.getId()) {

            case R.id.navDrawerContainerLayout:
                isDrawerLeftOpen = true;
                isDrawerOpen = false;
                break;
            case R.id.navDrawerContainerLayoutRight:
                isDrawerOpen = true;
                isDrawerLeftOpen = false;
                break;

        }
    }

    /**
     * isDrawerOpen is set only when the left flag is clear, because a left drawer slide has
     * already set isDrawerLeftOpen. The stored group list is captured as the baseline for later
     * refresh checks.
     */
    @Override
    public void onDrawerOpened(View drawerView) {


        super.onDrawerOpened(drawerView);
        if (!isDrawerLeftOpen) {
            isDrawerOpen = true;
        }
        this.invalidateOptionsMenu();
        previousGroupList = SharedPref.getInstance(FeedActivity.this.getApplicationContext()).getGroupList(false);

    }

    /**
     * Both flags end up cleared; the group list refreshes only when the drawer being closed was
     * not the left one.
     */
    @Override
    public void onDrawerClosed(View drawerView) {

        super.onDrawerClosed(drawerView);
        isDrawerOpen = false;
        this.invalidateOptionsMenu();
        if (groupNavigationFragment != null && !isDrawerLeftOpen) {
            groupNavigationFragment.refreshGroupList();
        }
        if (isDrawerLeftOpen) {
            isDrawerLeftOpen = false;
        }
    }

    /**
     * Reloads the feed only if the stored group list now differs from the one captured when the
     * drawer opened, so previousGroupList must already have been set by onDrawerOpened.
     */
    @Override
    public void onApplyGroupFilter() {
        if (newsFeedFragment != null && !previousGroupList.equals(SharedPref.getInstance(FeedActivity.this.getApplicationContext()).getGroupList(false))) {
            newsFeedFragment.refreshList();
        }

    }

    /**
     * Closes the filter drawer and passes both filter lists to the feed; before the feed fragment
     * exists the filters are not applied.
     */
    @Override
    public void onApplyFeedFilter(List<String> contentFilterStates, List<String> interactionFilters) {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        if (newsFeedFragment != null) {
            newsFeedFragment.applyFeedFilter(contentFilterStates, interactionFilters);
        }
    }

    /**
     * Triggers the socket connection and registers the receiver for message, interaction, upgrade
     * and badge broadcasts; onStop unregisters it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        connectSocketLiveData.setValue(new Object());
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTIONS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED");
        intentFilter.addAction("com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE");
        intentFilter.addAction("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE");

        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(mReceiver);
    }

    /**
     * The drawer listener is removed so drawer callbacks stop while paused; onResume adds it back,
     * and isForeground turns off error dialogs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDrawerLayout != null) {
            mDrawerLayout.removeDrawerListener(this);
        }
        isForeground = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_FILTER_TABS, filterTabs);
    }

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();


        if (Constants.IS_UMBRELLA_APP) {
            // The receiver may be registered in sessionReady under the same flag on the application
            // context, so it has to be removed from that context as well.
            try {
                getApplicationContext().unregisterReceiver(mDefaultCommunityChangedReceiver);
            } catch (IllegalArgumentException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Chooses one of three menus: the short menu while the filter drawer is open, no items while a
     * non-guest user with a weak password must change it, or the full feed menu. Every
     * invalidateOptionsMenu call in this class runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isDrawerOpen) {

            this.getMenuInflater().inflate(R.menu.open_drawer_menu, menu);

            MenuItem settingItem = menu.findItem(R.id.action_group_setting);

            if (settingItem != null) {
                AppUtils.changeMenuItemColor(this, settingItem.getIcon());
            }

            // The feed's search view hides while the drawer menu shows and comes back with the
            // feed menu.
            showSearchView(false);
            return super.onCreateOptionsMenu(menu);
        } else if (AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(FeedActivity.this).isUserPasswordStrong() && AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            return super.onCreateOptionsMenu(menu);
        } else {
            try {

                // The matching removal happens in onDestroy.
                AppDelegate.getInstance().getVizbeeWrapper().addCastButtonMenuItemStateChangeObserver(this);

                // A separate menu resource is inflated when the Vizbee wrapper reports it is
                // available.
                this.getMenuInflater().inflate(AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable() ? R.menu.feed_menu_vizbee : R.menu.feed_menu, menu);
                showSearchView(true);
                MenuItem homeMenuItem = menu.findItem(R.id.action_toggle_feed_home);
                MenuItem communityMenuItem = menu.findItem(R.id.action_community);
                MenuItem playerMenuItem = menu.findItem(R.id.action_player);
                dmMenuItem = menu.findItem(R.id.action_dm);
                cartMenuItem = menu.findItem(R.id.action_cart);
                playerMenuItem.setIcon(AppUtils.getScaledBitmap(this, R.drawable.forum_alt_icon));
                myActivityMenuItem = menu.findItem(R.id.action_activity);

                liveAnimationMenuItem = menu.findItem(R.id.action_video_animation);
                mStoreMenuItem = menu.findItem(R.id.action_category);

                // Starts hidden; loadAnim or loadAnimFromNetwork then decides whether it shows.
                liveAnimationMenuItem.setVisible(false);

                // Home mode shows the home toggle and sets the flag that hides the store item.
                if (Constants.IS_HOME_ENABLED) {
                    homeMenuItem.setVisible(true);
                    isPurchaseMenuHide = true;
                }

                if (Constants.ENABLE_SIMPLIFIED_TAB_BAR) {

                    showFeedOrHomeIconHideOtherIcons(menu);
                    if (sessionReady) {
                        loadAnim();
                    } else {
                        loadAnimFromNetwork();
                    }

                } else {

                    // A client shopping cart that is enabled makes the cart item replace the DM
                    // item further down.
                    boolean isEnabledShoppingCart = (AppSession.getInstance().getObvoMexClient() != null &&
                            AppSession.getInstance().getObvoMexClient().getShopping_cart() != null &&
                            AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled());
                    // With a session, items follow the client settings; without one, every item is
                    // hidden except the live animation item, which loadAnimFromNetwork may show
                    // when offline.
                    if (sessionReady) {



                        // Only one of the community and player items appears, chosen by
                        // SHOW_PLAYER_IN_TAB_BAR.
                        if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                            communityMenuItem.setVisible(false);
                            playerMenuItem.setVisible(true);
                        } else {

                            communityMenuItem.setVisible(true);
                            playerMenuItem.setVisible(false);
                        }

                        AppUtils.setVisibilityOfDMIcon(dmMenuItem);
                        if (!AppUtils.isGuestUser()){
                            AppUtils.setVisibilityOfCartIcon(cartMenuItem);
                        }

                        loadAnim();


                        if (homeButton != null) {
                            AppUtils.changeMenuItemColor(this, homeButton.getResources().getDrawable(R.drawable.obvomex_menubar1));
                        }
                        if (isPurchaseMenuHide) {
                            mStoreMenuItem.setVisible(false);
                        }
                        // Applies the store icon when getPurchaseStoreIcon finished before this
                        // rebuild.
                        if (storeIconDrawable != null)
                            mStoreMenuItem.setIcon(storeIconDrawable);
                        if (AppUtils.isDMEnable() && !isEnabledShoppingCart) {
                            MenuUtils.setDMBadgeView(this, dmMenuItem);
                            MenuUtils.setVisibilityOfDmBadge(dmMenuItem, AppDelegate.getDataContext().getUnreadConversations());
                        }

                        // Cart wins over DM: with the cart enabled and a non-guest user, the DM
                        // item hides and the cart item shows with its badge.
                        if (isEnabledShoppingCart && !AppUtils.isGuestUser()){

                            if (dmMenuItem != null){
                                dmMenuItem.setVisible(false);
                            }

                            MenuUtils.setCartBadgeView(this,cartMenuItem);
                            MenuUtils.setVisibilityOfCartBadge(cartMenuItem);
                            cartMenuItem.setVisible(true);
                        }else {
                            cartMenuItem.setVisible(false);
                        }

                        MenuUtils.setBadgeView(this, myActivityMenuItem);

                        // Offline, the store item is hidden whatever the earlier settings.
                        if (!isNetworkAvailable()) {
                            mStoreMenuItem.setVisible(false);
                        }
                    } else {
                        loadAnimFromNetwork();
                        dmMenuItem.setVisible(false);
                        cartMenuItem.setVisible(false);
                        mStoreMenuItem.setVisible(false);
                        myActivityMenuItem.setVisible(false);
                        homeMenuItem.setVisible(false);
                        menu.findItem(R.id.action_profile).setVisible(false);
                        menu.findItem(R.id.action_community).setVisible(false);
                        menu.findItem(R.id.action_settings).setVisible(false);
                        menu.findItem(R.id.action_filter).setVisible(false);
                        playerMenuItem.setVisible(false);

                    }

                    // All item icons and the toolbar overflow icon are tinted through
                    // changeMenuItemColor, whether or not the item is visible.
                    AppUtils.changeMenuItemColor(this, dmMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, homeMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, communityMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, playerMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, myActivityMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, liveAnimationMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, mStoreMenuItem.getIcon());
                    AppUtils.changeMenuItemColor(this, menu.findItem(R.id.action_profile).getIcon());
                    if (toolbar != null) {
                        AppUtils.changeMenuItemColor(this, toolbar.getOverflowIcon());
                    }

                    setUnreadNotificationCount();
                }

            } catch (Exception e) {

                // If building the menu throws, the activity and DM badges are set up again from
                // the inflated menu so the badges still show.
                myActivityMenuItem = menu.findItem(R.id.action_activity);
                MenuUtils.setBadgeView(this, myActivityMenuItem);
                dmMenuItem = menu.findItem(R.id.action_dm);
                if (AppUtils.isDMEnable()) {
                    MenuUtils.setDMBadgeView(this, dmMenuItem);
                    MenuUtils.setVisibilityOfDmBadge(dmMenuItem, AppDelegate.getDataContext().getUnreadConversations());
                }
                if (!isNetworkAvailable()) {
                    mStoreMenuItem.setVisible(false);
                }
            }

            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Forwards to the feed fragment; before that fragment exists the call has no effect.
     */
    private void showSearchView(boolean b) {
        if (newsFeedFragment != null) {
            newsFeedFragment.showSearchView(b);
        }
    }

    /**
     * Uses the downloaded animation icon if there is one, otherwise the stored or bundled heart
     * image; visibility follows checkVideoAimVisibility.
     */
    private void loadAnim() {
        if (liveAnimationDrawable != null) {
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } else {
            loadImageFromStorage();
        }
        liveAnimationMenuItem.setVisible(checkVideoAimVisibility());
    }

    /**
     * Acts only when offline: the animation item is shown with the stored image if the client or
     * the build constant enables live animation. Online, this method changes nothing.
     */
    private void loadAnimFromNetwork() {
        if (!isNetworkAvailable()) {
            if (AppSession.getInstance() != null && AppSession.getInstance().isObvoMexClientExist() != null &&
                    AppSession.getInstance().getObvoMexClient().isLive_animation_enabled()) {
                liveAnimationMenuItem.setVisible(true);
                loadImageFromStorage();


            } else if (Constants.IS_LIVE_ANIMATION_ENABLED) {
                liveAnimationMenuItem.setVisible(true);
                loadImageFromStorage();
            }
        }
    }

    /**
     * Keeps the menu for setShowActionOFMenuItem calls from onResume and the badge receiver, and
     * reapplies the action flags each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        setShowActionOFMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only when an active network exists and reports it is connected; no active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        }
        return isConnected;

    }

    /**
     * Reads app_imageDir/heartanim.png under the app's data directory. Any failure, including a
     * missing file or an image that decodes to null and then makes scaling throw, falls back to
     * the bundled heart icon.
     */
    private void loadImageFromStorage() {
        try {
            File f = new File(new File(getApplicationInfo().dataDir, "app_imageDir"), "heartanim.png");
            Bitmap bm;
            try (FileInputStream in = new FileInputStream(f)) {
                bm = BitmapFactory.decodeStream(in);
            }
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(bm));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } catch (Exception e) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.heart_icon);
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(bitmap));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
            e.printStackTrace();
        }
    }

    /**
     * Hidden when AppDelegate turns the video animation off. With geo gating on, an unknown
     * location counts as in range, so the item shows until a known location falls outside; without
     * geo gating it shows.
     */
    private boolean checkVideoAimVisibility() {
        if (AppDelegate.getInstance().doShowVideoAnimation()) {
            if (AppDelegate.getInstance().doShowVideoAnimationForGeo()) {
                Location location = AppDelegate.getInstance().getCurrentLocation();
                boolean inGeoLocation = false;
                if (location == null) {
                    inGeoLocation = true;
                } else {
                    inGeoLocation = AppDelegate.getInstance().isEventLocationInRange(location);
                }
                if (!inGeoLocation) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Closes an open left drawer first so it does not stay over the next screen, then dispatches
     * by item id; every path returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (mDrawerLayout != null && isDrawerLeftOpen) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

        switch (id) {
            // The home toggle records an analytics event and replaces this screen with
            // HomeActivity.
            case R.id.action_toggle_feed_home:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                        GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);
                Intent i = new Intent(FeedActivity.this, HomeActivity.class);
                i.setFlags(android.R.id.background);
                startActivity(i);
                finish();
                break;
            case R.id.action_filter:
                openDrawer();
                break;
            case R.id.action_activity:
                // The activity screen opens only when checkGuestUserWithWarning returns true; the
                // same check guards DM, profile and cart.
                if (checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                            GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY);
                    startActivity(new Intent(FeedActivity.this, MyActivity.class));
                }
                break;
            case R.id.action_player:
                AppUtils.launchForumAltFunctionality(this, new AltForumListener() {
                    @Override
                    public void onRetialLocatorSelected() {
                        showLocationDialog();
                    }

                    @Override
                    public void onExternalUrlSelected() {
                        AppUtils.LaunchExternalUrl(FeedActivity.this);
                    }
                });
                break;
            case R.id.action_settings:
                startActivity(new Intent(FeedActivity.this, SettingsActivity.class));
                break;
            case R.id.action_video_animation:
                startActivity(new Intent(FeedActivity.this, VideoAnimationActivity.class));
                break;
            case R.id.action_dm:
                if (checkGuestUserWithWarning())
                    ApplicationPager.openMyActivityWithDesiredTab(this, getString(R.string.title_messages));
                break;
            case R.id.action_group_setting:
                openGroupActivity();
                break;
            case R.id.action_profile:
                if (checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                            GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE);
                    ApplicationPager.openProfile(this, null);
                }
                break;
            case R.id.action_community:
                // The forum opens only when checkIfEntireForumIsLocked returns true.
                if (AppUtils.checkIfEntireForumIsLocked(this, FeedActivity.this)) {
                    AppUtils.openForumScreen(FeedActivity.this);
                }
                break;

            case R.id.action_category:
                showLocationDialog();
                break;
            // The cart opens for a result with request code 5 and an empty product bundle.
            case R.id.action_cart:
                if (checkGuestUserWithWarning()){
                    Intent intent = new Intent(FeedActivity.this, ShoppingCartActivity.class);
                    intent.putExtra("productBundle", new Bundle());
                    startActivityForResult(intent, 5);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Closes the filter drawer and writes previousGroupList back as the stored list before opening
     * the group screen, so the comparison in onResume starts from that baseline.
     */
    public  void openGroupActivity() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        SharedPref.getInstance(FeedActivity.this).addGroupList(previousGroupList, false);
        ApplicationPager.openGroupActivity(this);
    }

    /**
     * Sets isDrawerOpen right away instead of waiting for drawer callbacks, so the menu rebuilt
     * now is already the drawer menu.
     */
    private void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            isDrawerOpen = true;
            this.invalidateOptionsMenu();
        }
    }

    private void openLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
            isDrawerLeftOpen = true;
            this.invalidateOptionsMenu();
        }
    }

    /**
     * Returns a new array on each call, so the tab host cannot change filterTabs through it.
     */
    @Override
    public Tab[] getTabs() {
        return filterTabs.toArray(new Tab[0]);
    }

    /**
     * The first selection creates the feed fragment with the tab's arguments; later selections
     * reuse it, show the loader and pass the new tab's bundle. Nothing happens until
     * onTabsInitialized has stored the tab host.
     */
    @Override
    public void onTabSelected(Tab tab) {

        if (tabHostFragment != null) {
            if (newsFeedFragment == null) {
                Bundle args = null;
                if (tab != null && tab.getBundle() != null) {
                    // The bundle is cloned so that adding the search text below leaves the tab's
                    // own bundle unchanged.
                    args = (Bundle) tab.getBundle().clone();
                }
                if (searchQuery != null) {
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString(SEARCH_EXTRA, searchQuery);
                }
                newsFeedFragment = (NewsFeedFragment) tabHostFragment.showFragment(NewsFeedFragment.class, args);
            } else {
                loaderView.setVisibility(View.VISIBLE);
                // After a request API call, the card from CARD_DATA is dropped so the new tab
                // loads without it.
                if (requestApiCalled) {
                    feedItem = null;
                }
                if (newsFeedFragment != null) {
                    newsFeedFragment.onTabChanged();
                }
                newsFeedFragment.updateArgs(tab.getBundle());
                newsFeedFragment.updateCardTypes(true);

            }

            if (tab != null) {
                AppUtils.attachAmplitudeAnalyticsViewedScreen(tab.getTitle());
            }
        }
    }

    /**
     * Uses fixed tab mode on screens wider than 480 pixels with at most three tabs, so 1080 pixels
     * with 3 tabs is fixed while 4 tabs keeps the default mode. The strip hides for a single tab
     * or a CT button launch, and a pending TAB_NAME tab is then selected.
     */
    @Override
    public void onTabsInitialized(TabHostFragment tabHost) {
        this.tabHostFragment = tabHost;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > 480 && filterTabs.size() <= 3) {
            tabHost.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        if (filterTabs.size() == 1 || isCTButtonType) {
            tabHost.tabLayout.setVisibility(View.GONE);
        } else {
            tabHost.tabLayout.setVisibility(View.VISIBLE);
        }

        if (tabNameToBeSelected != null && !tabNameToBeSelected.equals("")) moveToSelectedPosition(tabNameToBeSelected);
    }

    /**
     * Waits 500 ms so the tab layout has its tabs, then selects by title the first tab whose type
     * matches case-insensitively. The pending name is cleared after one try, matched or not, but
     * only when the tab host and its layout exist.
     */
    public void moveToSelectedPosition(final String tabNameToBeSelected) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabHostFragment != null && tabHostFragment.tabLayout != null) {
                    String tabName = "";
                    for (Tab tab : filterTabs) {
                        if (tab.getType() != null && tab.getType().equalsIgnoreCase(tabNameToBeSelected)) {
                            tabName = tab.getTitle();
                            break;
                        }
                    }
                    if (!tabName.equals("")) {
                        tabHostFragment.selectTab(tabName);
                    }
                    FeedActivity.this.tabNameToBeSelected = "";
                }
            }
        }, 500);
    }


    @Override
    public void communityReady(Community community) {
    }

    /**
     * Needs a community in the session; the action bar title is switched on and shows its name.
     */
    private void setCommunityTitle() {
        Community community = AppSession.getInstance().getCommunity();
        ActionBarUtils.setDisplayShowTitleEnabled(this, true);
        ActionBarUtils.setTitle(this, community.getName());
    }

    /**
     * When login can be skipped, the feed carries on as if a session were ready; otherwise the
     * splash screen takes over and this activity finishes.
     */
    @Override
    public void loginRequired() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            sessionReady();
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }

    @Override
    public void userReady(MainUser user) {

    }

    /**
     * A blocked user is passed on by id to notifyBlocked.
     */
    @Override
    public void userBlocked(MainUser mainUser) {
        notifyBlocked(mainUser.getId());
    }

    /**
     * Runs once a session exists: it sets the static flag, may force a password change, sets up
     * umbrella mode, starts icon downloads and the force-update check, then builds the right
     * drawer. Errors in the main block are only logged, and the cookie dialog and drawer setup
     * still run after them.
     */
    @Override
    public void sessionReady() {
        // Starts the UpdateMainUser task before any other setup.
        new UpdateMainUser().execute();
        staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();

        if (homeButton != null) {
            AppUtils.changeHeaderImageViewTintColor(this, (ImageView) homeButton);
        }

        if (Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
            ImageView header_logo_rect = (ImageView) toolbar.findViewById(R.id.header_logo_rect);
            ImageView header_logo = (ImageView) toolbar.findViewById(R.id.header_logo);
            setCentreHeaderLogo(header_logo, header_logo_rect, this);
        }

        try {

            AppUtils.checkIfCameFromNotification(getIntent(), this);
            // Set here, after notification handling, so a later checkSession goes straight to
            // sessionReady.
            sessionReady = true;

            // A non-guest user with a weak password under the strong-password rule sees only the
            // change page: the loader hides, the menu is rebuilt empty, and everything after this,
            // including the cookie dialog and drawer setup, is skipped.
            if (AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(FeedActivity.this).isUserPasswordStrong() && !AppSession.getInstance().getMainUser().isGuest()) {
                loaderView.setVisibility(View.GONE);
                this.invalidateOptionsMenu();
                showPasswordChangePage();
                return;
            }


            // Umbrella apps show the community list in the nav drawer and listen on the
            // application context for default community changes; onActivityDestroyed unregisters
            // that receiver.
            if (Constants.IS_UMBRELLA_APP) {
                super.showNavDrawer(MyCommunitiesFragment.class);
                getApplicationContext().registerReceiver(mDefaultCommunityChangedReceiver, new IntentFilter("com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED"));
                setCommunityTitle();
            } else {
                ActionBarUtils.setDisplayShowTitleEnabled(this, false);

            }

            // The icons download asynchronously; when they arrive they are applied to the menu if
            // it exists, and otherwise kept for the next menu build.
            if (AppSession.getInstance().getObvoMexClient() != null) {
                if (!AppSession.getInstance().getObvoMexClient().isStore_enabled()) {

                    isPurchaseMenuHide = true;
                }
                if (AppSession.getInstance().getObvoMexClient().getStore_icon() != null) {
                    getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_icon());
                }
                if (AppSession.getInstance().getObvoMexClient().getLiveAnimation() != null) {
                    getLiveAnimationIcon(AppSession.getInstance().getObvoMexClient().getLiveAnimation().getLive_animation_icon());
                }

            }
            // If the force-update check has already run in this app instance, the featured feeds
            // are requested directly; otherwise GetForceUpdateDataAssyncTask runs first.
            if (((ObvoMexAppDelegate) getApplication()).isForceUpdateAPIChecked()) {
                forceUpdateNotRequired();
            } else {
                new GetForceUpdateDataAssyncTask().execute();
            }

            this.supportInvalidateOptionsMenu();
            // The merchandise check runs on its own thread and may open the shipping screen.
            checkIfMerchandiseOptOrNot();

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // The cookie dialog appears only when the static pages response enables its popup.
        if (staticPagesResponse != null && staticPagesResponse.getCookie_policy_popup_enabled()) {
            cookieDialog();
        }
        try {
            setDrawer();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Runs on a new thread because getSubscription returns its response directly. It finds the
     * first subscription that has merchandise not yet opted in, copies the fulfillment settings of
     * its package plan and opens the shipping screen; without an access token it returns early.
     */
    private void checkIfMerchandiseOptOrNot() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isMerchandiseFound = false;
                PackageSubscription subscriptionData = null;


                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                AppDelegate.getInstance();
                if (accessToken == null) {
                    return;
                }
                Response response = RestContext.getSubscription();
                if (response != null && response.isSuccess()) {
                    SubscriptionResponse subscriptionResponse = (SubscriptionResponse) response;
                    // The loop stops at the first match, so subscriptionData is then the one to
                    // ship; when nothing matches, it is not used.
                    for (int i = 0; i < subscriptionResponse.getSubscriptions().size(); i++) {
                        subscriptionData = subscriptionResponse.getSubscriptions().get(i);
                        if (subscriptionData != null && subscriptionData.isMerchandize() && !subscriptionData.isMerchandise_opted()) {
                            isMerchandiseFound = true;
                            break;
                        }
                    }


                    if (isMerchandiseFound) {
                        SubscriptionPackageData subscriptionPackageData = AppDelegate.getInstance().getSubscriptionPlans();
                        PackagePlan packagePlan = new PackagePlan();
                        // Copies the four fulfillment fields from each plan whose id equals the
                        // subscription's package id; if several match, the last one wins.
                        for (int i = 0; i < subscriptionPackageData.getPackage_plans().size(); i++) {
                            if (subscriptionPackageData.getPackage_plans().get(i).get_id() == subscriptionData.getPackageID()) {
                                PackagePlans planInfo = subscriptionPackageData.getPackage_plans().get(i);
                                packagePlan.setAnnually_merchandise_fulfillment(planInfo.getAnnually_merchandise_fulfillment());
                                packagePlan.setMonthly_merchandise_fulfillment(planInfo.isMonthly_merchandise_fulfillment());
                                packagePlan.setFixed_period_merchandise_fulfillment(planInfo.getFixed_period_merchandise_fulfillment());
                                packagePlan.setSeason_pass_merchandise_fulfillment(planInfo.getSeason_pass_merchandise_fulfillment());

                            }

                        }

                        // subscription type code passed to the shipping screen

                            int type = -1;
                            // Fixed price and monthly map to 3, annually to 1 and season pass to
                            // 2; any other type stays -1.
                            if (subscriptionData.getType().equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey())) {
                                type = 3;

                            } else if (subscriptionData.getType().equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey())) {
                                type = 1;

                            } else if (subscriptionData.getType().equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey())) {
                                type = 2;

                            } else if (subscriptionData.getType().equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey())) {
                                type = 3;

                            }

                            // The plan, the type code and the subscription id travel to
                            // ShippingInfoActivity as extras.
                            Intent shippingIntent = new Intent(FeedActivity.this, ShippingInfoActivity.class);
                            shippingIntent.putExtra("package_plans", packagePlan);
                            shippingIntent.putExtra("subscription_type", type);
                            shippingIntent.putExtra("subscriptionId", subscriptionData.get_id());
                            startActivity(shippingIntent);

                    }
                }

            }
        }).start();


    }

    /**
     * Ignored unless the activity is in the foreground. A status message containing errors is
     * parsed as JSON: a blocked account gets the server's message, other errors the try-again
     * dialog. Error code 522 gets a maintenance dialog that cannot be cancelled, and anything else
     * the try-again dialog.
     */
    @Override
    public void onApiError(Response response) {

        if (isForeground) {
            loaderView.setVisibility(View.GONE);
            String errorMsg = getString(R.string.warning_msg_no_reception);
            String responseObj = response.getHttpStatusMsg();
            if (!StringUtils.isBlank(responseObj) && responseObj.contains("errors")) {

                String errmsg = "", reported_time = null;
                boolean isBlocked = false;
                try {
                    JSONObject ent = new JSONObject(responseObj);

                    if (ent.has("errors")) {
                        // The errors value is read as a string and parsed again as its own JSON
                        // object.
                        JSONObject errors = new JSONObject(ent.getString("errors"));
                        if (errors.has("error")) {
                            errmsg = errors.getString("error");
                        }
                        if (errors.has("reported_time")) {
                            reported_time = errors.getString("reported_time");
                        }
                        if (errors.has(SocketIOService.KEY_IS_BLOCKED)) {
                            isBlocked = errors.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                        }
                    }
                    if (isBlocked) {
                        String message = "";

                        if (!StringUtils.isBlank(errmsg)) {
                            message = errmsg;
                        }
                        // A reported time equal to the text null is treated as absent, so no date
                        // is put into the message.
                        if (!StringUtils.isBlank(reported_time) && reported_time.equalsIgnoreCase("null")) {
                            reported_time = null;
                        }

                        // The support address in the message is replaced by the display supporter
                        // emails joined with commas.
                        if (message.contains("support@vendor.example")) {
                            message = message.replace("support@vendor.example", AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getDisplaySupporterEmails()));
                        }
                        // The server date is formatted as abbreviated month, two-digit day and
                        // four-digit year, and replaces the #### marker in the message.
                        if (!StringUtils.isBlank(reported_time)) {
                            Date mDate = ConversionHelper.parseAffinityDate(reported_time);
                            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                            String newFormat = formatter.format(mDate);
                            message = message.replace("####", newFormat);
                        }

                        showMsgServerError(message, true);
                    } else {


                        if (response != null && !response.isSuccess()) {
                            // A failed response logs its request type to Crashlytics before the
                            // dialog is shown.
                            FirebaseCrashlytics.getInstance().log("" + response.getRequestType());
                        }
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                                errorMsg, "ButtonDialogFragment");
                        builder.addButton("cancel", getString(R.string.button_ok));
                        builder.addButton("try_again", getString(R.string.text_try_again));
                        builder.setListener(this);
                        builder.showDialog(this);
                    }
                } catch (Exception e) {
                    // A JSON failure is only logged, so in that case no dialog appears.
                    AndroidLogger.logException(e.getMessage());
                }
            } else if (response.getRestError().getErrorCode() == 522) {
                // show msg App is under maintenance. Please try later
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_under_maintenance));
                builder.setCancelable(false);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                showTryAgainDialog(errorMsg);
            }


        }
    }

    /**
     * Offers OK with id cancel and Try again with id try_again; onDialogAction handles both ids.
     */
    private void showTryAgainDialog(String errorMsg) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                errorMsg, "ButtonDialogFragment");
        builder.addButton("cancel", getString(R.string.button_ok));
        builder.addButton("try_again", getString(R.string.text_try_again));
        builder.setListener(this);
        builder.showDialog(this);
    }

    /**
     * By operator precedence, cancel keeps the screen open when the client enables live animation
     * or IS_LIVE_ANIMATION_ENABLED is set on its own. try_again shows the loader and restarts the
     * whole session check from checkForSessionWithCloudFlare. Blank button ids are ignored.
     */
    @Override
    public void onDialogAction(String tag, String buttonId) {

        if (!StringUtils.isBlank(buttonId)) {
            if (buttonId.equals("cancel")) {

                mTvNoContent.setVisibility(View.VISIBLE);
                // stay on screen when live animation is enabled, otherwise close
                if (AppSession.getInstance() != null && AppSession.getInstance().isObvoMexClientExist() != null &&
                        AppSession.getInstance().getObvoMexClient().isLive_animation_enabled() || Constants.IS_LIVE_ANIMATION_ENABLED) {
                } else {
                    finish();
                }
            } else if (buttonId.equals("try_again")) {
                loaderView.setVisibility(View.VISIBLE);
                checkForSessionWithCloudFlare();
                mTvNoContent.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Loads the image through Universal Image Loader and, on success, sets a circular copy as the
     * action bar icon; failure and cancellation leave the icon unchanged.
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
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Bitmap b = createCircleBitmap(loadedImage);
                    BitmapDrawable d = new BitmapDrawable(getResources(), b);
                    ActionBarUtils.setIcon(FeedActivity.this, d);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Keeps the scaled icon for later menu builds, and applies and tints it now if the store item
     * already exists.
     */
    private void getPurchaseStoreIcon(String url) {

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                if (loadedImage != null) {

                    storeIconDrawable = new BitmapDrawable(getResources(), getScaledBitmap(loadedImage));
                    if (mStoreMenuItem != null && storeIconDrawable != null) {
                        mStoreMenuItem.setIcon(storeIconDrawable);
                        AppUtils.changeMenuItemColor(FeedActivity.this, storeIconDrawable);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    /**
     * Makes a square icon as tall as the forum action icon minus twice the heart padding; for
     * example a 72 px icon with 8 px padding gives 56 by 56. The source aspect ratio is not kept.
     */
    private Bitmap getScaledBitmap(Bitmap loadedImage) {
        int height = getResources().getDrawable(R.drawable.ic_action_forum).getIntrinsicHeight() - (int) getResources().getDimension(R.dimen.heart_padding) * 2;
        Bitmap smallMarker = Bitmap.createScaledBitmap(loadedImage, height, height, true);
        return smallMarker;
    }


    /**
     * Draws a filled circle of radius 70 pixels at the bitmap centre, then draws the bitmap with
     * SRC_IN so it shows only inside that circle and the rest stays transparent. The radius does
     * not scale, so a 400 by 400 image keeps only a 140 pixel disc in its middle.
     */
    public Bitmap createCircleBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // The output starts fully transparent, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                70f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    /**
     * Request code 102 reloads favourite topic ids into the filter fragment; every result is then
     * passed to each fragment and closes the right drawer; 101 refreshes the feed and filters;
     * 1337 goes to SpotifyService.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (feedFiltersFragment != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 102) {
                    HashSet<Integer> interestSelectionIds = new HashSet<>();
                    // Topic ids are parsed as integers into a set, so duplicate ids collapse and
                    // blank ids are skipped.
                    for (String id : AppSession.getInstance().getMainUser().getSelectedFeedTopics()) {
                        if (!StringUtils.isBlank(id)) {
                            interestSelectionIds.add(Integer.parseInt(id));
                        }
                    }
                    feedFiltersFragment.setFavouriteSelectionIds(interestSelectionIds);
                }
            }
        }
        // Each non-null fragment receives the same request code, result and data, and the filter
        // drawer closes afterwards.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (newsFeedFragment != null) {
                newsFeedFragment.refreshList();
            }
            if (feedFiltersFragment != null) {
                feedFiltersFragment.refresh();
            }
        }
        if (requestCode == 1337) {
            SpotifyService.INSTANCE.handleAuthToken(resultCode, data);
        }
    }

    /**
     * Keeps the scaled icon for loadAnim and applies it now if the animation item exists; it is
     * tinted only when the home button was found.
     */
    private void getLiveAnimationIcon(String liveAnimationIcon) {

        ImageLoader.getInstance().loadImage(liveAnimationIcon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                if (loadedImage != null) {

                    liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(loadedImage));
                    if (liveAnimationDrawable != null && liveAnimationMenuItem != null) {
                        liveAnimationMenuItem.setIcon(liveAnimationDrawable);
                        if (homeButton !=null)
                            AppUtils.changeMenuItemColor(FeedActivity.this, liveAnimationDrawable);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    public void makeVisibleHomeButton() {
        if (homeButton != null)
            homeButton.setVisibility(View.VISIBLE);
    }

    public void makeHideHomeButton() {
        if (homeButton != null)
            homeButton.setVisibility(View.GONE);
    }

    /**
     * Sends location, age and gender to the featured feed API. On success with feeds it stores
     * them, decides how the hamburger menu is built and records the main feed theme; with no
     * feeds, or on failure, it moves on to doNextStep.
     */
    private void requestFeaturedFeeds() {

        Location location = getCurrentLocationObject();
        if (location != null) {
            // Coordinates become strings by concatenation and stay in the fields for the CTA
            // requests that follow.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }
        String age = null, gender = null;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), formatter);
                // The age is the whole years from the birth date to now.
                // The birth date must parse as MM/dd/yyyy after formatBirthDate, or DateTime.parse
                // throws out of this method.
                age = Years.yearsBetween(date, DateTime.now()).getYears() + "";

            }
            // Gender is sent in lower case; guests and users without one send null, as they do for
            // age.
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }

        RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    FeaturedFeedsResponse info = (FeaturedFeedsResponse) response;
                    // Only the first result object is used.
                    FeaturedFeedsMain featuredFeedsMain = info.getResults().get(0);

                    if (featuredFeedsMain != null && featuredFeedsMain.getFeeds() != null) {
                        FeedActivity.this.featuredFeedsMain = featuredFeedsMain;
                        featuredFeeds = featuredFeedsMain.getFeeds();
                        AppDelegate.getInstance().getSharedPref().saveFeaturedFeedObject(featuredFeedsMain.getFeeds());
                        AppDelegate.getInstance().getSharedPref().saveFeaturedFeedMainObject(featuredFeedsMain);

                        // Without API-driven hamburger items, the decision uses an empty CTA list
                        // outside home mode, or enables tabs without buttons in home mode; with
                        // them, the CTA buttons or the main-feed buttons are fetched first.
                        if (!featuredFeedsMain.isHamburger_menu_use_api()) {
                            if (!Constants.IS_HOME_ENABLED) {

                                setHamMenuVisibility(new ResponseList<CTAButtonBean>());
                            } else {
                                enableTabs(false);
                            }

                        } else {

                            if (!Constants.IS_HOME_ENABLED) {

                                fetchCTABtns();
                            } else {
                                getMainFeedCtaButtons();
                            }
                        }
                        // The first feed marked as main becomes the theme info, and only outside
                        // home mode.
                        if (featuredFeedsMain != null && featuredFeeds != null) {
                            for (FeaturedFeeds featuredFeeds : featuredFeedsMain.getFeeds()) {
                                if (featuredFeeds.isMain_feed() && !Constants.IS_HOME_ENABLED) {
                                    mainFeedThemeInfo = featuredFeeds;
                                    break;

                                }
                            }
                        }

                        // The left drawer is filled only when the home button is visible.
                        if (mDrawerLayout != null && homeButton != null && homeButton.getVisibility() == View.VISIBLE) {
                            setLeftDrawer();
                        }
                    } else {
                        doNextStep();
                    }
                } else {
                    // A visible home button still gets its drawer fragment, so opening it shows an
                    // empty panel.
                    if (mDrawerLayout != null && homeButton != null && homeButton.getVisibility() == View.VISIBLE) {
                        setLeftDrawer();//make empty drawer
                    }
                    showResponseError(response);
                    doNextStep();
                }

            }
        });
    }

    /**
     * Stores the main-feed CTA buttons on success and shows the error otherwise; the tabs are
     * enabled with true either way.
     */
    final void getMainFeedCtaButtons() {
        RestContext.getMainFeedsCtaButtonsAsync(response -> {
            if (!response.isSuccess()) {
                this.showResponseError(response);
            } else {
                this.ctaButtonBeanList = (List<CTAButtonBean>) response;
            }
            this.enableTabs(true);
        });
    }

    /**
     * Shows the home button when the client enables the hamburger menu and packages with itinerary
     * apply, the CTA list is not empty, or there are enough hamburger feed topics. Otherwise the
     * button hides and the feed icon becomes the action bar icon.
     */
    private void setHamMenuVisibility(ResponseList<CTAButtonBean> response) {
        if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary()) {
            makeVisibleHomeButton();
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && response.size() > 0) {
            makeVisibleHomeButton();
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && ((!Constants.IS_HOME_ENABLED && (featuredFeedsMain.getHamburgerMenuFeedTopicListSize(featuredFeeds) > 0))
                || (Constants.IS_HOME_ENABLED && (doHideMain ? (featuredFeedsMain.getHamburgerMenuFeedTopicListSize(featuredFeeds) > 0) :
                (featuredFeedsMain.getHamburgerMenuFeedTopicListSize(featuredFeeds) > 1))))) {

            // Topic threshold: outside home mode one topic is enough; in home mode one is enough
            // when doHideMain is set, else two are needed. For example home mode, doHideMain false
            // and one topic leave the button hidden.
            makeVisibleHomeButton();
        } else {
            makeHideHomeButton();

            if (AppSession.getInstance().getObvoMexClient() != null) {

                // With no client in the session, the action bar home icon is turned off instead.
                getTopIcon(AppSession.getInstance().getObvoMexClient().getFeedIcon());
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }
        if (homeButton != null && homeButton.getVisibility() == View.VISIBLE) {
            setLeftDrawer();
        }
        // The menu is decided: the feed's tabs come next.
        doNextStep();
    }

    /**
     * Uses the same age and gender rules as requestFeaturedFeeds and the coordinates stored there.
     * It saves the full CTA list, keeps only buttons marked for the hamburger menu, adds the forum
     * entry, and hands that list to setHamMenuVisibility; on failure the error shows and
     * doNextStep still runs.
     */
    final void fetchCTABtns() {
        String age = null, gender = null;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), formatter);
                age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTAButtonDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {

                    ResponseList<CTAButtonBean> list = (ResponseList<CTAButtonBean>) response;

                    SharedPref.getInstance(FeedActivity.this).saveCTAButtonListObject(list);
                    ResponseList<CTAButtonBean> ctaList = new ResponseList<>();

                    if (list != null && list.size() > 0) {
                        for (CTAButtonBean item : list) {
                            if (item.isInclude_in_ham_menu()) {
                                ctaList.add(item);
                            }
                        }
                    }
                    // The forum entry is added after filtering, so it counts toward a non-empty
                    // list in setHamMenuVisibility.
                    addForumInCTA(ctaList);
                    setHamMenuVisibility(ctaList);

                } else {
                    showResponseError(response);
                    doNextStep();
                }

            }
        });

    }

    /**
     * Adds a forum entry, built from the client's forum image, when the client enables the forum
     * in the hamburger menu.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaList) {

        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        if (client != null && client.isShow_forum_ham_menu()) {

            CTAButtonBean obj = AppUtils.getCTAButtonObjectForForum(this, client.getShow_forum_ham_image());
            ctaList.add(obj);
        }

    }

    public FeaturedFeeds getMainFeedThemeInfo() {
        return mainFeedThemeInfo;
    }


    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }


    public Drawable getPattern() {
        return pattern;
    }

    public NewsFeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(NewsFeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public void setRequestApiCalled(boolean requestApiCalled) {
        this.requestApiCalled = requestApiCalled;
    }

    /**
     * Only clears the static flag, so the next launch of this screen starts a new session.
     */
    public static void logout() {
        sessionReady = false;
    }



    @Override
    public void finish() {

        super.finish();
    }

    public List<CTAButtonBean> getCtaButtonBeanList() {
        return ctaButtonBeanList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Flattens the buttons of every CTA row into one list, saves it, keeps the hamburger buttons
     * and adds the forum entry, as fetchCTABtns does with its flat list. On failure the error is
     * shown and no further step is started from here.
     */
    final void requestCTARowList() {
        String age = null, gender = null;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), formatter);
                age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTARowDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {

                    ResponseList<CTARowBean> list = (ResponseList<CTARowBean>) response;


                    ResponseList<CTAButtonBean> ctaList = new ResponseList<>();
                    // Row order is kept, so buttons appear row by row in the saved list.
                    for (CTARowBean ctarowBean : list) {
                        ctaList.addAll(ctarowBean.getCta_buttons());
                    }
                    SharedPref.getInstance(FeedActivity.this).saveCTAButtonListObject(ctaList);
                    ResponseList<CTAButtonBean> hamctaList = new ResponseList<>();

                    if (ctaList.size() > 0) {
                        for (CTAButtonBean item : ctaList) {
                            if (item.isInclude_in_ham_menu()) {
                                hamctaList.add(item);
                            }
                        }
                    }
                    addForumInCTA(hamctaList);
                    setHamMenuVisibility(hamctaList);


                } else {
                    showResponseError(response);
                }

            }
        });

    }

    public void showPasswordChangePage() {
        getSegueBuilderTo(ChangePasswordFragment.class).segueTo();
    }

    /**
     * Sets isforgotpasswordcalled so back can leave the page. The URL defaults to the string
     * resource and is replaced by the client's URL when that is not blank; the web page goes on
     * the back stack.
     */
    public void onForgotPaswordRequested() {
        isforgotpasswordcalled = true;
        Bundle bundle = new Bundle();
        String forgotPasswordUrl = getString(R.string.FORGOT_PASSWORD_URL);
        if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getForgot_password_url())) {
            forgotPasswordUrl = AppSession.getInstance().getObvoMexClient().getForgot_password_url();
        }
        bundle.putString("key_url", forgotPasswordUrl);
        bundle.putString("extra_page_title", getString(R.string.forgot_password_title));
        getSegueBuilderTo(WebViewFragment.class).withArgs(bundle).addToBackStack().segueTo();
    }

    public View getHomeButtion() {
        return homeButton;
    }

    /**
     * Closes the drawers when the filter drawer is open. Under the strong-password rule a
     * non-guest user with a weak password cannot go back unless the forgot-password page was
     * opened; a normal back clears that flag.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && isDrawerOpen) {
            mDrawerLayout.closeDrawers();
        } else if (AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(FeedActivity.this).isUserPasswordStrong() && AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()
                && !isforgotpasswordcalled) {
            return;
        } else {
            isforgotpasswordcalled = false;
            super.onBackPressed();
        }
    }


    /**
     * Returns the first tab whose type matches case-insensitively; with no match it returns the
     * last tab in the list, and null only when the list is empty.
     */
    public Tab getTabOfSelectedCardType(String cardType) {
        Tab tab = null;
        for (int i = 0; i < filterTabs.size(); i++) {
            tab = filterTabs.get(i);
            if (tab.getType() != null && tab.getType().equalsIgnoreCase(cardType)) {
                break;
            }
        }
        return tab;
    }

    /**
     * Called once force update is ruled out, and starts the featured feed request chain.
     */
    @Override
    public void forceUpdateNotRequired() {
        this.requestFeaturedFeeds();
    }

    @Override
    public void checkHandleOfflineSupport() {
    }

    /**
     * Counts the action items wanted: start at 5, subtract 1 outside home mode when the store is
     * off or the device is offline, add 1 for a visible live animation and 1 for a shown DM item.
     * For example store off, animation visible and DM shown give 5 - 1 + 1 + 1 = 6.
     */
    private int getNoOfMenuItem() {
        int noOfItem = 5;
        if (!Constants.IS_HOME_ENABLED) {
            if (!(AppSession.getInstance().getObvoMexClient().isStore_enabled() && isNetworkAvailable())) {
                noOfItem--;
            }

        }

        if (AppDelegate.getInstance().getObvomexClient().isLive_animation_enabled() && checkVideoAimVisibility()) {
            noOfItem = noOfItem + 1;
        }

        if (AppUtils.ifShowDmActionBarItem(AppDelegate.getDataContext().getUnreadConversations())) {
            noOfItem = noOfItem + 1;
        }

        return noOfItem;
    }

    /**
     * Callbacks passed to launchForumAltFunctionality: the retail locator choice opens the
     * location dialog, and the external url choice launches that url.
     */
    public interface AltForumListener {
        void onRetialLocatorSelected();

        void onExternalUrlSelected();
    }

    /**
     * Promotes items to show-if-room for the surplus of wanted items over those that fit. For
     * example 6 wanted and 4 that fit give 2: the activity item, then profile, or with Vizbee
     * available the video animation or community item. Without a client or menu, or with no
     * surplus, nothing changes.
     */
    private void setShowActionOFMenuItem(Menu menu) {
        if (AppDelegate.getInstance().getObvomexClient() == null || menu == null) {
            return;
        }
        int possibleVisibleMenuItems = AppUtils.getPossibleNoOfVisbleMenuItems(this);
        int noOfItem = getNoOfMenuItem();
        int showNoOfMenuItems = noOfItem - possibleVisibleMenuItems;
        if (showNoOfMenuItems <= 0) {
            return;
        }

        // Steps beyond 3 match no case, so at most three items are promoted.
        for (int i = 1; i <= showNoOfMenuItems; i++) {
            switch (i) {
                case 1:
                    setShowAsActionFlags(menu.findItem(R.id.action_activity));
                    break;
                case 2:
                    if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
                        if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                            setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                        } else {

                            setShowAsActionFlags(menu.findItem(R.id.action_community));
                            // The community item takes the client's forum name as its title, or
                            // the default forum title when that name is blank.
                            String communityTitle = AppSession.getInstance().getObvoMexClient().getForum_name();
                            if (StringUtils.isBlank(communityTitle)) {
                                communityTitle = getString(R.string.title_forum);
                            }

                            setMenuItemTitle(menu.findItem(R.id.action_community), communityTitle);
                        }

                    } else {
                        setShowAsActionFlags(menu.findItem(R.id.action_profile));
                    }
                    break;
                case 3:
                    if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                        setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                    } else {
                        setShowAsActionFlags(menu.findItem(R.id.action_community));
                        String communityTitle = AppSession.getInstance().getObvoMexClient().getForum_name();
                        if (StringUtils.isBlank(communityTitle)) {
                            communityTitle = getString(R.string.title_forum);
                        }

                        setMenuItemTitle(menu.findItem(R.id.action_community), communityTitle);
                    }

                    break;
            }
        }
    }

    private void setMenuItemTitle(MenuItem menuItem, String communityTitle) {
        if (menuItem != null) {
            menuItem.setTitle(communityTitle);
        }
    }

    private void setShowAsActionFlags(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }


    /**
     * A chosen featured feed opens its topic and then closes the left drawer.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onShowAppAction(int action, Object obj) {

        if (obj instanceof FeaturedFeeds) {

            openFeedTopic((FeaturedFeeds) obj);
            DrawerLayout drawer = mDrawerLayout;
            if (drawer != null) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        } else if (obj instanceof CTAButtonBean) {
        }
    }

    @Override
    public void onBrowseRequested() {
        startActivity(new Intent(this, BrowseCommunitiesActivity.class));
    }

    /** A community chosen in the drawer (which requests it as the session's): the drawer closes and the feed reloads. */
    @Override
    public void onCommunitySelected(Community data) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        if (newsFeedFragment != null) {
            newsFeedFragment.refreshList();
        }
    }
}
