/*
 * Builds the home screen: a user status bar, a carousel, rows of call-to-action buttons, an HTML
 * widget, and optional events and merchandise lists, each enabled by client configuration. Loading
 * runs as a chain. onActivityCreated loads the feed filters and, once the purchased-items map
 * exists, the carousel and the featured feeds. The featured feeds response requests the CTA rows,
 * and the CTA response loads the HTML widget. Carousel cards and CTA buttons that carry unowned
 * products wait in pending fields while SKU details are queried, and onSkuDetails finishes
 * whichever flag is set. Purchase callbacks and broadcasts mark cached items as purchased, and a
 * location change rebuilds the fragment.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.content.res.Resources;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import java.text.DecimalFormat;
import java.util.Arrays;
import android.app.Dialog;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import org.json.JSONException;
import android.net.Uri;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.TouchDelegate;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;
import org.json.JSONObject;
import androidx.recyclerview.widget.GridLayoutManager;
import com.android.billingclient.api.Purchase;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import java.util.Calendar;

/**
 * Acts as its own listener for search queries, billing events, merchandise buy clicks, back
 * presses, carousel item clicks and in-app unlock results. All of these callbacks therefore arrive
 * on this one instance and share its fields, especially the pending SKU data and the flags that
 * route SKU responses.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
		BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener,
		ContentAccessUtil.IapUnlockCallback {

	/**
	 * Handed to the carousel in getCarousalView through setScrollViewRef, so it must be looked up
	 * before that call runs.
	 */
	private CScrollView mScrollView;
	private LinearLayout mainView;
	/**
	 * Request code for the OpenID login activity. onActivityResult compares against the same
	 * value, 23, written there as a literal.
	 */
	private static final int REQUEST_CODE_OPEN_ID = 23;
	private static final int REQUEST_CODE_LOGIN = 36;
	private Activity mActivity;
	private BaseActivity mBaseActivity;
	private SearchView searchView;
	private MenuItem searchMenuItem;
	private View layoutRegisteredUser;
	private LinearLayout layoutGuestUser;
	private ImageView mProfileImage, imageviewHeaderDc;
	private TextView mReachedMaxLevelText;
	private TextView mUserPoints, mSupporterMinLevelTxt, mSupporterMaxLevelTxt;
	/**
	 * mWebview renders the widget first. mWebviewForPercent is shown in its place only after the
	 * rendered page has been measured and the widget needs a recomputed initial scale.
	 */
	private WebView mWebview, mWebviewForPercent;
	private TextView mRegisterText;
	private TextView mUserPointsTxt;
	private View mHtmlWidgetLayout;
	private ImageView statusBarBg;
	private View topProfileStatus;
	private ProgressBar progressLevel;
	/**
	 * Set after the first progress animation, so later status bar refreshes set the progress
	 * directly without animating again.
	 */
	private boolean mIsProgressAnimated;
	private Button buttonLogin;
	private Button buttonRegister;
	/**
	 * True once the widget's scale is settled, either from a declared pixel width in the HTML or
	 * from the first onPageFinished measurement. It stops later page loads from measuring and
	 * swapping WebViews again.
	 */
	private boolean isAlreadyCalculated;
	private TextView mtextview_lifetime, textviewUpgradeLevel;
	private View  divider;

	// Carousal View
	private View carousalViewLayout;
	private CarousalView mCarousalView;

	/**
	 * Shared by the carousel, featured feed, CTA and HTML widget requests. Each request refreshes
	 * these from the host activity's last location when one exists and otherwise keeps the
	 * previous values, which may still be null. Worker threads read them after the main thread has
	 * written them.
	 */
	String latitude = null;
	String longitude = null;
	/**
	 * Key under which this fragment registers with the billing manager. Every billing query and
	 * purchase request passes it, so results come back to this instance, and onDestroy removes the
	 * listener with the same key.
	 */
	private int billingManagerRequestToken = this.hashCode();
	/**
	 * These three flags are read from the client's home screen configuration in onActivityCreated.
	 * A missing configuration object at any level counts as disabled.
	 */
	private boolean isUserStatusBarshown = false;
	private boolean isCarouselShown = false;
	private boolean isHTMLWidgetVisble = false;
	/**
	 * Indices of menu items that were already hidden when the search view expanded. Collapsing or
	 * closing the search restores only the items that were visible before.
	 */
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
	/**
	 * Product ids from the latest carousel and CTA responses that are not yet purchased. They are
	 * the ids sent for SKU details, and they are copied into arrayListProductIdNotHavingSku when
	 * the query returns no SKUs.
	 */
	private ArrayList<String> listProductIdsOfCarousal, listProductIdsOfCTA;
	/**
	 * Timer that runs customRunnable once a second for the merchandise sale countdowns. Both are
	 * replaced when new product data arrives and are cancelled in onDestroy.
	 */
	private Timer timer;
	private View layoutTopHeader;
	/**
	 * Rows from the last CTA response. getCtaRows replaces each row's button list with only its
	 * home CTA buttons when the rows are drawn.
	 */
	private List<CTARowBean> ctaRowBeanList;
	/**
	 * Buttons actually shown on the home screen, filled by displayCTAButtonData and searched when
	 * a purchase must be reflected. findViewByIds recreates it empty each time the view is built.
	 */
	private ResponseList<CTAButtonBean> listCtaButtons;
	/**
	 * Responses held back while SKU details are fetched. onSkuDetails attaches the SKUs to them
	 * and then displays them.
	 */
	private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
	private NewsFeedResponse pendingCarousalListData;
	/**
	 * Set when the carousel asks for SKU details and cleared by onSkuDetails.
	 * isCalledFromCTAButton plays the same role for CTA buttons and is checked first, so one SKU
	 * response completes at most one of the two.
	 */
	private boolean isCalledFromCarouselFeeds;
	private Typeface typeface;
	/**
	 * Cards currently in the carousel. Purchase updates flip their purchased flag in place on
	 * these same objects.
	 */
	private ArrayList<NewsFeedItem> listCarousalCards;
	/**
	 * A location change while paused sets doRefreshOnResume, and onResume then rebuilds the page
	 * instead of doing its normal refresh. isInBackground is true between onPause and onResume.
	 */
	private boolean doRefreshOnResume = false;
	private boolean isInBackground = false;
	/**
	 * Screen width in pixels of the default display. CTA row heights and button widths are given
	 * as percentages of it.
	 */
	private int screenWidth;
	private ProgressBar carousalProgressBar;
	private CountDownTimerView countDownTimerView;
	private SaleTimerTask customRunnable = null;
	private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
	private RecyclerView recyclerViewMerchandise = null;
	private List<NewsFeedItem> newsFeedItems = null;
	/**
	 * Adapter position of the last merchandise item whose buy button was pressed, or -1 when there
	 * is none. onResume rechecks that item's lock state once and then resets the position.
	 */
	private int updateBuyNowPosition = -1;
	public static final String TAG = "MosaicHomeFragment";
	private boolean isCalledFromCTAButton;
	/**
	 * Set when the subscription CTA opens something. The next onStart refreshes the user and
	 * clears the flag.
	 */
	private boolean isOpenUrl;
	/**
	 * False when the featured feeds response hides the main feed. The value is passed to the host
	 * activity when the home icon is configured.
	 */
	private boolean doHaveMainFeed;
	/**
	 * Set by fetchSkuDetailAgain, so that the next SKU response only reports an empty result
	 * instead of updating carousel or CTA data.
	 */
	private boolean isFetchingSkuDetailAgain;
	/**
	 * SKUs from the SKU response received while this list is empty and the user is not VIP.
	 * onPurchase passes them to AppUtils.getselectedSku for VIP purchases.
	 */
	private List<CustomSku> mskus;
	/**
	 * Random tag of the latest carousel request. A direct response is applied only if its tag is
	 * still current, so an older request that finishes late is ignored.
	 */
	private String requestTag;
	/**
	 * Product ids for which a CTA or carousel SKU query returned nothing. fetchSkuDetailAgain
	 * queries them again. The list only grows and is never cleared.
	 */
	private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

	/**
	 * Registered in initMethod for five actions, but onReceive has branches only for the product
	 * purchase and the location change. The other registered actions are received here with no
	 * effect.
	 */
	private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("user_product_purchase_success")) {
				String productId = intent.getStringExtra("purchase_product_id");
				// The purchased map is updated before the cached lists. Later product id filtering
				// therefore skips this product even when neither list holds it.
				addPurchasedProductInPurchasedList(productId);
				updateCarousalAndCTAForPurchasedProduct(productId);
			} else if (intent.getAction() != null
							&& intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
				// refresh later if the fragment is not in the foreground
				if (isInBackground) {
					doRefreshOnResume = true;
				} else {
					refreshPage();
				}
			}
		}
	};

	// dims the touched view and handles login, register and profile clicks
	private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
		@Override public boolean onTouch(View view, MotionEvent event) {
			// The masked action drops the pointer index bits, so multi-touch events are compared
			// by type only.
			int action = event.getActionMasked();
			// A cancel restores full opacity, so a view dimmed on touch-down does not stay faded
			// when the gesture is taken away from it.
			if (action == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1.0f);
				return true;
			}
			// Every event is consumed, so the views' own click listeners never fire. Login,
			// register and profile navigation all happen here on ACTION_UP, even when the finger
			// was lifted outside the view.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					view.setAlpha(0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					view.setAlpha(1.0f);
					if (view == buttonLogin) {
						// With OpenID on and the community not private, login goes through the
						// OpenID activity, and its result returns to onActivityResult. Otherwise
						// the user form fragment opens with state 0, while the register button
						// below passes state 1.
						if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
							startActivityForResult(new Intent(getLifecycleActivity(), OpenIdLoginActivity.class),
											REQUEST_CODE_OPEN_ID);
						} else {
							Bundle args = new Bundle();
							args.putInt("userform_state", 0);
							((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
											.withArgs(args).addToBackStack().segueTo();
						}
					} else if (view == buttonRegister) {
						Bundle args = new Bundle();
						args.putInt("userform_state", 1);
						((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
										.withArgs(args).addToBackStack().segueTo();
					} else if (view == layoutTopHeader || view == layoutRegisteredUser) {
						// The header and registered-user views get this listener only for
						// logged-in users in tab bar mode, so this branch opens the profile only
						// in that case.
						ApplicationPager.openProfile(mBaseActivity, null);
					}
					return true;
				default:
					return true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The host is cast to BaseActivity here and used by every billing, dialog and navigation
		// call, so the fragment only works inside a BaseActivity.
		this.mBaseActivity = (BaseActivity) getBaseActivity();

    /* Display information variable */
		Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Raw width of the default display, for example 1080, which the CTA sizing later
		// multiplies by percentages.
		screenWidth = metrics.widthPixels;
		// The billing listener and broadcast receiver are registered once per fragment instance
		// here, not once per view. A rebuild by refreshPage therefore does not register them
		// again.
		initMethod();
	}

	private void initMethod() {
		// The listener is registered before the SKU request below, so that its response reaches
		// onSkuDetails.
		mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);

		// This is the first SKU list requested. While mskus is empty and the user is not VIP,
		// onSkuDetails keeps whatever arrives as mskus.
		AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBilling(),
				billingManagerRequestToken);

		IntentFilter filter = new IntentFilter("user_vip_purchase_success");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
		filter.addAction("user_product_purchase_success");
		filter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");

		// Registered on the activity rather than on the view, so it keeps working across view
		// rebuilds until onDestroy unregisters it.
		getBaseActivity().registerReceiver(contentChangedReceiver, filter);

		// The options menu, and with it the search item, exists only in tab bar mode. Otherwise
		// the action bar is hidden.
		if (Constants.IS_TAB_BAR_ENABLED) {
			setHasOptionsMenu(true);
			ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
		} else {
			ActionBarUtils.hide(mBaseActivity);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each section below is shown only when the client configuration exists and enables it.
		// initializeEvents and initializeMerchandiseSection start their own network requests here,
		// so a view rebuild repeats them.
		View view = inflater.inflate(R.layout.fragment_homescreen_zbb, container, false);
		AppUtils.setGenreList(getContext());

		AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");


		if(AppSession.getInstance().getObvoMexClient() != null &&
				AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_events()){
			view.findViewById(R.id.llEvents).setVisibility(View.VISIBLE);
			initializeEvents(view);
		}else view.findViewById(R.id.llEvents).setVisibility(View.GONE);

		if(AppSession.getInstance().getObvoMexClient() != null &&
				AppSession.getInstance().getObvoMexClient().getHome_screen().isDisplay_merchandise()){
			view.findViewById(R.id.llMerchandise).setVisibility(View.VISIBLE);
			initializeMerchandiseSection(view);
		}else view.findViewById(R.id.llMerchandise).setVisibility(View.GONE);

		// Applied on every view creation, so a rebuilt view gets the configured background again.
		setHomeScreenBgIfAvailable(view);

		return view;
	}

	/**
	 * Loads the configured background image into the layout's image view. A blank URL leaves the
	 * layout's own background.
	 */
	private void setHomeScreenBgIfAvailable(View view){
		ImageView bgImageView = view.findViewById(R.id.home_bg_image);
		String url = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
		if(!StringUtils.isBlank(url)) ImageHelper.displayDefaultImage(url, bgImageView);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flags are computed before findViewByIds because it reads isCarouselShown. Each chain
		// of null checks stops early, so missing configuration reads as false.
		isUserStatusBarshown =
						AppSession.getInstance().getObvoMexClient() != null
										&& AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null
										&& AppSession.getInstance()
										.getObvoMexClient()
										.getHome_screen()
										.getUser_status_bar()
										.isEnable_user_status_bar();

		isCarouselShown =
						AppSession.getInstance().getObvoMexClient() != null
										&& AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null
										&& AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel()
										.isEnabled();

		isHTMLWidgetVisble =
						AppSession.getInstance().getObvoMexClient() != null
										&& AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();
		// Find view and init header view
		findViewByIds(getView());

		if (getView() != null) {
			// load the feed filters and the first feed page
			requestContentFilterList();
		}

		// A null map means purchases were never fetched. The carousel and featured feed loads are
		// held until onGetPurchases stores the map, because the product id filters check which
		// products are already owned.
		if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
			requestFetchPurchases();
		} else {
			executePendingOnActivityResult();
		}
	}

	private void findViewByIds(View view) {
		// mScrollView is found before getCarousalView runs, since that method passes it to the
		// carousel.
		mScrollView = view.findViewById(R.id.scroll_view_home);
		mainView = view.findViewById(R.id.homeScreenMainView);

		carousalViewLayout = view.findViewById(R.id.carousal_view_home_parent);
		// The countdown clock is attached inside the carousel's parent, which must be a
		// RelativeLayout for the cast to hold.
		countDownTimerView = CountDownTimerView.attachToView((RelativeLayout) carousalViewLayout);
		getCarousalView(view);
		// The carousel views are still looked up when the carousel is disabled, so later calls on
		// them find initialised fields.
		if (!isCarouselShown) carousalViewLayout.setVisibility(View.GONE);

		getUserStatusBarView(view);
		getHomeScreenWidget(view);

		listCtaButtons = new ResponseList<>();
	}

	private void requestFetchPurchases() {
		// Only in-app products are requested. The map arrives in onGetPurchases, which then starts
		// the carousel and featured feed loads.
		mBaseActivity.getBilling().requestGetPurchases(billingManagerRequestToken, "inapp");
	}

	private void requestContentFilterList() {
		// On failure the error is shown and no feed page is preloaded.
		RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
			@Override public void onResult(Response result) {
				if (!result.isSuccess()) {
					showResponseError(result);
					return;
				}

				FeedFilterObject feedFilterObject = (FeedFilterObject) result;

				List<String> listCardType = null;
				if (feedFilterObject.getFeed_filters() != null) {
					List<FeedFilter> listFeedFilter = feedFilterObject.getFeed_filters();
					// The filters go into the session even if the fragment has since gone, because
					// the alive check comes after this line. onCardClicked later looks filters up
					// here by card type.
					AppSession.getInstance().setFeedsFilterMap(listFeedFilter);
					// default filter
					listCardType = listFeedFilter.get(0).getCardTypes();
				}
				if (!isAlive() || getBaseActivity() == null) return;

				// The first feed page is preloaded with the default filter's card types, or with
				// null when the all-content filter is enabled.
				RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(),
								feedFilterObject.isEnable_all_content_filter() ? null : listCardType);
			}
		});
	}

	/**
	 * Called once the purchased map exists. The carousel loads only if it is enabled, the forum's
	 * first page is preloaded, and the featured feeds request starts the chain that later builds
	 * the CTA rows and the HTML widget.
	 */
	private void executePendingOnActivityResult() {
		if (isCarouselShown) requestHomeScreenCarouselFeeds();
		RestContext.loadForumFirstPageResponse();

		requestFeaturedFeeds();
	}

	/**
	 * Hides the widget when it is disabled. Otherwise it refreshes the shared coordinates on the
	 * calling thread, then builds age and gender on a worker thread and requests the widget. The
	 * result goes to setWebView.
	 */
	private void loadHtmlWidget() {
		if (!isHTMLWidgetVisble) {
			mHtmlWidgetLayout.setVisibility(View.GONE);
		} else {
			if (isAlive()) {
				// The host is assumed to be HomeActivity here and in the other location lookups of
				// this class.
				Location lastKnownLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
				if (lastKnownLocation != null) {
					latitude = lastKnownLocation.getLatitude() + "";
					longitude = lastKnownLocation.getLongitude() + "";
				}
			}
			new Thread(new Runnable() {

				@Override public void run() {
					// Age and gender stay null for a missing or guest user and for blank fields,
					// and they are then sent as null.
					String age = null;
					String gender = null;
					if (AppSession.getInstance().getMainUser() != null
									&& !AppSession.getInstance().getMainUser().isGuest()) {
						if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
							DateTime birthDayDate = DateTime.parse(
											DateUtils.formatBirthDate(
															AppSession.getInstance().getMainUser().getBirthDate()),
											DateTimeFormat.forPattern("MM/dd/yyyy"));
							// Age is the whole years from the birth date to now.
							age = Years.yearsBetween(birthDayDate, DateTime.now()).getYears() + "";
						}
						if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
							gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
						}
					}
					RestContext.getHtmlWidget(latitude, longitude, age, gender, new OnResultListener<Response>() {
						@Override
						public void onResult(Response result) {
							if (!result.isSuccess()) {
								showResponseError(result);
								return;
							}
							setWebView(result);
						}
					});

				}
			}).start();

		}

	}

	/**
	 * Renders the widget HTML and then settles its scale. A declared pixel width gives the scale
	 * at once. Otherwise the page is measured after its first load and shown again in the second
	 * WebView at the measured scale.
	 */
	private void setWebView(Response result) {
		HomeScreenHtmlWidget htmlWidget = (HomeScreenHtmlWidget) result;
		if (htmlWidget == null) return;
		// Only the first WebView's visibility follows the flag here. The whole layout is shown
		// only when the flag is on and the HTML is not blank.
		mWebview.setVisibility(htmlWidget.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
		if (htmlWidget.isHs_widget_enabled() && !StringUtils.isBlank(htmlWidget.getHs_widget())) {
			mHtmlWidgetLayout.setVisibility(View.VISIBLE);
			int strokeColor = 0, strokeWidth = 0;
			// Color.parseColor throws on a malformed border colour, which falls back to a gray
			// border. The stroke is then sized from resources when the fragment is attached, or
			// set to 1 pixel when it is not, because getResources needs an attached fragment.
			try {
				if (htmlWidget.isHtml_widget_outline_color()) {
					strokeColor = Color.parseColor(htmlWidget.getWidget_border());
					strokeWidth = AppUtils.getPxFromDip(getContext(),
									getResources().getInteger(R.integer.home_stroke_size));
				}

			} catch (Exception e) {
				strokeColor = Color.parseColor("#A9A9A9");
				if (getLifecycleActivity() != null) {
					strokeWidth = AppUtils.getPxFromDip(getContext(),
									getResources().getInteger(R.integer.home_stroke_size));
				} else {
					strokeWidth = 1;
				}
			}
			// The white fill with a border becomes the layout background, and padding equal to the
			// stroke width keeps the WebView inside the border. With the outline off, strokeColor
			// and strokeWidth stay 0 and no border shows.
			Drawable border =
							AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null);
			mHtmlWidgetLayout.setBackground(border);
			mHtmlWidgetLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
			// The page background is pure black with no margin or padding. resizeWithBitmap relies
			// on this, counting opaque black pixels to find the empty left margin of centred
			// content.
			final String MyHTMLData =
							"<!DOCTYPE html>\n<html>\n<body>\n<style type=\"text/css\">\nhtml, body {\nwidth:100%;\nheight: 100%;\nbackground: #000000;"
											+ "margin: 0px;\npadding: 0px;\n"
											+ "}\n</style>\n"
											+ htmlWidget.getHs_widget()
											+ "</body>\n"
											+ "</html>";
			mWebview.loadDataWithBaseURL(null, MyHTMLData, "text/html", "UTF-8", null);
			if (isAlive()) {
				mWebview.setPadding(0, 0, 0, 0);
				// getScale with 0 reads a width attribute from the HTML. A result of 0 means no
				// fixed width, so overview mode and a scale of 100 are used and the page is
				// measured in onPageFinished. Any other value is final and marks the scale as
				// calculated.
				int initialScale1 = getScale(htmlWidget.getHs_widget(), 0);
				if (initialScale1 == 0) {
					mWebview.getSettings().setLoadWithOverviewMode(true);
					mWebview.setInitialScale(100);
				} else {
					this.isAlreadyCalculated = true;
					mWebview.setInitialScale(initialScale1);
				}
			}
			mWebview.setWebViewClient(new WebViewClient() {
				@Override public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Measurement happens at most once. A screenshot failure returns -1 and leaves
					// the first WebView showing at its overview scale.
					if (!isAlreadyCalculated) {
						isAlreadyCalculated = true;

						int bitmapRight = resizeWithBitmap();
						if (bitmapRight == -1) return;
						// The measured width replaces the declared one. The first WebView is
						// hidden and the second loads the same HTML with the scale computed for
						// that width.
						mWebview.setVisibility(View.GONE);
						mWebviewForPercent.setVisibility(View.VISIBLE);
						mWebviewForPercent.loadDataWithBaseURL(null, MyHTMLData, "text/html", "UTF-8", null);
						if (isAlive()) {
							mWebviewForPercent.setPadding(0, 0, 0, 0);
							mWebviewForPercent.setInitialScale(getScale(htmlWidget.getHs_widget(), bitmapRight));
						}
					}
				}

				// Guests get the guest warning and nothing opens, while other users open the link
				// through AppUtils.openUrl. Returning true in both cases keeps the WebView itself
				// from navigating away from the widget.
				@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (AppSession.getInstance().getMainUser().isGuest()) {
						mBaseActivity.checkGuestUserWithWarning();
						return true;
					}
					AppUtils.openUrl(mBaseActivity, url, false, true, null);

					return true;
				}

				@Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
				                                         SslError error) {
					// The handler goes to the dialog, which decides whether the load proceeds or
					// is cancelled.
					DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
				}
			});

		} else {
			mHtmlWidgetLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Estimates the width of the widget content from a screenshot. Example: a 1080 pixel wide
	 * capture whose first 140 pixels are black gives 1080 minus 280, so 800. getScale then sizes
	 * the page to fit 800 content pixels.
	 */
	private int resizeWithBitmap() {
		Bitmap bitmap = screenshot(mWebview, 1.0f);
		/** if the screenshot could not be taken */
		if (bitmap == null) {
			return -1;
		}
		final int totalPixels = bitmap.getWidth() * bitmap.getHeight();
		final int[] pixels = new int[totalPixels];
		// Pixels are stored row by row, so the count runs along the first row and continues into
		// later rows only if the whole first row is black. The scan stops at half of all pixels.
		final int half = pixels.length / 2;
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int bitmapLeft = 0;
		int bitmapRight;
		for (int i = 0; i < half; i++) {
			if (pixels[i] == Color.BLACK) {
				bitmapLeft++;

			} else {
				break;
			}
		}
		// The right margin is assumed to equal the left, so both are removed from the capture
		// width.
		bitmapRight = bitmapLeft * 2;
		bitmapRight = bitmap.getWidth() - bitmapRight;
		return bitmapRight;
	}



    /**
     * Draws the WebView into a new ARGB bitmap as wide as the view and as tall as its content
     * height times scale, rounded by adding 0.5. Any exception, such as a zero width or height
     * that createBitmap rejects, gives null.
     */
    public static Bitmap screenshot(WebView webView, float scale) {
        try {
            int height = (int) (webView.getContentHeight() * scale + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            webView.draw(c);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the initial scale as a percentage: the available width divided by the content width,
     * times 100. The available width is the display width minus the horizontal padding of the main
     * view and the widget layout and the WebView's left padding. Example: 960 available over 320
     * content gives 300.
     */
    private int getScale(String data, int contentWidth) {
        int webViewWidth = ((WindowManager) getLifecycleActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - (mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft());

        // A width measured by resizeWithBitmap is used directly. 0 means none was measured.
        if (contentWidth != 0) {
            double val = new Double(webViewWidth) / new Double(contentWidth);
            val = val * 100d;
            return (int) val;
        }

        try {
            // A declared width of 0, or any exception while reading it, gives 0, which callers
            // treat as unknown.
            double x = getContentWidth(data);

            if (x == 0) {
                return 0;
            }
            double val = new Double(webViewWidth) / new Double(x);
            val = val * 100d;
            return (int) val;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first pixel width declared as width=" followed by digits in the HTML. It returns
     * 0 for null input, when any percentage width appears anywhere in the HTML, or when no width
     * is found.
     */
    private double getContentWidth(String data) {
        if (data == null) {
            return 0;
        }

        // Percentage widths give no fixed content width
        Pattern pattern = Pattern.compile("width=\"\\d+%");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            return 0;
        } else {
            // substring(7) removes the seven characters width=" from the match, so width="560
            // yields 560. A number too large for an int throws, which getScale turns into 0.
            pattern = Pattern.compile("width=\"\\d+");
            matcher = pattern.matcher(data);
            if (matcher.find()) {
                String string = matcher.group();
                string = string.substring(7);
                return Integer.parseInt(string);
            }
        }
        return 0;
    }


    /**
     * Refreshes the shared coordinates on the calling thread, then builds age and gender on a
     * worker thread and requests the featured feeds. The response themes the action bar and passes
     * the feed list to requestCTARowList.
     */
    private void requestFeaturedFeeds() {

        if (isAlive()) {
            HomeActivity activity = (HomeActivity) getLifecycleActivity();
            Location location = activity.getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String age = null;
                String gender = null;

                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                DateTimeFormat.forPattern("MM/dd/yyyy"));

                        // Age is the whole years from the birth date to now.
                        age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }


                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response resp) {

                        if (!MosaicHomeFragment.this.isAlive()) return;

                        // A failed request still continues the chain with no feeds, so the CTA
                        // rows and the HTML widget load anyway.
                        if (!resp.isSuccess()) {
                            requestCTARowList(null);
                            return;
                        }

                        FeaturedFeedsMain responseData = (FeaturedFeedsMain) resp;
                        FeaturedFeeds mainFeeds = responseData.getMain_feed();
                        if (mainFeeds != null) {
                            // The main feed is saved as the main theme, which playVideo later
                            // reads for the VR player's header colour.
                            SharedPref.getInstance(getLifecycleActivity()).saveMainThemeInfoObject(mainFeeds);
                            // A blank header colour restores the default themed action bar.
                            // Otherwise the configured colour is applied and the status bar is
                            // updated to match.
                            if (StringUtils.isBlank(mainFeeds.getHeader_theme_color())) {
                                if (isAlive())
                                    ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                            } else {
                                if (isAlive()) {
                                    ActionBarUtils.setColor(mBaseActivity, mainFeeds.getHeader_theme_color());
                                    AppUtils.changeStatusBarStuff(getBaseActivity());
                                }
                            }
                        }

                        List<FeaturedFeeds> feeds = responseData.getFeatured_feeds();

                        doHaveMainFeed = !responseData.isHide_main_feed();

                        if (feeds != null) {
                            if (!responseData.isHide_main_feed()) {
                                // Put the main feed (id -1) first unless it is already there
                                if (feeds.size() == 0 ||
                                        (feeds.size() > 0 && feeds.get(0).get_id() != -1)) {
                                    FeaturedFeeds feed = responseData.getMain_feed();
                                    if (feed == null) {
                                        // With no main feed in the response, a new FeaturedFeeds
                                        // named from the client_name string plus " (All News)" is
                                        // inserted instead.
                                        feed = new FeaturedFeeds();
                                        feed.setName(getString(R.string.client_name) + " (All News)");
                                    }

                                    // The inserted feed always gets id -1, even when it came from
                                    // the response, so the id check above recognises it as the
                                    // main feed.
                                    feed.set_id(-1);
                                    feeds.add(0, feed);
                                }
                            }

                            // Feed topic styling is stored in the session only when at least one
                            // feed exists and feed topics are enabled for the home screen.
                            if (feeds.size() != 0) {
                                if (AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {
                                    FTThemeBean bean = new FTThemeBean();
                                    bean.setFtTitle(responseData.getFt_title());
                                    bean.setFtFont(responseData.getFt_font());
                                    bean.setFtBoxFill(responseData.getFt_box_fill());
                                    bean.setFtBoxBorder(responseData.getFt_box_border());
                                    bean.setFtApplyTexture(responseData.getFt_apply_texture());
                                    bean.setFt_box_bg_image(responseData.getFt_box_bg_image());
                                    bean.setFt_box_outline_color(responseData.isFt_box_outline_color());
                                    AppSession.getInstance().setFtThemeBean(bean);

                                }
                            }


                            // The chain continues only when featured_feeds is not null. A null
                            // list leaves the CTA rows and the HTML widget unrequested.
                            requestCTARowList(feeds);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Each call takes a new random tag, so a direct response to an earlier call is dropped once a
     * later call has started.
     */
    private void requestHomeScreenCarouselFeeds() {
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        if (isAlive()) {
            HomeActivity activity = (HomeActivity) getLifecycleActivity();
            Location location = activity.getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Without an access token a warning is shown and the carousel is not loaded.
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }

                    String age = null;
                    String gender = null;

                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));

                            age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }


                    String accessToken = oAuthAccessToken.getAccessToken();
                    // This request is synchronous and runs on the worker thread. Its coordinates
                    // are the shared fields as they stand at this moment.
                    Response resp = RestContext.getHomeScreenFeeds(accessToken, latitude, longitude, age, gender);

                    // On failure the error is shown and the carousel spinner is hidden on the UI
                    // thread.
                    if (!resp.isSuccess()) {
                        showResponseError(resp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null) {
                                    carousalProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                        return;
                    }

                    NewsFeedResponse homeScreenResponse = (NewsFeedResponse) resp;
                    // Ids of unowned products on the carousel cards. This reads the purchased map,
                    // which exists by the time executePendingOnActivityResult runs.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(homeScreenResponse.getCards());

                    // Sku details are needed first; the response is kept until they arrive
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = homeScreenResponse;
                        isCalledFromCarouselFeeds = true;
                        // onSkuDetails finishes this response later, and that path does not
                        // compare the request tag.
                        fetchSkuDetail(listProductIdsOfCarousal);
                        return;
                    }

                    // Ignore responses of outdated requests
                    if (currentRequestTag.equals(requestTag)) {
                        addPurchasedProductsInCarousalFeedResponse(homeScreenResponse.getCards());
                        onNewsFeedResponse(homeScreenResponse);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Applies a carousel response on the UI thread: a dark fill with an optional configured
     * border, the slides, rotation, spinner, empty-state hiding and the countdown clock. Nothing
     * happens if the fragment is no longer alive.
     */
    private void onNewsFeedResponse(final NewsFeedResponse homeScreenResponse) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!MosaicHomeFragment.this.isAlive()) return;


                int fillColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                int strokeColor = 0;
                int stroke_size = 0;
                try {

                    // A malformed border colour falls back to gray with the standard stroke size.
                    // With the outline off, both stay 0.
                    if (homeScreenResponse.isCarousel_box_outline_color()) {
                        strokeColor = Color.parseColor(homeScreenResponse.getCarouselBorderColor());
                        stroke_size = AppUtils.getPxFromDip(getContext(),
                                getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception e) {
                    strokeColor = Color.parseColor("#A9A9A9");
                    stroke_size = AppUtils.getPxFromDip(getContext(),
                            getResources().getInteger(R.integer.home_stroke_size));
                }

                Drawable d = AppUtils.getFillDrawable(mBaseActivity, fillColor, strokeColor, null);
                mCarousalView.setBackground(d);

                // The cast requires the response's card list to be an ArrayList. The same list
                // object is kept, so purchase updates change the cards being shown.
                listCarousalCards = (ArrayList<NewsFeedItem>) homeScreenResponse.getCards();
                mCarousalView.addSlider(listCarousalCards,
                        homeScreenResponse.isCarousel_auto_rotation(),
                        homeScreenResponse.isCarousel_gradient());

                // Padding equal to the stroke keeps the slides inside the border.
                mCarousalView.setPadding(stroke_size, stroke_size, stroke_size, stroke_size);
                if (homeScreenResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }

                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // An empty or missing card list hides the whole carousel section.
                if (homeScreenResponse.getCards() == null || homeScreenResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }
                // The countdown clock gets the same padding, so it also sits inside the border.
                if (homeScreenResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(stroke_size, stroke_size, stroke_size, stroke_size);
                    countDownTimerView.updateCountDownClockInfo(homeScreenResponse.getCountdown_clock_info());
                }
            }
        });
    }

    /**
     * Marks cards whose product id is in the purchased map. It does nothing when either the cards
     * or the map is null.
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> cards) {
        HashMap<String, CustomSku> purchesedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (cards == null || purchesedItems == null) {
            return;
        }

        for (NewsFeedItem item : cards) {
            if (!TextUtils.isEmpty(item.getProductId())
                    && purchesedItems.containsKey(item.getProductId())) {
                item.setPurchased(true);
            }
        }
    }


    //********************** code to manage fetching of sku details and purchased items *****************
    private void fetchSkuDetail(ArrayList<String> listProductId) {
        // Results come back through onSkuDetails. The caller sets the flag saying which pending
        // data they belong to before calling this.
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, listProductId, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Collects product ids that are set, not empty and not yet purchased. Example: ids a, empty,
     * null and b, with b owned, give just a. The purchased map must not be null here.
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> cards) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (cards == null) {
            return arrayList;
        }
        HashMap<String, CustomSku> purchesedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem card : cards) {
            String id = card.getProductId();
            if (id != null && !id.equals("") && !purchesedItems.containsKey(id)) {
                arrayList.add(id);
            }
        }
        return arrayList;
    }

    /**
     * Runs on whatever thread delivers the featured feeds result. It requests the CTA rows, then
     * either shows the buttons or waits for SKU details, tells the host activity how many menu
     * entries exist, and finally loads the HTML widget.
     */
    private void requestCTARowList(final List<FeaturedFeeds> feeds) {

        if (isAlive()) {
            HomeActivity activity = (HomeActivity) getLifecycleActivity();
            Location location = activity.getCurrentLoacationObject();
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }

        String age = null;
        String gender = null;

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime date = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                        DateTimeFormat.forPattern("MM/dd/yyyy"));

                age = Years.yearsBetween(date, DateTime.now()).getYears() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }


        RestContext.getCTARowDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response resp) {
                // Even on failure the HTML widget loads and the home icon is configured with zero
                // CTA entries.
                if (!resp.isSuccess()) {
                    showResponseError(resp);
                    if (mBaseActivity != null) {
                        loadHtmlWidget();
                        if (isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feeds != null ? feeds.size() : 0, 0);
                        }
                    }
                    return;
                }

                // The response object is itself the list of rows.
                ctaRowBeanList = (List<CTARowBean>) resp;
                ResponseList<CTAButtonBean> allCtaButtonsBeans = new ResponseList<>();
                // The buttons of all rows are flattened into one list for saving, SKU lookup and
                // the menu count.
                for (CTARowBean bean : ctaRowBeanList) {
                    allCtaButtonsBeans.addAll(bean.getCta_buttons());
                }
                if (allCtaButtonsBeans.size() > 0) {
                    SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(allCtaButtonsBeans);
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(allCtaButtonsBeans);
                    // If any card button needs SKU details, display waits for onSkuDetails.
                    // Otherwise the buttons are marked purchased and drawn at once.
                    if (listProductIdsOfCTA.size() > 0) {
                        pendingCTAButtonBeans = allCtaButtonsBeans;
                        isCalledFromCTAButton = true;
                        fetchSkuDetail(listProductIdsOfCTA);
                    } else {
                        addPurchasedProductsInCTAButtonResponse(allCtaButtonsBeans);
                        displayCTAButtonData(allCtaButtonsBeans);
                        getCtaRows(ctaRowBeanList);
                    }
                }

                // Buttons that also go into the hamburger menu
                ResponseList<CTAButtonBean> ctaButtonBeans = new ResponseList<>();
                if (allCtaButtonsBeans.size() > 0) {
                    for (CTAButtonBean bean : allCtaButtonsBeans) {
                        if (bean.isInclude_in_ham_menu()) {
                            ctaButtonBeans.add(bean);
                        }
                    }
                }

                // A forum entry may be appended, so the count given to the host includes it.
                addForumInCTA(ctaButtonBeans);

                if (mBaseActivity != null) {
                    if (isAlive()) {
                        ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feeds != null ? feeds.size() : 0, ctaButtonBeans.size());
                    }
                }

                // The widget loads here whether the CTA rows were drawn or are still waiting for
                // SKU details.
                loadHtmlWidget();


            }
        });
    }

    /**
     * Draws the CTA rows on the UI thread, appending one view per row to mainView after its
     * current children. Nothing happens for a null or empty list.
     */
    private void getCtaRows(final List<CTARowBean> responsebody) {
		 if (responsebody==null||responsebody.size()<=0){
			 return;
		 }

         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 // Each row's button list is replaced by its home CTA buttons. This changes the
                 // shared row objects, so a second call filters an already filtered list.
                 for (CTARowBean ctaRowBean : responsebody) {

                         List<CTAButtonBean> cntsBtns = new ResponseList<>();
                         for (CTAButtonBean ctaButtonBean : ctaRowBean.getCta_buttons()) {
                             if (ctaButtonBean.isIncludeInHomeCTA())
                                 cntsBtns.add(ctaButtonBean);
                         }
                         ctaRowBean.setCta_buttons(cntsBtns);
                     // rows with zero height are not shown
                     if((int)ctaRowBean.getRow_height()!=(int)0) {
                         // The int cast above truncates, so a height such as 0.6 also counts as
                         // zero and skips the row. A null view, from an unknown row type or no
                         // buttons, adds nothing.
                         View view = getView(ctaRowBean.getRow_type(), ctaRowBean.getCta_buttons(), ctaRowBean.getRow_height());
                         if (view != null) {
                             mainView.addView(view);
                         }
                     }
                 }
             }
         });



     }

	/**
	 * mark products that are already purchased as purchased in {@link NewsFeedItem}
	 *
	 * @param listData List of {@link CTAButtonBean}
	 */
	private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listData) {
		// Does nothing until the purchased map has been fetched. Buttons without a card or a
		// product id are skipped.
		HashMap<String, CustomSku> mPurchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
		if (listData != null && mPurchaseItems != null) {
			for (CTAButtonBean bean : listData) {
				NewsFeedItem item = bean.getCard();
				if (item != null && !TextUtils.isEmpty(item.getProductId())) {
					if (mPurchaseItems.containsKey(item.getProductId())) {
						item.setPurchased(true);
					}
				}
			}
		}
	}

	/**
	 * Only buttons of type card are considered. While the purchased map is still null no id is
	 * added, so such buttons are drawn at once without SKU details.
	 */
	private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAData) {
		ArrayList<String> productIdsList = new ArrayList<>();
		HashMap<String, CustomSku> mPurchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
		for (CTAButtonBean bean : listCTAData) {
			NewsFeedItem item = bean.getCard();
			if (bean.getButton_type().equalsIgnoreCase("card")) {
				if (item != null && item.getProductId() != null && !item.getProductId().equals("")) {
					if (mPurchaseItems != null && !mPurchaseItems.containsKey(item.getProductId()))
						productIdsList.add(item.getProductId());
				}
			}
		}
		return productIdsList;
	}

	/**
	 * Keeps the activity for intents and dialogs and registers as the back button listener.
	 * onBackButtonPressed returns false.
	 */
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.mActivity = context;
		if (context instanceof BaseActivity) {
			((BaseActivity) getBaseActivity()).setBackButtonListener(this);
		}
	}

  /**
   * A deferred location refresh rebuilds the page and skips the rest. Otherwise the search
   * collapses, the action bar is set for the current mode, the status bar refreshes, sliding
   * restarts and any pending card id is opened.
   */
  @Override
    public void onResume() {
        super.onResume();
		isInBackground=false;

		// Runs first, so an item bought through the buy button shows its new lock state on return.
		updateLockContent();
		if (doRefreshOnResume) {
			doRefreshOnResume = false;
			refreshPage();
		} else {
			if (searchMenuItem != null) {
				searchMenuItem.collapseActionView();
			}
			if (Constants.IS_TAB_BAR_ENABLED) {
				ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
				ActionBarUtils.show(mBaseActivity);
			} else {
				ActionBarUtils.hide(mBaseActivity);
			}
			// Each resume refreshes the status bar, which for a logged-in user also fetches the
			// user again.
			if (isUserStatusBarshown) {
				showRequriedUserStatusView();
			} else {
				layoutTopHeader.setVisibility(View.GONE);
			}

			if (mCarousalView != null)
				mCarousalView.startAutoSliding();


       		// A card id stored in app preferences is read and removed before the request, so it
       		// opens at most once. Success opens it through openFeedActivity; failure shows a
       		// toast.
       		if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn())) {
                showProgressDialog(R.string.dialog_msg_wait);
                String cardId = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn();
                ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeCardIDgetfromClevertappn();
                RestContext.getSingleCardAsync(cardId, getLifecycleActivity(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            SingleCard single_card = (SingleCard) result;
                            NewsFeedItem cardItem = single_card.getCard();
                            if (single_card.getCard() != null) {
                                openFeedActivity(cardItem);
                            }
                        } else {

                            if (getLifecycleActivity() != null) {
                                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                });
            }
        }

    }

	/**
	 * Rechecks the lock state of the merchandise item last bought through its buy button, if its
	 * view holder is laid out, and then clears the position. Any exception, such as a holder of
	 * another type, is only printed.
	 */
	private void updateLockContent() {
		try {
			if (updateBuyNowPosition != -1) {
				MerchandiseHomeScreenAdapter.EventsViewHolder viewHolder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
				if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
					NewsFeedItem obvoMexModel = newsFeedItems.get(updateBuyNowPosition);
					if (viewHolder != null) {
						((LockLayout) viewHolder.locked_layout).checkLockCondition(obvoMexModel);
					}
				}
				updateBuyNowPosition = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

  @Override
  public void onStart() {
		super.onStart();
		// Set by the subscription CTA. The user is refreshed once on return to the screen.
		if(isOpenUrl){
			AppUtils.updateUser(getBaseActivity());
			isOpenUrl = false;
		}
  }

  @Override
  public void onPause() {
		super.onPause();
		// Marks the fragment as paused, so a location broadcast defers its refresh, and stops
		// carousel sliding until onResume.
		isInBackground=true;
		if (mCarousalView != null)
			mCarousalView.stopAutoSliding();
  }

  @Override
  public void onStop() {
		super.onStop();
		System.out.println("on stop");
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      System.out.println("on destroy");

		// The receiver and the billing listener are removed here, matching their registration in
		// initMethod. Exceptions are printed.
		try {
			getBaseActivity().unregisterReceiver(contentChangedReceiver);
			mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
			} catch (Exception e) {
			e.printStackTrace();
			}

		try {
			// The sale timer is cancelled and purged and its task finished, so it stops touching
			// the merchandise list after destruction.
			if(customRunnable != null){
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				customRunnable.finishTask();
			}
		}catch (Exception e){
		  	e.printStackTrace();
		}
  }

	/**
	 * mark the CTA card with the given product id as purchased;
	 * stops at the first button without a card
	 */
	private void updateCTAData(String productId) {
		for (CTAButtonBean bean : listCtaButtons) {
			NewsFeedItem item = bean.getCard();
			if (item == null) {
				break;
			}
			if (!TextUtils.isEmpty(item.getProductId())) {
				if (item.getProductId().equals(productId)) {
					item.setPurchased(true);
					break;
				}
			}
		}
	}

	/*
   * Update Carousal is need to update if that item is in carousal list
   * and Update list of CTA
   * */
	private void updateCarousalAndCTAForPurchasedProduct(String productId) {
		if (listCarousalCards != null) {
			for (NewsFeedItem item : listCarousalCards) {
				if (!TextUtils.isEmpty(item.getProductId())) {
					if (item.getProductId().equals(productId)) {
						item.setPurchased(true);
						return;
					}
				}
			}
		}
		if (listCtaButtons != null) {
			for (CTAButtonBean bean : listCtaButtons) {
				NewsFeedItem item = bean.getCard();
				if (item != null && !TextUtils.isEmpty(item.getProductId())) {
					if (item.getProductId().equals(productId)) {
						item.setPurchased(true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Add Product to the purchased items of {@link InAppItemsBean}
	 */
	private void addPurchasedProductInPurchasedList(String productId) {
		// Adds a CustomSku built from the id and two empty strings, keeping any entry already
		// present. It does nothing before the map has been fetched.
		if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
			HashMap<String, CustomSku> purcahsedProductMap = InAppItemsBean.getInstance().getPurchasedItems();
			if (!purcahsedProductMap.containsKey(productId)) {
				purcahsedProductMap.put(productId, new CustomSku(productId, "", ""));
			}
		}
	}

	/**
	 * Mark the carousal card with the given product id as purchased
	 *
	 * @param productId product id
	 */

	private void updateCarousalData(String productId) {
		// listCarousalCards must not be null here, and onPurchase checks that before calling. Only
		// the first matching card is marked.
		for (NewsFeedItem item : listCarousalCards) {
			if (!TextUtils.isEmpty(item.getProductId())) {
				if (item.getProductId().equals(productId)) {
					item.setPurchased(true);
					break;
				}
			}
		}
	}

	@Override
	public void onPurchaseError(int errorCode) {
		// Every purchase error code leads to the same warning.
		getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
	}

	/**
	 * add the buttons that are included in the home CTA to {@link #listCtaButtons}
	 */
	private void displayCTAButtonData(ResponseList<CTAButtonBean> listData) {
		// Appends without clearing or removing duplicates, so a list passed in twice adds its
		// buttons twice.
		for (CTAButtonBean bean : listData) {
			if (bean.isIncludeInHomeCTA()) {
				listCtaButtons.add(bean);
			}
		}
	}

	private void showErrorIAPFetch() {
		mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
	}

	/**
	 * Called only in tab bar mode, where onCreate enabled the options menu. It sets up the search
	 * item, its listeners and its hint.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.newsfeed_menu, menu);

		searchMenuItem = menu.findItem(R.id.search);
		AppUtils.changeMenuItemColor(getContext(),searchMenuItem.getIcon());
		if (Constants.IS_TAB_BAR_ENABLED) {
			searchMenuItem.setVisible(true);
		} else {

			searchMenuItem.setVisible(false);
		}

		// Expanding the search hides every menu item after noting which were already hidden.
		// Collapsing restores only the others, and the flag skips the restore when no expansion
		// was seen.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			private boolean isSearchViewExpanded;

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				invisibleMenuItem.clear();
				for (int i = 0; i < menu.size(); i++) {
					if (!menu.getItem(i).isVisible()) invisibleMenuItem.add(i);
					menu.getItem(i).setVisible(false);
				}
				isSearchViewExpanded = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (isSearchViewExpanded) {
					for (int i = 0; i < menu.size(); i++) {
						if (!invisibleMenuItem.contains(i))
							menu.getItem(i).setVisible(true);
					}
				}
				isSearchViewExpanded = false;
				return true;
			}

		});


		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);
		// Feed search uses one fixed hint. Otherwise the hint names songs, albums and genres using
		// the client's plural names.
		if(AppUtils.isFeedSearch()) {
			searchView.setQueryHint(getString(R.string.search_hint_text1));
		}else{
			searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()),AppUtils.getAlbumPluralDynamicName(getContext()),AppUtils.getGenrePluralDynamicName(getContext())));
		}

		// Closing the search restores the same items that collapsing it does.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				for (int i = 0; i < menu.size(); i++) {
					if (!invisibleMenuItem.contains(i))
						menu.getItem(i).setVisible(true);
				}
				return true;
			}
		});
		AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
		AppUtils.changeSearchViewTextColor(getContext(), searchView);

	}

	/**
	 * Collapses the search and opens FeedActivity for feed search, marked as coming from outside,
	 * or the audio player otherwise. Both receive the query as search_extra.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		boolean isFeedSearch = AppUtils.isFeedSearch();
		MenuItemCompat.collapseActionView(searchMenuItem);
		Intent intent;

		if (isFeedSearch) {
			ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
			intent = new Intent(getLifecycleActivity(), FeedActivity.class);
		} else {
			intent = new Intent(getLifecycleActivity(), AdvanceAudioPlayerActivity.class);
		}
		intent.putExtra("search_extra", query);
		startActivity(intent);
		return true;
	}

	/**
	 * Handles carousel clicks. The card must pass the group check; analytics are then recorded
	 * with the title cut to 1024 characters, and the card is opened through onCardClicked.
	 */
	@Override
	public void onClick(View view, Object data, int position) {

		NewsFeedItem contentModel = (NewsFeedItem) data;
		if(!RestContext.isCardValidateAsGroups(contentModel)){
			return;
		}

		HashMap<String, Object> clevertapTag = new HashMap<String, Object>();
		String nameTof="";
		if (contentModel != null) {

			clevertapTag.put("Content Type", contentModel.getTypeForClevertap());
			String title = contentModel.getDisplayTitle(getContext());
			if(!StringUtils.isBlank(title)) {
				// Example: a 1500 character title is sent as its first 1024 characters.
				if (title.length() > 1024) {
					title = title.substring(0, 1024);
				}
			}
			nameTof = title;

			clevertapTag.put("Post Name Carousel", nameTof);
			AppUtils.setCleverTabMetaTags(clevertapTag, AppDelegate.getInstance().getObvomexClient(), contentModel);

			TammAnalyticsManager.callFeedInteraction(contentModel.getId(), contentModel.getType());
			TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction",false,null,false,null,null,null,null,null);


			AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions",clevertapTag);
			AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(contentModel.getType(),"Feed Content Interactions", contentModel.getDisplayTitle(getContext()));


			onCardClicked(contentModel);
		}
	}

	/**
	 * Applies the configured status bar colours. Each colour has a default that is used when the
	 * value is missing or malformed, so a bad colour never stops the theming.
	 */
	private void updateStatusBarTheme() {
		USBBean usb_data = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
		if (!StringUtils.isBlank(usb_data.getUsb_logo())) {
			imageviewHeaderDc.setVisibility(View.VISIBLE);
			ImageHelper.displayHomeAvatarImage(usb_data.getUsb_logo(), imageviewHeaderDc);
		} else {
			imageviewHeaderDc.setVisibility(View.GONE);
		}

		// If login_font_color fails to parse, both buttons get white text instead of the gray
		// default set here.
		int portion_mask_color = Color.parseColor("#D3D3D3");
		try {
			portion_mask_color = Color.parseColor(usb_data.getLogin_font_color());
			buttonLogin.setTextColor(portion_mask_color);
			buttonRegister.setTextColor(portion_mask_color);
		} catch (Exception e) {
			buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
			buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
		}
		portion_mask_color = Color.parseColor("#D3D3D3");
		try {
			portion_mask_color = Color.parseColor(usb_data.getFirst_font_color());
		} catch (Exception e) {
		}
		mSupporterMinLevelTxt.setTextColor(portion_mask_color);
		mSupporterMaxLevelTxt.setTextColor(portion_mask_color);
		mReachedMaxLevelText.setTextColor(portion_mask_color);
		// On a malformed second_font_color, the register text turns black while the points,
		// lifetime and upgrade texts keep the gray default set here.
		portion_mask_color = Color.parseColor("#A9A9A9");
		try {
			portion_mask_color = Color.parseColor(usb_data.getSecond_font_color());
			mRegisterText.setTextColor(portion_mask_color);
		} catch (Exception e) {
			 mRegisterText.setTextColor(Color.BLACK);
		}
		mUserPoints.setTextColor(portion_mask_color);
		textviewUpgradeLevel.setTextColor(portion_mask_color);
		mtextview_lifetime.setTextColor(portion_mask_color);
		mUserPointsTxt.setTextColor(portion_mask_color);


		portion_mask_color = Color.parseColor("#555555");
		try {
			portion_mask_color = Color.parseColor(usb_data.getLogin_button_color());
		} catch (Exception e) {

		}
		buttonLogin.setBackgroundColor(portion_mask_color);
		portion_mask_color = Color.parseColor("#555555");
		try {
			portion_mask_color = Color.parseColor(usb_data.getRegister_button_color());
		} catch (Exception e) {

		}
		buttonRegister.setBackgroundColor(portion_mask_color);

		portion_mask_color = Color.parseColor("#FFFFFF");
		int stroke_color = Color.parseColor("#A9A9A9");
		try {
			portion_mask_color = Color.parseColor(usb_data.getUsb_fill());
		} catch (Exception e) {

		}
		try {
			// With the outline off the stroke is transparent. A malformed border colour keeps the
			// gray default.
			stroke_color = usb_data.isUsb_outline_color() ? Color.parseColor(usb_data.getUsb_border()) : Color.TRANSPARENT;
		} catch (Exception e) {

		}

        Drawable drawable = usb_data.isUsb_apply_texture() ? ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file) : null;
        // A background image is drawn in its own view, with padding and a transparent fill for the
        // border when outlined, and the header turns transparent. Without an image that view is
        // hidden and the header itself gets the fill, border and optional texture.
        if (!StringUtils.isBlank(usb_data.getUsb_bg_image())) {
            ImageHelper.displayDefaultImage(usb_data.getUsb_bg_image(), statusBarBg);
			if (usb_data.isUsb_outline_color()){
				int padding = AppUtils.getPxFromDip(mActivity,mActivity.getResources().getInteger(R.integer.home_stroke_size));
				statusBarBg.setPadding(padding,padding,padding,padding);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.TRANSPARENT, stroke_color, null));
			}
            layoutTopHeader.setBackgroundColor(Color.TRANSPARENT);
        } else {
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, portion_mask_color, stroke_color, drawable));

        }


		// The filled part uses the first font colour and the remainder uses the primary colour,
		// each with a gray default.
		int filled_progress_color = Color.parseColor("#D3D3D3");
		int remaining_progress_color = Color.parseColor("#A9A9A9");
		try {
			filled_progress_color = Color.parseColor(usb_data.getFirst_font_color());

		} catch (Exception e) {

		}

		try {
			remaining_progress_color = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());

		} catch (Exception e) {

		}
		AppUtils.setProgressDrawable(progressLevel, filled_progress_color,remaining_progress_color);
	}


    /**
     * This will show user status bar according to login or Guest user
     */
    private void showRequriedUserStatusView() {
        // Logged-in users see the registered layout, painted at once from the cached user and
        // refreshed when a background fetch returns. Guests see the login layout with the header
        // touch listeners removed.
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            Thread updateUser = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A synchronous fetch of the current user on a separate thread. The UI is
                    // updated on the main thread only if the fragment is still alive.
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() != null && mainUser != null) {
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    // Score and level always take the fetched values, but the coin
                                    // balance does so only when either cached balance is below
                                    // 1100.
                                    if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                        mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    }
                                    updateUserStatusBarUI(mainUser);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure that AppAuthTokenValidator judges to be an invalid
                                // token logs the user out to the login screen. Other failures
                                // change nothing.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            });
            updateUser.start();
            updateUserStatusBarUI(mainUser);
        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    /**
     * Fills the status bar from the user's level and score, or hides it for logged-in users when
     * coins are disabled. It returns without change for a missing client or user or a detached
     * fragment.
     */
    private void updateUserStatusBarUI(MainUser mainUser) {
        if (AppDelegate.getInstance().getObvomexClient() == null) {
            return;
        }
        if (mainUser == null) {
            return;
        }
        if(!isAlive()){
            return;
        }

        if (!mainUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if (topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);
        if (mainUser != null && getApplicationContext() != null) {

            // The level names come from a resource array. The code reads indices 0 to 3, so the
            // array needs at least four entries.
            String[] levels = getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel);
            List<String> levelsList = Arrays.asList(levels);

            // 1. Set level image and text
            String level = mainUser.getLevel();
            String supportLevelMin = AppUtils.getSupporterLevelDisplayForHomeScreen(level.toLowerCase());
            String supportLevelMax = "";

            ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);

            // Below, the next level is the following array entry. At the last entry the min and
            // max labels hide and the reached-max text shows. A level matching no entry leaves
            // visibility unchanged and the next level empty.
            mSupporterMinLevelTxt.setText(supportLevelMin.toUpperCase());

            // 2. set max-level text
            if (level.equalsIgnoreCase(levelsList.get(0))) {
                supportLevelMax = levelsList.get(1);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(1))) {
                supportLevelMax = levelsList.get(2);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(2))) {
                supportLevelMax = levelsList.get(3);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(3))) {
                supportLevelMax = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, supportLevelMin));
            }
            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(supportLevelMax.toLowerCase()).toUpperCase());

            double score = mainUser.getScore();

            // Negative scores count as zero for both the display and the progress.
            if (score < 0) {
                score = 0;
            }
            AppUtils.adjustEventReach10KPoint(mBaseActivity, score);
            double levelProgressInPercentage;
            double maxPointsToNextLevel = 0;
            // Progress is the share of the current level's range already covered. Example: bronze
            // maximum 1000 and score 250 give 0.25, shown as 25 of 100, with 751 points to the
            // next level. In the silver range, bronze 1000, silver 3000 and score 2000 give 0.5.
            if (supportLevelMax.equalsIgnoreCase(levelsList.get(1))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = score / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount();
            } else if (supportLevelMax.equalsIgnoreCase(levelsList.get(2))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = (score - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()) / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());
            } else if (supportLevelMax.equalsIgnoreCase(levelsList.get(3))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = (score - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) / (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());
            } else {
                // Without a next level, the value 100 becomes 10000 below, which the progress bar
                // clamps to its maximum of 100, so the bar shows full.
                levelProgressInPercentage = 100;
                progressLevel.setMax(100);
            }
            setTextSizeonUserStatusBar(supportLevelMin.length(), mSupporterMaxLevelTxt.getText().toString().length());
            // The grouping format prints 12345 as 12,345.
            DecimalFormat formatter = new DecimalFormat("#,###");
            DecimalFormat format = new DecimalFormat("#.#");
            String coinNameStrings = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinNameStrings = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            // With a next-level label, the text reads the points, the coin name, a 'to' string and
            // that label. Otherwise the congratulations text shows.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                textviewUpgradeLevel.setText(formatter.format(maxPointsToNextLevel) + " " + coinNameStrings.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }
            mUserPoints.setText(StringUtils.formatRelativeNumber(score, (1000), 1));
            mUserPointsTxt.setText(coinNameStrings.toUpperCase());
            progressLevel.setProgress((int) (levelProgressInPercentage * 100));
            // The animation plays only once per fragment instance; later refreshes set the
            // progress directly.
            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (levelProgressInPercentage * 100));
                mIsProgressAnimated = true;
            }

        }
    }

    /**
     * A missing user throws here and is treated as a guest.
     */
    private boolean isGuestUser() {
        try {
            return AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Picks one text size in sp for the level and points labels. Example: labels of 14 and 6
     * characters give 10, and any label over 16 gives 8. A coin name longer than 9 characters sets
     * 9.2 whatever the labels are.
     */
    private void setTextSizeonUserStatusBar(int supportLevelMinLength, int minLevelLength) {
        float textSize = 11;
        if (supportLevelMinLength > 16 || minLevelLength > 16) {
            textSize = 8;
        } else if (supportLevelMinLength > 8 || minLevelLength > 8) {
            textSize = 10;
        }
        String coinNameString = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinNameString = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (coinNameString.length() > 9) {
            textSize = (float) 9.2;
        }
        mSupporterMinLevelTxt.setTextSize(textSize);
        mReachedMaxLevelText.setTextSize(textSize);
        mSupporterMaxLevelTxt.setTextSize(textSize);
        textviewUpgradeLevel.setTextSize(textSize);
        mUserPointsTxt.setTextSize(textSize);
    }

    /**
     * Builds a CTA row view. The row height is a percentage of the screen width: row_height 25 on
     * a 1080 pixel screen gives 270. Types 1 to 3 give a fixed row of buttons, types 0, 4 and 5
     * give a scrolling list, and any other type gives null.
     */
    private View getView(int type, List<CTAButtonBean> ctaButtonBeans, float height) {
        int viewHeight = (int) (screenWidth * height / 100);
        switch (type) {
            case 1:
            case 2:
            case 3:
                return createCTAsView(ctaButtonBeans, viewHeight, type);


            case 0:
            case 4:
            case 5:
                return getSlidingWidget(ctaButtonBeans, viewHeight);


        }
        return null;
    }


   /**
    * Converts each button's width percentage to pixels and stores it, with the row height, on the
    * bean. For example, 33 on a 1080 screen gives 356 after integer division. Returns null when
    * there are no buttons.
    */
   private View createCTAsView(List<CTAButtonBean> ctaButtonBeans, int height, int type) {
        if (ctaButtonBeans != null && ctaButtonBeans.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
                int width = (ctaButtonBean.getWidth() * screenWidth) / 100;
                ctaButtonBean.withWidth(width).withHeight(height);
            }
            return getCTAsWidget(ctaButtonBeans,height,type);
        }
        return null;
    }


    private View getCTAsWidget(List<CTAButtonBean> ctaButtonBeans, int height, int type) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // With splitting off, only one button in the row takes a multi-touch gesture at a time.
        layout.setMotionEventSplittingEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
        );
        layout.setLayoutParams(params);
        for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
            CTAButtonView ctaButtonView = new CTAButtonView(getContext());
            ctaButtonView.setCtaButtonBean(ctaButtonBean);
            ctaButtonView.setData(ctaButtonBean.getBackground_image(), ctaButtonBean.getTitle(), ctaButtonBean);
            ctaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is read back from the view at click time and goes through the same
                    // handler as the scrolling rows.
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }

            });
            layout.addView(ctaButtonView);
            // Sizes are applied after the view has been added to the row.
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), height);
        }
        return layout;
    }

    /**
     * Builds a horizontal scrolling row with arrow buttons. Returns null when there are no
     * buttons.
     */
    private View getSlidingWidget(List<CTAButtonBean> ctaButtonBeans, int height) {
        final boolean[] show = {false};
        if (ctaButtonBeans != null && ctaButtonBeans.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
                int width = (ctaButtonBean.getWidth() * screenWidth) / 100;
                // The height is reduced to the narrowest width seen so far, so later beans may get
                // a smaller height than earlier ones. Example: row height 400 with widths 500 then
                // 300 gives heights 400 then 300.
                if (height > width) {
                    height = width;
                }

                ctaButtonBean.withWidth(width).withHeight(height);
            }

            View mHomeScreeenCarousel = View.inflate(getContext(), R.layout.layout_home_fragment_zbb_sliding_view, null);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            ImageView prevArrow = (ImageView) mHomeScreeenCarousel.findViewById(R.id.left_arrow);
            ImageView nextArrow = (ImageView) mHomeScreeenCarousel.findViewById(R.id.right_arrow);
            int widgetPadding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
            prevArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            prevArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            prevArrow.setPadding(widgetPadding, widgetPadding, widgetPadding, widgetPadding);
            prevArrow.setImageResource(R.drawable.ic_left);

            nextArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            nextArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            nextArrow.setPadding(widgetPadding, widgetPadding, widgetPadding, widgetPadding);
            nextArrow.setImageResource(R.drawable.ic_right);

            AppUtils.increaseTouchArea(prevArrow);
            AppUtils.increaseTouchArea(nextArrow);
            final RecyclerView mRecyclerView = (RecyclerView) mHomeScreeenCarousel.findViewById(R.id.home_sliding_view);
            mRecyclerView.setLayoutManager(layoutManager);
            final HomeSlidingViewAdapter adapter = new HomeSlidingViewAdapter(mActivity, ctaButtonBeans);
            adapter.setCtaClickListener((ctaButtonBean) ->  performOperationWhenCtaClicked(ctaButtonBean));
            mRecyclerView.setAdapter(adapter);
            // The previous arrow starts hidden, since the list starts at its first item.
            // handleArrowVisibility updates both arrows after each click and scroll.
            prevArrow.setVisibility(View.GONE);
            prevArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        // The previous arrow scrolls so that the item before the first partly
                        // visible one comes into view.
                        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        try {
                            layoutManager.scrollToPosition(lastVisibleItem - 1);
                        } catch (Exception es) {

                        }
                        AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                    }
                }
            });

            nextArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // If the last visible item is also fully visible, the next arrow hides
                        // itself. The list then scrolls to the item after the last fully visible
                        // one, and any exception is ignored.
                        if (firstVisibleItemPosition == lastVisibleItemPosition) {
                            v.setVisibility(View.GONE);
                        }
                        try {
                            layoutManager.scrollToPosition(lastVisibleItemPosition + 1);
                        } catch (Exception es) {

                        }
                        AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                    }
                }
            });

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                }
            });

            return mHomeScreeenCarousel;
        }

        return null;
    }

    /**
     * The second WebView stays hidden until setWebView measures the widget and needs it.
     */
    private void getHomeScreenWidget(View rootView) {
        mHtmlWidgetLayout = rootView.findViewById(R.id.html_widget_layout);
        mWebview = rootView.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = rootView.findViewById(R.id.html_widget_web_view_percent);
        mWebviewForPercent.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getUserStatusBarView(View rootView) {
        // The points labels are capped at 21 percent of the screen width: a 1080 pixel screen
        // gives 226.
        int maxTextWidth = (int) ((double) (0.21f * Resources.getSystem().getDisplayMetrics().widthPixels));
        layoutTopHeader = rootView.findViewById(R.id.layout_top_header);
        layoutGuestUser = rootView.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = rootView.findViewById(R.id.layout_registered_user);
        progressLevel = (ProgressBar) rootView.findViewById(R.id.progress_level);
        statusBarBg = rootView.findViewById(R.id.home_top_profile_bar_bg);
        topProfileStatus = rootView.findViewById(R.id.layout_top_header);
        imageviewHeaderDc = (ImageView) rootView.findViewById(R.id.imageview_header_dc);
        mProfileImage = (ImageView) rootView.findViewById(R.id.imageview_profile_image);
        mRegisterText = (TextView) rootView.findViewById(R.id.register_text_home);
        buttonLogin = (Button) rootView.findViewById(R.id.button_login);
        buttonRegister = (Button) rootView.findViewById(R.id.button_register);
        divider = rootView.findViewById(R.id.divider);

        // In OpenID mode the register button and divider are hidden, and the login button and its
        // prompt take the OpenID texts.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }

        mSupporterMinLevelTxt = rootView.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = rootView.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = rootView.findViewById(R.id.textview_reach_max_level);
        mUserPoints = rootView.findViewById(R.id.textview_points);
        mtextview_lifetime = rootView.findViewById(R.id.textview_lifetime);
        mUserPointsTxt = rootView.findViewById(R.id.textview_pt);
        textviewUpgradeLevel = rootView.findViewById(R.id.textview_upgrade_level);

        mUserPoints.setMaxWidth(maxTextWidth);
        mUserPointsTxt.setMaxWidth(maxTextWidth);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
        mSupporterMinLevelTxt.setTypeface(typeface);
        mSupporterMaxLevelTxt.setTypeface(typeface);
        mReachedMaxLevelText.setTypeface(typeface);
        mUserPoints.setTypeface(typeface);
        mUserPointsTxt.setTypeface(typeface);
        textviewUpgradeLevel.setTypeface(typeface);
        mRegisterText.setTypeface(typeface);
        buttonLogin.setTypeface(typeface);
        buttonRegister.setTypeface(typeface);
        // Login and register use the dim listener, which handles their navigation on touch
        // release.
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        // Theming runs here because it needs all the views just found.
        updateStatusBarTheme();

    }

    /**
     * Finds the carousel and, after layout, sizes its parent to the screen width and to the
     * smaller of half that width and the carousel's measured height. It also sets the spinner
     * colour and the click handling.
     */
    private void getCarousalView(final View mRView) {
      mCarousalView = mRView.findViewById(R.id.carousal_view_home);
      mCarousalView.post(new Runnable() {
        @Override
        public void run() {

          int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
          int halfwidth = screenWidth / 2;
          // Example: a 1080 pixel screen gives 540. A carousel measured at 600 gets a parent 540
          // high, while one measured at 400 keeps 400.
          if(halfwidth <= mCarousalView.getMeasuredHeight()) {
            carousalViewLayout.getLayoutParams().height = halfwidth;
            carousalViewLayout.getLayoutParams().width = screenWidth;
          } else {
            carousalViewLayout.getLayoutParams().height = mCarousalView.getMeasuredHeight();
            carousalViewLayout.getLayoutParams().width = screenWidth;
          }
        }
      });

      carousalProgressBar = mRView.findViewById(R.id.carousalpbImageLoading);
      AppUtils.changeIndeterminateProgressColor(getContext(), carousalProgressBar);
      // Carousel clicks arrive in this fragment's onClick.
      mCarousalView.setOnImageClickListener(MosaicHomeFragment.this);
      mCarousalView.setScrollViewRef(mScrollView);
    }

    /**
     * Handles a CTA tap. It checks availability, records analytics, applies the gender firewall,
     * then acts on the button type. Most types warn guests instead of acting when the button is
     * restricted by age or gender, and unknown types do nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean bean) {
      if (bean != null && !TextUtils.isEmpty(bean.getButton_type())) {
        // Cards that are not available to the user make the button do nothing.
        if(bean.getCard() != null) {
          boolean isAvailable = AppUtils.isAvailableToUser(getBaseActivity(), bean.getCard());
          if(!isAvailable) {
            //do  nothing , disable click
            return;
          }
        }
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("Content Type", "CTA Button");
        attributes.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(bean.getTitle()));
        if (bean.getButton_type().equalsIgnoreCase("card")) {
          AppUtils.setCleverTabMetaTags(attributes, AppDelegate.getInstance().getObvomexClient(), bean.getCard());
        }
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", attributes);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent("CTA Button", "Feed Content Interactions", bean.getTitle());
        Filters filter = new Filters();

        // Restricted buttons show a warning and stop before the type is handled.
        if (filter.new GenderFireWallFilter().isCardRestrictedByGenderFirewall(bean)) {
          showWarningDialog(getString(R.string.you_can_not_access_this_content));
          return;
        }
        TammAnalyticsManager.callCtaInteractionAnalytics(bean.getId());
        switch (bean.getButton_type()) {
          case "el":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else if (!StringUtils.isBlank(bean.getExternal_link_url()) && bean.getExternal_link_url().startsWith("mailto:")) {
              // mailto links go to a mail client. Other links open with optional custom header
              // values from the button's settings, in the external browser when the button asks
              // for it.
              AppUtils.openMailClient(mActivity, bean.getExternal_link_url());
            } else {
              Bundle headerBundle = null;
              if (bean.isCustom_header()) {
                headerBundle = new Bundle();
                headerBundle.putString("header_key", bean.getCustom_header_setting().getHeader_key());
                headerBundle.putString("header_value", bean.getCustom_header_setting().getHeader_value());
                headerBundle.putString("user_header_key", bean.getCustom_header_setting().getHeader_user_filed());
              }
              AppUtils.openUrl(mActivity, bean.getExternal_link_url(), !bean.isUse_external_browser(), true, headerBundle);
            }
            break;
          case "la":

            // Without the audio player feature, this type only shows a warning.
            if (Constants.IS_AAP_ENABLED) {
              if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
              } else {
                AppUtils.launchAAPTopic(bean.getAap_screen(), getLifecycleActivity());
              }
            } else {
              showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }

            break;
          case "ft":
            // The view event is sent before the access check, so it is recorded even when access
            // is refused.
            if(bean.getFeatured_feed() != null ) {
              AppUtils.sendFeedTopicViewEvent(bean.getFeatured_feed().getName());
              if (!userHasAccess(bean.getFeatured_feed())) {
                return;
              }
              launchFeedTopic(bean.getFeatured_feed().get_id(), bean.getFeatured_feed().getName());
            }
            break;


          case "mp":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              // The markdown content opens as a page using the button's title and colours.
              Bundle bundle = new Bundle();
              bundle.putString("extra_page_title", bean.getIc_title());
              bundle.putInt("extra_css_type", 0);
              bundle.putString("extra_bg_color", bean.getIc_background_color());
              bundle.putString("extra_font_color", bean.getIc_text_color());
              AppUtils.openUrl(mActivity, bean.getMarkdown_content(), true, false, bundle);
            }
            break;
          case "rl":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              showLocationDialog();
            }
            break;
          case "ek":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              showEmojiKeyBoardPopup();
            }
            break;
          case "card":

            onCardClicked(bean.getCard());
            break;
          case "ct":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              if (Constants.IS_TAB_BAR_ENABLED) {
                String tabName = bean.getContent_type();
                Intent i = new Intent(mActivity, FeedActivity.class);
                i.putExtra("TAB_NAME", String.valueOf(tabName));
                i.putExtra("extra_from_class", HomeActivity.class.getName());
                i.putExtra("ct_btn_type",true);
                mActivity.startActivity(i);
              }
            }
            break;
          case "subs":
             // The returned flag makes onStart refresh the user after the user returns.
             isOpenUrl = AppUtils.showSubscription(getBaseActivity());
            break;
          case "sml":
            ShareLocationActivity.start(getLifecycleActivity(),
                bean.getTitle(),
                bean.getLocationAccuracy());
            break;
          case "sc":
            startActivity(new Intent(getLifecycleActivity(), ScheduleBuilderHomeActivity.class));
            break;
          case "us":
            // Opens search only when checkGuestUserWithWarning returns true. The same check gates
            // favorites below.
            if (mBaseActivity.checkGuestUserWithWarning())
              ApplicationPager.openSearchActivity(mBaseActivity);
            break;

          case "forum":
            // The forum opens only when checkIfEntireForumIsLocked returns true.
            boolean isForumLocked = AppUtils.
                checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity);
            if (isForumLocked) {
              AppUtils.openForumScreen(mBaseActivity);
            }
            break;

          case "feed_all":
            AppUtils.openFeedScreen(mBaseActivity);
            break;
          case "favorites":

            if (mBaseActivity.checkGuestUserWithWarning()) {
              // When the guest settings exist and hide favorites, a warning shows and nothing
              // opens.
              if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null) {
                if (!AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {

                  showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                  return;
                }
              }
              ApplicationPager.openMyActivityWithDesiredTab(getLifecycleActivity(), getString(R.string.favorites));
            }
            break;
          case "spotify_single": {
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {

              // Playlist buttons need a network connection. Mode 0 is used with one playlist id
              // and mode 1 with the button's list; a warning shows when none is set.
              if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (!TextUtils.isEmpty(bean.getPlaylistId())) {
                  stringArrayList.add(bean.getPlaylistId());
                  SpotifyService.INSTANCE.authenticateSpotify(0, stringArrayList);
                } else {
                  showWarningDialog("No playlist is added yet.");
                }
              }
            }
            break;
          }
          case "spotify_multiple": {
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (bean.getSpotify_playlists() != null && bean.getSpotify_playlists().size() > 0) {
                  stringArrayList.addAll(bean.getSpotify_playlists());
                  SpotifyService.INSTANCE.authenticateSpotify(1, stringArrayList);

                } else {
                  showWarningDialog("No playlist is added yet.");
                }
              }
            }
            break;
          }
          case "ar":
            //nothing
            break;
          case "ml":

            try {
              // For these show types, a nonzero feed item id opens the attached card's screen and
              // zero opens the shows list. The list mode passed is 2 for ml and me and 1 for sl,
              // se and ep.
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                }
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 2);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            break;
          case "sl":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                }
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "me":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  AndroidLogger.logErrorMessage("card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 2);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "se":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  Log.e("Card not prasent", "card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "ep":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  Log.e("Card not prasent", "card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "mgs":
            //Guest user
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              ApplicationPager.openGroupActivity(getLifecycleActivity());
            }
            break;
          case "elp":
            // Opens the schedule event for the button's schedule builder id, with no guest check.
            ApplicationPager.openScheduleEventActivity(getBaseActivity(), bean.getScheduleBuilderId());
            break;

          default:
            break;


        }
      }

    }

    /**
     * Returns true only for unlocked cards. Restricted guests get the guest check's result. Every
     * locked unlock type shows its unlock prompt when checkGuestUserWithWarning passes and returns
     * false, so the caller stops.
     */
    private boolean userHasAccess(NewsFeedItem bean) {
      if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
        return mBaseActivity.checkGuestUserWithWarning();
      }

      SharedPref sharedPref = SharedPref.getInstance(getLifecycleActivity());
      // The saved news feed item is cleared before any unlock prompt opens.
      sharedPref.removeSavedNewsFeedItem();

      switch (bean.getUnlockType()) {
        case 4:
        case 7:
        case 10:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            AccessControlBean accessControlBean = AccessControlBean.from(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("access_control_bean", accessControlBean);
            new DialogActivity.Builder(getLifecycleActivity())
                .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true)
                .show();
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
        case 1:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(bean));
          }
          return false;
        case 3:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(bean));
          }
          return false;
        case 6:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            // A card without SKU details triggers a new SKU query for the products that lacked
            // them, and no prompt shows.
            if (bean.getSku() == null) {
              fetchSkuDetailAgain();
            } else {
              ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(bean));
            }
          }
          return false;
        case 11:
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(bean));
          }
          return false;
        default:
          //unlocked
          return true;
      }
    }

    /**
     * Queries SKU details again for every product id that earlier came back without a SKU. The
     * flag makes onSkuDetails only report an empty result.
     */
    private void fetchSkuDetailAgain() {
      isFetchingSkuDetailAgain = true;
      mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku,
          BillingClient.SkuType.INAPP,
          AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Shows a full-screen transparent dialog about the emoji keyboard. Its content height is half
     * the screen width, and its button opens the system input method settings.
     */
    public void showEmojiKeyBoardPopup() {
      final Dialog dialog = new Dialog(mBaseActivity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_emojikeyboard);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(window.getAttributes());
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(lp);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
      TextView  emojiTitle = dialog.findViewById(R.id.emoji_pop_up_text);
      LinearLayout emojiLayout = dialog.findViewById(R.id.emoji_root_layout);
      ViewGroup.LayoutParams emojiParam = emojiLayout.getLayoutParams();
      emojiParam.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
      emojiTitle.setText(getString(R.string.enable_makemoji_keyboard,AppSession.getInstance().getObvoMexClient().getName()));
      Button enableButton = dialog.findViewById(R.id.button_activate_emoji_keyboard);
      enableButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
          startActivity(intent);
        }
      });
    }

    /**
     * Shows a purchase dialog with the SKU price. Buying converts the CustomSku to JSON and builds
     * SkuDetails from it, so CustomSku must serialise to the JSON that SkuDetails parses. A
     * JSONException is printed and the dialog still closes.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
      final Dialog dialog = new Dialog(mBaseActivity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_inapp_purchase);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(window.getAttributes());
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(lp);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
      TextView emojiTitle = dialog.findViewById(R.id.inapp_pop_up_text);

      LinearLayout emojiLayout = dialog.findViewById(R.id.emoji_root_layout);
      emojiLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      Button enableButton = dialog.findViewById(R.id.button_buy_inapp);
      if (sku != null)
        emojiTitle.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
      enableButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (sku != null) {
            try {
              SkuDetails mSkuDetail = new SkuDetails(new Gson().toJson(sku));
              mBaseActivity.getBilling().requestPurchase(billingManagerRequestToken, mSkuDetail, BillingClient.SkuType.INAPP);
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
          dialog.dismiss();

        }
      });

      Button cancelButton = dialog.findViewById(R.id.button_cancel_inapp);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    }

	/**
	 * Access check for featured feeds. Restricted guests get the guest check's result, unlock
	 * types 4, 2, 8, 1 and 3 show their prompts and return false, and every other type returns
	 * true.
	 */
	private boolean userHasAccess(FeaturedFeeds item) {
		if (AppSession.getInstance().getMainUser().isGuest()
				&& item.isRestrictedByAgeOrGender())
			return mBaseActivity.checkGuestUserWithWarning();

		int unlockActionType = item.getUnlockType();
		if (unlockActionType == 4) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
				new DialogActivity.Builder(getLifecycleActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.withExtras(bundle)
						.dimBackground(true)
						.enableCloseButton(true)
						.show();
			}
			return false;
		} else if (unlockActionType == 2 || unlockActionType == 8) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				new DialogActivity.Builder(getLifecycleActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.dimBackground(true)
						.enableCloseButton(true)
						.show();
			}
			return false;
		} else if (unlockActionType == 1) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
			}
			return false;
		} else if (unlockActionType == 3) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
			}
			return false;
		}

		return true;
	}

	/**
	 * Shows a wait dialog, fetches the schedule for the card's feed id, and opens its event screen
	 * when the response is a ScheduleModel.
	 */
	private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
		this.showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getScheduleFromFeedId(newsFeedItem.getId(), response -> {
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
	 * Opens a card by its type. Landing pages open before the access check, and every other card
	 * must pass userHasAccess. The type then chooses a player, browser, web view, image viewer or
	 * the feed screen, with the feed screen as the default.
	 */
	private void onCardClicked(NewsFeedItem card) {
		if (card != null && card.getType().equalsIgnoreCase("LandingPage")) {
			openScheduleLandingPage(card);
			return;
		}

		if (card != null) {

			if(!userHasAccess(card)) {
				return;
			}
			if (card.getType().toLowerCase().equals("video")) {
				playVideo(card);
			} else if (card.getType().toLowerCase().equals("episode")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(card, getBaseActivity(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("movieextra")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, card, getBaseActivity(), this,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("seasonextra")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(card, getBaseActivity(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("movie")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, card, getBaseActivity(), this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("series")) {
				try {
					// With the season page enabled the shows list opens for the card; otherwise
					// the series plays directly.
					boolean isOpenInIntermediateScreen = AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled();
					if (isOpenInIntermediateScreen) {
						Bundle bundle = new Bundle();
						bundle.putLong("id", card.getContent().getId());
						bundle.putString("series_title", card.getContent().getTitle());
						bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
						ShowsListActivity.start(getBaseActivity(), 11, card);
					} else {
						showProgressDialog(R.string.dialog_msg_wait);
						NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
						newsFeedResponse.setCard(card);
						AppUtils.playVideoForMoviesAndSeries("shows", card.getContent().getId (), 0, newsFeedResponse, getBaseActivity(), this, "" + card.getSlug(),null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("article")) {
				openArticle(card);
			} else if (card.getType().toLowerCase().equals("comic")) {
				// Comics reward article coins only when coin settings exist, then open the URL, or
				// the internal content, or otherwise the feed screen.
				if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl ())) {
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
					}

					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);

				} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getInternalContent())) {
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
					}
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"comic",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("socialitem")) {
				if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);
				} else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"socialitem",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("product")) {
				FeedFilter feedsFilter = AppSession.getInstance().getFeedsFilterByCardType(card.getType());
				// Product cards open a photo when their card type's filter exists and does not
				// lock photos. Otherwise merchandise and concert cards open the feed screen, and
				// others open their URL or internal content with a buy event, falling back to the
				// feed screen.
				if (feedsFilter != null && !feedsFilter.isLockPhotoToContent()) {
					Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
					// Child card type 1 shows the card image; other types show the large photo.
					imageIntent.setData(Uri.parse(card.getContent().getChild_card_type() == 1 ? card.getContent().getCard_image() : card.getAftyDiscussionImageUrlForLargePhoto()));
					startActivity(imageIntent);
				} else if (card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item")){
					openFeedActivity(card);
				} else if (card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("concert_ticket")){
					openFeedActivity(card);
				} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl())) {
					AppUtils.attachAmplitudeAnalyticsBuy(card);
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);
				} else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
					AppUtils.attachAmplitudeAnalyticsBuy(card);
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"product",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("audiotrack")) {
				String googlePlayUrl = card.getContent().getGooglePlayUrl();
				// An audio track with a store link rewards listening coins and opens the link.
				// Otherwise the audio player handles albums, playlists or single tracks, or the
				// feed screen opens when that player is off.
				if (!StringUtils.isBlank(googlePlayUrl)) {
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), card.getType(), "");
					}
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), googlePlayUrl, false, true,null);

				} else {
					// advanced audio player
					if (Constants.IS_AAP_ENABLED) {
						if (card.isAudioAlbum()) {
							if (getLifecycleActivity() != null) {
								BaseActivity activity = (BaseActivity) getLifecycleActivity();
								activity.openPlayerForAlbum(card, getLifecycleActivity());
							}
						} else if (card.isAudioPlaylist()) {
							if (getLifecycleActivity() != null) {
								BaseActivity activity = (BaseActivity) getLifecycleActivity();
								activity.openPlayerForPlaylist(card, getLifecycleActivity());
							}
						} else {
							ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), card.toBundle());
						}
					} else {
						openFeedActivity(card);
					}
				}
			} else if (card.getType().toLowerCase().equals("photo") && card.getContent().getChild_card_type() != 1) {
				if (card.getContent().isVr_photo()) {
					Intent intent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);

					intent.putExtra("is_vr_image_enabled", true);
					intent.putExtra("extra_card_id", card.getId());
					intent.putExtra("vr_video_file_title", card.getContent().getTitle());
					intent.putExtra("vr_pano_image_url", card.getAftyDiscussionImageUrlForLargePhoto());
					AppUtils.setExtraIntentInVR(intent, getContext());
					ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
					if (obvoMexClient != null) {
						intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
						intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
						intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
					}

					startActivity(intent);
				} else {
					Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
					imageIntent.setData(Uri.parse(card.getAftyDiscussionImageUrlForLargePhoto()));
					startActivity(imageIntent);
				}

			} else if (card.getType().toLowerCase().equals("clientchallenge")) {
				// Challenges open only when checkGuestUserWithWarning passes. Child card type 1
				// opens the referral screen.
				if (!mBaseActivity.checkGuestUserWithWarning()) {
					return;
				}

				if (card.getContent().getChild_card_type() == 1) {
					Intent intent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
					intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(card));
					startActivity(intent);
					return;
				}

				final boolean isAlreadyAnswered = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(card.getId()));
				// An answered challenge with no instant reward shows a warning, using the card's
				// alert description when one is set.
				if (isAlreadyAnswered && card.getContent().getInstantReward() == null) {
					String warningMessage = getString (R.string.message_challenge_already_completed);
					if (card.getContent().getAlert_description() != null && card.getContent().getAlert_description().length() > 0) {
						warningMessage = card.getContent().getAlert_description();
					}
					if (card.getContent().getAlert_button_title() != null && card.getContent().getAlert_button_title().length() > 0) {
						card.getContent().getAlert_button_title();
					}

					mBaseActivity.showWarningDialog(warningMessage);
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED){
				AppUtils.sendFeedTopicViewEvent(card.getThemeInfo().getName());
				launchFeedTopic(card.getThemeInfo().getId(), card.getThemeInfo().getName());
			} else {
				openFeedActivity(card);
			}
		}

	}

	/**
	 * Opens an article's URL, or its internal content in a web view, and rewards article coins
	 * when coin settings exist. With neither, it opens the feed screen.
	 */
	private void openArticle(NewsFeedItem card) {
		// open web page
		if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
			}

			AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);

		} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getInternalContent())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
			}
			Bundle bundle = new Bundle();
			bundle.putBundle ("newsfeeditem", card.toBundle());

			ApplicationPager.openWebViewWithCard(getBaseActivity (), bundle);
		} else {
			openFeedActivity(card);
		}
	}

	/**
	 * Rewards video coins for non-guests. It then opens a discussion for live commenting, the
	 * standard player for non-VR video, or the VR player with its extras.
	 */
	private void playVideo(NewsFeedItem card) {
		if (!AppSession.getInstance().getMainUser().isGuest()) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), card.getType(), "");
			}
		}
		// play video
		String videoUrl = card.getContent().getUrl();
		if (card.getContent().isLive_commentingEnable()) {
			getBaseActivity().openDiscussion(card, false, null,null);
		} else if (!card.getContent().isVREnabled()) {
			showProgressDialog(R.string.dialog_msg_wait);
			AppUtils.playVideo(card, mActivity, this);
		} else {
			ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
			boolean is_live_streaming = card.getContent().isEnable_live_streaming();
			Intent intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
			intent.putExtra("extra_vr_video_url", Uri.parse(videoUrl).toString());
			intent.putExtra("vr_thumbnail_url", card.getContent().getImages().getThumbnail().getOriginalUrl());
			intent.putExtra("vr_video_file_title", card.getContent().getTitle());
			intent.putExtra("extra_card_id", card.getId());
			intent.putExtra("extra_stereoscopic_url", card.getContent().getStereoscopic_url());
			AppUtils.setExtraIntentInVR(intent, getContext());
			FeaturedFeeds headerFeedTheme = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
			if (headerFeedTheme != null) {
				intent.putExtra("primary_color", headerFeedTheme.getHeader_theme_color());
			}
			if (card.getThemeInfo() != null && card.getThemeInfo().getLogo_image() != null) {
				intent.putExtra("extra_app_avtar_icon", card.getThemeInfo().getLogo_image());
				// The topic id goes to the VR player when no header theme is saved or when the
				// card's theme name differs from it. A matching name sends -1.
				if ((headerFeedTheme == null && card.getThemeInfo() != null) || (headerFeedTheme != null && card.getThemeInfo() != null && !StringUtils.isBlank(card.getThemeInfo().getName()) && !card.getThemeInfo().getName().equalsIgnoreCase(headerFeedTheme.getName()))) {
					intent.putExtra("extra_feed_topic_id", card.getThemeInfo().getId());
				} else {
					intent.putExtra("extra_feed_topic_id", -1);
				}
			}
			if (obvomexClient != null) {

				intent.putExtra("live_streaming_icon", obvomexClient.getLive_streaming_icon());
				intent.putExtra("vr_alert_icon", obvomexClient.getVr_alert_icon());
				intent.putExtra("vr_alert_description", obvomexClient.getVr_alert_description());
			}
			if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
					intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
			}
			if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null){
					intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
			}

			intent.putExtra("vr_description", card.getContent().getCaption());
			intent.putExtra("is_live_streaming", is_live_streaming);
			startActivity(intent);
		}
	}


	/**
	 * Acts only in tab bar mode. Cards for a known feed topic open the featured feed screen after
	 * the topic access check, unknown topics open nothing, and other cards open FeedActivity.
	 */
	private void openFeedActivity(NewsFeedItem card) {
		if (Constants.IS_TAB_BAR_ENABLED) {
			//Launch new Activity if contains feed topic
			if(AppUtils.shouldOpenInFeedtopicScreen(card)) {
				FeaturedFeeds subTabTheme = AppSession.getInstance().getFeaturedFeedByID(card.getThemeInfo().getId());
				if (subTabTheme != null) {
					if (!userHasAccess(subTabTheme)) {
						return;
					}

					Intent intentMsg = new Intent(mBaseActivity , FeaturedFeedActivity.class);
					intentMsg.putExtra("TAB_NAME", String.valueOf(card.getType()));
					intentMsg.putExtra("CARD_DATA", card.toBundle());
					intentMsg.putExtra("selected_featured_feed_id", card.getThemeInfo().getId());
					intentMsg.putExtra("selected_featured_feed_name", card.getThemeInfo().getName());

					intentMsg.putExtra("newsfeed_show_logo_or_title", subTabTheme.getLogo_title_toggle());
					intentMsg.putExtra("newsfeed_show_logo_url", subTabTheme.getLogo_image());
					intentMsg.putExtra("extra_from_class", NewsFeedFragment.class.getName());
					intentMsg.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					setGetTimeIfRequired(intentMsg, card);
					startActivity(intentMsg);
				}
			} else {
				Intent intentMsg = new Intent(mBaseActivity, FeedActivity.class);
				intentMsg.putExtra("TAB_NAME", String.valueOf(card.getType()));
				intentMsg.putExtra("CARD_DATA", card.toBundle());
				setGetTimeIfRequired(intentMsg, card);
				startActivity(intentMsg);
			}
		}
	}

	/**
	 * Merchandise and concert ticket cards get the GET_TIME extra.
	 */
	private void setGetTimeIfRequired(Intent intentMsg, NewsFeedItem card) {
		boolean shouldGetTimeOfNext =
				card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item")
						|| card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card
						.getContent().getCategory().equalsIgnoreCase("concert_ticket");
		if (shouldGetTimeOfNext) {
			intentMsg.putExtra("GET_TIME", true);
		}
	}

	/**
	 * Topics missing from the session show the disabled warning instead of opening.
	 */
	private void launchFeedTopic(int id, String name) {
		FeaturedFeeds details = AppSession.getInstance().getFeaturedFeedByID(id);
		if (details == null) {
			showWarning(R.string.error_disable_from_cms);
			return;
		}

		Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
		intent.putExtra("selected_featured_feed_id", id);
		intent.putExtra("selected_featured_feed_name", name);
		intent.putExtra("extra_from_class", HomeActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(intent);
	}

    /**
     * Grants coins for viewing content, and guests get none. Products and articles earn at most
     * twice a day each. Video rewards need the time since the last one to pass
     * AppUtils.isTimeIsGreatorThanThreeMinute, and the new time is saved before the request.
     */
    private void rewardCoins(double amount, String type,String feedType) {


        if (AppSession.getInstance().getMainUser()==null || AppSession.getInstance().getMainUser().isGuest()){
            return;
        }


         String today_date = DateUtils.getTodayDate();


        // products and articles are rewarded at most twice per day
        if (type.toLowerCase().equals("product")||type.toLowerCase().equals("article")) {

            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate()!=null && today_date.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {

                // Example: the first article of a new day stores today's date, resets both counts
                // to 0, then raises the article count to 1. The next article makes it 2, and a
                // third one returns early above.
                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(today_date);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
            }

            if(type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount()<2){

                SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount()+1);

            }
            else if(type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount()<2){

                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount()+1);

            }

        }
        else{

            if(type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && feedType.equalsIgnoreCase("video"))){

                if(!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward()))
                    return;
                else{
                    SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                }

            }

        }

        // The transaction tag follows the type: product 9, article 7, video 6, audio track 8, and
        // -1 for any other type, such as comic.
        int transactionTag = -1;
        if(type.toLowerCase().equals("product")){

            transactionTag = 9;

        }
        else if(type.toLowerCase().equals("article")){
            transactionTag = 7;
        }
        else if(type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && feedType.equalsIgnoreCase("video"))){
            transactionTag= 6;

        }
        else if(type.toLowerCase().equals("audiotrack")){
            transactionTag = 8;
        }

        CoinManager.incrementUserBalanceAsync(amount, false, transactionTag, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // Only failures are reported; success needs no change to the UI.
                if (!isAlive())
                    return;

                if (!result.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });


    }

    /**
     * Spends the feed's coin cost. On success the unlocked content is recorded on the user by its
     * id with name, and the unlock request is sent without waiting for its result.
     */
    private void requestUnlockCard(FeaturedFeeds item){
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive())
                    return;

                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(item.getIDWithName());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item.getIDWithName());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

            }
        });

    }

    /**
     * Same as the feed version, but the card is recorded and sent by its numeric id.
     */
    private void requestUnlockCard(NewsFeedItem item){
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive())
                    return;

                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(""+item.getId());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item.getId());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

            }
        });

    }

    public void showLocationDialog(){
        if (getLifecycleActivity()!=null) {
            CityListDialog cityListDialog = new CityListDialog((BaseActivity) getLifecycleActivity());
            cityListDialog.show();
        }

    }

    /**
     * Expands the view's hit area by 50 pixels on each side through a TouchDelegate on its parent.
     * The work is posted so the bounds are read after layout. A parent holds one delegate, so a
     * second call for a sibling replaces the first.
     */
    public static void increaseTouchArea(final View view) {
        final View parent = (View) view.getParent();

        // post into the UI thread queue, to make sure the touch area to be increased
        // after the design of the other UI elements
        parent. post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds. top -= 50;
                bounds. left -= 50;
                bounds. bottom += 50;
                bounds. right += 50;
                TouchDelegate touchDelegate = new TouchDelegate( bounds, view);
// sets the new touch delegate
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Adds the forum entry to the menu list when the client enables it. Nothing is added for a
     * detached fragment or a missing client.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaButtonBeans){
        if(!isAlive())
            return;

        ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
        if(obvoMexClient!=null) {
            if (obvoMexClient.isShow_forum_ham_menu()) {
                ctaButtonBeans.add(AppUtils.getCTAButtonObjectForForum(getLifecycleActivity(), obvoMexClient.getShow_forum_ham_image()));
            }
        }
    }

    /**
     * Checks access through ContentAccessUtil, then plays episodes, movies and extras directly and
     * opens series through the season page or the player, as configured. Other types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem cardObj, Fragment fragment){

        if(cardObj!=null){
            if(!ContentAccessUtil.userHasAccess(getBaseActivity(), cardObj,this))
                return;
            switch (cardObj.getType().toLowerCase()){

                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(cardObj, getBaseActivity(), fragment);
                    break;
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);

                    try {
                        AppUtils.playVideoForMoviesFeed(0,cardObj, getBaseActivity(), fragment, null);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                     AppUtils.playVideoPlayerForSeriesFromFeed(cardObj, getBaseActivity(), fragment);
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0,cardObj, getBaseActivity(), fragment, null);
                    break;
                case "series":


                    try {
                            if( AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                                Bundle changeMovieArgs = new Bundle();
                                changeMovieArgs.putLong("id", cardObj.getContent().getId());
                                changeMovieArgs.putString("series_title", cardObj.getContent().getTitle());
                                changeMovieArgs.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                                ShowsListActivity.start(getBaseActivity(), 11,cardObj);
                            }
                        else {
                                showProgressDialog(R.string.dialog_msg_wait);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCard(cardObj);
                                AppUtils.playVideoForMoviesAndSeries("shows", cardObj.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, "" + cardObj.getSlug(), null);

                            }


                    }
                    catch (Exception e){
                            e.printStackTrace();
                    }

                    break;
            }
        }
        else{
            AndroidLogger.logErrorMessage(" News Feed item is BLANK ="+cardObj);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 23 equals REQUEST_CODE_OPEN_ID; only a successful OpenID result logs the user in.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            loginUser(data);

        }
    }

    /**
     * Builds an OpenID login request from the returned authorisation code, the device id and, when
     * notifications are on, the push token, and logs in asynchronously.
     */
    private void loginUser(Intent data){
        showProgressDialog(R.string.dialog_msg_wait);
        try {

            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
            JSONObject object = new JSONObject();
            object.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode((data.getStringExtra("code")));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                String token = FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext());
                builder.setNotificationToken(token);
            }


            APIRequest request = builder.build();

            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    if (!isAlive()) return;

                    onResponseRegister(result);
                }
            });

        } catch (ErrorFilling e) {
            // ErrorFilling from building the request is shown to the user. The progress dialog
            // shown above is dismissed first.
            dismissProgressDialog();
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Success stores the user in the app delegate, the user manager and the session, and repaints
     * the status bar when it is shown. 422 and 404 errors get specific handling, and anything else
     * gets a general warning.
     */
    private void onResponseRegister(Response response) {
        dismissProgressDialog();

        if (response.isSuccess()) {
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser)response);
            if(isUserStatusBarshown) {
                showRequriedUserStatusView();
            }

        } else if (response.getRestError().getErrorCode()==422) {
            checkIfUserIsBlock(response);
        }else if (response.getRestError().getErrorCode()==404) {
                checkIfUsernameNotFound(response);
        }
        else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }

    }

    /**
     * Expects the status message to be JSON with a username object holding a message, which is
     * then shown. A parse failure shows the general login warning.
     */
    private void checkIfUsernameNotFound(Response error) {
        try {

            String error_reason = error.getHttpStatusMsg();
            JSONObject jObject = new JSONObject(error_reason);
            if (jObject.has("username")) {
                JSONObject jsonObject =jObject.getJSONObject("username");
                if (jsonObject!=null && jsonObject.has("message")) {
                    showWarningDialog(jsonObject.optString("message"));
                }

            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    /**
     * Detaching and reattaching the fragment destroys and recreates its view, so onCreateView runs
     * again and the sections it sets up reload.
     */
    private void refreshPage() {
        try {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().detach(MosaicHomeFragment.this).attach(MosaicHomeFragment.this).commit();
            }
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * A null SKU reports the fetch error. Otherwise the purchase prompt opens with unlock type 6
     * and that SKU.
     */
    @Override
    public void onIapUnlock(CustomSku customSku) {
        if(customSku==null){
            showErrorIAPFetch();
        }
        else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);
        }
    }

    /**
     * Sets up the events list: titles and colours from configuration, a view-all link, a rounded
     * background image and an asynchronous load of the events.
     */
    private void initializeEvents(View view){

        final RecyclerView recyclerView=view.findViewById(R.id.rvEvents);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())){
            ((TextView)view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());

        }
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())){
            ((TextView)view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            ((TextView)view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }

        ((TextView)view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getLifecycleActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });


        final RoundedImageView eventsBack=view.findViewById(R.id.iv_events_background);

        final Drawable backgroundDrawable = eventsBack.getBackground();


        if (backgroundDrawable!=null && backgroundDrawable instanceof GradientDrawable){
            ((GradientDrawable) backgroundDrawable).setCornerRadius(30);
        }

        // fall back to the configured background colour when the image fails to load
        Glide.with(getLifecycleActivity()).load(AppSession.getInstance().getObvoMexClient().getHome_screen().
                getMobile_event_bg_image()).asBitmap().listener(new RequestListener<String, Bitmap>() {
            // Returning false here and in onResourceReady leaves Glide to its normal handling of
            // the target.
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                setEventBackgroundColor(backgroundDrawable);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The corner radius is set around the bitmap, so the image is clipped to the
                // rounded shape.
                eventsBack.setRadius(30);
                eventsBack.setImageBitmap(resource);
                eventsBack.setRadius(30);

                return false;
            }
        }).into(eventsBack);

        RestContext.getHomeScreenEventsDataAsync( new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result!=null && result.isSuccess()){
                    ItineraryResponse itineraryResponse=(ItineraryResponse)result;
                    EventsItineraryAdapter eventsItineraryAdapter=new EventsItineraryAdapter(getContext(), itineraryResponse,itineraryResponse.getItinerary_events());
                    recyclerView.setAdapter(eventsItineraryAdapter);

                }
            }
        });

    }

    /**
     * Colours the background drawable only when it is a GradientDrawable and a colour is
     * configured. A malformed colour is printed.
     */
    private void setEventBackgroundColor(Drawable backgroundDrawable) {
        if (backgroundDrawable!=null && backgroundDrawable instanceof GradientDrawable) {
            if (AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
                try {
                    ((GradientDrawable) backgroundDrawable).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets up a two-column merchandise grid and requests products with location, age and gender.
     * When products exist, it starts a one-second sale timer that refreshes the visible items.
     */
    private void initializeMerchandiseSection(View view) {

        recyclerViewMerchandise = view.findViewById(R.id.rvMerchandise);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerViewMerchandise.setLayoutManager(layoutManager);
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
        }

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color())) {
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            TextView tvViewMerchandiseAll = view.findViewById(R.id.tvViewMerchandiseAll);
            tvViewMerchandiseAll.setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            view.findViewById(R.id.underlineView_merchandise).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
        }

        TextView tvAll = view.findViewById(R.id.tvViewMerchandiseAll);

        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getLifecycleActivity(), FeedActivity.class);
                intent.putExtra("TAB_NAME", "Product");
                startActivity(intent);

            }
        });

        // These local coordinates come from the app-wide location, not from the shared fields.
        String latitude = null, longitude = null;
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        String age = null, gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            try {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {

                    String dob = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                    DateTime birthDate = DateTime.parse(dob, DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Age is the whole years from the birth date to now. A parse failure is
                    // logged and age stays null.
                    age = Years.yearsBetween(birthDate, DateTime.now()).getYears() + "";
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender != null) {
                gender = gender.toLowerCase();
            }
        }
        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    final NewsFeedResponse commentResponse = (NewsFeedResponse) response;
                    newsFeedItems = commentResponse.getCards();
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), MosaicHomeFragment.this, newsFeedItems);

                    try {
                        if (commentResponse.isHasProduct()) {
                            // Any previous timer and task are stopped first, so only one timer
                            // updates the list.
                            if (customRunnable != null) {
                                customRunnable.finishTask();

                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                            // The difference between the device clock and the response's device
                            // time is given to the timer task as its elapsed time.
                            long diff = Calendar.getInstance().getTimeInMillis() - commentResponse.getDeviceTime();
                            customRunnable = new SaleTimerTask(getLifecycleActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            customRunnable.setElapsed_time(diff);
                            timer = new Timer();
                            // Runs immediately and then every 1000 milliseconds on the Timer's own
                            // thread.
                            timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
                }
            }
        }, latitude, longitude, age, gender);

        recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Notify when a RecyclerView changes it state to scrolling, settling, or idle

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Keeps the sale timer's map of visible merchandise view holders up to date.
            // int dx, int dy are pixels scrolled since last on scrolled.

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (customRunnable != null) {
                    // The timer thread reads this map, so it is rebuilt under its lock: cleared,
                    // then filled with the holders of the visible merchandise items.
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {
                        customRunnable.getEventsViewHolderHashMap().clear();
                        int childCount = 0;
                        int first = 0;
                        int last = 0;
                        // GridLayoutManager extends LinearLayoutManager, so the cast holds for
                        // this grid.
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        if (layoutManager != null) {
                            childCount = layoutManager.getChildCount();
                        }
                        int totalCount = layoutManager.getItemCount();
                        first = layoutManager.findFirstVisibleItemPosition();
                        // The loop covers first through first plus childCount inclusive, one
                        // position beyond the children, and the size check drops positions past
                        // the list. Example: first 4 with 4 children scans 4 to 8.
                        last = first + childCount;
                        if (first == -1 || last == -1) {
                            return;
                        }
                        for (int i = first; i <= last; i++) {
                            MerchandiseHomeScreenAdapter.EventsViewHolder holder;
                            if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()) != null && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null && i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {
                                NewsFeedItem newsFeedItem = (NewsFeedItem) ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(i);
                                if (isMerchandiseItem(newsFeedItem)) {
                                    // The holder is null when that position is not laid out, and
                                    // the null entry is still stored.
                                    holder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                                    customRunnable.getEventsViewHolderHashMap().put(i, holder);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Internal and the third catalog product type count only with category merchandise_item or
     * concert_ticket, while ExternalMerchandise counts with any category.
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null) {
            if (newsFeedItem.getContent().getProductType() != null && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item") || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                    return true;
                } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The position is kept before the null check, so onResume rechecks that item's lock state
     * after the detail screen closes.
     */
    @Override
    public void onBuyNowClicked(final int position, final NewsFeedItem newsFeedItem) {
        updateBuyNowPosition = position;
        if (newsFeedItem == null) {
            return;
        }
        openDetailScreen(newsFeedItem, position);
    }

    private void openConcertOrMerchandiseScreen(NewsFeedItem newsFeedItem) {

    }

    /**
     * Does nothing when the item's buy button is disabled or access is refused. Internal and
     * catalog merchandise products open the variant or concert screen by category after the guest
     * check, and other items open their URL.
     */
    private void openDetailScreen(NewsFeedItem newsFeedItem, int position) {
        if (getViewByPosition(position, recyclerViewMerchandise) != null && ((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled() == false)
            return;

        if (!userHasAccess(newsFeedItem)) {
            return;
        }

        if (newsFeedItem.getContent().getProductType() != null && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && newsFeedItem.getType().toLowerCase().equals("product")) {

            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
            }

            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    ProductVariantActivity.start(getBaseActivity(), newsFeedItem);
                } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    ConcertActivity.start(getBaseActivity(), newsFeedItem);
                }
            }
        } else {
            String url = newsFeedItem.getContent().getUrl();
            if (StringUtils.isBlank(url)) {
                return;
            }
            AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
        }
    }

    /**
     * Returns the holder at adapter position pos, or null when it is not laid out. Both layout
     * branches return the same lookup.
     */
    public RecyclerView.ViewHolder getViewByPosition(int pos, RecyclerView recyclerView) {
        int firstListItemPosition = 0;
        if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
            firstListItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            return recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
        } else {
            firstListItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            return recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
        }
    }

    /**
     * Stores the purchased map and starts the carousel and featured feed loads. Each delivery
     * starts them again.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasedItems) {
        InAppItemsBean.getInstance().setPurchasedItems(purchasedItems);
        executePendingOnActivityResult();
    }

    /**
     * Routes SKU details. While mskus is empty and the user is not VIP, every response is kept as
     * mskus. A response for fetchSkuDetailAgain only reports an empty list. Otherwise the pending
     * CTA buttons are finished if their flag is set, or else the pending carousel.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        List<CustomSku> customSkuList = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);

        if ((mskus == null || mskus.size() == 0) && mainUser != null && !mainUser.isObvoMexVip()) {
            mskus = customSkuList;
            AppUtils.requestPurchase(((BaseActivity) getBaseActivity()).getBilling(), billingManagerRequestToken);
            return;
        } else {
            if (isFetchingSkuDetailAgain) {
                isFetchingSkuDetailAgain = false;
                if (skuDetailsList == null) {
                    showErrorIAPFetch();
                } else if (skuDetailsList.size() == 0) {
                    showErrorIAPFetch();
                }
                return;
            }
        }

        if (isCalledFromCTAButton) {

            // When no SKUs come back, these ids are stored for a later retry.
            if (customSkuList.size() == 0) {
                if (listProductIdsOfCTA != null && listProductIdsOfCTA.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
                }
            }
            try {
                isCalledFromCTAButton = false;
                for (CustomSku sku : customSkuList) {
                    // SKUs are attached to buttons by matching product id, and the buttons are
                    // then marked purchased. A button without a card throws, which is caught and
                    // ends the marking early.
                    for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                        if (ctaButtonBean.getCard() != null && sku.getSku().equals(ctaButtonBean.getCard().getProductId())) {
                            ctaButtonBean.getCard().setSku(sku);
                        }
                    }
                }

                HashMap<String, CustomSku> purchasedHashMap = InAppItemsBean.getInstance().getPurchasedItems();
                for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                    String productId = ctaButtonBean.getCard().getProductId();
                    if (productId != null && purchasedHashMap.containsKey(productId)) {
                        ctaButtonBean.getCard().setPurchased(true);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The buttons and rows are drawn even after an exception.
                displayCTAButtonData(pendingCTAButtonBeans);
                getCtaRows(ctaRowBeanList);
            }

        } else if (isCalledFromCarouselFeeds) {

            if (customSkuList.size() == 0) {
                if (listProductIdsOfCarousal != null && listProductIdsOfCarousal.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductIdsOfCarousal);
                }
            }
            isCalledFromCarouselFeeds = false;
            try {

                List<NewsFeedItem> listData = pendingCarousalListData.getCards();

                for (CustomSku sku : customSkuList) {
                    for (NewsFeedItem newsFeedItem : listData) {

                        if (sku.getSku().equals(newsFeedItem.getProductId())) {
                            newsFeedItem.setSku(sku);
                        }
                    }
                }
                HashMap<String, CustomSku> purchasedHashMap = InAppItemsBean.getInstance().getPurchasedItems();
                for (NewsFeedItem newsFeedItem : listData) {

                    String productId = newsFeedItem.getProductId();
                    if (productId != null && purchasedHashMap.containsKey(productId)) {
                        newsFeedItem.setPurchased(true);
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The carousel is shown even after an exception, and without the request tag check
                // of the direct path.
                onNewsFeedResponse(pendingCarousalListData);
            }
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Uses the first SKU of the purchase. VIP monthly or yearly SKUs go to the subscription
     * handling. Any other product is marked in the carousel and CTA lists, added to the purchased
     * map and recorded as unlocked content.
     */
    @Override
    public void onPurchase(Purchase purchase) {

        if (purchase != null) {

            if (purchase.getSkus().get(0).equals(getString(R.string.IAP_VIP_MONTHLY)) || purchase.getSkus().get(0).equals(getString(R.string.IAP_VIP_YEARLY))) {

                // vip subscription purchased
                String skuId = purchase.getSkus().get(0);
                AppUtils.getselectedSku(skuId, mskus);
                mBaseActivity.vipSubscriptionCancelOrRenew(purchase);

            } else {

                String deviceProductId = purchase.getSkus().get(0);

                if (listCarousalCards != null) {
                    updateCarousalData(deviceProductId);
                }
                if (listCtaButtons != null) {
                    updateCTAData(deviceProductId);
                }


                addPurchasedProductInPurchasedList(deviceProductId);
                ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
            }
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }
}
