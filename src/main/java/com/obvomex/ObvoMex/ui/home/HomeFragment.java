/*
 * Builds the home screen inside a host BaseActivity: a card carousel, a grid of call-to-action
 * buttons, a user status bar with level progress, feature-topic pages, an HTML widget, and
 * optional events and merchandise lists. onCreate registers the billing listener and a broadcast
 * receiver. onActivityCreated binds views, makes sure purchases are known, then fires the content
 * requests in executePendingOnActivityResult. CTA and carousel responses with unpurchased products
 * wait in pending fields until onSkuDetails attaches SKUs and shows them. Taps pass access checks
 * before onCardClicked or a URL opener acts, and purchases flag matching cards in the shared
 * lists.
 */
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
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.EventCTAButtonBean;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.http.SslError;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import java.util.UUID;
import android.app.Dialog;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.customgooglevr.activities.VrDetailsActivity;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import org.json.JSONException;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import androidx.fragment.app.Fragment;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import org.json.JSONObject;
import android.graphics.drawable.GradientDrawable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import java.util.Calendar;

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
    /**
     * Backing list of CategoryAdapter. displayCTAButtonData appends the home-grid buttons to it
     * and notifies the adapter, and purchase handling flags cards inside it. findViews replaces it
     * with a new empty list each time the view is bound.
     */
    private ResponseList<CTAButtonBean> listCTAButton;

    private CategoryAdapter categoryAdapter;
    /**
     * Set from AppUtils.showSubscription when a subscription button is tapped. onStart then calls
     * AppUtils.updateUser once and clears the flag, so the user is refreshed when the screen comes
     * back.
     */
    private boolean isOpenUrl;
    /**
     * Becomes true once the HTML widget's initial scale is settled. getScale settles it from a
     * width attribute, or onPageFinished settles it after one screenshot measurement. This stops
     * the reload into the second web view from being measured again.
     */
    private boolean isAlreadyCalculated;
    /**
     * Paired with isFeedTopicResponrecieve. Whichever of the CTA and feature-topic callbacks sets
     * its flag second is the one that calls HomeActivity.makeVisibleHomeIcon.
     */
    private boolean isCTAButtonResponserecieve;
    /**
     * Cards currently shown in the carousel, set in onNewsFeedResponse. Purchase events and
     * broadcasts search it by product id to flag cards as purchased.
     */
    private ArrayList<NewsFeedItem> listCarousalCards;
    /**
     * Carousel response held while SKU details for its unpurchased product ids are fetched.
     * onSkuDetails attaches the SKUs and then passes it to onNewsFeedResponse.
     */
    private NewsFeedResponse pendingCarousalListData;
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Number of feature-topic pages. ScreenSlidePagerAdapter.getCount writes it and getItem passes
     * it to each page fragment.
     */
    private int mNumPages;
    /**
     * Tells onSkuDetails which waiting response to complete. Each flag is set just before
     * fetchSkuDetail and cleared when onSkuDetails handles that response.
     */
    private boolean isCalledFromCarouselFeeds;
    private boolean isCalledFromCTAButton;
    /**
     * True between onPause and onResume. A location broadcast received meanwhile sets
     * doRefreshOnResume instead of rebuilding the page right away.
     */
    private boolean isInBackground = false;
    private boolean isCarouselShown = false;
    private ProgressBar carousalProgressBar;
    private boolean isHTMLWidgetVisible = false;
    private WebView mWebviewForPercent;
    /**
     * Makes the level progress animation play once per fragment instance. Later updateUI calls set
     * the progress without animating.
     */
    private boolean mIsProgressAnimated;
    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    /**
     * Marks that the next onSkuDetails call answers fetchSkuDetailAgain. In that case an empty
     * result shows the in-app fetch error.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * CTA response waiting for SKU details. onSkuDetails attaches the SKUs to its cards and then
     * hands it to displayCTAButtonData.
     */
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private CountDownTimerView countDownTimerView;
    /**
     * Coordinates of the last known location, kept as strings. The CTA, carousel, widget and
     * feature-topic requests refresh them from HomeActivity. When no location is available they
     * keep their previous values, or null.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Indices of menu items that were already hidden when search expanded. Collapsing or closing
     * search makes visible again only the items not listed here.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    /**
     * Countdown task for the merchandise list, run once a second by timer. It is replaced when new
     * product data arrives and finished in onDestroy.
     */
    private SaleTimerTask customRunnable = null;
    /**
     * Registered in onCreate for five actions and unregistered in onDestroy. Only the
     * product-purchase and location-change actions act here. The other registered actions match
     * neither branch and have no effect in this method.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                String productId = intent.getStringExtra("purchase_product_id");
                // The product is first added to the shared purchased map, then the matching card
                // in the carousel or CTA list is flagged as purchased.
                addPurchasedProductInPurchasedList(productId);
                updateCarousalAndCTAForPurchasedProduct(productId);
            } else if (intent.getAction() != null
                    && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                // Defer the refresh until the screen is visible again
                if (isInBackground) {
                    // onResume reads this flag, clears it and rebuilds the page through
                    // refreshPage.
                    doRefreshOnResume = true;
                } else {
                    // The screen is in front, so the fragment is detached and reattached at once.
                    // Its requests then run again with the new location.
                    refreshPage();
                }
            }
        }
    };
    /**
     * Handles taps on CTA grid buttons and, through the event banner, on the banner's button. A
     * null button or one without a type is ignored. Otherwise the card's availability and the
     * gender firewall are checked, analytics are sent, and the button type picks the action. Most
     * branches stop guests on age- or gender-restricted buttons and show the guest warning
     * instead.
     */
    private CategoryAdapter.OnCTAButtonClickListener onCTAButtonClickListener = new CategoryAdapter.OnCTAButtonClickListener() {
        @Override
        public void onCTAButtonClick(CTAButtonBean ctaButtonBean) {
            if (ctaButtonBean != null && !TextUtils.isEmpty(
                    ctaButtonBean.getButton_type())) {
                // A button whose card the user may not see, as decided by
                // AppUtils.isAvailableToUser, ends here without any message.
                if (ctaButtonBean.getCard() != null && !AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard()))
                {
                    return;
                }
                // The gender firewall runs before analytics, so blocked taps show a warning and
                // are not counted as interactions.
                if (new Filters().new GenderFireWallFilter().isCardRestrictedByGenderFirewall(ctaButtonBean))
                {
                    showWarningDialog(getString(R.string.you_can_not_access_this_content));
                    return;
                }
                TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());
                if (ctaButtonBean.getButton_type().equalsIgnoreCase("rl")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // rl buttons open the host activity's location dialog.
                    mBaseActivity.showLocationDialog();
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ek")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // ek buttons open the emoji keyboard dialog, which links to the system input
                    // method settings.
                    showEmojiKeyBoardPopup();
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ct")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // ct buttons act only when the tab bar is enabled. The button's content type
                    // becomes the FeedActivity tab name, and the extras mark the launch as coming
                    // from a HomeActivity CTA.
                    if (Constants.IS_TAB_BAR_ENABLED) {
                        String id = ctaButtonBean.getContent_type();
                        Intent intent = new Intent(mActivity, FeedActivity.class);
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
                    // el buttons with a mailto: link open a mail client. Any other link goes to
                    // AppUtils.openUrl.
                    if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url())
                            && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                        AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                    }
                    else {
                        Bundle args = null;
                        // When the button carries a custom header setting, its header key, value
                        // and user field are passed to the URL opener in a Bundle. Without one,
                        // args stays null.
                        if (ctaButtonBean.isCustom_header()) {
                            args = new Bundle();
                            args.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                            args.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                            args.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                        }
                        // The in-app flag is the inverse of use_external_browser, so a button
                        // marked for the external browser opens outside the app.
                        AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, args);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("mp")) {
                    if (AppSession.getInstance().getMainUser().isGuest() &&  ctaButtonBean.isRestrictedByAgeOrGender())
                    {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    // mp buttons pass their markdown content to the URL opener, along with the
                    // button's title, background color and text color as page styling, and CSS
                    // type 0.
                    Bundle args = new Bundle();
                    args.putString("extra_page_title", ctaButtonBean.getIc_title());
                    args.putInt("extra_css_type", 0);
                    args.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                    args.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                    AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, args);
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
                    // card buttons open their card through onCardClicked only when the card passes
                    // RestContext.isCardValidateAsGroups. A null card does nothing.
                    NewsFeedItem newsFeedItem = ctaButtonBean.getCard();
                    if (newsFeedItem != null && RestContext.isCardValidateAsGroups(newsFeedItem)) {
                        onCardClicked(newsFeedItem);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ar")) {
                    // AR buttons have no action on this screen
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ft")
                        && ctaButtonBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so it is recorded even when
                    // userHasAccess blocks the topic.
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                        return;
                    }
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(),
                            ctaButtonBean.getFeatured_feed().getName());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("la")) {
                    // la buttons open the audio screen chosen by aap_screen through
                    // launchAAPTopic. When AAP is disabled, a warning dialog appears instead.
                    if (Constants.IS_AAP_ENABLED) {
                        launchAAPTopic(ctaButtonBean.getAap_screen());
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("ge")) {
                    // ge buttons need both AAP and the client's genre setting enabled. Otherwise
                    // they show the same warning as la buttons.
                    if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
                        launchAAPGener();
                    } else {
                        showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sl")) {
                    // The show-type branches (sl, ml, me, se, ep) share one pattern. With a
                    // non-zero feed item id, the attached card goes to
                    // openRelevantScreenForMoviesAndSeries, and a missing card is only logged. A
                    // zero id opens ShowsListActivity with the number written in that branch.
                    // Exceptions are printed and swallowed.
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
                    // The result of showSubscription is kept, so that onStart refreshes the user
                    // after the subscription flow returns.
                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sml")) {
                    // sml buttons open ShareLocationActivity with the button's title and location
                    // accuracy.
                    ShareLocationActivity.start(getLifecycleActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase("sc")) {
                    startActivity(new Intent(getLifecycleActivity(), ScheduleBuilderHomeActivity.class));
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
                    try {
                        // User search opens only for users who pass the host activity's guest
                        // check. Guests get that check's sign-in prompt.
                        if (mBaseActivity.checkGuestUserWithWarning()) {
                            ApplicationPager.openSearchActivity(mBaseActivity);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
                    // The forum opens only when AppUtils.checkIfEntireForumIsLocked returns true
                    // for this activity and host.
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
                    // The playlist buttons act only when SpotifyService reports a network
                    // connection; with none, the tap does nothing here. The single-playlist button
                    // passes one id with mode 0, or shows a warning when it has none.
                    if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {

                        ArrayList<String> playlistsId = new ArrayList<String>();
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
                    // The multiple-playlist button passes every listed id with mode 1. A missing
                    // or empty list shows the same warning.
                    if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                        ArrayList<String> playlistsId = new ArrayList<String>();
                        if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                            playlistsId.addAll(ctaButtonBean.getSpotify_playlists());
                            SpotifyService.INSTANCE.authenticateSpotify(1, playlistsId);
                        } else {
                            showWarningDialog("No playlist is added yet.");
                        }

                    }
                }else if (ctaButtonBean.getButton_type().equalsIgnoreCase(Constants.CtaType.FAVORITE_CTA.getCtaType())) {
                    // Uses this fragment's own guest check, which passes everyone when login can
                    // be skipped. After that, guests whose settings turn favorites off get a
                    // warning, and everyone else opens the favorites tab.
                    if (checkGuestUserWithWarning()) {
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
                    // mgs buttons open the groups screen, after the same guest restriction check
                    // as the other types.
                    ApplicationPager.openGroupActivity(getLifecycleActivity());
                }else if (ctaButtonBean.getButton_type().equalsIgnoreCase("elp")) {
                    // elp buttons open the schedule event whose id the button carries, with no
                    // guest or access check.
                    ApplicationPager.openScheduleEventActivity(getBaseActivity(), ctaButtonBean.getScheduleBuilderId());
                }
            }
        }
    };

    /**
     * SKUs kept from the first SKU callback that arrives while this list is null or empty.
     * onPurchase passes them to AppUtils.getselectedSku for VIP products.
     */
    private List<CustomSku> mskus;
    private ProgressBar progressLevel;
    /**
     * Key this fragment registers with the billing manager in onCreate and passes with every
     * billing request, so that the callbacks reach this listener. onDestroy removes the listener
     * with the same key.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Product ids whose SKU query came back empty. fetchSkuDetailAgain queries them again as
     * in-app products when a card without a SKU is tapped.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<String>();
    /**
     * Id of the latest carousel request. A response is shown directly only while its own copy of
     * the tag still equals this field.
     */
    private String requestTag;
    /**
     * Merchandise cards in the merchandise list. updateLockContent uses it to find the item at the
     * remembered buy position.
     */
    private List<NewsFeedItem> newsFeedItems = null;
    /**
     * Set by a location broadcast while the screen is in the background. onResume clears it and
     * rebuilds the page.
     */
    private boolean doRefreshOnResume = false;
    /**
     * Whether the main feed is shown, taken from the feature-topic response. It is passed to
     * HomeActivity.makeVisibleHomeIcon.
     */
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
     * Adapter position of the last merchandise buy tap, or -1 for none. onResume rechecks that
     * row's lock and then resets it.
     */
    private int updateBuyNowPosition = -1;
    private RecyclerView recyclerViewMerchandise = null;
    private ArrayList<String> listProductIdsOfCTA;
    private RelativeLayout eventCTAButton;

    private boolean isFeedTopicResponrecieve;
    private int feedtopicListSize;
    private long startTime;


    // Dims the touched view while pressed and handles login, register and profile taps on release
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event, so the views' own click handling does not
            // run. The tap action is taken here on ACTION_UP, and ACTION_CANCEL only restores full
            // opacity.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1f);
                    if (v == buttonLogin) {
                        // With OpenID enabled outside a private community, login opens
                        // OpenIdLoginActivity with request code 23, and onActivityResult turns
                        // that result into loginUser. Otherwise the user form fragment opens in
                        // state 0 on the back stack.
                        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
                            startActivityForResult(new Intent(getLifecycleActivity(), OpenIdLoginActivity.class), 23);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("userform_state", 0);
                            ((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
                                    .withArgs(bundle).addToBackStack().segueTo();
                        }
                    } else if (v == buttonRegister) {
                        // Register opens the same user form fragment, in state 1.
                        Bundle bundle = new Bundle();
                        bundle.putInt("userform_state", 1);
                        ((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
                                .withArgs(bundle).addToBackStack().segueTo();
                    } else if (v == layoutTopHeader || v == layoutRegisteredUser) {
                        // showRequriedView attaches this listener to the header and
                        // registered-user area only for registered users with the tab bar enabled,
                        // so these taps open that user's profile.
                        ApplicationPager.openProfile(mBaseActivity, null);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return true;
        }
    };

    /**
     * Flags the first card with the given product id as purchased. The carousel is searched first,
     * and a match there returns at once. The CTA list is scanned only when no carousel card
     * matches, and buttons without a card are skipped.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String productId){
        if (listCarousalCards != null) {
            for (NewsFeedItem cardObj : listCarousalCards) {
                if(!TextUtils.isEmpty(cardObj.getProductId()) && cardObj.getProductId().equals(productId)){
                    cardObj.setPurchased(true);
                    return;
                }
            }
        }
        if (listCTAButton != null) {
            for (CTAButtonBean btnObj : listCTAButton) {
                NewsFeedItem cardObj = btnObj.getCard();
                if (cardObj == null) continue;

                if(!TextUtils.isEmpty(cardObj.getProductId()) && cardObj.getProductId().equals(productId)){
                    cardObj.setPurchased(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        // The listener is registered before any billing request, so the replies to the requests
        // below (onSkuDetails, onGetPurchases) can reach this fragment.
        mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);

        // Subscription SKU details and existing purchases are requested up front with the same
        // token.
        AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBilling(), billingManagerRequestToken);
        AppUtils.requestPurchase(((BaseActivity) getBaseActivity()).getBilling(),billingManagerRequestToken);

        // The receiver is registered on the host activity and stays there until onDestroy removes
        // it.
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);

        // With the tab bar, the fragment adds its options menu (search) and enables the home
        // button. Otherwise the action bar is hidden.
        if (Constants.IS_TAB_BAR_ENABLED) {
            setHasOptionsMenu(true);
            ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
        } else {
            ActionBarUtils.hide(mBaseActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The events and merchandise sections are set up here, before findViews, and only when the
        // client's home-screen config enables them. Otherwise their containers are hidden.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        if(AppSession.getInstance().getObvoMexClient() !=null && AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_events()){
            view.findViewById(R.id.llEvents).setVisibility(View.VISIBLE);
            initializeEvents(view);
        }else{
            view.findViewById(R.id.llEvents).setVisibility(View.GONE);
        }

        if(AppSession.getInstance().getObvoMexClient() !=null && AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_merchandise()){
            view.findViewById(R.id.llMerchandise).setVisibility(View.VISIBLE);
            initializeMerchandiseSection(view);
        }else{
            view.findViewById(R.id.llMerchandise).setVisibility(View.GONE);
        }

        ImageView homebackgroundImage = (ImageView)view.findViewById(R.id.home_bg_image);
        // Unlike the checks above, this line needs the client and its home-screen config to be
        // present.
        String backgroundUrl = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        if (!StringUtils.isBlank(backgroundUrl)) {
            // load bg image
            Glide.with(getLifecycleActivity()).load(backgroundUrl).into(homebackgroundImage);
        }


        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                .sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                        GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);

        AppUtils.setGenreList(getContext());
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");
        return view;
    }

    /**
     * Binds the views the fragment uses and applies the status bar and feature-topic themes. It
     * runs from onActivityCreated, after the view exists and before any request, because the
     * request callbacks write into these fields. It also creates a new CTA list and adapter.
     */
    private void findViews(View view) {
        mScrollView = (CScrollView) view.findViewById(R.id.scroll_view_home);
        mCarousalView = (CarousalView) view
                .findViewById(R.id.carousal_view_home);
        carousalViewLayout = (RelativeLayout) view
                .findViewById(R.id.carousal_view_home_parent);

        countDownTimerView = CountDownTimerView.attachToView(carousalViewLayout);

        // The carousel fills the screen width less one margin on each side, at a 2:1 ratio. For a
        // 1080 px screen and a 32 px margin: width 1080 - 64 = 1016 px, height 508 px.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels - (int) getResources()
                .getDimension(R.dimen.home_element_margin) * 2;

        int height = width / 2;
        carousalViewLayout.getLayoutParams().height = height;
        carousalViewLayout.getLayoutParams().width = width;

        mCarousalView.getLayoutParams().height = height;
        mCarousalView.getLayoutParams().width = width;

        mCarousalView.setOnImageClickListener(this);
        mCarousalView.setScrollViewRef(mScrollView);
        carousalProgressBar = (ProgressBar) view
                .findViewById(R.id.carousalpbImageLoading);
        AppUtils.changeIndeterminateProgressColor(getContext(),carousalProgressBar);

        layoutTopHeader = (RelativeLayout) view
                .findViewById(R.id.layout_top_header);


        statusBarBg = (ImageView) view.findViewById(R.id.home_top_profile_bar_bg);
        topProfileStatus = view.findViewById(R.id.layout_top_header);
        layoutGuestUser = (LinearLayout) view
                .findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = view
                .findViewById(R.id.layout_registered_user);
        imageviewHeaderDc = (ImageView) view.findViewById(R.id.imageview_header_dc);

        mRegisterText = (TextView) view.findViewById(R.id.register_text_home);
        buttonLogin = (Button) view.findViewById(R.id.button_login);
        buttonRegister = (Button) view.findViewById(R.id.button_register);
        divider = view.findViewById(R.id.divider);

        //Changes for OpenID Integration
        if(Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()){
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }

        mSupporterMinLevelTxt = (TextView) view
                .findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = (TextView) view
                .findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = (TextView) view
                .findViewById(R.id.textview_reach_max_level);

        // The points texts are capped at 21% of the screen width. On a 1080 px screen that is
        // 226.8, truncated to 226 px.
        int theMaxWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.21f);
        mUserPoints = (TextView) view.findViewById(R.id.textview_points);
        mUserPointsTxt = (TextView) view.findViewById(R.id.textview_pt);
        textview_lifetime = (TextView) view.findViewById(R.id.textview_lifetime);
        mUserPoints.setMaxWidth(theMaxWidth);
        mUserPointsTxt.setMaxWidth(theMaxWidth);
        mProfileImage = (ImageView) view
                .findViewById(R.id.imageview_profile_image);
        progressLevel = (ProgressBar) view.findViewById(R.id.progress_level);
        textviewUpgradeLevel = (TextView) view.findViewById(R.id.textview_upgrade_level);

        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);

        mViewPagerLayout = view.findViewById(R.id.view_pager_layout);
        mViewPagerLayoutBg = (ImageView) view
                .findViewById(R.id.view_pager_home_bg);
        mViewPager = (ViewPagerCustom) view
                .findViewById(R.id.view_pager_home);


        mViewPager.setScrollDurationFactor(2.0);

        //for html widget
        mHtmlWidgetLayout = view.findViewById(R.id.html_widget_layout);
        rooLayout = view.findViewById(R.id.root_layout);
        mWebview = (WebView) view.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) view.findViewById(R.id.html_widget_web_view_percent);
        // The second web view stays hidden until onPageFinished measures the widget and reloads it
        // there at a computed scale.
        mWebviewForPercent.setVisibility(View.GONE);


        eventCTAButton = (RelativeLayout) view.findViewById(R.id.event_cta_button);
        event_cta_button_bg_image = (RoundedImageView) view.findViewById(R.id.event_cta_bg_image);
        event_cta_button_text = (TextView) view.findViewById(R.id.event_cta_title_text);


        // Banner taps are forwarded to the CTA click handler with the banner's button bean, so the
        // same gates and type dispatch apply.
        eventCTAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("event cta button", "Clicked");
                if (AppSession.getInstance().getObvoMexClient().getHome_screen() != null && AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button() != null) {
                    EventCTAButtonBean obj = AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button();
                    onCTAButtonClickListener.onCTAButtonClick(obj.getCtaButtonBeanObject());
                }
            }
        });


        gridviewCategories = (ExpandableHeightGridView) view.findViewById(R.id.grid_view_category);


        // Both theme methods run after every view is bound, because they write colors and
        // backgrounds into those views. updateFeedTopicsTheme does nothing until a feature-topic
        // theme has been stored in the session.
        updateStatusBarTheme();
        updateFeedTopicsTheme();
        listCTAButton = new ResponseList<>();
        categoryAdapter = new CategoryAdapter(listCTAButton, mActivity);
        categoryAdapter.setOnCTAButtonClickListener(onCTAButtonClickListener);
        gridviewCategories.setAdapter(categoryAdapter);

    }

    /**
     * Keeps the raw activity for intents and dialogs, and registers this fragment as the host's
     * back-button listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        if (activity instanceof BaseActivity) {
            ((BaseActivity) getBaseActivity()).setBackButtonListener(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The carousel and HTML widget flags come from the client config.
        // executePendingOnActivityResult reads them later to decide whether to request each
        // section or hide it.
        isCarouselShown = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel().isEnabled();
        isHTMLWidgetVisible = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();

        getBaseActivity().showPermissionAlert(getContext(), getString(R.string.permission_alert_message));
        startTime = System.currentTimeMillis();

        // Views are bound and the filter request is sent only when the fragment has a view.
        if (getView() != null) {
            findViews(getView());

            // When the banner is enabled, its title and image are applied only if set. This needs
            // the home screen's event_cta_button to be non-null.
            if(AppSession.getInstance().getObvoMexClient().isBannerCTAButtonEnable()) {
                eventCTAButton.setVisibility(View.VISIBLE);
                EventCTAButtonBean obj = AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button();
                if(!StringUtils.isBlank(obj.getCta_button_title())){
                    event_cta_button_text.setText(obj.getCta_button_title());
                }
                if (!StringUtils.isBlank(obj.getCta_button_image())) {
                    // load bg image
                    Glide.with(getLifecycleActivity()).load(obj.getCta_button_image()).into(event_cta_button_bg_image);
                }
            } else {
                eventCTAButton.setVisibility(View.GONE);
            }
            initializeWebView();

            // Content filters are requested independently of purchases. Their callback preloads
            // the first feed page.
            requestContentFilterList();
        }

        // Purchases must be known before the home requests run, because the product-id filters
        // read the purchased map. If the map is missing, requestFetchPurchases asks billing, and
        // onGetPurchases later stores the map and calls executePendingOnActivityResult.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
            requestFetchPurchases();
        } else {
            executePendingOnActivityResult();
        }
    }

    /**
     * Fires the home screen's content requests: CTA buttons, the first forum page, the carousel,
     * feature topics and the HTML widget. The carousel and widget are requested only when enabled,
     * and hidden otherwise. It runs either straight from onActivityCreated or later from the
     * billing callback onGetPurchases.
     */
    private void executePendingOnActivityResult() {
        requestCTAButtonList();
        RestContext.loadForumFirstPageResponse();
        if (isCarouselShown) {
            requestHomeScreenCarouselFeeds();
        } else {
            carousalViewLayout.setVisibility(View.GONE);
        }
        requestFeaturedFeeds();
        if (isHTMLWidgetVisible) {
            loadHtmlWidget();
        } else {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }
    }

     @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // Rechecks the lock of the merchandise row tapped before leaving, since a purchase may
        // have been made in the screen it opened.
        updateLockContent();
         // A pending location refresh rebuilds the page and returns early. Reattaching runs the
         // view setup and onResume again with the flag cleared, so the header and carousel steps
         // below happen on that pass.
         if (doRefreshOnResume) {
             doRefreshOnResume = false;
            refreshPage();
            return;
        } else {
            if (Constants.IS_TAB_BAR_ENABLED) {
                ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
                ActionBarUtils.show(mBaseActivity);
            } else {
                ActionBarUtils.hide(mBaseActivity);
            }
             // The user status bar header appears only when the client enables it.
             // showRequriedView then chooses between the guest and registered layouts.
             if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()){
                showRequriedView();
            }else{
                 layoutTopHeader.setVisibility(View.GONE);
            }
        }
        mCarousalView.startAutoSliding();

        // A card id stored under the getCardIDgetfromClevertappn preference is opened once. The id
        // is removed before the async fetch, so a later resume does not fetch it again. A
        // successful fetch opens the card's feed screen.
        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);
            String id = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn();
            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeCardIDgetfromClevertappn();
            RestContext.getSingleCardAsync(id.trim(), getLifecycleActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // On failure a toast is shown, but only while the fragment still has an
                    // activity.
                    if (response == null || !response.isSuccess()) {
                        if (getLifecycleActivity() != null) {
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem card = singleCard.getCard();
                            openFeedActivity(card);
                        }
                    }
                }
            });
        }

    }
    /**
     * Looks up the row at updateBuyNowPosition. If it is laid out and its index lies inside
     * newsFeedItems, its LockLayout rechecks that item. The position is reset to -1 even when the
     * row is off screen, so each tap is rechecked once at most.
     */
    private void updateLockContent() {
        if (updateBuyNowPosition != -1) {
            try {
                MerchandiseHomeScreenAdapter.EventsViewHolder eventsViewHolder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
                if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                    NewsFeedItem item = newsFeedItems.get(updateBuyNowPosition);
                if(eventsViewHolder != null) {
                    ((LockLayout) eventsViewHolder.locked_layout).checkLockCondition(item);
                }
                }
                updateBuyNowPosition = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the subscription flow opened by a CTA returns, refreshing the user once.
        if (isOpenUrl) {
             AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as backgrounded so that location broadcasts defer their refresh. It
        // also collapses any open search and stops the carousel's auto slide, which onResume
        // restarts.
        isInBackground = true;
         if(this.searchMenuItem != null)
             this.searchMenuItem.collapseActionView();

         this.mCarousalView.stopAutoSliding();
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver and billing listener added in onCreate; a failure is only logged.
        // The merchandise timer is then cancelled and its task finished.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {AndroidLogger.logException(e.getMessage());}

        try {
            if (customRunnable != null) {
                 if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the user status bar from the client's user_status_bar settings. Each color is parsed
     * in its own try block, so a missing or invalid value falls back to a fixed default instead of
     * stopping the method.
     */
    private void updateStatusBarTheme() {
        USBBean userstatusBar = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
        if (!StringUtils.isBlank(userstatusBar.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(userstatusBar.getUsb_logo(), imageviewHeaderDc);
        } else {
            imageviewHeaderDc.setVisibility(View.GONE);
        }
        // First font color, default #D3D3D3. It colors the min, max and reached-level texts.
        int defaultColorText = Color.parseColor("#D3D3D3");
        int color = 0;
        try {
            color = Color.parseColor(userstatusBar.getLogin_font_color());
            buttonLogin.setTextColor(color);
            buttonRegister.setTextColor(color);
        } catch (Exception e) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }
        try {
            defaultColorText = Color.parseColor(userstatusBar.getFirst_font_color());
        } catch (Exception e) {AndroidLogger.logException(e.getMessage());}

        mSupporterMinLevelTxt.setTextColor(defaultColorText);
        mSupporterMaxLevelTxt.setTextColor(defaultColorText);
        mReachedMaxLevelText.setTextColor(defaultColorText);

        // defaultColorText is reused. From here on it holds the second font color, or #A9A9A9 when
        // parsing fails, and that value colors the points, upgrade and lifetime texts below. Only
        // the register text turns black on failure.
        defaultColorText = Color.parseColor("#A9A9A9");
        try {
            defaultColorText = Color.parseColor(userstatusBar.getSecond_font_color());
            mRegisterText.setTextColor(defaultColorText);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(defaultColorText);
        textviewUpgradeLevel.setTextColor(defaultColorText);
        mUserPointsTxt.setTextColor(defaultColorText);
        textview_lifetime.setTextColor(defaultColorText);
        int defaultButtonColor = Color.parseColor("#555555");
        try {
            int loginButtonColor = Color.parseColor(userstatusBar.getLogin_button_color());
            defaultButtonColor = loginButtonColor;
        } catch (Exception e) {
        }
        buttonLogin.setBackgroundColor(defaultButtonColor);
        defaultButtonColor = Color.parseColor("#555555");
        try {
            int registerbuttoncolor = Color.parseColor(userstatusBar.getRegister_button_color());
            defaultButtonColor = registerbuttoncolor;
        } catch (Exception e) {
        }
        buttonRegister.setBackgroundColor(defaultButtonColor);

        // The fill defaults to white and the outline to gray. The outline becomes 0, transparent,
        // when usb_outline_color is off.
        int uSBFill = Color.parseColor("#FFFFFF");
        int uSBOutline = Color.parseColor("#A9A9A9");
        try {
            uSBFill = Color.parseColor(userstatusBar.getUsb_fill());
        } catch (Exception e) {
        }
        try {
            if (userstatusBar.isUsb_outline_color()) {
                uSBOutline = Color.parseColor(userstatusBar.getUsb_border());
            } else {
                uSBOutline = 0;
            }
        } catch (Exception e) {
        }

        Drawable textureDrawable = null;
        if (userstatusBar.isUsb_apply_texture()) {
            textureDrawable = ContextCompat.getDrawable(mBaseActivity,R.drawable.repeat_pattern_file);
          }

        // With a background image, the image view loads it and, when outlined, gets stroke-size
        // padding and a border-only drawable, while the header background is cleared. Without an
        // image, the image view is hidden and the header gets a fill drawable with the outline and
        // optional texture.
        if (!StringUtils.isBlank(userstatusBar.getUsb_bg_image())) {
            Glide.with(getLifecycleActivity()).load(userstatusBar.getUsb_bg_image()).into(statusBarBg);
 
            if (userstatusBar.isUsb_outline_color()) {
                int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(padding, padding, padding, padding);
                Drawable shapeDrawableback= AppUtils.getFillDrawable(mBaseActivity, 0, uSBOutline, null);
                statusBarBg.setBackground(shapeDrawableback);
            }
            layoutTopHeader.setBackgroundColor(0);
         } else {

            //status bar with fill color
            statusBarBg.setVisibility(View.GONE);
            Drawable shapeDrawable = AppUtils.getFillDrawable(mBaseActivity, uSBFill, uSBOutline, textureDrawable);
            layoutTopHeader.setBackground(shapeDrawable);
        }
        // The progress drawable uses the first font color, default #D3D3D3, and the client's
        // primary color, default #A9A9A9.
        int filldefualtx = Color.parseColor("#D3D3D3");
         int defaultColor = Color.parseColor("#A9A9A9");
        try {
            filldefualtx = Color.parseColor(userstatusBar.getFirst_font_color());
        } catch (Exception e) {
        }
        try {
            defaultColor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
        } catch (Exception e) {
        }
        AppUtils.setProgressDrawable(progressLevel, filldefualtx, defaultColor);

    }

    /**
     * Styles the feature-topic pager box from the FTThemeBean kept in the session, with the same
     * scheme as the status bar: a background image with an optional border, or a fill with a
     * border and optional texture. It returns at once until requestFeaturedFeeds stores a theme.
     * Exceptions in the view updates are ignored.
     */
    private void updateFeedTopicsTheme() {
        FTThemeBean fTThemeBean = AppSession.getInstance().getFtThemeBean();
        if (fTThemeBean==null){
             return;
        }
        int backgroundColor = Color.parseColor("#FFFFFF");
         int defaultBorderColor = Color.parseColor("#A9A9A9");
         try {
            backgroundColor = Color.parseColor(fTThemeBean.getFtBoxFill());
         } catch (Exception e) {
         }
        try {
            if (fTThemeBean.isFt_box_outline_color()) {
                defaultBorderColor = Color.parseColor(fTThemeBean.getFtBoxBorder());
             } else {
                defaultBorderColor = 0;
            }
        } catch (Exception e) {
         }

        Drawable texture = null;
        if (fTThemeBean.isFtApplyTexture() && mBaseActivity != null) {
                texture = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
          }

        try {
            if (!StringUtils.isBlank(fTThemeBean.getFt_box_bg_image())) {
                mViewPagerLayout.setBackgroundColor(0);
                if (fTThemeBean.isFt_box_outline_color()) {
                    int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                    mViewPagerLayoutBg.setPadding(padding, padding, padding, padding);
                    Drawable shapeDrawableback = AppUtils.getFillDrawable(mBaseActivity, 0, defaultBorderColor, null);
                    mViewPagerLayoutBg.setBackground(shapeDrawableback);
                }
                Glide.with(getLifecycleActivity()).load(fTThemeBean.getFt_box_bg_image()).into(mViewPagerLayoutBg);
            } else {
                mViewPagerLayoutBg.setVisibility(View.GONE);
                Drawable shapeDrawable = AppUtils.getFillDrawable(mBaseActivity, backgroundColor, defaultBorderColor, texture);
                mViewPagerLayout.setBackground(shapeDrawable);
            }

          } catch (Exception e) {

        }

    }

    /**
     * Fills the registered user's status bar: avatar, current and next level, coins left to the
     * next level, and a progress bar. It needs a client, a user and a live fragment. For
     * non-guests, the bar is hidden entirely when the client disables coins.
     */
    private void updateUI(MainUser user) {
         if (AppDelegate.getInstance().getObvomexClient() == null || user == null)
            return;
         if (!isAlive()) return;
        if(!user.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled() && topProfileStatus != null){
            topProfileStatus.setVisibility(View.GONE);
            return;
        }else{
            topProfileStatus.setVisibility(View.VISIBLE);
        }
        Resources res = getResources();
        if (user == null || res == null) return;

        // The constant_supportlevel array is read as an ordered list of at least four levels,
        // lowest first. The user's level is matched against it case-insensitively to pick the next
        // level. A level that matches none leaves nextLevel empty.
        List<String> supporterLevels = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel));
        String level = user.getLevel();

      String levelForDispayOnHomeScreen = AppUtils.getSupporterLevelDisplayForHomeScreen(level.toLowerCase());

        AppUtils.loadThumbnailImage(mProfileImage, user.getImgUrl(), user.getImgFullUrl(), true, false);

        mSupporterMinLevelTxt.setText(levelForDispayOnHomeScreen.toUpperCase());

        String nextLevel = "";
        if (level.equalsIgnoreCase(supporterLevels.get(0))) {
            nextLevel = supporterLevels.get(1);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(1))) {
            nextLevel = supporterLevels.get(2);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(2))) {
            nextLevel = supporterLevels.get(3);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(3))) {
            nextLevel = "";
            mReachedMaxLevelText.setVisibility(View.VISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
            mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, levelForDispayOnHomeScreen));
        }
        mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(nextLevel.toLowerCase()).toUpperCase());

        // A negative score counts as zero before coins left and progress are computed.
        double coins = user.getScore();
        if (coins < 0) coins = 0;
        AppUtils.adjustEventReach10KPoint(mBaseActivity,coins);

        double coinsLeft = 0;
        double progress = 0;
        // Progress is the share of the current band already earned, using the client's level
        // maximums. Example with a bronze max of 1000 and a silver max of 5000: a user heading to
        // silver with 3000 coins gets (3000 - 1000) / (5000 - 1000) = 0.5, shown as 50 of 100, and
        // 5000 + 1 - 3000 = 2001 coins left.
        if (nextLevel.equalsIgnoreCase(supporterLevels.get(1))) {
            // The +1 makes coinsLeft the amount needed to pass the maximum. With a bronze max of
            // 1000 and 250 coins: 1000 + 1 - 250 = 751 left, progress 250 / 1000 = 0.25.
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            progress = ((1.0 * coins) / (AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()));
        } else if (nextLevel.equalsIgnoreCase(supporterLevels.get(2))) {
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            progress = 1.0 * (coins - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount())
                    / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()
                    - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());
        } else if (nextLevel.equalsIgnoreCase(supporterLevels.get(3))) {
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            progress = 1.0 * (coins - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount())
                    / (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

        } else {
            // With no next level, progress is 100. Below, setProgress receives 10000, which the
            // bar clamps to its maximum of 100.
            progressLevel.setMax(100);
            progress = 100d;
        }

        setTextSizeonUserStatusBar(levelForDispayOnHomeScreen.length(), mSupporterMaxLevelTxt.getText().toString().length());

        // The #,### pattern groups thousands and shows no decimals, so 2001.0 becomes 2,001.
        NumberFormat formatter = new DecimalFormat("#,###");
        String coinsTxm = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsTxm = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // An empty next-level text means the top level, which shows the congratulations text
        // instead of coins left.
        if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
             textviewUpgradeLevel.setText(formatter.format(coinsLeft) + " " + coinsTxm.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
        } else {
            textviewUpgradeLevel.setText(getString(R.string.congrats_text));
        }
        mUserPoints.setText(StringUtils.formatRelativeNumber(coins, 1000L, 1));
        mUserPointsTxt.setText(coinsTxm.toUpperCase());
        // The fraction is scaled to the 0..100 bar range, e.g. 0.5 becomes 50.
        progressLevel.setProgress((int) (progress * 100));

        if (!mIsProgressAnimated) {
            AppUtils.progressBarAnimation(progressLevel, (int) (progress * 100));
            mIsProgressAnimated = true;
        }
     }

    /**
     * Requests CTA buttons for the current location, age and gender. Guests, and users without a
     * birth date or gender, send null for those values.
     */
    private void requestCTAButtonList() {

        if (isAlive()) {
            Location currentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude() + "";
                longitude = currentLocation.getLongitude() + "";
            }
        }

        String userAge = null;
        String userGender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                // DateTime.parse throws when the formatted birth date does not match MM/dd/yyyy,
                // and this method does not catch it.
                DateTime birthDate = DateTime.parse(
                        DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                        DateTimeFormat.forPattern("MM/dd/yyyy"));
                // The age is the whole years from the birth date to now.
                userAge = Years.yearsBetween(birthDate, DateTime.now()).getYears() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }

        RestContext.getCTAButtonDataAsync(latitude, longitude, userAge, userGender,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(final Response response) {
                        // A non-empty list is cached in SharedPref. If any card buttons carry
                        // unpurchased product ids, display waits for SKU details: the list goes to
                        // pendingCTAButtonBeans and onSkuDetails shows it. Otherwise purchased
                        // cards are flagged and the list is shown at once. An empty list hides the
                        // grid.
                        if (response.isSuccess()) {
                            final ResponseList<CTAButtonBean> ctaButtonDataList = (ResponseList<CTAButtonBean>) response;
                            if (ctaButtonDataList != null && ctaButtonDataList.size() > 0) {
                                SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(ctaButtonDataList);

                                listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonDataList);
                                if (listProductIdsOfCTA.size() > 0) {
                                    pendingCTAButtonBeans = ctaButtonDataList;
                                    isCalledFromCTAButton = true;
                                    fetchSkuDetail(listProductIdsOfCTA);
                                } else {
                                    addPurchasedProductsInCTAButtonResponse(ctaButtonDataList);
                                    displayCTAButtonData(ctaButtonDataList);
                                }
                            } else {
                                gridviewCategories.setVisibility(View.GONE);

                            }

                            // Buttons marked for the hamburger menu, plus a forum entry when the
                            // client enables it, are collected. Only their count is kept, for
                            // makeVisibleHomeIcon.
                            ResponseList<CTAButtonBean> ctaShortCutAsHamMenu = new ResponseList<>();
                            if (ctaButtonDataList != null && ctaButtonDataList.size() > 0) {
                                for (CTAButtonBean bean : ctaButtonDataList) {
                                    if (bean.isInclude_in_ham_menu())
                                        ctaShortCutAsHamMenu.add(bean);
                                }
                            }
                            addForumInCTA(ctaShortCutAsHamMenu);
                            shortcutListSize = ctaShortCutAsHamMenu.size();
                        } else {
                            gridviewCategories.setVisibility(View.GONE);
                            showResponseError(response);
                        }

                        // The flag is set on failure too, so a failed CTA request still lets the
                        // home icon update once the feature topics have arrived.
                        isCTAButtonResponserecieve = true;
                        if (mBaseActivity != null) {
                            if (isCTAButtonResponserecieve && isFeedTopicResponrecieve) {
                                if (isAlive()) {
                                    ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Adds the forum shortcut built by AppUtils.getCTAButtonObjectForForum, but only while the
     * fragment is alive and the client shows the forum in the hamburger menu.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaShortCutAsHamMenu) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu()) {
                ctaShortCutAsHamMenu.add(AppUtils.getCTAButtonObjectForForum(getLifecycleActivity(), obvomexClient.getShow_forum_ham_image()));
            }
        }

    }

    /**
     * Flags cards whose product id is in the purchased map. It does nothing when either the list
     * or the map is null.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> ctaButtonDataList) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (ctaButtonDataList == null || purchasedItems == null) return;
        for (CTAButtonBean bean : ctaButtonDataList) {
            NewsFeedItem card = bean.getCard();
            if (card != null && !TextUtils.isEmpty(card.getProductId()) && purchasedItems.containsKey(card.getProductId())) {
                card.setPurchased(true);
            }
        }
    }

    /**
     * Appends the monthly and yearly VIP product ids, when their strings are non-empty, to the
     * given list itself, then queries details as subscriptions. The list is the same object as
     * listProductIdsOfCTA or listProductIdsOfCarousal, so that field then holds the VIP ids too.
     */
    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCTA) {
        String monthly = getString(R.string.IAP_VIP_MONTHLY);
        String yearly = getString(R.string.IAP_VIP_YEARLY);
        if (!monthly.isEmpty())
            listProductIdsOfCTA.add(monthly);
        if (!yearly.isEmpty())
            listProductIdsOfCTA.add(yearly);
        Log.e("fetchSkuDetail", listProductIdsOfCTA.toString());
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, listProductIdsOfCTA, "subs", true);
    }

    /**
     * Collects the product ids of card buttons that are not purchased yet. With no purchased map
     * the result is empty, so the buttons display without waiting for SKUs. Example: two card
     * buttons with products a and b, where a is purchased, give [b].
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> ctaButtonDataList) {
        ArrayList<String> listProductIds = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (CTAButtonBean bean : ctaButtonDataList) {
            NewsFeedItem card = bean.getCard();
            if (bean.getButton_type().equalsIgnoreCase("card"))
                if (card != null && card.getProductId() != null && !card.getProductId().equals("")) {
                    if (purchasedItems != null && !purchasedItems.containsKey(card.getProductId()))
                        listProductIds.add(card.getProductId());
                }
        }
        return listProductIds;
    }

    /**
     * Keeps only the buttons flagged for the home grid and appends them to the adapter's list.
     * Earlier entries stay in the list.
     */
    private void displayCTAButtonData(ResponseList<CTAButtonBean> ctaButtonDataList) {
        gridviewCategories.setVisibility(View.VISIBLE);
        ResponseList<CTAButtonBean> ctaShortCutAsHomeMenu = new ResponseList<>();
        for (CTAButtonBean bean : ctaButtonDataList) {
            if (bean.isIncludeInHomeCTA())
                ctaShortCutAsHomeMenu.add(bean);
        }

        listCTAButton.addAll(ctaShortCutAsHomeMenu);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when login may be skipped or the user is registered. A guest gets
     * TransparentActivity in guest sign-in mode, started for result with code 36, and the method
     * returns false so the caller stops.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;
        if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getLifecycleActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 36);
            return false;
        }

        return true;
    }

    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getLifecycleActivity(), 0, true);
    }


    /**
     * The location is read on the calling thread. Age, gender and the widget request run on a new
     * thread, and a successful response goes to setWebView.
     */
    private void loadHtmlWidget() {

        if (isAlive()) {
            Location currentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude() + "";
                longitude = currentLocation.getLongitude() + "";
            }
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String userAge = null;
                String userGender = null;
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime birthDate = DateTime.parse(
                                DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                DateTimeFormat.forPattern("MM/dd/yyyy"));
                        userAge = Years.yearsBetween(birthDate, DateTime.now()).getYears() + "";
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getHtmlWidget(latitude, longitude, userAge, userGender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(final Response response) {
                        if (response.isSuccess()) {

                            setWebView(response);
                        } else {
                            showResponseError(response);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows the home HTML widget. A disabled widget or blank markup hides the widget layout. The
     * markup is wrapped in a page with a black, margin-free body and loaded into mWebview. The
     * initial scale comes from a width attribute in the markup, or, when there is none, from
     * measuring the rendered page once in onPageFinished.
     */
    private void setWebView(Response response) {
        final HomeScreenHtmlWidget taterTopicsListUrl = (HomeScreenHtmlWidget) response;

        if (taterTopicsListUrl == null) return;
        mWebview.setVisibility(taterTopicsListUrl.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
        if (!taterTopicsListUrl.isHs_widget_enabled() || StringUtils.isBlank(taterTopicsListUrl.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.GONE);
            return;
        }
        mHtmlWidgetLayout.setVisibility(View.VISIBLE);
        int outlineColor = Color.TRANSPARENT;
        int pixelvalue = 0;
        try {
            // With an outline the border color comes from the API and the padding is the stroke size,
            // otherwise neither color nor padding is set
            if (taterTopicsListUrl.isHtml_widget_outline_color()) {
                outlineColor = Color.parseColor(taterTopicsListUrl.getWidget_border());
                pixelvalue = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
            } else {
                pixelvalue = 0;
                outlineColor = 0;
            }
        } catch (Exception e) {
            // Color could not be parsed: fall back to a gray border
            outlineColor = Color.parseColor("#A9A9A9");
            if (getLifecycleActivity() != null) {
                pixelvalue = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
            } else {
                pixelvalue = 1;
            }

        }

        // Fill -1 is the color int 0xFFFFFFFF, opaque white, drawn inside the outline.
        mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, -1, outlineColor, null));
        mHtmlWidgetLayout.setPadding(pixelvalue, pixelvalue, pixelvalue, pixelvalue);
        // The black body background matters: resizeWithBitmap counts the black pixels at the start
        // of the screenshot to find the widget's side margin.
        final String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<body>\n" +
                "<style type=\"text/css\">\n" +
                "html, body {\n" +
                "width:100%;\n" +
                "height: 100%;\n" +
                "background: #000000;" +
                "margin: 0px;\n" +
                "padding: 0px;\n" +
                "}\n" +
                "</style>\n" +
                taterTopicsListUrl.getHs_widget() +
                "</body>\n" +
                "</html>";


        mWebview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        if (isAlive()) {
            mWebview.setPadding(0, 0, 0, 0);
            // A non-zero scale from a width attribute is final. Zero falls back to overview mode
            // at 100% and leaves the scale to be measured after the page loads.
            int mObvomexWebviewScale = getScale(taterTopicsListUrl.getHs_widget(), 0);
            if (mObvomexWebviewScale == 0) {
                mWebview.getSettings().setLoadWithOverviewMode(true);
                mWebview.setInitialScale(100);
            } else {
                isAlreadyCalculated = true;
                mWebview.setInitialScale(mObvomexWebviewScale);
            }
        }
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Measurement happens once. The page is screenshotted and its content width
                // computed. The first web view is then hidden, and the same markup is reloaded
                // into the second one at a scale that fits that width. A failed screenshot (-1)
                // keeps the first web view.
                if (!isAlreadyCalculated) {
                    isAlreadyCalculated = true;
                    //calculate bitmap size and get perfect scale according to html view width
                    int webViewWidth = resizeWithBitmap();
                    if (webViewWidth == -1) return;
                    mWebview.setVisibility(View.GONE);

                    mWebviewForPercent.setVisibility(View.VISIBLE);
                    mWebviewForPercent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    if (isAlive()) {
                        mWebviewForPercent.setPadding(0, 0, 0, 0);
                        mWebviewForPercent.setInitialScale(getScale(taterTopicsListUrl.getHs_widget(), webViewWidth));
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are never followed inside the widget. Guests get the guest warning, and
                // other users have the link opened by AppUtils.openUrl outside the widget.
                if (AppSession.getInstance().getMainUser().isGuest()) {
                    mBaseActivity.checkGuestUserWithWarning();
                } else {
                    AppUtils.openUrl(mBaseActivity, url, false, false, null);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });

    }

    /**
     * Returns the widget's content width in pixels, or -1 when no screenshot can be made. Pixels
     * come in row order, so the count runs along the first row from the left edge. Example: a 1080
     * px wide capture whose first 140 pixels are black gives 1080 - 280 = 800.
     */
    private int resizeWithBitmap() {
        //Get screenshot of that website
        Bitmap screenBitmap = screenshot(mWebview, 1);

        if (screenBitmap == null) return -1;
        //a integer array is used to track the pixel data of entire WebView
        int[] listPixels = new int[screenBitmap.getWidth() * screenBitmap.getHeight()];
        int pixelHalfCount = 0;
        //each pixel's color value is extracted and saved
        screenBitmap.getPixels(listPixels, 0, screenBitmap.getWidth(), 0, 0, screenBitmap.getWidth(), screenBitmap.getHeight());
        //leading black pixels are counted until the first non-black pixel
        for (int i = 0; i < listPixels.length / 2; i++) {
            if (listPixels[i] == Color.BLACK) {
                pixelHalfCount++;
            } else {
                break;
            }
        }

        //the margin is assumed to be the same on both sides
        int fullPixelCount = pixelHalfCount * 2;
        //width of the content without the black margins
        return screenBitmap.getWidth() - fullPixelCount;
    }

    /**
     * Draws the web view into an ARGB_8888 bitmap as wide as the view and as tall as its content
     * height times the zoom, rounded by adding 0.5 before truncating. A zero width or height makes
     * Bitmap.createBitmap throw, and the method then returns null.
     */
    public static Bitmap screenshot(WebView v, float text_zoom) {
        try {
            float scale = 1.0f;
            int webheight = (int) (v.getContentHeight() * text_zoom * scale + 0.5);
            Bitmap bmp = Bitmap.createBitmap(v.getWidth(), webheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.draw(c);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an initial web view scale in percent that fits the widget into the usable width: the
     * display width less the root and widget paddings and the web view's left padding. Example: a
     * 1080 px display with 40 px of padding and content 520 wide gives 1040 / 520 * 100 = 200.
     */
    private int getScale(String content, int webViewCurrentWidth) {
        WindowManager wm = (WindowManager) getLifecycleActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth = display.getWidth() - (rooLayout.getPaddingLeft() + rooLayout.getPaddingRight() +
                mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() +
                mWebview.getPaddingLeft());
        // With a measured width, from resizeWithBitmap, the usable width is divided by it. For
        // example, 1040 / 800 * 100 = 130. Otherwise the width attribute in the markup is used,
        // and 0 means none was found.
        if (webViewCurrentWidth != 0) {
            Double val = new Double(deviceWidth) / new Double(webViewCurrentWidth);
            val = val * 100d;
            return val.intValue();
        }

        try {
            double contentWidth = getContentWidth(content);

            if (contentWidth == 0)
                return 0;
            Double val = new Double(deviceWidth) / new Double(contentWidth);
            val = val * 100d;
            return val.intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first pixel width written as width="N in the markup, or 0. A percentage width
     * anywhere returns 0, which leaves the scale to measurement. substring(7) drops the seven
     * characters of width=", so width="520" yields 520.
     */
    private double getContentWidth(String content) {

        if (content == null) return 0;
        Pattern p = Pattern.compile("width=\"\\d+%");
        Matcher matcher = p.matcher(content);

        if (matcher.find()) {
            return 0;
        }
        p = Pattern.compile("width=\"\\d+");
        matcher = p.matcher(content);
        if (matcher.find())
            return Integer.parseInt(matcher.group().substring(7));
        return 0;
    }

    /**
     * Switches the header between the guest and registered layouts. For a registered user,
     * updateUI shows the cached data at once while a background thread fetches the user. On
     * success, score and level are copied into both the user manager's user and the session user,
     * and the bar is redrawn on the UI thread.
     */
    private void showRequriedView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);
            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            final MainUser mainUser = AppDelegate.getUserManager().getUser();
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() == null || mainUser == null) return;
                                mainUser.setScore(((MainUser) userResponse).getScore());
                                mainUser.setLevel(((MainUser) userResponse).getLevel());
                                AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());


                                // The coin balance is replaced from the server only when either
                                // local copy is below 1100. Otherwise both local balances are
                                // kept.
                                if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                    mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                }

                                updateUI(mainUser);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, a response that AppAuthTokenValidator considers an
                                // invalid token logs the user out and opens the login screen.
                                // Other failures change nothing.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse))
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                            }
                        });
                    }
                }
            });
            thread.start();
            updateUI(mainUser);
        } else {
            // Guests see the guest layout, or no header at all when login can be skipped. The
            // profile tap listeners are removed.
            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
                layoutTopHeader.setVisibility(View.GONE);
            else
                layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    /**
     * Any failure while reading the session user, such as a missing user, counts as a guest.
     */
    private boolean isGuestUser() {
        try {
            boolean isGuest = AppSession.getInstance().getMainUser().isGuest();
            return isGuest;
        } catch (Exception e) {
            e.printStackTrace();
            return true;//Safe side
        }
    }

    /**
     * Applies a carousel response on the UI thread: border, background, slides, auto rotation,
     * loading indicator and countdown clock.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int carouselBorderColor = 0;
                int padding = 0;
                int carouselBGColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                try {
                    // With the outline off, the color stays 0 and there is no padding. A color
                    // that fails to parse falls back to gray with stroke-size padding, or 1 px
                    // when the fragment is no longer alive.
                    if (newsFeedResponse.isCarousel_box_outline_color()) {
                        carouselBorderColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        padding = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception e) {
                    carouselBorderColor = Color.parseColor("#A9A9A9");
                    if (isAlive()) {
                        padding = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    } else {
                        padding = 1;
                    }
                }
                mCarousalView.setBackground(AppUtils.getFillDrawable(mBaseActivity, carouselBGColor, carouselBorderColor, null));

                // Stored so that purchase events can flag carousel cards later.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards,
                        newsFeedResponse.isCarousel_auto_rotation(),
                        newsFeedResponse.isCarousel_gradient());

                mCarousalView.setPadding(padding, padding, padding, padding);

                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }
                if (carousalProgressBar != null)
                    carousalProgressBar.setVisibility(View.GONE);

                // An empty or missing card list hides the whole carousel layout, after the slider
                // has already been given the list.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }

                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(padding, padding, padding, padding);
                    countDownTimerView.updateCountDownClockInfo(newsFeedResponse.getCountdown_clock_info());
                }
            }
        });

    }

    /**
     * Loads carousel cards on a background thread, using the OAuth token, location, age and
     * gender. Cards with unpurchased products wait for SKU details through fetchSkuDetail and
     * onSkuDetails. Otherwise purchased cards are flagged and the response is shown.
     */
    private void requestHomeScreenCarouselFeeds() {
        // Each call creates a new tag. The worker compares its own copy with the field before
        // showing a response, so a reply to an older request is dropped once a newer request has
        // started.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        if (isAlive()) {
            Location mCurrentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (mCurrentLocation != null) {
                latitude = String.valueOf(mCurrentLocation.getLatitude());
                longitude = String.valueOf(mCurrentLocation.getLongitude());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startTime = System.currentTimeMillis();

                    final OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token a warning is shown and no request is made.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }
                    String age = null;
                    String gender = null;

                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // Expects formatBirthDate to return MM/dd/yyyy, or parse throws. The
                            // age is the whole years from the birth date to now.
                            final DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            age = "" + Years.yearsBetween(dateTime, DateTime.now()).getYears();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                    final Response response = RestContext.getHomeScreenFeeds(oAuthAccessToken.getAccessToken(),
                            latitude, longitude,
                            age, gender);

                    // On failure the error is shown and the loading indicator hidden, while the
                    // carousel layout stays visible.
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null)
                                    carousalProgressBar.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        // This path does not compare request tags. onSkuDetails shows whatever
                        // pendingCarousalListData holds when the callback arrives.
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // Only apply the response if no newer request has been started meanwhile
                        if (currentRequestTag.equals(requestTag)) {
                            addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (final Exception e) {
                    // Any exception, including a failed birth-date parse, ends the request with
                    // only a printed stack trace.
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Flags carousel cards whose product id is in the purchased map. It does nothing when either
     * the list or the map is null.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> listCards) {
        HashMap<String, CustomSku> purchasedItemLst = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCards == null || purchasedItemLst == null)
            return;
        for (NewsFeedItem card : listCards) {
            if (!TextUtils.isEmpty(card.getProductId())) {
                if (purchasedItemLst.containsKey(card.getProductId())) {
                    card.setPurchased(true);
                }
            }
        }
    }

    /**
     * Collects product ids that are not in the purchased map. This needs both the card list and
     * the map to be non-null.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> listCards) {
        ArrayList<String> listProductIdOfCarousal = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItemLst = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem card : listCards) {
            String productId = card.getProductId();
            if (productId != null &&
                    !productId.equals("")) {
                if (!purchasedItemLst.containsKey(productId)) {
                    listProductIdOfCarousal.add(productId);
                }
            }
        }
        return listProductIdOfCarousal;
    }

    /**
     * Loads the feature topics and the main feed. The pager stays hidden until a usable list
     * arrives. On success the action bar is themed from the main feed, the main feed is put first
     * as entry -1, the topics are filtered by availability, the topic theme is saved in the
     * session, and the pager is built.
     */
    private void requestFeaturedFeeds() {

        mViewPagerLayout.setVisibility(View.GONE);
        if (isAlive()) {
            Location mCurrentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (mCurrentLocation != null) {
                latitude = String.valueOf(mCurrentLocation.getLatitude());
                longitude = String.valueOf(mCurrentLocation.getLongitude());
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String age = null;
                String gender = null;

                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        // Same age rule as the carousel request. Here no catch
                        // surrounds the parse.
                        final DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        age = "" + Years.yearsBetween(dateTime, DateTime.now()).getYears();
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }

                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {

                        if (!isAlive())
                            return;

                        List<FeaturedFeeds> listFeeds = null;
                        FeaturedFeedsMain main1 = null;

                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            main1 = (FeaturedFeedsMain) response;
                            // A hidden main feed is reported to HomeActivity through
                            // makeVisibleHomeIcon and is not prepended below.
                            doHaveMainFeed = !main1.isHide_main_feed();
                            FeaturedFeeds mainFeed = main1.getMain_feed();

                            // The main feed is saved in SharedPref. A blank header color applies
                            // the default action bar theme; otherwise its color and the matching
                            // status bar are used.
                            if (mainFeed != null) {
                                SharedPref.getInstance(getLifecycleActivity()).saveMainThemeInfoObject(mainFeed);
                                if (StringUtils.isBlank(mainFeed.getHeader_theme_color())) {
                                    if (isAlive()) {
                                        ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                                    }
                                } else {
                                    if (isAlive()) {
                                        ActionBarUtils.setColor(mBaseActivity, mainFeed.getHeader_theme_color());
                                        AppUtils.changeStatusBarStuff(getBaseActivity());
                                    }
                                }
                            }

                            listFeeds = main1.getFeatured_feeds();

                            if (listFeeds != null) {
                                // The main feed is prepended with id -1 when it is not hidden and
                                // the list does not already start with an id -1 entry, so it is
                                // not added twice. Example: topics [5, 9] become [-1, 5, 9], while
                                // [-1, 5] stays as is. Without a main feed, a placeholder named
                                // after the client is used.
                                if (!main1.isHide_main_feed() &&
                                        (listFeeds.size() == 0 ||
                                        (listFeeds.size() > 0 && listFeeds.get(0).get_id() != -1))) {
                                    FeaturedFeeds allNewsFeed = main1.getMain_feed();
                                    if (allNewsFeed == null) {
                                        allNewsFeed = new FeaturedFeeds();
                                        allNewsFeed.setName(getString(R.string.client_name) + " (All News)");
                                    }
                                    allNewsFeed.setShow_in_ham_menu(true);
                                    allNewsFeed.set_id(-1);
                                    listFeeds.add(0, allNewsFeed);
                                }
                                // An empty list, or feature topics disabled for the home screen,
                                // hides the pager. The availability filter runs after this check.
                                if (listFeeds.size() == 0 || !AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {
                                    mViewPagerLayout.setVisibility(View.GONE);
                                } else {
                                    // Filters in place through a copy, because the pager adapter
                                    // and the hamburger count below use this same list object.
                                    List<FeaturedFeeds> listFeaturedClonedList = new ArrayList<>(listFeeds);
                                    listFeeds.clear();
                                    for (FeaturedFeeds feedItem : listFeaturedClonedList) {
                                        if (AppUtils.isAvailableToUser(feedItem)) {
                                            listFeeds.add(feedItem);
                                        }
                                    }
                                    // The theme is stored in the session before
                                    // updateFeedTopicsTheme runs, because that method reads it
                                    // from there.
                                    FTThemeBean ftThemeBean = new FTThemeBean();
                                    ftThemeBean.setFtTitle(main1.getFt_title());
                                    ftThemeBean.setFtFont(main1.getFt_font());
                                    ftThemeBean.setFtBoxFill(main1.getFt_box_fill());
                                    ftThemeBean.setFtBoxBorder(main1.getFt_box_border());
                                    ftThemeBean.setFtApplyTexture(main1.getFt_apply_texture());
                                    ftThemeBean.setFt_box_bg_image(main1.getFt_box_bg_image());
                                    ftThemeBean.setFt_box_outline_color(main1.isFt_box_outline_color());
                                    AppSession.getInstance().setFtThemeBean(ftThemeBean);
                                    mViewPagerLayout.setVisibility(View.VISIBLE);
                                    mViewPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager(),
                                            listFeeds,
                                            AppSession.getInstance().getObvoMexClient().getShape()));
                                    updateFeedTopicsTheme();
                                }
                            } else {
                                mViewPagerLayout.setVisibility(View.GONE);
                            }
                        }
                        // The hamburger-menu topic count is computed from the filtered list and
                        // reported once the CTA callback has also finished.
                        if (listFeeds != null) {
                            feedtopicListSize = main1.getHamburgerMenuFeedTopicListSize(listFeeds);
                        }
                        isFeedTopicResponrecieve = true;
                        if (mBaseActivity != null && isCTAButtonResponserecieve && isFeedTopicResponrecieve && isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Carousel slide taps arrive here with the card as the navigation object. Cards failing the
     * group check are ignored. The others are sent to analytics and opened through onCardClicked.
     */
    @Override
    public void onClick(View v, Object navigation, int position) {
        NewsFeedItem card = (NewsFeedItem) navigation;

        if (!RestContext.isCardValidateAsGroups(card))
            return;

        HashMap<String, Object> props = new HashMap<>();
        if (card != null) {
            props.put("Content Type", card.getTypeForClevertap());
            String cardName = card.getDisplayTitle(getContext());
            // The post name is cut to 1024 characters for the analytics event; a 1500-character
            // title keeps its first 1024.
            if (!StringUtils.isBlank(cardName)
                    && cardName.length() > 1024) // description max length is 1024
                cardName = cardName.substring(0, 1024);
            props.put("Post Name Carousel", cardName);
            AppUtils.setCleverTabMetaTags(props, AppDelegate.getInstance().getObvomexClient(), card);

            TammAnalyticsManager.callFeedInteraction(card.getId(), card.getType());
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null,
                    false, null, null, null, null, null);
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", props);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(card.getType(), "Feed Content Interactions", card.getDisplayTitle(getContext()));
            onCardClicked(card);
        }
    }

    /**
     * Opens an article card by URL, by internal content in a web view, or, when it has neither, on
     * its feed screen. The first two paths reward reading when the client configures coin
     * earnings.
     */
    private void openArticle(NewsFeedItem card) {

        if (card.getContent() != null &&
                !StringUtils.isBlank(card.getContent().getUrl())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
            }

            AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);
        } else if (card.getContent() != null &&
                !StringUtils.isBlank(card.getContent().getInternalContent())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
            }

            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", card.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
        } else {
            openFeedActivity(card);
        }
    }

    /**
     * Plays a video card. Non-guests are rewarded first, subject to the video throttle in
     * rewardCoins. Live-comment videos open a discussion, plain videos go to AppUtils.playVideo
     * with a wait dialog, and VR videos open VrDetailsActivity with the extras below.
     */
    private void playVideo(NewsFeedItem item) {

        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                    item.getType(), "");
        }

        // The URL is used only by the VR branch, where it is passed through Uri.parse.
        String docUrl = item.getContent().getUrl();

        if (item.getContent().isLive_commentingEnable()) {
            final BaseActivity baseActivity = getBaseActivity();
            baseActivity.openDiscussion(item, false, null, null);
        } else if (!item.getContent().isVREnabled()) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        } else {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + item.getContent().getId());

            final ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();

            boolean isLiveStreaming = false;
            if (item.getContent().isEnable_live_streaming()) {
                isLiveStreaming = true;
            }
            Intent intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
            intent.putExtra("extra_vr_video_url", Uri.parse(docUrl).toString());
            intent.putExtra("vr_thumbnail_url", item.getContent().getImages().getThumbnail().getOriginalUrl());
            intent.putExtra("vr_video_file_title", item.getContent().getTitle());
            intent.putExtra("extra_card_id", item.getId());
            intent.putExtra("extra_stereoscopic_url", item.getContent().getStereoscopic_url());
            intent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            intent.putExtra("client_name", getString(R.string.client_name));

            intent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(intent, getContext());

            // 0 stands for no linked audio card.
            if ((item.getVr_linking_card() != null) && (item.getVr_linking_card().getAudio_card() != 0)) {
                intent.putExtra("audio_card_id", item.getVr_linking_card().getAudio_card());
            } else {
                intent.putExtra("audio_card_id", 0);
            }
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
            if (mainThemeInfoObject != null) {
                intent.putExtra("primary_color", mainThemeInfoObject.getHeader_theme_color());
            }
            if (item.getThemeInfo() != null && item.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", item.getThemeInfo().getLogo_image());

                // The VR screen gets the card's own feature-topic id when there is no stored main
                // theme, or when the card's theme name differs from it. A card in the main theme
                // gets -1.
                if ((mainThemeInfoObject == null && item.getThemeInfo() != null)
                        || (mainThemeInfoObject != null && item.getThemeInfo() != null &&
                        !StringUtils.isBlank(item.getThemeInfo().getName()) &&
                        !item.getThemeInfo().getName().equalsIgnoreCase(mainThemeInfoObject.getName()))) {
                    intent.putExtra("extra_feed_topic_id", item.getThemeInfo().getId());

                } else {
                    intent.putExtra("extra_feed_topic_id", -1);
                }
            }

            if (obvoMexClient != null) {
                intent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                intent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }

            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            intent.putExtra("vr_description", item.getContent().getCaption());
            intent.putExtra("is_live_streaming", isLiveStreaming);
            startActivity(intent);
        }

    }

    /**
     * Decides whether a tapped card may open now. For guests, restricted cards return the guest
     * check's result. Each gated unlock type first passes the guest check, then opens its popup or
     * unlock flow, and returns false so the caller stops. Types not listed return true.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        // Dispatch on the card's unlock type; only unknown types grant access directly
        if (unlockType == 4
                || unlockType == 7 || unlockType == 10) {
            // Types 4, 7 and 10 open DialogActivity with the card's AccessControlBean in its
            // extras, styled by the user's VIP state.
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                Bundle extras = new Bundle();
                extras.putParcelable("access_control_bean", AccessControlBean.from(item));
                DialogActivity.Builder builder = new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(extras)
                        .enableCloseButton(true);
                builder.show();
            }
            return false;
        } else if (unlockType == 2 || unlockType == 8) {
            // Types 2 and 8 open the same DialogActivity without the card's access bean.
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true).show();
            }
            return false;
        } else if (unlockType == 1) { // Unlock coin based content
            // Type 1 hands the card to ContentAccessUtil.unlockCoinCard.
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
            }

            return false;
        } else if (unlockType == 3) {

            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // Type 3 hands the card to ContentAccessUtil.unlockUserLevelCard.
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
            }
            return false;
        } else if (unlockType == 6) {

            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                CustomSku sku = item.getSku();
                Log.e("sku", String.valueOf(sku));
                // With no SKU on the card, the ids that earlier came back without details are
                // queried again. onSkuDetails reports an error if nothing returns. The popup is
                // not opened from that reply, so a new tap is needed.
                if (sku == null) {
                    Log.e("sku == null ", arrayListProductIdNotHavingSku.toString());
                    fetchSkuDetailAgain();
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(item));

                }

            }
            return false;

        } else if (unlockType == 11) {
            // Type 11 opens the in-app purchase popup straight away, after the host activity's
            // guest check.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
            }
            return false;

        }
        return true;

    }

    /**
     * Queries SKU details again, as in-app products, for the ids that came back without details.
     * This needs the client and its subscription controls to be present, and the flag set here
     * routes the reply in onSkuDetails.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        Log.e("fetchSkuDetailAgain()", arrayListProductIdNotHavingSku.toString());
        // The ObvoMex client and its subscription controls must be non-null here; the fixed-price
        // flag is passed straight to the query.
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Shows a full-screen purchase dialog with a transparent background and the SKU's price in its
     * header. Either button closes it. With a null sku, the header keeps its layout text and buy
     * only closes.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        final TextView inappPopHeader = (TextView) dialog.findViewById(R.id.inapp_pop_up_text);
        final LinearLayout emojiRootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        emojiRootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (sku != null) {
            inappPopHeader.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        Button buttonBuyInApp = (Button) dialog.findViewById(R.id.button_buy_inapp);
        buttonBuyInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CustomSku is turned into JSON with Gson and parsed back as billing-library
                // SkuDetails for an in-app purchase request. JSON that SkuDetails rejects throws
                // JSONException, which is only printed.
                if (sku != null) {
                    try {
                        mBaseActivity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sku)), BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

        Button buttonCancelInApp = (Button) dialog.findViewById(R.id.button_cancel_inapp);
        buttonCancelInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    /**
     * Credits coins for viewing content, for registered users only. Products and articles count
     * against a daily cap, and videos, including video social items, against a time throttle. Each
     * type is then mapped to an event id, and CoinManager adds the coins asynchronously.
     */
    private void rewardCoins(double coins, String type, String socialitemtype) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            return;
        }

        String currentDate = DateUtils.getTodayDate();

        if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
            // Products and articles are rewarded at most twice a day each
            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && currentDate
                    .equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2)
                        || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                // With no stored date, or a new day, both counters are reset before this reward is
                // counted. Trace: the first article of the day resets to 0 and raises the article
                // count to 1, the second raises it to 2, and a third returns above without a
                // reward.
                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
            }
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).
                    getProductCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount() + 1);
            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount() + 1);

            }
        } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && socialitemtype.equalsIgnoreCase("video"))) {

            // A video reward needs AppUtils.isTimeIsGreatorThanThreeMinute to accept the time
            // since the stored reward. On success the new time is saved; otherwise no reward is
            // given.
            if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward())) {
                SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else {
                return;
            }
        }


        // Types other than those below keep event id -1. Comic cards, for example, reach here with
        // -1 and no daily cap.
        int eventId = -1;

        if (type.toLowerCase().equals("product")) {
            eventId = 9;

        } else if (type.toLowerCase().equals("article")) {
            eventId = 7;

        } else if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && socialitemtype.equalsIgnoreCase("video")) {
            eventId = 6;

        } else if (type.toLowerCase().equals("audiotrack")) {
            eventId = 8;

        }

        // Only a failed increment is reported, as a server error, and only while the fragment is
        // alive.
        CoinManager.incrementUserBalanceAsync(coins, false, eventId, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }

                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                } else {
                    return;
                }


            }
        });

    }


    /**
     * Spends the card's coin cost. On success the card id is added to the user's unlocked content
     * locally and an UnlockContent request records it on the server. A failed decrement shows the
     * error and unlocks nothing.
     */
    private void requestUnlockCard(NewsFeedItem item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                    requestBuilder.setPathIds(mainUser.getId(), item.getId());
                    final APIRequest request = requestBuilder.build();
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
                }
            }
        });
    }


    /**
     * Billing callback for a completed purchase. Subscription and VIP products of a non-VIP user
     * go to their own flows and return. Every other purchase, and any purchase by a VIP, flags the
     * matching carousel and CTA cards and records the product as purchased and unlocked.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Only the first product id of the purchase is handled.
        String productId = purchase.getSkus().get(0);
        if(mainUser != null && !mainUser.isObvoMexVip()) {
            SubscriptionPackageData subscriptionPlans = AppDelegate.getInstance().getSubscriptionPlans();
            // A product that matches a subscription plan is saved to the server with the plan's
            // package, type and fixed-period dates.
            if (subscriptionPlans != null && subscriptionPlans.getSelectedSubscriptionSKUId(productId)!=null) {
                CurrentPackagePlan packagePlan = subscriptionPlans.getSelectedSubscriptionSKUId(productId);

                RestContext.saveUserSubscriptionServerOneTimeAsync(packagePlan.getPackage_id() + "", packagePlan.isMerchandiseEnable(), "", purchase.getPurchaseToken(), packagePlan.getType(), productId, packagePlan.getFixed_period_start_date() + "", packagePlan.getFixed_period_end_date(), null);

                return;
            } else if (productId.equals(getString(R.string.IAP_VIP_MONTHLY)) || productId.equals(getString(R.string.IAP_VIP_YEARLY)) || productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
                AppUtils.getselectedSku(productId, mskus);
                mBaseActivity.vipSubscriptionCancelOrRenew(purchase);
                return;
            }
        }

        // The carousel and CTA lists are updated only when they exist. The product is added to the
        // shared purchased map and to the unlocked content either way.
        if (listCarousalCards != null) {
            updateCarousalData(productId);
        }
        if (listCTAButton != null) {
            updateCTAData(productId);
        }
        addPurchasedProductInPurchasedList(productId);
        ContentAccessUtil.addToUnlockContent(productId);


    }

    /**
     * Adds the product to the shared purchased map with empty detail fields, unless it is already
     * there. A missing map is left missing.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> hashMap = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMap.containsKey(productId)) {
                hashMap.put(productId, new CustomSku(productId, "", ""));
            }
        }
    }

    /**
     * Every purchase error code shows the same warning.
     */
    @Override
    public void onPurchaseError(int errorCode) {

        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Flags the first button whose card has the product id. A button without a card ends the whole
     * scan.
     */
    private void updateCTAData(String productId) {
        for (CTAButtonBean card : listCTAButton) {
            NewsFeedItem cardItem = card.getCard();
            if(cardItem == null) return;
            if (!TextUtils.isEmpty(cardItem.getProductId())) {
                if (cardItem.getProductId().equals(productId)) {
                    cardItem.setPurchased(true);
                    break;
                }
            }
        }
    }

    /**
     * Flags the first carousel card with the product id. This needs listCarousalCards to be
     * non-null, which onPurchase checks.
     */
    private void updateCarousalData(String productId) {

        for (NewsFeedItem item : listCarousalCards) {
            if (!TextUtils.isEmpty(item.getProductId())) {
                if (item.getProductId().equals(productId)) {
                    item.setPurchased(true);
                    break;
                }
            }
        }
    }

    /**
     * Billing callback for SKU queries made with this fragment's token. While mskus is null or
     * empty, the list is only stored there. Later calls complete whichever request is waiting,
     * checked in order: a refetch, which shows an error on an empty list, then a pending CTA list,
     * then a pending carousel response.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuList) {
        if (skuList == null)
            return;

        ArrayList<CustomSku> customSkuList = (ArrayList<CustomSku>) AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuList);
        // A list that comes back null returns at the top, so this reply neither fills mskus nor
        // completes a waiting response.
        if (mskus == null || mskus.size() == 0) {
            mskus = customSkuList;
        } else {
            if (isFetchingSkuDetailAgain) {
                isFetchingSkuDetailAgain = false;
                if (skuList == null) {
                    showErrorIAPFetch();
                    return;
                }
                if (skuList.size() == 0) {
                    showErrorIAPFetch();
                    return;
                }
            } else if (isCalledFromCTAButton) {
                // An empty result records the requested ids, including the appended VIP ids, for
                // fetchSkuDetailAgain.
                if (skuList.size() == 0) {
                    if (listProductIdsOfCTA != null && listProductIdsOfCTA.size() > 0)
                        arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
                }
                try {
                    isCalledFromCTAButton = false;
                    // Each SKU is matched to the card buttons by product id. A button without a
                    // card throws NullPointerException, which is caught, and the finally block
                    // still displays the list.
                    for (CustomSku iapItemsbeanSKus : customSkuList) {
                        for (CTAButtonBean cardBean : pendingCTAButtonBeans) {
                            if (iapItemsbeanSKus.getSku().equals(cardBean.getCard().getProductId())) {
                                cardBean.getCard().setSku(iapItemsbeanSKus);
                            }
                        }
                    }

                    HashMap<String, CustomSku> dummyPurchasedList = InAppItemsBean.getInstance().getPurchasedItems();

                    for (CTAButtonBean subSection1 : pendingCTAButtonBeans) {
                        String productId = subSection1.getCard().getProductId();
                        if (productId != null && dummyPurchasedList.containsKey(productId)) {
                            subSection1.getCard().setPurchased(true);
                        }
                    }
                } catch (NullPointerException ignore) {
                    ignore.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The list is shown even when matching failed partway, so the buttons never
                    // stay hidden waiting for SKUs.
                    displayCTAButtonData(pendingCTAButtonBeans);
                }
            } else if (isCalledFromCarouselFeeds) {
                // Same steps for the waiting carousel response. onNewsFeedResponse runs in
                // finally, whatever the matching outcome.
                if (skuList.size() == 0) {
                    if (listProductIdsOfCarousal != null && listProductIdsOfCarousal.size() > 0)
                        arrayListProductIdNotHavingSku.addAll(listProductIdsOfCarousal);
                }
                isCalledFromCarouselFeeds = false;
                try {
                    List<NewsFeedItem> cards = pendingCarousalListData.getCards();
                    for (CustomSku iapItemsbeanSKus : customSkuList) {
                        for (NewsFeedItem cardBean : cards) {
                            if (iapItemsbeanSKus.getSku().equals(cardBean.getProductId())) {
                                cardBean.setSku(iapItemsbeanSKus);
                            }
                        }
                    }
                    HashMap<String, CustomSku> dummyPurchasedList = InAppItemsBean.getInstance().getPurchasedItems();

                    for (NewsFeedItem subSection1 : cards) {
                        String productId = subSection1.getProductId();
                        if (productId != null && dummyPurchasedList.containsKey(productId)) {
                            subSection1.setPurchased(true);
                        }
                    }
                } catch (NullPointerException ignore) {
                    ignore.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    onNewsFeedResponse(pendingCarousalListData);
                }
            }
        }
    }

    private void showErrorIAPFetch() {
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
    }


    /**
     * Stores the user's purchases and then runs the home requests that onActivityCreated deferred
     * until purchases were known.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasedItems) {
        InAppItemsBean.getInstance().setPurchasedItems(purchasedItems);
        executePendingOnActivityResult();
    }

    /**
     * A null SKU shows the fetch error. Otherwise the in-app purchase popup opens with an access
     * bean of unlock type 6 built around the SKU.
     */
    @Override
    public void onIapUnlock(CustomSku customSku) {
        if (customSku == null) {
            showErrorIAPFetch();
            return;
        }
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setUnlockType(6);
        accessControlBean.setProductSku(customSku);
        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);
    }

    /**
     * Adds the search item, visible only with the tab bar. Expanding search hides the other items
     * and collapsing restores them, and a search submit is handled by onQueryTextSubmit.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        if (Constants.IS_TAB_BAR_ENABLED) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            boolean isSearchViewExpanded;

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                /*Used ArrayList to store the Invisible menu indexes*/
                invisibleMenuItem.clear();
                // Example: with items 0, 1 and 2, where item 1 is already hidden, expanding stores
                // [1] and hides all three. Collapsing then shows only 0 and 2.
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible()) {
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }
                isSearchViewExpanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                /*If SerchView is expanded and collapsed there we say it's closed for the second time so we should change the boolean value or else if(!invisibleMenuItem.contains(i)) dont work.*/
                if (isSearchViewExpanded) {
                    for (int i = 0; i < menu.size(); i++) {
                        // use invisibleMenuItem ArrayList which stores menu items which are invisible but not wanted to visible by on click search close.
                        if (!invisibleMenuItem.contains(i)) {
                            menu.getItem(i).setVisible(true);
                        }
                    }
                }
                isSearchViewExpanded = false;
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        AppUtils.changeSearchViewCursor(getContext(), searchView);
        searchView.setOnQueryTextListener(this);
        if (AppUtils.isFeedSearch()) {
            searchView.setQueryHint(getString(R.string.search_hint_text1));
        } else {
            searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()),
                    AppUtils.getAlbumPluralDynamicName(getContext()), AppUtils.getGenrePluralDynamicName(getContext())));

        }
        // Closing the search view restores the same items as collapsing it.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i)) {
                        menu.getItem(i).setVisible(true);
                    }
                }
                return true;
            }
        });
        //changed background color of action bar icon upper layer
        AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
        //changed search text and hint color
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

    }


    /**
     * Collapses search and opens the results. A feed search opens FeedActivity, after setting the
     * from-outside preference; otherwise the advanced audio player opens. The query goes in
     * search_extra.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {

        searchView.clearFocus();

        boolean isFeedSearch = AppUtils.isFeedSearch();


        //It will closed the searchView view
        MenuItemCompat.collapseActionView(searchMenuItem);

        Intent intent;
        if (isFeedSearch) {
            ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
            intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        } else {
            intent = new Intent(getLifecycleActivity(), AdvanceAudioPlayerActivity.class);
        }
        intent.putExtra("search_extra", s);
        startActivity(intent);
        return true;
    }


    /**
     * Picks one text size for the status bar texts from the lengths of the two level names.
     * Examples: 6 and 6 give 11, 12 and 12 give 10, and 20 gives 8. A coin name longer than 9
     * characters sets 9.2, whatever the lengths.
     */
    private void setTextSizeonUserStatusBar(int levelLength, int coinLength) {
        float textSize = 8.0f;
        if (levelLength <= 16 && coinLength <= 16) {
            textSize = 10.0f;
            if (levelLength <= 8 && coinLength <= 8) {
                textSize = 11.0f;
            }

        }
        String coinName = AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()) ? AppSession.getInstance().getObvoMexClient().getCoins_name() : "coins";
        if (coinName.length() > 9) {
            textSize = 9.2f;
        }
        mSupporterMinLevelTxt.setTextSize(textSize);
        mReachedMaxLevelText.setTextSize(textSize);
        mSupporterMaxLevelTxt.setTextSize(textSize);
        textviewUpgradeLevel.setTextSize(textSize);
        mUserPointsTxt.setTextSize(textSize);
    }

    /**
     * Shows a full-screen dialog inviting the user to enable the emoji keyboard, with the client's
     * name in the text. Its button closes the dialog and opens the system input method settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog emojiKeyBoardDialog = new Dialog(mBaseActivity);
        emojiKeyBoardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiKeyBoardDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window = emojiKeyBoardDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiKeyBoardDialog.show();

        TextView emoji_pop_up_text = emojiKeyBoardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) emojiKeyBoardDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // The content height is half the screen width, e.g. 540 px on a 1080 px screen.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        emoji_pop_up_text.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button_activate_emoji_keyboard = (Button) emojiKeyBoardDialog.findViewById(R.id.button_activate_emoji_keyboard);
        AppUtils.changeDrawableSolidColor(getContext(), button_activate_emoji_keyboard.getBackground());
        button_activate_emoji_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiKeyBoardDialog.dismiss();
                Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(i);

            }
        });
    }


    /**
     * Controls the open/close popup dialog on the basis of access control mode.
     */
    private boolean userHasAccess(final FeaturedFeeds featuredFeeds) {

        if (AppSession.getInstance().getMainUser().isGuest() && featuredFeeds.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // Type 4 opens DialogActivity with the feed's AccessControlBean. Types 1 and 3 start the
        // coin and level unlock flows, and 2 and 8 open a plain DialogActivity; each of these
        // returns false. Types 6, 7, 10 and 11, which the card version handles, fall to the
        // default here and return true.
        switch (featuredFeeds.getUnlockType()) {
            case 4:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("access_control_bean", AccessControlBean.from(featuredFeeds));
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(bundle)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(featuredFeeds));
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    if (getLifecycleActivity() != null) {
                        ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(featuredFeeds));
                    }
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            default:
                return true;
        }
    }

    /**
     * Spends the feed's coin cost. On success the feed is unlocked locally and on the server,
     * using getIDWithName as its content id.
     */
    private void requestUnlockCard(final FeaturedFeeds featuredFeeds) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(featuredFeeds.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(featuredFeeds.getIDWithName());
                    APIRequest.Builder apiRequest = RequestBuilder.getBuilder();
                    apiRequest.setPathIds(user.getId(), featuredFeeds.getIDWithName());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, apiRequest.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Opens a card's feed screen, but only when the tab bar is enabled; without it nothing
     * happens.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(item)) {
                // A card that belongs in a feature-topic screen needs that topic in the session
                // and passing access checks. The screen opens on the card's type tab, with the
                // topic's logo settings.
                FeaturedFeeds feeds = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                if (feeds == null)
                    return;
                if (!userHasAccess(feeds))
                    return;
                Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());

                intent.putExtra("newsfeed_show_logo_or_title", feeds.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feeds.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());

                // These flags bring an existing instance of the screen to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            }
        }
    }

    /**
     * Sets GET_TIME for merchandise_item and concert_ticket cards. This needs the item's content
     * to be non-null.
     */
    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        boolean isRequiredGetTime = (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) ? true :
                item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("concert_ticket") ? true : false;
        if (isRequiredGetTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    /**
     * Loads the main feed filters, stores them in the session, and preloads the first feed page. A
     * failure only shows the error.
     */
    private void requestContentFilterList() {

        RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                List<String> cardTypeFilterList = null;
                FeedFilterObject feedFilterObject = (FeedFilterObject) response;
                if (feedFilterObject.getFeed_filters() != null) {
                    List<FeedFilter> list = feedFilterObject.getFeed_filters();
                    AppSession.getInstance().setFeedsFilterMap(list);
                    if (!list.isEmpty()) {
                        FeedFilter feedFilter = list.get(0);
                        cardTypeFilterList = feedFilter.getCardTypes();
                    }
                }

                if (isAlive() && getBaseActivity() != null) {
                    // With enable_all_content_filter, the first page loads unfiltered (null).
                    // Otherwise it uses the first filter's card types, or null when there are no
                    // filters.
                    RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(), (!feedFilterObject.isEnable_all_content_filter()) ? cardTypeFilterList : null);
                }
            }
        });
    }

    /**
     * Looks up the schedule for a landing-page card and opens its event screen. Only a
     * ScheduleModel response opens anything.
     */
    private void openScheduleLandingPage(NewsFeedItem feedItem) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getScheduleFromFeedId(feedItem.getId(), response -> {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            if (response instanceof ScheduleModel) {
                ScheduleModel scheduleModel = (ScheduleModel) response;
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), scheduleModel.getId());
            }
        });
    }

    /**
     * Opens a tapped card according to its type. Landing pages skip the access check; every other
     * type must pass userHasAccess first. Types without a specific branch open on their feed
     * screen.
     */
    private void onCardClicked(NewsFeedItem feedItem) {
        if (feedItem != null && feedItem.getType().equalsIgnoreCase("LandingPage")) {
            openScheduleLandingPage(feedItem);
        } else {
            if (!userHasAccess(feedItem)) return;
            if (feedItem.getType().toLowerCase().equals("video")) {
                playVideo(feedItem);
            } else if (feedItem.getType().toLowerCase().equals("episode")) {// open video player
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), this);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("movieextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), this, null);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("seasonextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), this);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("movie")) {// open video player
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), this, null);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("series")) {// open video player
                try {
                    // When the client enables the season page, a series opens ShowsListActivity in
                    // mode 11. Otherwise the series plays directly, wrapped in a one-card
                    // NewsFeedResponse.
                    if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("id", feedItem.getContent().getId());
                        mBundle.putString("series_title", feedItem.getContent().getTitle());
                        mBundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                        ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                    } else {
                        showProgressDialog(R.string.dialog_msg_wait);
                        NewsFeedResponse mDataSet = new NewsFeedResponse();
                        mDataSet.setCard(feedItem);
                        AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, mDataSet, getBaseActivity(), this, "" + feedItem.getSlug(), null);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("article")) {// open article
                openArticle(feedItem);
            } else if (feedItem.getType().toLowerCase().equals("comic")) {// open comic book
                if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                    }
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                    }
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "comic",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("socialitem")) {// open social item
                if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "socialitem",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("product")) {// open product detail
                // A product card opens its photo in ImageViewActivity when its filter does not
                // lock photos to content. Merchandise and concert tickets go to the feed screen.
                // Otherwise the URL or the internal content opens, with a buy analytics event.
                FeedFilter mFeedfilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());
                if (mFeedfilter != null && !mFeedfilter.isLockPhotoToContent()) {
                    Intent intentImageView = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    intentImageView.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intentImageView);
                } else if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {// open product detail
                    openFeedActivity(feedItem);
                } else if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {// open product detail
                    openFeedActivity(feedItem);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "product",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("audiotrack")) {
                // An audio track with a store URL opens that URL and rewards listening. With AAP
                // enabled, albums, playlists and single tracks open their players. Otherwise the
                // feed screen opens.
                String urlToPlay = feedItem.getContent().getGooglePlayUrl();
                if (!StringUtils.isBlank(urlToPlay)) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), feedItem.getType(), "");
                    }
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), urlToPlay, false, false, null);
                } else if (com.obvomex.ObvoMex.Constants.IS_AAP_ENABLED) {
                    if (feedItem.isAudioAlbum()) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).openPlayerForAlbum(feedItem, getLifecycleActivity());
                        }
                    } else if (feedItem.isAudioPlaylist()) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).openPlayerForPlaylist(feedItem, getLifecycleActivity());
                        }
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), feedItem.toBundle());
                    }
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("photo") && feedItem.getContent().getChild_card_type() != 1) {
                if (feedItem.getContent().isVr_photo()) {
                    Intent mIntent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);
                    mIntent.putExtra("is_vr_image_enabled", true);
                    mIntent.putExtra("extra_card_id", feedItem.getId());
                    mIntent.putExtra("vr_video_file_title", feedItem.getContent().getTitle());
                    mIntent.putExtra("vr_pano_image_url", feedItem.getAftyDiscussionImageUrlForLargePhoto());
                    AppUtils.setExtraIntentInVR(mIntent, getContext());
                    ObvoMexClient responseEX = AppSession.getInstance().getObvoMexClient();
                    if (responseEX != null) {
                        mIntent.putExtra("app_theme_color", responseEX.getAppThemeColor());
                        mIntent.putExtra("vr_alert_icon", responseEX.getVr_alert_icon());
                        mIntent.putExtra("vr_alert_description", responseEX.getVr_alert_description());
                        mIntent.putExtra("extra_avtar_image_shape", responseEX.getShape().toString());
                    }
                    startActivity(mIntent);
                } else {
                    Intent intentImageView = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    intentImageView.setData(Uri.parse(feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intentImageView);
                }
            } else if (feedItem.getType().toLowerCase().equals("clientchallenge")) {// open challenge
                // Challenges need a registered user. Child type 1 opens the referral screen. An
                // already-unlocked challenge with no instant reward shows its alert text, or a
                // default message. All other challenges open on their feed screen.
                if (!mBaseActivity.checkGuestUserWithWarning()) {
                    return;
                } else if (feedItem.getContent().getChild_card_type() == 1) {
                    Intent mIntent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
                    mIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feedItem));
                    startActivity(mIntent);
                } else if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feedItem.getId())) && feedItem.getContent().getInstantReward() == null) {
                    String DEFAULT_CHALLENGE_MESSAGE = getString(R.string.message_challenge_already_completed);
                    if (feedItem.getContent().getAlert_description() != null && feedItem.getContent().getAlert_description().length() > 0) {
                        DEFAULT_CHALLENGE_MESSAGE = feedItem.getContent().getAlert_description();
                    }
                    String DEFAULT_CHALLENGE_BTN_TITLE = "";
                    if (feedItem.getContent().getAlert_button_title() != null && feedItem.getContent().getAlert_button_title().length() > 0) {
                        DEFAULT_CHALLENGE_BTN_TITLE = feedItem.getContent().getAlert_button_title();
                    }
                    mBaseActivity.showWarningDialog(DEFAULT_CHALLENGE_MESSAGE);
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
                // Feature-topic cards, with the tab bar enabled, send a view event and open their
                // topic with no access check.
                AppUtils.sendFeedTopicViewEvent(feedItem.getThemeInfo().getName());
                launchFeedTopic(feedItem.getThemeInfo().getId(), feedItem.getThemeInfo().getName());
            } else {
                openFeedActivity(feedItem);
            }
        }
    }

    /**
     * Asks billing for the user's in-app purchases. The answer arrives in onGetPurchases, which
     * then runs the deferred home requests.
     */
    private void requestFetchPurchases() {
        mBaseActivity.getBilling().requestGetPurchases(billingManagerRequestToken, "inapp");
    }

    /**
     * Opens a feature topic only when the session knows it. Otherwise a warning says it was
     * disabled in the CMS.
     */
    private void launchFeedTopic(int featuredFeedId, String featuredFeedName) {
        if (AppSession.getInstance().getFeaturedFeedByID(featuredFeedId) != null) {
            Intent mintent = new Intent(mActivity, FeaturedFeedActivity.class);
            mintent.putExtra("selected_featured_feed_id", featuredFeedId);
            mintent.putExtra("selected_featured_feed_name", featuredFeedName);
            mintent.putExtra("extra_from_class", HomeActivity.class.getName());
            mintent.setFlags(0);
            startActivity(mintent);
        } else {
            showWarning(R.string.error_disable_from_cms);
        }
    }

    /**
     * Maps the configured audio screen number to an opener. 0, 2 and 4 open album screens with
     * different arguments, 1 opens playlists, 3 opens the player with downloads, and any other
     * value opens the advanced audio player.
     */
    private void launchAAPTopic(int position) {
        switch (position) {
            case 0:
                AppUtils.openAlbumActivity(getLifecycleActivity(), 0);
                break;
            case 1:
                AppUtils.openPlaylistActivity(getLifecycleActivity(), 1);
                break;
            case 2: {
                AppUtils.openAlbumActivity(getLifecycleActivity(), 2);
            }
            break;
            case 3: {
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(getLifecycleActivity(), false);
            }
            break;
            case 4: {
                AppUtils.openAlbumActivity(getLifecycleActivity(), 1);
            }
            break;
            default: {
                ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity());
            }
        }
    }

    /**
     * Opens episodes, series, season extras, movies and movie extras after
     * ContentAccessUtil.userHasAccess allows them. Other types do nothing. callingObj is passed to
     * the players as the fragment they report back to.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment callingObj) {
        if (feedItem != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, this)) {
                return;
            }
            switch (feedItem.getType().toLowerCase()) {
                case "episode": {// open video player
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), callingObj);
                }
                break;
                case "series": {// open video player
                    try {
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle mBundle = new Bundle();
                            mBundle.putLong("id", feedItem.getContent().getId());
                            mBundle.putString("series_title", feedItem.getContent().getTitle());
                            mBundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse mDataSet = new NewsFeedResponse();
                            mDataSet.setCard(feedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, mDataSet, getBaseActivity(), callingObj, "" + feedItem.getSlug(), null);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
                case "seasonextra": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), callingObj);
                }
                break;
                case "movie": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), callingObj, null);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
                case "movieextra": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), callingObj, null);
                }
                break;
            }
        } else {
            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + feedItem);
        }
    }

    /**
     * Only request code 23, which comes from the OpenID login started in the touch listener, is
     * handled, and only with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent mIntent) {
        super.onActivityResult(requestCode, responseCode, mIntent);
        if (requestCode == 23 && responseCode == Activity.RESULT_OK) {
            loginUser(mIntent);
        }
    }

    /**
     * Builds the OpenID login request from the returned authorization code, the device id and
     * type, and the push token when that is enabled. The async reply goes to onResponseRegister
     * while the fragment is alive. A request that fails to build shows its error.
     */
    private void loginUser(Intent mIntentData) {
        showProgressDialog(R.string.dialog_msg_wait);
        try {
            RequestBuilder.FBUserBuilder mBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject accessJsonObj = new JSONObject();
            accessJsonObj.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            mBuilder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            mBuilder.setAuthorizationCode(mIntentData.getStringExtra("code"));
            mBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            mBuilder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                mBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            APIRequest params = mBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());
            RestContext.loginUserWithOpenIdAsync(params, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
                @Override
                public void onResult(com.obvomex.ObvoMex.api.model.response.Response responseEX) {
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(responseEX);
                }
            });
        } catch (ErrorFilling errorFilling) {
            dismissProgressDialog();
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * On success the returned user is stored in the app delegate, the user manager and the
     * session, and the header is redrawn when enabled. Error code 422 goes to checkIfUserIsBlock,
     * 404 to checkIfUsernameNotFound, and anything else to a general warning.
     */
    private void onResponseRegister(com.obvomex.ObvoMex.api.model.response.Response response) {
        dismissProgressDialog();
        if (response.isSuccess()) {
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser) response);
            if (AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()) {
                showRequriedView();
            }
        } else {
            if (response.getRestError().getErrorCode() == 422) {
                checkIfUserIsBlock(response);
            } else if (response.getRestError().getErrorCode() == 404) {
                checkIfUsernameNotFound(response);
            } else {
                showWarningDialog(R.string.warning_msg_login_general_error);
            }
        }
    }

    //refresh home fiagement
    private void refreshPage() {
        // Detaching and reattaching the fragment destroys and rebuilds its view, so the view setup
        // and requests run again with the current location.
        try {
            if (getFragmentManager() != null) {
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Reads the error body as JSON and shows username.message when present. For a body like
     * {"username":{"message":"not found"}}, "not found" is shown. A body that does not parse shows
     * the general login warning.
     */
    private void checkIfUsernameNotFound(Response response) {
        try {
            String mErrorBody = response.getHttpStatusMsg();
            JSONObject mJsonObject = new JSONObject(mErrorBody);
            if (mJsonObject.has("username")) {
                JSONObject mSubJsonObject = mJsonObject.getJSONObject("username");
                if (!(mSubJsonObject == null) && mSubJsonObject.has("message")) {
                    showWarningDialog(mSubJsonObject.optString("message"));
                }
            }
        } catch (Exception exp) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

  /**
   * Builds the events section: its title and colors, a link to the full itinerary list, a rounded
   * background image, and a list filled from the home-screen events request. The text color must
   * parse as a color, since Color.parseColor throws otherwise.
   */
  private void initializeEvents(View view) {
    RecyclerView recyclerView = ( RecyclerView) view.findViewById(R.id.rvEvents);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setNestedScrollingEnabled(false);

    if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name()))
      ((TextView)view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());

    if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()))
    {
      ((TextView)view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
      ((TextView)view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
      view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor( AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
    }

    ((TextView)view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent =
            new Intent(getLifecycleActivity(), ItineraryListActivity.class);
        startActivity(intent);
      }
    });

    final RoundedImageView eventsBack = (RoundedImageView) view.findViewById(R.id.iv_events_background);
    final Drawable backgroundDrawable = eventsBack.getBackground();
    // Rounds the background shape's corners by 30 when it is a GradientDrawable.
    if (backgroundDrawable != null && (backgroundDrawable instanceof GradientDrawable)) {
      ((GradientDrawable) backgroundDrawable).setCornerRadius(30f);
    }
    // Returning false from the listener lets the library carry on with its usual handling. A
    // failed load fills the background shape with the configured event color instead.
    Glide.with(getLifecycleActivity())
        .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
        .asBitmap()
        .listener(new RequestListener<String, Bitmap>() {
          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target,
              boolean isFirstResource) {
            setEventBackgroundColor(backgroundDrawable);
            return false;
          }

          @Override public boolean onResourceReady(Bitmap resource, String model,
              Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            eventsBack.setRadius(30);
            eventsBack.setImageBitmap(resource);
            eventsBack.setRadius(30);
            return false;
          }
        })
        .into(eventsBack);

    // A successful response replaces the list's adapter. A failure leaves the list empty.
    RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
      @Override
      public void onResult(Response entity) {
        if (entity != null && entity.isSuccess()) {
          ItineraryResponse eventResponse = (ItineraryResponse) entity;
          EventsItineraryAdapter merchandiseAdapter = new EventsItineraryAdapter(getContext(),
              eventResponse, eventResponse.getItinerary_events());
          recyclerView.setAdapter(merchandiseAdapter);
        }
      }
    });
  }

  /**
   * Fills the events background with the configured color. Nothing changes for a non-gradient
   * shape or a blank color, and a color that does not parse is only printed.
   */
  private void setEventBackgroundColor(Drawable backgroundDrawable) {
    if(backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
      if (AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(
          AppSession.getInstance()
              .getObvoMexClient()
              .getHome_screen()
              .getEvent_background_color())) {
        try {
          ((GradientDrawable) backgroundDrawable).setColor(Color.parseColor(
              AppSession.getInstance()
                  .getObvoMexClient()
                  .getHome_screen()
                  .getEvent_background_color()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Builds the merchandise section: a two-column grid with 15 px side spacing, the title and
   * colors, a view-all link, the product request, and a countdown timer for sale items. A scroll
   * listener keeps the timer's set of visible rows current.
   */
  private void initializeMerchandiseSection(View view) {
    recyclerViewMerchandise = (RecyclerView) view.findViewById(R.id.rvMerchandise);
    RecyclerView.LayoutManager mLayoutManager =
        new GridLayoutManager(getContext(), 2);
    recyclerViewMerchandise.setLayoutManager(mLayoutManager);
    recyclerViewMerchandise.setNestedScrollingEnabled(false);
    recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

    if (!TextUtils.isEmpty(AppSession.getInstance()
        .getObvoMexClient()
        .getHome_screen()
        .getMerchandise_name())) {
      ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance()
          .getObvoMexClient()
          .getHome_screen()
          .getMerchandise_name());

      if (!TextUtils.isEmpty(AppSession.getInstance()
          .getObvoMexClient()
          .getHome_screen()
          .getMerchandise_text_color())) {
        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance()
            .getObvoMexClient()
            .getHome_screen()
            .getMerchandise_text_color()));
        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance()
            .getObvoMexClient()
            .getHome_screen()
            .getMerchandise_text_color()));
        view.findViewById(R.id.underlineView_merchandise)
            .setBackgroundColor(Color.parseColor(AppSession.getInstance()
                .getObvoMexClient()
                .getHome_screen()
                .getMerchandise_text_color()));
      }
    }
    ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        intent.putExtra("TAB_NAME", "Product");
        startActivity(intent);
      }
    });

    // These locals shadow the fields and take the location from AppDelegate instead of from
    // HomeActivity.
    String latitude = null, longitude = null;
    Location location = AppDelegate.getInstance().getCurrentLocation();
    if (location != null) {
      latitude = location.getLatitude() + "";
      longitude = location.getLongitude() + "";
    }
    String age = null, gender = null;
    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance()
        .getMainUser()
        .isGuest()) {
      try {
        if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())){
          DateTime date =
              DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance()
                      .getMainUser()
                      .getBirthDate()),
                  DateTimeFormat.forPattern("MM/dd/yyyy"));
          // Age is the whole years from the birth date to now.
          age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
        }
      } catch (Exception e) {
        AndroidLogger.logException(e.getMessage());
      }
      gender = AppSession.getInstance().getMainUser().getGender();
      if (gender != null) gender = gender.toLowerCase();
    }
    RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
      @Override
      public void onResult(Response entity) {
        if (entity != null && entity.isSuccess()) {
          NewsFeedResponse newsFeedResponse = (NewsFeedResponse) entity;
          newsFeedItems = newsFeedResponse.getCards();
          merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), HomeFragment.this, newsFeedItems);
          try {
            // A new product response first stops any running timer task, so that only one task
            // updates the list.
            if (newsFeedResponse.isHasProduct()) {
              if (customRunnable != null) {
                customRunnable.finishTask();
                if (timer != null) {
                  timer.cancel();
                  timer.purge();
                }
              }
              // The offset is the device clock minus the time in the response. If the device reads
              // 1,000,500 ms and the response 1,000,000 ms, the offset is 500 ms. The task ticks
              // every 1000 ms from now.
              long time_offset = Calendar.getInstance().getTimeInMillis()
                  - newsFeedResponse.getDeviceTime();
              customRunnable =
                  new SaleTimerTask(getLifecycleActivity(), recyclerViewMerchandise,
                      merchandiseHomeScreenAdapter);
              customRunnable.setElapsed_time(time_offset);
              timer = new Timer();
              timer.scheduleAtFixedRate(customRunnable, 0, 1000);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
        }
      }
    }, latitude, longitude, age, gender);

    // Keeps the sale timer's map of visible merchandise view holders up to date.
    recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Rebuilds the timer task's map of visible merchandise rows under its lock, so the task
        // never works from a map that is half rebuilt.
        if (customRunnable != null) {
          synchronized (customRunnable.getEventsViewHolderHashMap()) {
            customRunnable.getEventsViewHolderHashMap().clear();

            LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
            // The loop runs from the first visible position through first + child count,
            // inclusive. With first 2 and 4 children, positions 2 to 6 are checked. Positions
            // beyond the item list are skipped by the size test.
            int lastVisibleItem = pastVisiblesItems + visibleItemCount;
            if (pastVisiblesItems != -1 && lastVisibleItem != -1) {
              for (int i = pastVisiblesItems; i <= lastVisibleItem; i++) {
                try {
                  if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter() != null)) {

                    if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems()
                        != null
                        & i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter())
                        .getNewsFeedItems()
                        .size()) {

                      NewsFeedItem newsFeedItem = (NewsFeedItem) ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter())
                          .getNewsFeedItems()
                          .get(i);
                      if (isMerchandiseItem(newsFeedItem)) {
                        customRunnable.getEventsViewHolderHashMap()
                            .put(i, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(i));
                      }
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
    });
  }

  /**
   * A merchandise row has an Internal, External or Shopify merchandise product type. Internal and
   * Shopify products also need a merchandise_item or concert_ticket category; external ones
   * qualify with any category.
   */
  private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
    if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null && (newsFeedItem
        .getContent()
        .getProductType()
        .equalsIgnoreCase("InternalMerchandise")
        || newsFeedItem.getContent()
        .getProductType()
        .equalsIgnoreCase("ExternalMerchandise")
        || newsFeedItem.getContent()
        .getProductType()
        .equalsIgnoreCase("ShopifyMerchandise"))) {

      if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent()
          .getCategory()
          .equalsIgnoreCase("merchandise_item")
          || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
        return true;
      } else if (newsFeedItem.getContent()
          .getProductType()
          .equalsIgnoreCase("ExternalMerchandise")) {
        return true;
      }
    }
    return false;
  }

  /**
   * The position is remembered so that onResume can recheck that row's lock after the opened
   * screen closes.
   */
  @Override public void onBuyNowClicked(int updateBuyNowPosition, NewsFeedItem newsFeedItem) {
    this.updateBuyNowPosition = updateBuyNowPosition;
    if (newsFeedItem != null) {
      openDetailScreen(newsFeedItem, updateBuyNowPosition);
    }
  }

  /**
   * Opens a merchandise item. A laid-out row whose buy button is disabled ignores the tap, and an
   * item failing userHasAccess stops. Internal and Shopify products open the variant or concert
   * screen for registered users; anything else opens its URL, when one exists.
   */
  private void openDetailScreen(NewsFeedItem newsFeedItem, int updatePosition) {

    MerchandiseHomeScreenAdapter.EventsViewHolder eventsViewHolder =
        (MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(updatePosition
            ,recyclerViewMerchandise);

    if ((eventsViewHolder != null && !eventsViewHolder.btnBuy.isEnabled())) {
      return;
    }

    if(!userHasAccess(newsFeedItem)) {
      return;
    }

    // Shopify products also send an interaction event before the guest check.
    if (newsFeedItem.getContent().getProductType() != null &&
        (newsFeedItem.getContent()
            .getProductType()
            .equalsIgnoreCase("InternalMerchandise")
            || newsFeedItem.getContent()
            .getProductType()
            .equalsIgnoreCase("ShopifyMerchandise"))
        && newsFeedItem.getType().toLowerCase().equals("product")
        ) {

      if (newsFeedItem.getContent()
          .getProductType()
          .equalsIgnoreCase("ShopifyMerchandise")) {
        AppDelegate.getInstance()
            .getGoogleAnalyticsProvider()
            .sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
      }

      if (getBaseActivity().checkGuestUserWithWarning()) {

        if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent()
            .getCategory()
            .equalsIgnoreCase("merchandise_item")) {

          ProductVariantActivity.start(getBaseActivity(), newsFeedItem);
        } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent()
            .getCategory()
            .equalsIgnoreCase("concert_ticket")) {

          ConcertActivity.start(getBaseActivity(), newsFeedItem);
        }
      }
    } else {
      String url = newsFeedItem.getContent().getUrl();
      if (StringUtils.isBlank(url)) return;
      AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent()
              .isUse_restricted_internal_browser(), url,
          !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
    }
  }

  /**
   * Returns the view holder at an adapter position, or null when that row is not laid out. Both
   * branches perform the same lookup.
   */
  public RecyclerView.ViewHolder getViewByPosition(int pos, RecyclerView recyclerView) {
    RecyclerView.ViewHolder holder;
    if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
      int firstListItemPosition =
          ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      holder = recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);

    } else {
      int firstListItemPosition =
          ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      holder = recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
    }

    return holder;
  }

  @Override public void onPurchaseConsumed(Purchase purchase) {
  }

  @Override public void onReady() {

  }

  @Override public void onPurchaseConsumeError(int respondeCode) {

  }

  @Override public boolean onBackButtonPressed() {
    return false;
  }

  private void initializeWebView() {
  }

  /**
   * Pages the feature topics three per page, with each page fragment built by
   * ScreenSlidePageFragment.getInstance from the whole list and its page position.
   */
  private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
    List<FeaturedFeeds> featureFeedList;
    private ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape;

    public ScreenSlidePagerAdapter() {
      super(getChildFragmentManager());
    }

    public ScreenSlidePagerAdapter(FragmentManager fm, List<FeaturedFeeds> feeds,
        ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape) {
      super(fm);
      this.featureFeedList = feeds;
      this.featuredFeedShape = featuredFeedShape;
    }

    @Override
    public Fragment getItem(int position) {
      ScreenSlidePageFragment obj =
          ScreenSlidePageFragment.getInstance(position, featureFeedList, mNumPages,
              featuredFeedShape);
      obj.setViewPager(mViewPager);
      return obj;
    }

    @Override
    public int getCount() {
      // The page count is the feed count divided by 3, rounded up. 7 feeds give 7 / 3 = 2 plus 1
      // for the remainder, so 3 pages.
      mNumPages = featureFeedList.size() / 3;
      if (featureFeedList.size() % 3 > 0) {
        mNumPages++;
      }
      return mNumPages;
    }
  }

  /**
   * Plain holder for an image, title and badge string.
   */
  public class FeedBean {
    public String image;
    public String title;
    public String badge;

    public FeedBean(String image, String title, String badge) {
      super();
      this.image = image;
      this.title = title;
      this.badge = badge;
    }
  }

  @Override public boolean onQueryTextChange(String newText) {
    return false;
  }
}
