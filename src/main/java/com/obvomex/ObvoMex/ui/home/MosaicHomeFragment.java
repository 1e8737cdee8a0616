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
import org.joda.time.format.DateTimeFormat;

/**
 * Home screen fragment that builds the carousel, user status bar, HTML widget, events and
 * merchandise sections, and reacts to billing, purchase and location broadcasts.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
		BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener,
		ContentAccessUtil.IapUnlockCallback {

	private CScrollView mScrollView;
	private LinearLayout mainView;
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
	private WebView mWebview, mWebviewForPercent;
	private TextView mRegisterText;
	private TextView mUserPointsTxt;
	private View mHtmlWidgetLayout;
	private ImageView statusBarBg;
	private View topProfileStatus;
	private ProgressBar progressLevel;
	private boolean mIsProgressAnimated;
	private Button buttonLogin;
	private Button buttonRegister;
	private boolean isAlreadyCalculated;
	private TextView mtextview_lifetime, textviewUpgradeLevel;
	private View  divider;

	// Carousal View
	private View carousalViewLayout;
	private CarousalView mCarousalView;

	String latitude = null;
	String longitude = null;
	/**
	 * One token per fragment instance; the same value registers the billing listener and tags
	 * every billing request, so responses come back to this instance.
	 */
	private int billingManagerRequestToken = this.hashCode();
	private boolean isUserStatusBarshown = false;
	private boolean isCarouselShown = false;
	private boolean isHTMLWidgetVisble = false;
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
	private ArrayList<String> listProductIdsOfCarousal, listProductIdsOfCTA;
	private Timer timer;
	private View layoutTopHeader;
	private List<CTARowBean> ctaRowBeanList;
	private ResponseList<CTAButtonBean> listCtaButtons;
	private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
	private NewsFeedResponse pendingCarousalListData;
	private boolean isCalledFromCarouselFeeds;
	private Typeface typeface;
	private ArrayList<NewsFeedItem> listCarousalCards;
	private boolean doRefreshOnResume = false;
	private boolean isInBackground = false;
	private int screenWidth;
	private ProgressBar carousalProgressBar;
	private CountDownTimerView countDownTimerView;
	private SaleTimerTask customRunnable = null;
	private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
	private RecyclerView recyclerViewMerchandise = null;
	private List<NewsFeedItem> newsFeedItems = null;
	private int updateBuyNowPosition = -1;
	public static final String TAG = "MosaicHomeFragment";
	private boolean isCalledFromCTAButton;
	private boolean isOpenUrl;
	private boolean doHaveMainFeed;
	private boolean isFetchingSkuDetailAgain;
	private List<CustomSku> mskus;
	private String requestTag;
	private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

	/**
	 * Only the product purchase and significant location change actions are acted on here; the
	 * other actions registered in initMethod reach this receiver and are ignored.
	 */
	private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("user_product_purchase_success")) {
				String productId = intent.getStringExtra("purchase_product_id");
				addPurchasedProductInPurchasedList(productId);
				updateCarousalAndCTAForPurchasedProduct(productId);
			} else if (intent.getAction() != null
							&& intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
				// refresh later if the fragment is not in the foreground
				if (isInBackground) {
					// A location change while in the background is only flagged, so the page is
					// refreshed once later instead of while hidden.
					doRefreshOnResume = true;
				} else {
					refreshPage();
				}
			}
		}
	};

	// dims the touched view and handles login, register and profile clicks
	private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
		// Every action returns true so the view keeps receiving the gesture through ACTION_UP; the
		// click runs on lift without checking whether the finger is still over the view.
		@Override public boolean onTouch(View view, MotionEvent event) {
			int action = event.getActionMasked();
			// A cancelled gesture only restores the alpha and triggers no click.
			if (action == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1.0f);
				return true;
			}
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					view.setAlpha(0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					view.setAlpha(1.0f);
					if (view == buttonLogin) {
						if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
							startActivityForResult(new Intent(getLifecycleActivity(), OpenIdLoginActivity.class),
											REQUEST_CODE_OPEN_ID);
						} else {
							Bundle args = new Bundle();
							// The login button opens the user form with state 0 and the register
							// button with state 1.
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
		this.mBaseActivity = (BaseActivity) getBaseActivity();

    /* Display information variable */
		Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width in physical pixels of the default display, not of this fragment's container.
		screenWidth = metrics.widthPixels;
		initMethod();
	}

	private void initMethod() {
		// The listener is added before SKU details are requested, so the reply reaches this
		// fragment.
		mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);

		AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBilling(),
				billingManagerRequestToken);

		IntentFilter filter = new IntentFilter("user_vip_purchase_success");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
		filter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
		filter.addAction("user_product_purchase_success");
		filter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");

		getBaseActivity().registerReceiver(contentChangedReceiver, filter);

		// The options menu is used only with the tab bar; without it the action bar is hidden.
		if (Constants.IS_TAB_BAR_ENABLED) {
			setHasOptionsMenu(true);
			ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
		} else {
			ActionBarUtils.hide(mBaseActivity);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

		setHomeScreenBgIfAvailable(view);

		return view;
	}

	/**
	 * Shows the configured background only when its URL is not blank; otherwise the layout default
	 * stays.
	 */
	private void setHomeScreenBgIfAvailable(View view){
		ImageView bgImageView = view.findViewById(R.id.home_bg_image);
		String url = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
		if(!StringUtils.isBlank(url)) ImageHelper.displayDefaultImage(url, bgImageView);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These flags must be set before findViewByIds, which reads isCarouselShown to hide the
		// carousel. Each falls back to false when any part of the config is null.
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

		// With no purchase list yet, purchases are fetched first; otherwise the carousel, forum
		// and featured loads start now.
		if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
			requestFetchPurchases();
		} else {
			executePendingOnActivityResult();
		}
	}

	private void findViewByIds(View view) {
		mScrollView = view.findViewById(R.id.scroll_view_home);
		mainView = view.findViewById(R.id.homeScreenMainView);

		carousalViewLayout = view.findViewById(R.id.carousal_view_home_parent);
		countDownTimerView = CountDownTimerView.attachToView((RelativeLayout) carousalViewLayout);
		getCarousalView(view);
		if (!isCarouselShown) carousalViewLayout.setVisibility(View.GONE);

		getUserStatusBarView(view);
		getHomeScreenWidget(view);

		// Starts each view creation with an empty CTA button list.
		listCtaButtons = new ResponseList<>();
	}

	private void requestFetchPurchases() {
		mBaseActivity.getBilling().requestGetPurchases(billingManagerRequestToken, "inapp");
	}

	private void requestContentFilterList() {
		RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
			@Override public void onResult(Response result) {
				if (!result.isSuccess()) {
					showResponseError(result);
					return;
				}

				// Filters are stored in the session before the liveness check, so the map updates
				// even when the fragment is gone.
				FeedFilterObject feedFilterObject = (FeedFilterObject) result;

				List<String> listCardType = null;
				if (feedFilterObject.getFeed_filters() != null) {
					List<FeedFilter> listFeedFilter = feedFilterObject.getFeed_filters();
					AppSession.getInstance().setFeedsFilterMap(listFeedFilter);
					// default filter
					listCardType = listFeedFilter.get(0).getCardTypes();
				}
				// The first feed page needs a live BaseActivity, so it is skipped once the
				// fragment is detached.
				if (!isAlive() || getBaseActivity() == null) return;

				// A null card type list asks for all content; otherwise only the first filter's
				// card types are loaded.
				RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(),
								feedFilterObject.isEnable_all_content_filter() ? null : listCardType);
			}
		});
	}

	private void executePendingOnActivityResult() {
		if (isCarouselShown) requestHomeScreenCarouselFeeds();
		RestContext.loadForumFirstPageResponse();

		requestFeaturedFeeds();
	}

	private void loadHtmlWidget() {
		if (!isHTMLWidgetVisble) {
			mHtmlWidgetLayout.setVisibility(View.GONE);
		} else {
			if (isAlive()) {
				// Location is read on the calling thread before the worker starts; with no fix,
				// latitude and longitude keep their previous values, initially null.
				Location lastKnownLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
				if (lastKnownLocation != null) {
					latitude = lastKnownLocation.getLatitude() + "";
					longitude = lastKnownLocation.getLongitude() + "";
				}
			}
			new Thread(new Runnable() {

				@Override public void run() {
					String age = null;
					String gender = null;
					if (AppSession.getInstance().getMainUser() != null
									&& !AppSession.getInstance().getMainUser().isGuest()) {
						if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
							DateTime birthDayDate = DateTime.parse(
											DateUtils.formatBirthDate(
															AppSession.getInstance().getMainUser().getBirthDate()),
											DateTimeFormat.forPattern("MM/dd/yyyy"));
							// Age is the difference of calendar years only; month and day of birth
							// are not compared.
							age = DateTime.now().minusYears(birthDayDate.year().get()).getYear() + "";
						}
						if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
							// Gender is sent lowercased; age and gender stay null for guests and
							// missing fields.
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

	private void setWebView(Response result) {
		HomeScreenHtmlWidget htmlWidget = (HomeScreenHtmlWidget) result;
		if (htmlWidget == null) return;
		// The WebView follows the enabled flag, but the outer layout is shown only when the widget
		// HTML is also non-blank.
		mWebview.setVisibility(htmlWidget.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
		if (htmlWidget.isHs_widget_enabled() && !StringUtils.isBlank(htmlWidget.getHs_widget())) {
			mHtmlWidgetLayout.setVisibility(View.VISIBLE);
			// With the outline flag off, color and width stay 0, so no border or padding is drawn.
			int strokeColor = 0, strokeWidth = 0;
			try {
				if (htmlWidget.isHtml_widget_outline_color()) {
					strokeColor = Color.parseColor(htmlWidget.getWidget_border());
					strokeWidth = AppUtils.getPxFromDip(getContext(),
									getResources().getInteger(R.integer.home_stroke_size));
				}

			} catch (Exception e) {
				// An unparsable border color falls back to gray; 1 px is used when no activity is
				// attached to resolve the dimension.
				strokeColor = Color.parseColor("#A9A9A9");
				if (getLifecycleActivity() != null) {
					strokeWidth = AppUtils.getPxFromDip(getContext(),
									getResources().getInteger(R.integer.home_stroke_size));
				} else {
					strokeWidth = 1;
				}
			}
			Drawable border =
							AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null);
			mHtmlWidgetLayout.setBackground(border);
			// Padding equal to the stroke width keeps the content inside the drawn border.
			mHtmlWidgetLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
			// The black page background is what resizeWithBitmap measures as empty margin around
			// the widget.
			final String MyHTMLData =
							"<!DOCTYPE html>\n<html>\n<body>\n<style type=\"text/css\">\nhtml, body {\nwidth:100%;\nheight: 100%;\nbackground: #000000;"
											+ "margin: 0px;\npadding: 0px;\n"
											+ "}\n</style>\n"
											+ htmlWidget.getHs_widget()
											+ "</body>\n"
											+ "</html>";
			mWebview.loadData(MyHTMLData, "text/html", null);
			if (isAlive()) {
				mWebview.setPadding(0, 0, 0, 0);
				int initialScale1 = getScale(htmlWidget.getHs_widget(), 0);
				// A scale of 0 falls back to overview mode at 100%; any other value is applied
				// directly and marks the measuring pass as done.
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
					// The flag is set before measuring so the screenshot and reload run at most
					// once, even if this callback fires again.
					if (!isAlreadyCalculated) {
						isAlreadyCalculated = true;

						int bitmapRight = resizeWithBitmap();
						// Without a screenshot the first WebView stays visible at its current
						// scale.
						if (bitmapRight == -1) return;
						mWebview.setVisibility(View.GONE);
						mWebviewForPercent.setVisibility(View.VISIBLE);
						// The same HTML is loaded into the second WebView, scaled from the
						// measured content width.
						mWebviewForPercent.loadData(MyHTMLData, "text/html", null);
						if (isAlive()) {
							mWebviewForPercent.setPadding(0, 0, 0, 0);
							mWebviewForPercent.setInitialScale(getScale(htmlWidget.getHs_widget(), bitmapRight));
						}
					}
				}

				// Links never navigate inside the widget: guests get a warning and others get the
				// URL opened by the app.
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
					// The dialog receives the handler, so the user's choice decides whether the
					// page proceeds or is cancelled.
					DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
				}
			});

		} else {
			mHtmlWidgetLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the widget content width in pixels, or -1 when no screenshot is available.
	 */
	private int resizeWithBitmap() {
		Bitmap bitmap = screenshot(mWebview, 1.0f);
		/** if the screenshot could not be taken */
		if (bitmap == null) {
			return -1;
		}
		// Pixels are in row-major order from the top-left corner, so the count below is the run of
		// opaque black pixels at the start of the first row.
		final int totalPixels = bitmap.getWidth() * bitmap.getHeight();
		final int[] pixels = new int[totalPixels];
		final int half = pixels.length / 2;
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int bitmapLeft = 0;
		int bitmapRight;
		// The scan is capped at half of all pixels.
		for (int i = 0; i < half; i++) {
			if (pixels[i] == Color.BLACK) {
				bitmapLeft++;

			} else {
				break;
			}
		}
		// The margins are taken as equal on both sides: width 1080 with 90 leading black pixels
		// gives 1080 - 180 = 900.
		bitmapRight = bitmapLeft * 2;
		bitmapRight = bitmap.getWidth() - bitmapRight;
		return bitmapRight;
	}

}
