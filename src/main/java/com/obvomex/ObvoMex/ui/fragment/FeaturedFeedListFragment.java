/*
 * Builds the navigation drawer list: a topic section of FeaturedFeeds rows under a title, then a
 * shortcut section of CTAButtonBean rows, and sends each tapped row to its screen after guest,
 * gender, access and unlock checks. Loading runs as a chain of callbacks. Purchases are fetched
 * first when unknown, topics load next when enabled, then shortcuts follow. Shortcuts with
 * unpurchased cards first pass through fetchSkuDetail and onSkuDetails, and successful loads end
 * in updateListwithCTAButtonData, which sets the adapter. Fields carry state between these steps,
 * and InAppItemsBean's shared purchase map is read and extended in place. The billing listener and
 * the broadcast receiver live from onCreate to onDestroy.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.customgooglevr.activities.VrDetailsActivity;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.Itineraries;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.Packages;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.FeaturedFeedRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.HomeFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

/**
 * The fragment serves as the billing listener for purchase, SKU and purchase-list callbacks. It is
 * also the row click listener that the adapter calls through onClick, and the IapUnlockCallback
 * passed to ContentAccessUtil.userHasAccess in openRelevantScreenForMoviesAndSeries.
 */
public class FeaturedFeedListFragment extends BaseFragment implements BillingStateListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    private static final String TAG = FeaturedFeedListFragment.class.getSimpleName();
    /**
     * Set in onAttach and used to start activities from several shortcut handlers. Other handlers
     * read getLifecycleActivity at call time instead.
     */
    private Activity mActivity;
    private RecyclerView recyclerView;
    /**
     * Supplied by the host through setDrawer. While it is null, closeDrawer does nothing, so rows
     * still open their screens but the drawer stays as it is.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Avatar shape read from the client settings when the topic response arrives, and passed to
     * the adapter. When the topic request is skipped it stays null and the adapter receives null.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Rows handed to the adapter. requestFeaturedFeeds replaces it with a new list holding the
     * topic section, updateListwithCTAButtonData appends the shortcut section, and swapMenuList
     * may replace it with a reordered copy.
     */
    private ArrayList<MenuListObjectInterface> menuItemList;
    /**
     * Scratch lists filled and cleared inside swapMenuList; they hold nothing between calls.
     */
    private ArrayList<MenuListObjectInterface> menuItemListTopics;
    private ArrayList<MenuListObjectInterface> menuItemListShortcut;
    /**
     * Product ids of unpurchased card shortcuts that were sent to the billing SKU query.
     * onSkuDetails copies them into arrayListProductIdNotHavingSku when that query returns no
     * details.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Shortcut list waiting for the SKU answer. onSkuDetails attaches SKUs and purchased flags to
     * these buttons and then shows them.
     */
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Marks that the next onSkuDetails answers fetchSkuDetailAgain, so it is handled as a re-query
     * and not as part of the shortcut load.
     */
    private boolean isFetchingSkuDetailAgain;
    private BaseActivity mBaseActivity;
    private ResponseList<CTAButtonBean> listCTAButton;
    /**
     * Last known coordinates sent with the topic and shortcut requests. When no current location
     * exists, the values kept from an earlier request, or null, are sent.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Product ids recorded when a shortcut SKU query came back empty; fetchSkuDetailAgain asks
     * billing for exactly these again.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    /**
     * Identifies this fragment to the billing manager. The same value registers and removes the
     * listener and tags every query and purchase request, so the answers come back to this
     * instance.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Set when a subscription screen was opened through AppUtils.showSubscription. onStart then
     * refreshes the user once and clears it.
     */
    private boolean isOpenUrl;
    /**
     * Last subscription loaded by requestSubscription. It is kept across calls, so a later load
     * that fails or has no token leaves the older value in place.
     */
    private SubscriptionResponse subscriptionResponse;
    private boolean swapMenuItems = false;
    /**
     * Index of the most recent title row seen by swapMenuList; it decides which half each row goes
     * to.
     */
    private int menuItemListPosition;
    /**
     * Request code for the guest sign-in screen started by checkGuestUserWithWarning.
     */
    private static final int REQUEST_CODE_LOGIN = 36;

    /**
     * The host must call this before rows are tapped if the drawer should close on selection.
     */
    public void setDrawer(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * The filter registers three actions, but only the product purchase broadcast changes anything
     * here; the other two arrive and are ignored.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                // The purchased id goes into the shared purchase map first, so lists built later
                // see it, and then any shortcut card already kept is flagged.
                String skuProductId = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(skuProductId);
                updateCarousalAndCTAForPurchasedProduct(skuProductId);
			}
        }
    };

    /**
     * Marks the first shortcut card whose product id equals the purchased id and stops; buttons
     * without a card or with an empty id are skipped. Does nothing while listCTAButton is null.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String skuProductId) {
        if (listCTAButton != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButton) {
                NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                if (newsFeedItem != null) {
                    if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(skuProductId)) {
                        newsFeedItem.setPurchased(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The host must be a BaseActivity, or the cast fails. The billing listener is registered here,
     * before onActivityCreated can request purchases, so onGetPurchases and onSkuDetails reach
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        mBaseActivity.getBilling().addListener(billingManagerRequestToken,FeaturedFeedListFragment.this);
        IntentFilter filter = new IntentFilter("user_vip_purchase_success");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        filter.addAction("user_product_purchase_success");
        // Registered as not exported, so only this app's broadcasts reach it. onDestroy
        // unregisters it from the same activity.
        ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * A background image from the client's home screen settings is shown when set. A blank URL, or
     * any failure while reading the settings such as a missing object, falls back to a plain
     * color.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_fetured_feedlist, container, false);
        try {
            String imageUrl = AppSession.getInstance().getObvoMexClient().getHome_screen().getHm_bg_image();
            ImageView backgroundImage = (ImageView) inflatedView.findViewById(R.id.bg_image);
            if (!StringUtils.isBlank(imageUrl)) {
                ImageHelper.displayDefaultImage(imageUrl,backgroundImage);
            }else{
                setColorOnBackground(inflatedView);
            }
        }catch (Exception e){
            setColorOnBackground(inflatedView);
        }
        return inflatedView;
    }

    /**
     * Uses the client's tfhm color when set; otherwise it uses the stored secondary color, with
     * the hex default given here when none is stored.
     */
    private void setColorOnBackground(View inflatedView) {
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getTfhm_color())) {
            inflatedView.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getTfhm_color()));
        }else{
            inflatedView.setBackgroundColor(SharedPref.getInstance(getContext()).getColor("talkchain_color_secondary","#00426D"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar takes the saved main theme's header color. A blank color gives the
        // default themed bar, and no saved theme leaves the bar unchanged.
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(getBaseActivity()).getMainThemeInfoObject();
        if (featuredFeeds != null) {
            if (StringUtils.isBlank(featuredFeeds.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), featuredFeeds.getHeader_theme_color());
            }
        }
        // Purchases must be known before CTA cards can be flagged. If they are not loaded yet,
        // billing is asked first and onGetPurchases continues with the topics or the CTA request.
        // Otherwise topics, or only the shortcuts, are built directly.
        if (getView() != null) {
            // The recycler view is looked up once here. updateListwithCTAButtonData sets a new
            // adapter on it each time the list is built.
            recyclerView = setUpRecyclerView();
            if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
                requestFetchPurchases();
            } else {
                if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
                    requestFeaturedFeeds();
                } else {
                    addShortcuts();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppUtils.isAlternateBrowserClosed is a static flag. Clearing it first makes the refresh
        // run once for each return from that browser.
        if(AppUtils.isAlternateBrowserClosed){
            AppUtils.isAlternateBrowserClosed = false;
            // The subscription call runs on a plain background thread. Its result only sets the
            // VIP flag on the session's MainUser, no view is touched, and any exception is only
            // logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = RestContext.getAlternateSubscriptionInfo();
                        if (response.isSuccess()) {
                            final AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;
                            // update user info with current subscription status
                            if (alternateSubscritionObject != null) {
                                // The session user is updated in place, so later guest and VIP
                                // checks in this fragment see the new status.
                                MainUser user = AppSession.getInstance().getMainUser();
                                boolean isObvomexVip = alternateSubscritionObject.is_obvomex_vip();
                                user.setIs_obvomex_vip(isObvomexVip);
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals share one try block. If unregistering throws, the billing listener removal
        // is skipped and the exception is only printed.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestFeaturedFeeds() {
        // This progress dialog is dismissed by updateListwithCTAButtonData at the end of the
        // chain, not in the response callback below.
        showProgressDialog(R.string.dialog_msg_wait);
        String age = null;
        String gender = null;
        // Location, age and gender are optional filters. Each stays null when unknown, and guests
        // never send age or gender.
        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            latitude = "" + currentLocation.getLatitude();
            longitude = "" + currentLocation.getLongitude();
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // The age is the whole years from the birth date to now. The formatted birth date
                // must match MM/dd/yyyy or the parse throws.
                age = "" + Years.yearsBetween(birthdate, DateTime.now()).getYears();
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // On failure the error is shown and the chain stops here, so neither the topics
                // nor the shortcuts are built by this request.
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) response;
                feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
                menuItemList = new ArrayList<>();
                // The topics are copied, so inserting the main feed below does not change the
                // response's own list.
                ArrayList<FeaturedFeeds> mainFeedTopicList = new ArrayList<>(featuredFeedsMain.getFeatured_feeds());
                if (mainFeedTopicList.size() > 0) {
                    // An id of -1 marks the main feed entry. When the server already sent one in
                    // first place, it is forced visible in the menu.
                    if (mainFeedTopicList.get(0).get_id() == -1) {
                        mainFeedTopicList.get(0).setShow_in_ham_menu(true);
                    }
                    // This count comes from the response object and is taken before any main feed
                    // entry is inserted below.
                    int hamBurgerMenuSize = featuredFeedsMain.getHamburgerMenuFeedTopicListSize(mainFeedTopicList);
                    if (hamBurgerMenuSize > 0) {

                        // A main feed entry is only inserted when the first topic is not one
                        // already. If the response carries none, a new entry named from the client
                        // name and the all-news text is created; either way it gets id -1 and is
                        // made visible.
                        if (mainFeedTopicList.get(0).get_id() != -1) {
                            FeaturedFeeds mainFeed = featuredFeedsMain.getMain_feed();
                            if (mainFeed == null) {
                                mainFeed = new FeaturedFeeds();
                                mainFeed.setName(getString(R.string.client_name) + " " + getString(R.string.all_news_txt));
                            }
                            //setting show in ham Menu
                            mainFeed.setShow_in_ham_menu(true);
                            mainFeed.set_id(-1);
                            mainFeedTopicList.add(0, mainFeed);
                        }
                    }

                    // With the main feed hidden, a count of one is enough; otherwise at least two
                    // are needed. For example, a count of 1 with the main feed shown gives no
                    // topic section at all, while a count of 2 gives one.
                    boolean isValidFeedSupport=featuredFeedsMain.isHide_main_feed() ? hamBurgerMenuSize > 0: hamBurgerMenuSize > 1;
                    if(isValidFeedSupport){
                        if (!featuredFeedsMain.isHide_main_feed()) {
                            mainFeedTopicList.get(0).setShow_in_ham_menu(true);
                        }
                        // The section title uses the client's browse_by_topic text when it is set,
                        // and the default resource string otherwise.
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic())) {
                            // topic section title from the client settings
                            menuItemList.add(new MenuTitleObject(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic()));
                        } else {
                            // else use the default title from the resources
                            menuItemList.add(new MenuTitleObject(getString(R.string.ac_featured_feed)));
                        }

                        // Topics that AppUtils.isAvailableToUser rejects, sub topics and topics
                        // not marked for the menu are skipped. In skip-login mode, any topic with
                        // access data or a non-zero unlock type is also left out.
                        for (FeaturedFeeds mainFeedTopic : mainFeedTopicList) {
                            if (!AppUtils.isAvailableToUser(mainFeedTopic) || mainFeedTopic.isSubTopic() || !mainFeedTopic.isShow_in_ham_menu()) {
                                continue;
                            }
                            if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                                if (mainFeedTopic.getAccess() != null || mainFeedTopic.getUnlockType()!=0){
									continue;
								}
                            }
                            menuItemList.add(mainFeedTopic);
                        }
                    }
                }
                // Runs after every successful response, even when no topic rows were added, so the
                // shortcut section always follows the topics.
                addShortcuts();
            }
        });
    }

    private void addShortcuts() {
        // Cached shortcuts from SharedPref are used when present, which skips the network call.
        // requestCTAButtonList and requestCTARowList write this cache.
        ResponseList<CTAButtonBean> ctaButtonListObject = SharedPref.getInstance(getLifecycleActivity()).getCTAButtonListObject();
        if (ctaButtonListObject != null && ctaButtonListObject.size() > 0) {
            listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonListObject);
            // Only cards with an unpurchased product id need SKU details. If there are none,
            // purchased flags come straight from the map and the list is shown at once.
            if (listProductIdsOfCTA.size() > 0) {
                this.pendingCTAButtonBeans = ctaButtonListObject;
                fetchSkuDetail(listProductIdsOfCTA);
            } else {
                addPurchasedProductsInCTAButtonResponse(ctaButtonListObject);
                updateListwithCTAButtonData(ctaButtonListObject);
            }
        } else if (Constants.IS_ZBB_HOME_ENABLED) {
            requestCTARowList();
        } else {
            requestCTAButtonList();
        }
    }

    /**
     * Adds at most two synthetic buttons, packages first and then itineraries. Each one is added
     * only when the client enables it for the menu and its status equals Published, ignoring case.
     */
    private void addPackageAndItineraryToList(ResponseList<CTAButtonBean> listCTAButtons) {
        if (AppSession.getInstance().getObvoMexClient() != null) {
            Itineraries itineraries = AppSession.getInstance().getObvoMexClient().getItineraries();
            Packages packages = AppSession.getInstance().getObvoMexClient().getPackages();
            String itinerariesStatus = AppSession.getInstance().getObvoMexClient().getItinerariesPublished();
            String packagesStatus = AppSession.getInstance().getObvoMexClient().getSubscriptionPublished();
            boolean check1 = itinerariesStatus != null && itinerariesStatus.equalsIgnoreCase("Published");
            boolean check2 = packagesStatus != null && packagesStatus.equalsIgnoreCase("Published");
            try {
                if (packages != null && packages.isEnableOnAppHamburgerMenu() && check2) {
                    // The link is the community base URL followed by the item's path. When the
                    // base is blank the link stays an empty string.
                    String url_base = "";
                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url())) {
                        url_base = AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + packages.getUrlPath();
                    }
                    CTAButtonBean ctaButtonBean = new CTAButtonBean();
                    ctaButtonBean.setTitle(packages.getLabelText());
                    ctaButtonBean.setButton_type("packages");
                    ctaButtonBean.withExternal_link_url(url_base);
                    listCTAButtons.add(ctaButtonBean);
                }
                if (itineraries != null && itineraries.isEnableOnAppHamburgerMenu() && check1) {
                    CTAButtonBean ctaButtonBean = new CTAButtonBean();
                    ctaButtonBean.setTitle(itineraries.getLabelText());
                    ctaButtonBean.setButton_type("itineraries");
                    String url_base = "";
                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url())) {
                        url_base = AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + itineraries.getUrlPath();
                    }
                    ctaButtonBean.withExternal_link_url(url_base);
                    listCTAButtons.add(ctaButtonBean);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a vertical LinearLayoutManager. It needs the fragment's view, which onActivityCreated
     * checks before calling.
     */
    private RecyclerView setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(manager);
        return recyclerView;
    }

    private List<String> getRandomSublist(String[] array, int amount) {
        ArrayList<String> list = new ArrayList<>(amount);
        Random rnd = new Random();
        while (list.size() < amount) {
            list.add(array[rnd.nextInt(array.length)]);
        }
        return list;
    }


    /**
     * Refreshes the user once after returning from a subscription screen opened by a shortcut or
     * by requestSubscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the shortcut handlers can start activities and open links from this activity.
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view, Object item, int position) {
        // Every row tap closes the drawer first, whatever the row holds.
        closeDrawer();
        if (item instanceof FeaturedFeeds) {
            // Topics open with the same action code that launchFeedTopic uses, once their lock
            // allows it. Title rows fall through and only close the drawer.
            if (userHasAccess((FeaturedFeeds) item)) getAppNavigator().onShowAppAction(118, item);
        } else if (item instanceof CTAButtonBean) {
            onShrtcutMenuClicked((CTAButtonBean) item);
        }
    }

    /**
     * Dispatches a shortcut by its button type, compared ignoring case. The gender firewall check
     * runs before any type. Most types then stop a guest when the button is restricted by age or
     * gender, and let BaseActivity's guest check show its warning. Types not listed here, and ar,
     * do nothing beyond the drawer closing done by onClick.
     */
    private void onShrtcutMenuClicked(CTAButtonBean ctaButtonBean) {
        closeDrawer();
        Filters cardFilters = new Filters();
        Filters.GenderFireWallFilter genderFireWallFilter = cardFilters.new GenderFireWallFilter();
        if (genderFireWallFilter.isCardRestrictedByGenderFirewall(ctaButtonBean)) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }
        // Each guest check in these branches only blocks restricted buttons; unrestricted buttons
        // still open for guests.
        if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }
            // Uses this fragment's showLocationDialog, which needs a BaseActivity host.
            showLocationDialog();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }
            showEmojiKeyBoardPopup();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }
            // This type only acts when the tab bar is enabled. The button's content type becomes
            // the FeedActivity tab name, and the extras mark the launch as coming from a shortcut.
            if (Constants.IS_TAB_BAR_ENABLED) {
                String tabName = ctaButtonBean.getContent_type();
                Intent intent = new Intent(mActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(tabName));
                intent.putExtra("extra_from_class", HomeActivity.class.getName());
                intent.putExtra("ct_btn_type",true);
                mActivity.startActivity(intent);
                closeDrawer();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("el")) {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }

            // A mailto link goes to the mail client. Any other link opens through
            // AppUtils.openUrl, with the third argument set to the inverse of
            // use_external_browser.
            if(!StringUtils.isBlank(ctaButtonBean.getExternal_link_url())
                    && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
            } else {
                Bundle extras = null;
                // Custom header values are only passed when the button enables them, and its
                // header settings object must then be present.
                if (ctaButtonBean.isCustom_header()) {
                    extras = new Bundle();
                    extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                    extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    extras.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                }
                AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
            }

            closeDrawer();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) {
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }
            Bundle extras = new Bundle();
            extras.putString("extra_page_title", ctaButtonBean.getIc_title());
            extras.putInt("extra_css_type", 0);
            extras.putString("extra_bg_color",ctaButtonBean.getIc_background_color());
            extras.putString("extra_font_color",ctaButtonBean.getIc_text_color());
            // The markdown content itself is passed where a URL normally goes, with the title and
            // colors carried in the extras.
            AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true,false,extras);
            closeDrawer();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
            // Card buttons run the same access check and type routing as any card, through
            // onCardClicked.
            onCardClicked(ctaButtonBean.getCard());
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
            // no action for this button type
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
            if (Constants.IS_AAP_ENABLED) {
                // launchAAPTopic chooses the player screen from aap_screen.
                launchAAPTopic(ctaButtonBean.getAap_screen());
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft")) {
            // The button's feed is looked up again by id in launchFeedTopic, so a feed no longer
            // held by the session shows a warning instead of opening.
            if (ctaButtonBean.getFeatured_feed() != null) {
                launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
            // The genre screen needs both the AAP setting and the client's genre setting;
            // otherwise the same not-enabled warning is shown.
            if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                launchAAPGener();
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl")) {
            // For this type and the next four, a non-zero feed_item_id opens that card through
            // openRelevantScreenForMoviesAndSeries. A zero id opens ShowsListActivity with 1 for
            // sl, se and ep, or 2 for ml and me.
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(getLifecycleActivity(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(getLifecycleActivity(), 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("me")) {
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(getLifecycleActivity(), 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("se")) {
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(getLifecycleActivity(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ep")) {
            try {
                if (ctaButtonBean.getFeed_item_id() != 0) {
                    if (ctaButtonBean.getCard() != null) {
                        openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                    } else {
                        Log.e("Card not prasent", "card not " + ctaButtonBean.getCard());
                    }
                } else {
                    ShowsListActivity.start(getLifecycleActivity(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("subs")) {
            // The return value is kept, so onStart can refresh the user when the app comes back to
            // the front.
            isOpenUrl = AppUtils.showSubscription(getBaseActivity());
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("itineraries")) {
            AppUtils.openUrl(getLifecycleActivity(), ctaButtonBean.getExternal_link_url(), true, true, null);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("packages")) {
            // When the new subscription flow is enabled but not for Android, only a
            // SubscriptionResponse already stored by requestSubscription is used. Its change-plan
            // URL opens with ?type=app appended, and without one nothing happens. In every other
            // case requestSubscription runs.
            if (AppUtils.isNewSubscriptionEnable() && !AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android()) {
                if (subscriptionResponse != null && !StringUtils.isBlank(subscriptionResponse.getChange_my_plan_url())) {
                    AppUtils.openUrl(getLifecycleActivity(), subscriptionResponse.getChange_my_plan_url()+ "?type=app", subscriptionResponse.getChange_my_plan_url_embedded(), true, null);
                }
            } else {
                requestSubscription(ctaButtonBean);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_SINGLE_PLAYLIST.getCtaType())) {
            // single playlist auth
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }

            // Only proceeds when SpotifyService reports a connection. It uses mode 0 with the
            // single playlist id, and shows a warning when the button has none.
            if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> arrayListPlaylistId = new ArrayList<>();
                if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                    arrayListPlaylistId.add(ctaButtonBean.getPlaylistId());
                    SpotifyService.INSTANCE.authenticateSpotify(0, arrayListPlaylistId);
                } else {
                    showWarningDialog("No playlist is added yet.");
                }
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {

            // multiple playlist auth
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
            }

            // Same as the single playlist case, but uses mode 1 with every playlist id of the
            // button.
            if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> arrayListPlaylistId = new ArrayList<>();
                if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                    arrayListPlaylistId.addAll(ctaButtonBean.getSpotify_playlists());
                    SpotifyService.INSTANCE.authenticateSpotify(1, arrayListPlaylistId);
                } else {
                    showWarningDialog("No playlist is added yet.");
                }
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")){
                // Opens location sharing with the button title and its configured accuracy,
                // without a guest check.
                ShareLocationActivity.start(getLifecycleActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());

        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
            try {
                // Search opens only when BaseActivity's guest check passes.
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ApplicationPager.openSearchActivity(mBaseActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
            // The forum screen opens only when AppUtils.checkIfEntireForumIsLocked returns true.
            if (AppUtils.checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity)) {
                AppUtils.openForumScreen(mBaseActivity);
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
            AppUtils.openFeedScreen(mBaseActivity);
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {
            // Uses this fragment's own guest check, which starts the sign-in screen for guests. A
            // guest configuration that hides favorites then shows a warning instead of the
            // favorites tab.
            if (checkGuestUserWithWarning()) {
                if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && !AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {
                    showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                    return;
                }
                ApplicationPager.openMyActivityWithDesiredTab(getLifecycleActivity(), getString(R.string.favorites));
            }
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SCHEDULE_BUILDER.getCtaType())) {
            startActivity(new Intent(getLifecycleActivity(), ScheduleBuilderHomeActivity.class));
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.STORE_LOCATOR.getCtaType())) {
            // Goes through BaseActivity's showLocationDialog, not this fragment's method of the
            // same name that rl uses.
            mBaseActivity.showLocationDialog();
        } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elp")) {
            // Opens the schedule event screen for the button's schedule builder id.
            ApplicationPager.openScheduleEventActivity(getContext(),ctaButtonBean.getScheduleBuilderId());
        }
    }

    /**
     * Returns true in skip-login mode or for a signed-in user. A guest gets the sign-in screen,
     * started for a result with REQUEST_CODE_LOGIN, and false is returned at once, so the caller
     * stops before sign-in completes.
     */
    public boolean checkGuestUserWithWarning() {
        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION){
            return true;
        }
        if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getLifecycleActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            // CLEAR_TOP with SINGLE_TOP reuses a TransparentActivity already in the task instead
            // of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * With the new subscription flow on, guests are stopped by BaseActivity's check and users who
     * are not VIP go to SubscriptionPackagesActivity. VIP users, or a missing user, load their
     * subscription first. With the flow off, the button's external link opens instead.
     */
    public void requestSubscription(CTAButtonBean ctaButtonBean) {
        if (AppUtils.isNewSubscriptionEnable()) {
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;
            }
            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (mainUser != null && !mainUser.isObvoMexVip()) {
                Intent intent = new Intent(getLifecycleActivity(), SubscriptionPackagesActivity.class);
                getLifecycleActivity().startActivity(intent);
            } else {
                mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
                // The token and subscription calls run on a background thread. The result is
                // stored in the field and read back on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                        // Without an access token no call is made, so the field keeps whatever it
                        // held before.
                        if (token != null) {
                            Response response = RestContext.getSubscription();
                            if (response != null && response.isSuccess()) {
                                subscriptionResponse = (SubscriptionResponse) response;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mBaseActivity.dismissProgressDialog();
                                // A null subscription falls back to the plain subscription screen
                                // and sets isOpenUrl. Otherwise, when openPackagePlanActivity
                                // returns true, a warning with the support emails is shown.
                                if (subscriptionResponse == null) {
                                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                                } else {
                                    if (AppUtils.openPackagePlanActivity(getLifecycleActivity(), subscriptionResponse)) {
                                        showWarningDialog(getString(R.string.warning_package_purchased_from_iOS, AppUtils.getDisplaySupporterEmails()));
                                    }
                                }

                            }
                        });

                    }
                }).start();
            }
        } else {
            AppUtils.openUrl(getLifecycleActivity(), ctaButtonBean.getExternal_link_url(), true, true, null);
        }

    }

    /**
     * Opens the album activity with 0 and true, the same call that the ge shortcut reaches.
     */
    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getLifecycleActivity(), 0, true);
    }

    /**
     * The feed is taken from the session by id rather than from the button, so a topic the session
     * no longer has shows the error_disable_from_cms warning.
     */
    private void launchFeedTopic(int feedId, String feedName) {
        FeaturedFeeds selectedFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(feedId);
        if (selectedFeaturedFeed == null) {
            showWarning(R.string.error_disable_from_cms);
            return;
        }
        getAppNavigator().onShowAppAction(118, selectedFeaturedFeed);
    }

    /**
     * Cases 0 to 3 close the drawer after starting their screen; case 4 and the default do not.
     * Any value outside 0 to 4 opens the plain advanced audio player.
     */
    private void launchAAPTopic(int aapScreen) {
        switch (aapScreen) {
            case 0:
                AppUtils.openAlbumActivity(getLifecycleActivity(), 0);
                closeDrawer();
                break;
            case 1:
                AppUtils.openPlaylistActivity(getLifecycleActivity(), 1);
                closeDrawer();
                break;
            case 2:
                AppUtils.openAlbumActivity(getLifecycleActivity(), 2);
                closeDrawer();
                break;
            case 3:
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(getLifecycleActivity(), false);
                closeDrawer();
                break;
            case 4:
                AppUtils.openAlbumActivity(getLifecycleActivity(), 1);
                break;
            default:
                ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity());
                break;
        }
    }

    /**
     * Closes the drawer on its left edge, and does nothing when no drawer was set.
     */
    private void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Opens a card once userHasAccess allows it, choosing the screen by the lower-cased type. The
     * drawer then closes, except when openFeedActivity in the final branch reports false, or when
     * the challenge branch returns early.
     */
    private void onCardClicked(NewsFeedItem newsFeedItem) {
        boolean hasUnlocked = userHasAccess(newsFeedItem);
        if (!hasUnlocked) {
            return;
        }
        boolean shouldClose = true;
        // Coins are rewarded only on the comic, article, video and audiotrack paths, and only when
        // the client configures coin_earned.
        if (newsFeedItem.getType().toLowerCase().equals("video")) {
            playVideo(newsFeedItem);
        } else if (newsFeedItem.getType().toLowerCase().equals("article")) {
            openArticle(newsFeedItem);
        } else if (newsFeedItem.getType().toLowerCase().equals("comic")) {
            // Comic and socialitem cards try an external URL first, then internal HTML content in
            // a web view, then the feed screen.
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    // rewardCoins receives the type comic, which falls outside both its video
                    // check and its daily caps, and sends action type -1.
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
                }
                openLink(mBaseActivity, newsFeedItem.getContent().getUrl());
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "");
                }
                ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "comic", newsFeedItem.getContent().getIc_title());
            } else {
                openFeedActivity(newsFeedItem);
            }
        } else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                openLink(mBaseActivity, newsFeedItem.getContent().getUrl());
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "socialitem", newsFeedItem.getContent().getIc_title());
            } else {
                openFeedActivity(newsFeedItem);
            }
        } else if (newsFeedItem.getType().toLowerCase().equals("product")) {
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
            // When a filter exists for this type and does not lock photos, the image viewer opens.
            // It shows the card image when child_card_type is 1 and the large photo URL otherwise.
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                Uri photoUri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() :newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                intent.setData(photoUri);
                startActivity(intent);
            } else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                openFeedActivity(newsFeedItem);
            } else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                openFeedActivity(newsFeedItem);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                // Purchase taps are reported to analytics only on the URL and internal content
                // paths.
                AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
                AppUtils.openUrl(mBaseActivity, newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(newsFeedItem);
                ApplicationPager.openWebView(mBaseActivity, newsFeedItem.getContent().getInternalContent(), "product", newsFeedItem.getContent().getIc_title());
            } else {
                openFeedActivity(newsFeedItem);
            }
        } else if (newsFeedItem.getType().toLowerCase().equals("audiotrack")) {
            // A store URL comes first. Otherwise, when AAP is enabled, albums, playlists and
            // single tracks each go to their player; without AAP the feed screen opens.
            String googlePlayUrl = newsFeedItem.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(googlePlayUrl)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), newsFeedItem.getType(), "");
                }
                openLink(mBaseActivity, googlePlayUrl);
            } else if (Constants.IS_AAP_ENABLED) {
                if (newsFeedItem.isAudioAlbum()) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).openPlayerForAlbum(newsFeedItem, getLifecycleActivity());
                    }
                } else if (newsFeedItem.isAudioPlaylist()) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).openPlayerForPlaylist(newsFeedItem, getLifecycleActivity());
                    }
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), newsFeedItem.toBundle());
                }
            } else {
                openFeedActivity(newsFeedItem);
            }
        } else if (newsFeedItem.getType().toLowerCase().equals("photo") && newsFeedItem.getContent().getChild_card_type() !=1) {
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                Uri photoUri = Uri.parse(newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                intent.setData(photoUri);
                startActivity(intent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                openLink(mBaseActivity, newsFeedItem.getContent().getUrl());
            }
        } else if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {

            // Challenges need a signed-in user, and the early returns in this branch leave the
            // drawer open.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;
            }
            // A child_card_type of 1 opens the referral screen, passing the card as JSON.
            if(newsFeedItem.getContent().getChild_card_type() == 1){
                Intent referralIntent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
                referralIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                startActivity(referralIntent);
                return;
            }
            FeedFilter challengeFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());

            // A challenge counts as done when the user has unlocked its id and it has no instant
            // reward. Then only the card's alert text, or the default completed message, is shown.
            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId())) && newsFeedItem.getContent().getInstantReward() == null) {
                // if challenge Completed, Show dialog
                String completedMessage = getString(R.string.message_challenge_already_completed);
                if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
                    completedMessage = newsFeedItem.getContent().getAlert_description();
                }

                if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
                    newsFeedItem.getContent().getAlert_button_title();
                }

                mBaseActivity.showWarningDialog(completedMessage);
                return;

            } else {
                Intent intent = new Intent(getLifecycleActivity(), ChallengeDetailActivity.class);
                intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeedItem));
                startActivity(intent);
            }

        } else {
            // Only this branch can keep the drawer open, through openFeedActivity's result.
            shouldClose = openFeedActivity(newsFeedItem);
        }

        if (shouldClose) {
            closeDrawer();
        }
    }



    /**
     * Opens the URL with both openUrl flags false, unlike the el shortcut, which takes the first
     * flag from the button.
     */
    private void openLink(BaseActivity activiy, String url) {
        AppUtils.openUrl(activiy, url, false, false, null);
    }

    /**
     * Acts only with the tab bar enabled. Cards that AppUtils routes to a topic screen open
     * FeaturedFeedActivity for the card's theme topic after it passes userHasAccess; other cards
     * open FeedActivity on their type tab. Returns false only when that topic check denies access,
     * so a missing topic or a disabled tab bar still return true.
     */
    private boolean openFeedActivity(NewsFeedItem newsFeedItem) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(newsFeedItem)) {
                // The topic is looked up in the session by the card's theme id; if it is absent
                // nothing opens.
                FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(newsFeedItem.getThemeInfo().getId());
                if (featuredFeeds != null) {
                    boolean hasUnlocked = userHasAccess(featuredFeeds);
                    if (!hasUnlocked) {
                        return false;
                    }
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(newsFeedItem.getType()));
                    intent.putExtra("CARD_DATA", newsFeedItem.toBundle());
                    intent.putExtra("selected_featured_feed_id", newsFeedItem.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", newsFeedItem.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeeds.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeeds.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    intent.setFlags(0x01020000);
                    startActivity(intent);
                }
            } else {
                // Cards outside topic screens open the general feed screen, with the card as a
                // bundle and its type as the tab.
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(newsFeedItem.getType()));
                intent.putExtra("CARD_DATA", newsFeedItem.toBundle());
                startActivity(intent);
            }
        }
        return true;
    }

    /**
     * Returns true when the card may open now. Each locked unlock type starts its unlock flow once
     * the guest check passes and returns false either way, so the caller never opens the card in
     * the same call.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        // A guest on a restricted card gets the guest check's result directly, so the unlock
        // checks below are skipped for that card.
        if (AppSession.getInstance().getMainUser().isGuest()) {
            if (item.isRestrictedByAgeOrGender()) {
                return mBaseActivity.checkGuestUserWithWarning();
            }
        }
        // Any saved news feed item is cleared before the unlock checks, whatever the outcome.
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        // Types 4, 7 and 10 show the VIP dialog with the card's access data as extras; type 2
        // below shows it without extras.
        if (unlockType == 4 || unlockType == 7 || unlockType == 10) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle b = new Bundle();
                    b.putParcelable("access_control_bean", AccessControlBean.from(item));
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .withExtras(b)
                            .enableCloseButton(true)
                            .show();

            }
            return false;
        } else if (unlockType == 2) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
            }
            return false;
        } else if (unlockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
            }
            return false;
        } else if (unlockType == 3) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
            }
            return false;
        } else if (unlockType == 6) {
            // Type 6 needs SKU details. When the card has none, the ids recorded without SKUs are
            // queried again instead of showing the popup.
            if (mBaseActivity.checkGuestUserWithWarning()) {
                if (item.getSku() == null) {
                    fetchSkuDetailAgain();
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(item));
                }
            }
            return false;
        }else if (unlockType == 11) {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
            }
            return false;
        }
        return true;
    }

    /**
     * Credits coins for opening content, with limits by card type. Video cards, and socialitem
     * cards whose subtype is video, need AppUtils.isTimeIsGreatorThanThreeMinute to accept the gap
     * since the last stored video reward; the new time is saved before paying. Product and article
     * cards are capped at two a day each, and every other type has no limit here.
     */
    private void rewardCoins(double rewardFormAPI, String cardtype, String subtype) {
        String currentDate = DateUtils.getTodayDate();
        if (!cardtype.toLowerCase().equals("product") && !cardtype.toLowerCase().equals("article")) {
            if (cardtype.toLowerCase().equals("video") || cardtype.toLowerCase().equals("socialitem") && subtype.equalsIgnoreCase("video")) {
                boolean is3minutecomplete = AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward());
                if (!is3minutecomplete) {
                    return;
                } else {
                    SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                }
            }
        } else {
            // The day counters belong to the stored date. When that date is missing or differs
            // from today, both counters reset to 0 and today is stored.
            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {
                // For example, with today stored and an article count of 2, a third article
                // returns without a reward. On the next day the counts reset, and that article
                // raises the article count to 1.
                if (cardtype.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2) {
                    return;
                }
                if (cardtype.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2) {
                    return;
                }
            } else {
                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
            }
            // The counter is raised before the balance call, so a failed call still uses up one of
            // the day's slots.
            if (cardtype.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount() + 1);
            } else if (cardtype.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount() + 1);
            }

        }
        // Action types are 9 for product, 7 for article, 6 for video and 8 for audiotrack; any
        // other type, comic for example, sends -1.
        int actionType = -1;
        if (cardtype.toLowerCase().equals("product")) {
            actionType = 9;
        } else if (cardtype.toLowerCase().equals("article")) {
            actionType = 7;
        } else if (cardtype.toLowerCase().equals("video") || cardtype.toLowerCase().equals("socialitem") && subtype.equalsIgnoreCase("video")) {
            actionType = 6;
        } else if (cardtype.toLowerCase().equals("audiotrack")) {
            actionType = 8;
        }
        // A successful result needs no UI update here. Only failures are reported, and only while
        // the fragment is alive.
        CoinManager.incrementUserBalanceAsync(rewardFormAPI, false, actionType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Skip if the fragment is no longer alive
                if (!isAlive()) {
                    return;
                }

                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }

            }
        });
    }

    private void requestUnlockCard(final NewsFeedItem newsFeedItem) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Skip if the fragment is no longer alive
                if (!isAlive()) {
                    return;
                }

                dismissProgressDialog();

                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(String.valueOf(newsFeedItem.getId()));
                // Fire and forget
                APIRequest request = null;
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), newsFeedItem.getId());
                request = builder.build();
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
            }
        });
    }

    /**
     * Shows a full-screen dialog with a transparent window that points the user to the keyboard
     * settings. Its button closes the dialog, opens the system input method settings and closes
     * the drawer.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog emojiKeyboardDialog = new Dialog(mBaseActivity);
        emojiKeyboardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiKeyboardDialog.setContentView(R.layout.dialog_emojikeyboard);

        Window window = emojiKeyboardDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiKeyboardDialog.show();

        TextView body = (TextView) emojiKeyboardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) emojiKeyboardDialog.findViewById(R.id.emoji_root_layout);
        // The root layout's height is half the screen width in pixels; for example, a screen 1080
        // px wide gives 540 px.
        linearLayout.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        body.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button_activate_emoji_keyboard = (Button) emojiKeyboardDialog.findViewById(R.id.button_activate_emoji_keyboard);
        AppUtils.changeDrawableSolidColor(getContext(), button_activate_emoji_keyboard.getBackground());
        button_activate_emoji_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiKeyboardDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
                closeDrawer();
            }
        });
    }

    /**
     * Non-guests earn the watch-video reward, subject to the time check in rewardCoins, before
     * anything opens. Live commenting opens the discussion instead of any player. Non-VR videos go
     * through AppUtils.playVideo with a progress dialog, and VR videos open VrDetailsActivity with
     * theming and alert extras.
     */
    private void playVideo(NewsFeedItem item) {

        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "");
        }

        String url = item.getContent().getUrl();
        /**
         * Check if need to open comment section first
         */
        if (item.getContent().isLive_commentingEnable()) {
            //open discusion
            getBaseActivity().openDiscussion(item, false, null, null);
            return;
        }
        // The fragment itself is passed to AppUtils.playVideo along with the activity.
        if (!item.getContent().isVREnabled()) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        } else {
            final ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            final boolean isLiveStreamingEnable = item.getContent().isEnable_live_streaming();

            Intent vrIntent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
            vrIntent.putExtra("extra_vr_video_url", Uri.parse(url).toString());
            vrIntent.putExtra("vr_thumbnail_url", item.getContent().getImages().getThumbnail().getOriginalUrl());
            vrIntent.putExtra("vr_video_file_title", item.getContent().getTitle());
            vrIntent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            vrIntent.putExtra("client_name", getString(R.string.client_name));
            // An audio card id of 0 is sent when there is no linked VR audio card, or its id is 0.
            if (item.getVr_linking_card() != null && item.getVr_linking_card().getAudio_card() != 0) {
                vrIntent.putExtra("audio_card_id", item.getVr_linking_card().getAudio_card());
            } else {
                vrIntent.putExtra("audio_card_id", 0);
            }

            // Theming extras are only added when their sources exist, so VrDetailsActivity may
            // receive none of them.
            FeaturedFeeds featuredFeeds = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
            if (featuredFeeds != null) {
                vrIntent.putExtra("primary_color", featuredFeeds.getHeader_theme_color());
            }
            if (item.getThemeInfo() != null && item.getThemeInfo().getLogo_image() != null) {
                vrIntent.putExtra("extra_app_avtar_icon", item.getThemeInfo().getLogo_image());
            }
            if (obvoMexClient != null) {
                vrIntent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                vrIntent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                vrIntent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                vrIntent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() !=null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            vrIntent.putExtra("vr_description", item.getContent().getCaption());
            vrIntent.putExtra("is_live_streaming", isLiveStreamingEnable);
            AppUtils.setExtraIntentInVR(vrIntent, getContext());
            startActivity(vrIntent);
        }
    }

    /**
     * Articles try the external URL first, then internal content in a web view; both grant the
     * read-article reward, capped per day by rewardCoins. Without either, the feed screen opens.
     */
    private void openArticle(NewsFeedItem item) {
        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            openLink(mBaseActivity, item.getContent().getUrl());
        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "article", item.getContent().getIc_title());
        } else {
            openFeedActivity(item);
        }
    }

    /**
     * The flag makes the next onSkuDetails treat its answer as a re-query. It uses the same inapp
     * type and fixed-price setting as fetchSkuDetail.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken,this.arrayListProductIdNotHavingSku,"inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Shows a buy dialog for a CustomSku. The price text appears only when the sku exists. Buying
     * converts the sku to JSON with Gson and builds SkuDetails from it for the purchase request,
     * and the dialog closes in either case.
     */
    public void showInAppPurchasePopup(final CustomSku sku) {
        final Dialog inAppDialog = new Dialog(mBaseActivity);
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);

        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        TextView body = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button button_buy_inapp = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        if (sku != null) {
            body.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        button_buy_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sku != null) {
                    try {
                        // A JSONException from building SkuDetails is only printed, so no purchase
                        // starts.
                        mBaseActivity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sku)), "inapp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                inAppDialog.dismiss();
            }
        });

        Button button_cancel_inapp = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        button_cancel_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * CityListDialog needs a BaseActivity, so with no activity, or one of another type, nothing
     * happens.
     */
    public void showLocationDialog() {
        if (getLifecycleActivity() == null || !(getLifecycleActivity() instanceof BaseActivity)) {
            return;
        }
        new CityListDialog((BaseActivity) getLifecycleActivity()).show();
    }

    /**
     * Runs when billing reports a purchase. The first SKU of the purchase flags matching shortcut
     * cards, is added to the shared purchase map, and is passed to
     * ContentAccessUtil.addToUnlockContent.
     */
    @Override
    public void onPurchase(final Purchase purchase) {

        if (purchase == null) {
            return;
        }

        if (purchase != null) {
            final String skuProductId = purchase.getSkus().get(0);
            if (listCTAButton != null) {
                updateCTAData(skuProductId);
            }
            addPurchasedProductInPurchasedList(skuProductId);

        }
        ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
    }

    /**
     * Adds a placeholder CustomSku with empty price fields. An existing entry is kept, and nothing
     * is added while purchases have not been loaded.
     */
    private void addPurchasedProductInPurchasedList(String skuProductId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> listProductIdPurchased = InAppItemsBean.getInstance().getPurchasedItems();
            if (!listProductIdPurchased.containsKey(skuProductId)) {
                listProductIdPurchased.put(skuProductId, new CustomSku(skuProductId, "", ""));
            }
        }
    }

    /**
     * Every billing purchase error shows the same generic warning; the error code is not
     * inspected.
     */
    @Override
    public void onPurchaseError(int purchaseErrorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Marks the first shortcut card that sells this product and stops; buttons without a card are
     * skipped.
     */
    private void updateCTAData(String skuProductId) {
        for (CTAButtonBean ctaButtonBean : listCTAButton) {
            NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
            if(newsFeedItem == null){
                continue;
            }
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(skuProductId)) {
                newsFeedItem.setPurchased(true);
                break;
            }
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchaseToken) {

    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
    }

    /**
     * Answers both kinds of SKU query. A re-query only reports an empty result as an error. For
     * the shortcut load, SKUs are attached to pending cards with a matching product id, purchased
     * cards are flagged from the map, and the list is always shown in finally.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return;
        }
        if (isFetchingSkuDetailAgain) {
            isFetchingSkuDetailAgain = false;
            if (skuDetailsList == null) {
                showErrorIAPFetch();
                return;
            }
            if (skuDetailsList.size() == 0) {
                showErrorIAPFetch();
                return;
            }
        } else {
            List<CustomSku> listCustomSkuFromSkuDetails = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);
            // An empty answer records every CTA product id as having no SKU, so
            // fetchSkuDetailAgain can ask for them later.
            if (skuDetailsList.size() == 0) {
                if (this.listProductIdsOfCTA != null && this.listProductIdsOfCTA.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
                }
            }
            try {
                // For example, with SKUs for A and pending cards A and B, card A gets its SKU and
                // B keeps none. A pending button without a card throws here; the catch ends both
                // loops, and the rest are left unflagged.
                for (CustomSku ctaCustomSku : listCustomSkuFromSkuDetails) {
                    for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                        if (ctaCustomSku.getSku().equals(ctaButtonBean.getCard().getProductId())) {
                            ctaButtonBean.getCard().setSku(ctaCustomSku);
                        }
                    }
                }
                HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
                for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                    String skuProduct = ctaButtonBean.getCard().getProductId();
                    if (skuProduct != null) {
                        if (purchasedItems.containsKey(skuProduct)) {
                            ctaButtonBean.getCard().setPurchased(true);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after an exception, so the menu is built with whatever decoration was
                // done.
                updateListwithCTAButtonData(pendingCTAButtonBeans);
            }
        }
    }

    private void showErrorIAPFetch() {
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
    }

    /**
     * The map stored here becomes the shared purchase list that later purchases and broadcasts add
     * to.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchaseItems) {
        InAppItemsBean.getInstance().setPurchasedItems(purchaseItems);
        // the topics come first, as when the purchases were known already; the shortcuts follow
        if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
            requestFeaturedFeeds();
        } else if (Constants.IS_ZBB_HOME_ENABLED) { // new cta data API
            requestCTARowList();
        } else {
            requestCTAButtonList();
        }
    }


    @Override
    public void onReady() {
    }

    /**
     * Loads the flat shortcut list. Coordinates are refreshed only while the fragment is alive,
     * and age and gender follow the same rules as in requestFeaturedFeeds.
     */
    private void requestCTAButtonList() {
        String age = null;
        String gender = null;
        if (isAlive()) {
            Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // The age is the same whole-year count from the formatted birth date as in
                // requestFeaturedFeeds.
                age = "" + Years.yearsBetween(birthdate, DateTime.now()).getYears();
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTAButtonDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // On failure the menu is still built, holding only the topic rows and the
                // synthetic buttons.
                if (!response.isSuccess()) {
                    showResponseError(response);
                    updateListwithCTAButtonData(null);
                    return;
                }
                ResponseList<CTAButtonBean> ctaButtonBeans = (ResponseList<CTAButtonBean>) response;
                // The response is cached before use, so addShortcuts can read it later without a
                // network call.
                SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(ctaButtonBeans);
                if (ctaButtonBeans != null && ctaButtonBeans.size() > 0) {
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonBeans);
                    if (listProductIdsOfCTA.size() > 0) {
                        pendingCTAButtonBeans = ctaButtonBeans;
                        fetchSkuDetail(listProductIdsOfCTA);
                    } else {
                        addPurchasedProductsInCTAButtonResponse(ctaButtonBeans);
                        updateListwithCTAButtonData(ctaButtonBeans);
                    }
                } else {
                    updateListwithCTAButtonData(ctaButtonBeans);
                }
            }

        });
    }

    /**
     * Collects product ids of card buttons that have a non-empty id not yet in the purchase map;
     * when the map is null, nothing is collected. For example, cards A (purchased) and B plus one
     * non-card button give [B].
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> ctaButtonBeans) {
        ArrayList<String> arrayList = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
            NewsFeedItem carousalItem = ctaButtonBean.getCard();
            if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                if (carousalItem != null) {
                    if (carousalItem.getProductId() != null && !carousalItem.getProductId().equals("")){
                        if(purchasedItems != null && !purchasedItems.containsKey(carousalItem.getProductId())) {
                            arrayList.add(carousalItem.getProductId());
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Queries inapp SKU details under this fragment's token; the answer arrives in onSkuDetails.
     */
    private void fetchSkuDetail(ArrayList<String> arrSkuList) {
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken,arrSkuList, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Flags cards whose product id is in the purchase map. Does nothing when the list or the map
     * is null.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> ctaButtonBeans) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (ctaButtonBeans != null && purchasedItems != null) {
            for (final CTAButtonBean ctaButtonBean : ctaButtonBeans) {
                NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                if (newsFeedItem != null) {
                    if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && purchasedItems.containsKey(newsFeedItem.getProductId())) {
                        newsFeedItem.setPurchased(true);
                    }
                }
            }
        }
    }

    /**
     * The answer arrives in onGetPurchases, which continues the load.
     */
    private void requestFetchPurchases() {
        mBaseActivity.getBilling().requestGetPurchases(billingManagerRequestToken,"inapp");
    }

    /**
     * Final step of each successful load. It keeps server buttons marked include_in_ham_menu, adds
     * synthetic buttons after them, appends a shortcut section to menuItemList and sets a new
     * adapter. Rows are appended; only requestFeaturedFeeds starts menuItemList afresh.
     */
    private void updateListwithCTAButtonData(ResponseList<CTAButtonBean> listCTAButtonBeansAfterCheckingPurchases) {
        // Stops once the fragment is detached or not alive, so getString and the recycler view are
        // not used after that point.
        if (isDetached() || !isAlive()) {
            return;
        }
        ResponseList<CTAButtonBean> listCTAButtonTitle = new ResponseList<>();
        if (listCTAButtonBeansAfterCheckingPurchases != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButtonBeansAfterCheckingPurchases) {
                if (ctaButtonBean.isInclude_in_ham_menu()) {
                    listCTAButtonTitle.add(ctaButtonBean);
                }
            }
        }

        //Adding Package and itineraries[Out side of the server response]
        addPackageAndItineraryToList(listCTAButtonTitle);
        ObvoMexClient obvomexClient= AppDelegate.getInstance().getObvomexClient();
        if (obvomexClient != null) {
            // The forum, schedule builder and store entries follow packages and itineraries, in
            // that order.
            if (obvomexClient.isShow_forum_ham_menu()) {
                listCTAButtonTitle.add(AppUtils.getCTAButtonObjectForForum(getLifecycleActivity(),obvomexClient.getShow_forum_ham_image()));
            }

            if (obvomexClient.getScheduleBuilderProperties().isShowScheduleInHamMenu()){
                listCTAButtonTitle.add(getCTAButtonObject(obvomexClient.getScheduleBuilderProperties().getBuilderName(),Constants.CtaType.SCHEDULE_BUILDER.getCtaType(),obvomexClient.getScheduleBuilderProperties().getScheduleBuilderHamburgerIcon()));
            }

            if (obvomexClient.isStore_enabled() &&  obvomexClient.isStore_enabled()){
                listCTAButtonTitle.add(getCTAButtonObject(obvomexClient.getStore_title(),Constants.CtaType.STORE_LOCATOR.getCtaType(),obvomexClient.getStore_icon()));
            }
        }

        if (menuItemList == null) {
            menuItemList = new ArrayList<MenuListObjectInterface>();
        }

        // The shortcut title is only added when at least one button remains.
        if (listCTAButtonTitle.size() > 0) {
            menuItemList.add(new MenuTitleObject(getString(R.string.shortcuts)));
            for (CTAButtonBean items : listCTAButtonTitle) {
                menuItemList.add(items);
            }
        }
        // Dismisses the dialog shown by requestFeaturedFeeds.
        dismissProgressDialog();
        // With shortcut_top set, swapMenuList moves the shortcut section above the topics.
        if (AppSession.getInstance().getObvoMexClient().isShortcut_top()) {
            swapMenuList();
        }
        FeaturedFeedRecyclerViewAdapter adapter = new FeaturedFeedRecyclerViewAdapter(getBaseActivity(), menuItemList, feedTopicShape);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splits the list at the last title row seen, so rows before the second title stay with the
     * topics. For example, [topic title, t1, t2, shortcut title, s1] becomes [shortcut title, s1,
     * topic title, t1, t2]. With only one section, every row stays in the first half and the order
     * is unchanged.
     */
    private void swapMenuList() {
        menuItemListTopics = new ArrayList<MenuListObjectInterface>();
        menuItemListShortcut = new ArrayList<MenuListObjectInterface>();

        for (int i = 0; i < menuItemList.size(); i++) {
            if (menuItemList.get(i) instanceof MenuTitleObject) {
                // The first row is always a title, so the index goes back to 0 at the start of
                // each call.
                menuItemListPosition = i;
            }

            if (menuItemListPosition == 0) {
                menuItemListTopics.add(menuItemList.get(i));
            } else {
                menuItemListShortcut.add(menuItemList.get(i));
            }
        }
        menuItemList = new ArrayList<MenuListObjectInterface>();
        menuItemList.addAll(menuItemListShortcut);
        menuItemList.addAll(menuItemListTopics);
        menuItemListShortcut.clear();
        menuItemListTopics.clear();
    }

    /**
     * Loads shortcut rows and flattens their buttons in row order, then follows the same SKU and
     * purchase path as requestCTAButtonList.
     */
    private void requestCTARowList() {
        String age = null;
        String gender = null;
        if (isAlive()) {
            Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                latitude = "" + currentLocation.getLatitude();
                longitude = "" + currentLocation.getLongitude();
            }
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthdate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // The age is the same whole-year count from the formatted birth date as in
                // requestFeaturedFeeds.
                age = "" + Years.yearsBetween(birthdate, DateTime.now()).getYears();
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }
        RestContext.getCTARowDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Unlike requestCTAButtonList, a failure here builds no menu.
                if (!response.isSuccess()) {
                    showResponseError(response);
                    BaseActivity activity = mBaseActivity;
                    return;
                }
                ResponseList<CTARowBean> ctaRowBeans = (ResponseList<CTARowBean>) response;
                ResponseList<CTAButtonBean> ctaButtonResponse = new ResponseList<>();
                for (CTARowBean ctaRow : ctaRowBeans) {
                    ctaButtonResponse.addAll(ctaRow.getCta_buttons());
                }
                // Only a non-empty list is cached, so an empty answer leaves any older cache in
                // place.
                if(ctaButtonResponse.size()>0) {
                    SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(ctaButtonResponse);
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonResponse);
                    if (listProductIdsOfCTA.size() > 0) {
                        pendingCTAButtonBeans = ctaButtonResponse;
                        fetchSkuDetail(listProductIdsOfCTA);
                    } else {
                        addPurchasedProductsInCTAButtonResponse(ctaButtonResponse);
                        updateListwithCTAButtonData(ctaButtonResponse);
                    }
                } else {
                    updateListwithCTAButtonData(ctaButtonResponse);
                }
            }
        });
    }

    /**
     * Opens the player or list screen for episode, series, seasonextra, movie and movieextra cards
     * after ContentAccessUtil.userHasAccess passes. The extra and movie types must also pass this
     * fragment's userHasAccess, and every other type does nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(final NewsFeedItem newsFeedItem, final Fragment fragmentIn) {
        if (newsFeedItem != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeedItem, this)) {
                return;
            }
            Log.e(HomeFragment.class.getName() + "getType()", "" + newsFeedItem.getType().toLowerCase());
            switch (newsFeedItem.getType().toLowerCase()) {
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragmentIn);
                    break;

                case "series":
                    try {
                        // With the season intermediate page enabled, the series opens
                        // ShowsListActivity with 11 and the card. Otherwise playback starts with a
                        // NewsFeedResponse wrapping the card, plus the card's slug.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle arguments = new Bundle();
                            arguments.putLong("id", newsFeedItem.getContent().getId());
                            arguments.putString("series_title", newsFeedItem.getContent().getTitle());
                            arguments.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, newsFeedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                            newsFeedResponse.setCard(newsFeedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragmentIn, "" + newsFeedItem.getSlug(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "seasonextra":
                    if (!userHasAccess(newsFeedItem)) {
                        return;
                    }
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getBaseActivity(), fragmentIn);
                    break;

                case "movie":
                    if (!userHasAccess(newsFeedItem)) {
                        return;
                    }
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragmentIn, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    if (!userHasAccess(newsFeedItem)) {
                        return;
                    }
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, newsFeedItem, getBaseActivity(), fragmentIn, null);
                    break;
            }
        } else {
            Log.e(HomeFragment.class.getSimpleName(), " News Feed item is BLANK =" + newsFeedItem);
        }
    }

    /**
     * The topic version of the card check. Guests on restricted topics get the guest check's
     * result. Types 4, 2 or 8, 1 and 3 start their unlock flow and return false, and any other
     * type returns true. Unlike the card version, it does not clear the saved item.
     */
    private boolean userHasAccess(FeaturedFeeds featuredFeeds) {
        if (AppSession.getInstance().getMainUser().isGuest()) {
            if (featuredFeeds.isRestrictedByAgeOrGender()) {
                return mBaseActivity.checkGuestUserWithWarning();
            }
        }
        int unlockType = featuredFeeds.getUnlockType();
        if (unlockType == 4) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                Bundle b = new Bundle();
                b.putParcelable("access_control_bean", AccessControlBean.from(featuredFeeds));
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(b)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();

            }
            return false;
        } else if ((unlockType == 2) || (unlockType == 8)) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                // Coin topics use this fragment's own dialog rather than ContentAccessUtil.
                unlockCoinCard(featuredFeeds);

            }
            return false;
        }else if (unlockType == 3) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(),AccessControlBean.from(featuredFeeds));
            }
            return false;
        }
        return true;
    }

    /**
     * Asks before spending coins on a topic. The coin name comes from the client, or from the
     * lower-cased default label. For example, a cost of 50 with a balance of 30 shows the
     * not-enough dialog, while a cost of 30 with a balance of 30 asks to spend.
     */
    private void unlockCoinCard(final FeaturedFeeds featuredFeeds) {
        String coinsNameSuffix = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsNameSuffix = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // If the user cannot afford the card, show a warning that there are not enough coins.
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (featuredFeeds.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            // When coin purchase is allowed, OK opens ProfileActivity on the purchase action and a
            // Cancel button is added; otherwise only OK appears, and it does nothing more.
            final boolean shouldUserPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String messageBody = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins, coinsNameSuffix)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsNameSuffix, coinsNameSuffix);
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(messageBody)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (shouldUserPurchaseCoins) {
                                Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (shouldUserPurchaseCoins) {
                builder = builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = builder.create();

            dialog.show();
            // AlertDialog buttons exist only after show, so they are restyled afterwards.
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        } else {
            // Show dialog if the given card costs coins and the user can afford to buy it. Notify user to spend coin return=YES or NO
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(featuredFeeds.getAccess().getCoinAccessCost()), coinsNameSuffix))
                    /// Update the number of coins in the system.
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Coins are only spent after the user confirms.
                            requestUnlockCard(featuredFeeds);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }

        }
    }

    /**
     * Spends the topic's coin cost. On success the topic id is added to the user's unlocked
     * content locally first, and the unlock is then sent to the server without waiting for its
     * result. A failure, or a fragment that is no longer alive, leaves the unlocked list
     * unchanged.
     */
    private void requestUnlockCard(final FeaturedFeeds featuredFeeds) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        final OnResultListener<Response> onResultListener = new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Skip if the fragment is no longer alive
                if (!isAlive()) {
                    return;
                }

                dismissProgressDialog();

                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(String.valueOf(featuredFeeds.get_id()));

                // Fire and forget
                APIRequest request = null;
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), featuredFeeds.get_id());
                request = builder.build();
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
            }
        };
        CoinManager.decrementUserBalanceAsync(featuredFeeds.getAccess().getCoinAccessCost(), onResultListener);
    }

    /**
     * A null sku reports the fetch error. Otherwise an access bean with unlock type 6 carrying the
     * sku opens the purchase popup.
     */
    @Override
    public void onIapUnlock(CustomSku sku) {
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);
        }
    }

    /**
     * Builds a synthetic shortcut with the given title, type and image, marked for the menu like
     * the server's buttons.
     */
    private CTAButtonBean getCTAButtonObject(String title, String type, String url) {
        CTAButtonBean ctaButtonBean = new CTAButtonBean();
        ctaButtonBean.setTitle(title);
        ctaButtonBean.setButton_type(type);
        ctaButtonBean.setInclude_in_ham_menu(true);
        ctaButtonBean.setShortcut_image(url);
        return ctaButtonBean;
    }
}
