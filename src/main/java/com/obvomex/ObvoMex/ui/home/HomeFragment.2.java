package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.EventCTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;

/**
 * Home screen. It shows a guest or registered user header, the carousel, the event CTA banner,
 * category buttons, an HTML widget and optional events and merchandise sections. It also follows
 * billing and content-change broadcasts so purchased items can be marked.
 */
public class HomeFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {

    private View layoutRegisteredUser;

    private View rooLayout;

    private ViewPagerCustom mViewPager;

    private WebView mWebview;

    private WebView mWebviewForPercent;

    private LinearLayout layoutGuestUser;
    private CScrollView mScrollView;

    private TextView mRegisterText;

    private Button buttonLogin;

    private Button buttonRegister;

    private View divider;

    private TextView mSupporterMinLevelTxt;

    private TextView mSupporterMaxLevelTxt;

    private TextView mUserPoints;

    private TextView mUserPointsTxt;

    private TextView textview_lifetime;

    private TextView mReachedMaxLevelText;

    private ImageView mProfileImage;

    private ProgressBar progressLevel;
    private TextView textviewUpgradeLevel;

    private Activity mActivity;

    private ExpandableHeightGridView gridviewCategories;

    private ImageView imageviewHeaderDc;

    private View topProfileStatus;

    private CategoryAdapter categoryAdapter;

    private RelativeLayout layoutTopHeader;

    private ImageView statusBarBg;

    private ImageView mViewPagerLayoutBg;

    private View mViewPagerLayout;

    private CarousalView mCarousalView;

    private RelativeLayout carousalViewLayout;

    private RelativeLayout eventCTAButton;

    private ProgressBar carousalProgressBar;

    private BaseActivity mBaseActivity;

    private CountDownTimerView countDownTimerView;

    private long startTime;
    private View mHtmlWidgetLayout;

    private ArrayList<NewsFeedItem> listCarousalCards;
    private ResponseList<CTAButtonBean> listCTAButton;

    private TextView event_cta_button_text;

    private RoundedImageView event_cta_button_bg_image;

    /**
     * The fragment's hash code is the key for the billing listener and for every billing request
     * made below, so responses to these requests come back to this instance.
     */
    private int billingManagerRequestToken = this.hashCode();
    private boolean isCarouselShown = false;
    private boolean isHTMLWidgetVisible = false;

    // Dims the touched view while pressed and handles login, register and profile taps on release
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1f);
                    if (v == buttonLogin) {
                        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
                            // Result code 23 marks the OpenID login result for this fragment.
                            startActivityForResult(new Intent(getLifecycleActivity(), OpenIdLoginActivity.class), 23);
                        } else {
                            Bundle bundle = new Bundle();
                            // State 0 opens the user form for login; the register branch below
                            // passes 1.
                            bundle.putInt("userform_state", 0);
                            ((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
                                    .withArgs(bundle).addToBackStack().segueTo();
                        }
                    } else if (v == buttonRegister) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("userform_state", 1);
                        ((BaseActivity) getLifecycleActivity()).getSegueBuilderTo(UserFormFragment.class)
                                .withArgs(bundle).addToBackStack().segueTo();
                    } else if (v == layoutTopHeader || v == layoutRegisteredUser) {
                        ApplicationPager.openProfile(mBaseActivity, null);
                    }
                    break;
                // A cancelled gesture restores full opacity without running any action, so a view
                // is not left dimmed.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Every touch is consumed, so the views' own click handling never runs and these
            // actions happen only here on ACTION_UP; there is no bounds check, so a release
            // anywhere after a press on the view still triggers them.
            return true;
        }
    };

    /**
     * Marks the first card whose product id matches as purchased. A match in the carousel returns
     * before the CTA cards are checked. Cards with an empty or null product id never match.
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
                // CTA buttons without a card have nothing to mark.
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
        // The listener is added before the requests that use the same token, so it is in place
        // when they are answered.
        mBaseActivity.getBilling().addListener(billingManagerRequestToken, this);

        AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBilling(), billingManagerRequestToken);
        AppUtils.requestPurchase(((BaseActivity) getBaseActivity()).getBilling(),billingManagerRequestToken);

        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        // The receiver is registered on the activity, not on the view, so it is in place from
        // creation onward.
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);

        // With the tab bar, the fragment adds menu items and a home button; otherwise the action
        // bar is hidden.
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
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The events section is shown only when a client is present and its home screen enables
        // events. Otherwise it is removed from layout.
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
        String backgroundUrl = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        // With a blank URL, the background from the layout is kept.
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
     * Looks up the home views, sizes the carousel to the display, and wires touch and click
     * handlers. It also swaps the guest buttons for a single OpenID login when OpenID applies, and
     * binds the category grid to a fresh CTA list.
     */
    private void findViews(View view) {
        mScrollView = (CScrollView) view.findViewById(R.id.scroll_view_home);
        mCarousalView = (CarousalView) view
                .findViewById(R.id.carousal_view_home);
        carousalViewLayout = (RelativeLayout) view
                .findViewById(R.id.carousal_view_home_parent);

        countDownTimerView = CountDownTimerView.attachToView(carousalViewLayout);

        // Carousel width is the full display width minus the home margin on both sides, and the
        // height is half of that. Example: 1080 px display with a 24 px margin gives 1032 × 516.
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

        // Points and their label are each capped at 21% of the display width, for example 226 px
        // on a 1080 px display.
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
        // The percentage web view starts hidden regardless of widget settings.
        mWebviewForPercent.setVisibility(View.GONE);


        eventCTAButton = (RelativeLayout) view.findViewById(R.id.event_cta_button);
        event_cta_button_bg_image = (RoundedImageView) view.findViewById(R.id.event_cta_bg_image);
        event_cta_button_text = (TextView) view.findViewById(R.id.event_cta_title_text);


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


        updateStatusBarTheme();
        updateFeedTopicsTheme();
        // A new empty CTA list is created on every view setup and handed to the adapter.
        // updateCarousalAndCTAForPurchasedProduct walks this same field.
        listCTAButton = new ResponseList<>();
        // mActivity is set in onAttach, which runs before onActivityCreated calls findViews.
        categoryAdapter = new CategoryAdapter(listCTAButton, mActivity);
        categoryAdapter.setOnCTAButtonClickListener(onCTAButtonClickListener);
        gridviewCategories.setAdapter(categoryAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the category adapter, which findViews builds later.
        mActivity = activity;

        if (activity instanceof BaseActivity) {
            ((BaseActivity) getBaseActivity()).setBackButtonListener(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags are read by executePendingOnActivityResult, so they are set before it can
        // run. Each one is false if any link in the chain is null.
        isCarouselShown = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel().isEnabled();
        isHTMLWidgetVisible = AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen() != null &&
                AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();

        getBaseActivity().showPermissionAlert(getContext(), getString(R.string.permission_alert_message));
        startTime = System.currentTimeMillis();

        // findViews sets carousalViewLayout and mHtmlWidgetLayout, which
        // executePendingOnActivityResult writes to when the carousel or widget is off.
        if (getView() != null) {
            findViews(getView());

            if(AppSession.getInstance().getObvoMexClient().isBannerCTAButtonEnable()) {
                eventCTAButton.setVisibility(View.VISIBLE);
                EventCTAButtonBean obj = AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_cta_button();
                // Title and image are replaced only when non-blank, so the layout defaults stay
                // otherwise.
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

            requestContentFilterList();
        }

        // A null list of purchased items means purchases have not been fetched yet. Otherwise, the
        // content requests start right away.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
            requestFetchPurchases();
        } else {
            executePendingOnActivityResult();
        }
    }

    /**
     * Loads the CTA buttons, the first forum page, the carousel and featured feeds, and the HTML
     * widget. Carousel and widget are hidden when they are switched off.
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
}
