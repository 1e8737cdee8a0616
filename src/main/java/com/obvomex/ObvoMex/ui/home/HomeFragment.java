package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Home screen: carousel, call-to-action buttons, user level header and merchandise.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
                                                          BillingStateListener,
                                                          OnMerchandiseClick,
                                                          BaseActivity.BackButtonListener,
        OnSubItemClickListener,
                                                          ContentAccessUtil.IapUnlockCallback {

    private static final String SEND_PURCHASE_DETAIL = "SEND_PURCHASE_DETAIL.homefragment";
    /**
     * Request codes must differ from each other so results returned to this fragment can be told
     * apart.
     */
    private static final int REQUEST_CODE_LOGIN = 0x24;
    private static final int REQUEST_CODE_OPEN_ID = 0x17;

    private TextView mUserPointsTxt;
    private BaseActivity mBaseActivity;
    private Activity mActivity;
    private CarousalView mCarousalView;
    private View mViewPagerLayout;
    private ViewPagerCustom mViewPager;
    private ImageView mViewPagerLayoutBg;
    private RelativeLayout carousalViewLayout;
    private TextView mRegisterText;
    private LinearLayout layoutGuestUser;
    private View layoutRegisteredUser;
    private View topProfileStatus;
    private View mHtmlWidgetLayout;
    private WebView mWebview;
    private TextView mUserPoints;
    private ImageView mProfileImage;
    private View divider;
    private ImageView statusBarBg;
    private RelativeLayout layoutTopHeader;
    private ImageView imageviewHeaderDc;
    private TextView textview_lifetime;
    private int shortcutListSize;
    private CScrollView mScrollView;
    private ResponseList<CTAButtonBean> listCTAButton;

    private CategoryAdapter categoryAdapter;
    private boolean isOpenUrl;
    private boolean isAlreadyCalculated;
    private boolean isCTAButtonResponserecieve;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private NewsFeedResponse pendingCarousalListData;
    private ArrayList<String> listProductIdsOfCarousal;
    private int mNumPages;
    private boolean isCalledFromCarouselFeeds;
    private boolean isCalledFromCTAButton;
    /**
     * Starts false, so a location change that arrives before the first pause refreshes at once.
     */
    private boolean isInBackground = false;
    private boolean isCarouselShown = false;
    private ProgressBar carousalProgressBar;
    private boolean isHTMLWidgetVisible = false;
    private WebView mWebviewForPercent;
    private boolean mIsProgressAnimated;
    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    private boolean isFetchingSkuDetailAgain;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private CountDownTimerView countDownTimerView;
    String latitude = null;
    String longitude = null;
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private SaleTimerTask customRunnable = null;
    /**
     * Handles purchase success and significant location changes. Any other action falls through
     * with no effect.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                String productId = intent.getStringExtra("purchase_product_id");
                // The product is added to the purchased list before the carousel and CTA views are
                // updated for it.
                addPurchasedProductInPurchasedList(productId);
                updateCarousalAndCTAForPurchasedProduct(productId);
            } else if (intent.getAction() != null
                    && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                // Defer the refresh until the screen is visible again
                if (isInBackground) {
                    // Many broadcasts while hidden collapse into this one flag, so the screen
                    // refreshes once when it is shown again.
                    doRefreshOnResume = true;
                } else {
                    refreshPage();
                }
            }
        }
    };
    /**
     * Dispatches a call-to-action tap on its button_type, compared ignoring case. A null bean or
     * an empty type does nothing. Types that match no branch do nothing either, but they are still
     * counted by the analytics call below.
     */
    private CategoryAdapter.OnCTAButtonClickListener onCTAButtonClickListener = new CategoryAdapter.OnCTAButtonClickListener() {
        @Override
        public void onCTAButtonClick(CTAButtonBean ctaButtonBean) {
            if (ctaButtonBean != null && !TextUtils.isEmpty(
                    ctaButtonBean.getButton_type())) {
                // A card the user can't access ends the tap silently, with no dialog and no
                // analytics.
                if (ctaButtonBean.getCard() != null && !AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard()))
                {
                    return;
                }
                // The gender firewall runs for every button type, not only for card buttons, and
                // it is the only check above that shows a warning.
                if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaButtonBean))
                {
                    showWarningDialog(getString(R.string.you_can_not_access_this_content));
                    return;
                }
                // Analytics fire only after the card and gender checks pass, so taps blocked there
                // are never counted. Taps later stopped by a per-type guest check are counted.
                TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());
                if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
                    // A guest is blocked only when the button is restricted by age or gender. The
                    // result of the warning call is ignored and the tap always ends here.
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    mBaseActivity.showLocationDialog();
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    showEmojiKeyBoardPopup();
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // When the tab bar is disabled, a "ct" tap does nothing.
                    if (Constants.IS_TAB_BAR_ENABLED) {
                        String id = ctaButtonBean.getContent_type();
                        Intent intent = new Intent(mActivity, FeedActivity.class);
                        // String.valueOf turns a null content type into the string "null".
                        intent.putExtra("TAB_NAME", String.valueOf(id));
                        intent.putExtra("extra_from_class", HomeActivity.class.getName());
                        intent.putExtra("ct_btn_type", true);
                        mActivity.startActivity(intent);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("el")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // Only mailto links go to the mail client. Every other value, blank ones
                    // included, is passed to openUrl.
                    if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url())
                            && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                        AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                    }
                    else {
                        // args stays null unless the button asks for a custom header.
                        Bundle args = null;
                        if (ctaButtonBean.isCustom_header()) {
                            args = new Bundle();
                            args.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                            args.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                            args.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                        }
                        // The flag is inverted: a button with use_external_browser false is opened
                        // in-app.
                        AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, args);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putString("extra_page_title", ctaButtonBean.getIc_title());
                    args.putInt("extra_css_type", 0);
                    args.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                    args.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                    // The markdown content itself is passed where a URL is expected.
                    AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, args);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                    NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                    // A null card, or one that fails group validation, makes the tap do nothing.
                    if (newsFeedItem != null && RestContext.isCardValidateAsGroups(newsFeedItem)) {
                        onCardClicked(newsFeedItem);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
                    // AR buttons have no action on this screen
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft")
                        && ctaButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so denied taps are still
                    // reported.
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                        return;
                    }
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(),
                            ctaButtonBean.getFeatured_feed().getName());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
                    // "la" needs only the AAP flag. "ge" also needs genre support on the client.
                    if (Constants.IS_AAP_ENABLED) {
                        launchAAPTopic(ctaButtonBean.getAap_screen());
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
                    if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                        launchAAPGener();
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl")) {
                    // For sl, ml, me, se and ep, a feed_item_id of 0 opens the show list. Any
                    // other id opens the attached card. sl, se and ep pass 1 to the list, while ml
                    // and me pass 2. Exceptions are printed and the tap ends.
                    try {
                        if (ctaButtonBean.getFeed_item_id() != 0) {
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                // getCard() is null on this path, so the logged message always
                                // ends in "null".
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getLifecycleActivity(), 1);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ml")) {
                    try {
                        if (ctaButtonBean.getFeed_item_id() != 0) {
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getLifecycleActivity(), 2);
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("me")) {
                    try {
                        if (ctaButtonBean.getFeed_item_id() != 0) {
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getLifecycleActivity(), 2);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("se")) {
                    try {
                        if (ctaButtonBean.getFeed_item_id() != 0) {
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getLifecycleActivity(), 1);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ep")) {
                    try {
                        if (ctaButtonBean.getFeed_item_id() != 0) {
                            if (ctaButtonBean.getCard() != null) {
                                openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), HomeFragment.this);
                            } else {
                                AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                            }
                        } else {
                            ShowsListActivity.start(getLifecycleActivity(), 1);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("subs")) {
                    // isOpenUrl keeps the value returned by showSubscription.
                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")) {
                    // sml, sc and elp run without any guest or restriction check.
                    ShareLocationActivity.start(getLifecycleActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sc")) {
                    startActivity(new Intent(getLifecycleActivity(), ScheduleBuilderHomeActivity.class));
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
                    try {
                        // Here the return value gates the action: search opens only when the guest
                        // check returns true.
                        if (mBaseActivity.checkGuestUserWithWarning()) {
                            ApplicationPager.openSearchActivity(mBaseActivity);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
                    if (AppUtils.checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity))
                        AppUtils.openForumScreen(mBaseActivity);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
                    AppUtils.openFeedScreen(mBaseActivity);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_SINGLE_PLAYLIST.getCtaType())) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // Without a network connection this branch does nothing further.
                    if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {

                        ArrayList<String> playlistsId = new ArrayList<String>();
                        // An empty playlist id shows a warning instead of starting authentication.
                        if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                            playlistsId.add(ctaButtonBean.getPlaylistId());
                            SpotifyService.INSTANCE.authenticateSpotify(0, playlistsId);
                        } else {
                            showWarningDialog("No playlist is added yet.");
                        }

                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.SPOTIFY_MULTIPLE_PLAYLIST.getCtaType())) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                        ArrayList<String> playlistsId = new ArrayList<String>();
                        // A null or empty playlist list shows the same warning.
                        if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                            playlistsId.addAll(ctaButtonBean.getSpotify_playlists());
                            SpotifyService.INSTANCE.authenticateSpotify(1, playlistsId);
                        } else {
                            showWarningDialog("No playlist is added yet.");
                        }

                    }
                }else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {
                    // This branch uses the fragment's own guest check, and favorites open only
                    // when it returns true.
                    if (checkGuestUserWithWarning()) {
                        // Missing guest settings leave favorites allowed. They are refused only
                        // when settings exist and show_favorite is false.
                        if ((AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null) && (!AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite())) {
                            showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                            return;
                        }
                        ApplicationPager.openMyActivityWithDesiredTab(getLifecycleActivity(), getString(R.string.favorites));
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mgs")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    ApplicationPager.openGroupActivity(getLifecycleActivity());
                }else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elp")) {
                    ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaButtonBean.getScheduleBuilderId());
                }
            }
        }
    };

    private List<CustomSku> mskus;
    private ProgressBar progressLevel;
    /**
     * Identity hash of this instance, taken once at construction. It may collide between
     * instances, so it tells requests apart only loosely.
     */
    private int billingManagerRequestToken = hashCode();
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<String>();
    private String requestTag;
    private List<NewsFeedItem> newsFeedItems = null;
    /**
     * Set by the location receiver while the fragment is in the background.
     */
    private boolean doRefreshOnResume = false;
    private boolean doHaveMainFeed;
    private Timer timer;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    private View rooLayout;
    private TextView textviewUpgradeLevel;
    private ExpandableHeightGridView gridviewCategories;
    private RoundedImageView event_cta_button_bg_image;
    private TextView event_cta_button_text;
    private Button buttonLogin;
    private Button buttonRegister;
    /**
     * -1 means no merchandise position is waiting for a Buy Now update.
     */
    private int updateBuyNowPosition = -1;
    private RecyclerView recyclerViewMerchandise = null;
    private ArrayList<String> listProductIdsOfCTA;
    private RelativeLayout eventCTAButton;

    private boolean isFeedTopicResponrecieve;
    private int feedtopicListSize;
    private long startTime;
}
