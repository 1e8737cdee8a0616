package com.obvomex.ObvoMex.ui.home;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;
    private CarousalView mCarousalView;
    private ProgressBar carousalProgressBar;
    private View mHtmlWidgetLayout;
    private View carousalViewLayout;
    private WebView mWebview;
    private LinearLayout mainView;
    private CountDownTimerView countDownTimerView;
    private String requestTag;
    private ArrayList<String> listProductIdsOfCarousal;
    private ArrayList<String> listProductIdsOfCTA;
    private ArrayList<NewsFeedItem> listCarousalCards;

    private boolean isCalledFromCarouselFeeds;
    private boolean isCalledFromCTAButton;
    private List<CTARowBean> ctaRowBeanList;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private NewsFeedResponse pendingCarousalListData;

    private boolean doHaveMainFeed;

    String latitude = null;
    String longitude = null;

    private int billingManagerRequestToken = this.hashCode();

    /**
     * Renders the whole WebView content into a bitmap, not just the visible part. The height is
     * the content height times the scale, rounded to the nearest pixel by the + 0.5. For example,
     * 1000 × 1.5 + 0.5 gives 1500. Returns null if drawing fails, for example when the view has no
     * width yet and createBitmap rejects the size.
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
     * Returns the WebView zoom as a whole percentage: available width divided by content width,
     * times 100. For example, 1080 px available and content 540 wide gives 200. A contentWidth of
     * 0 means it is unknown, so the width is read from the HTML instead. Returns 0 when no fixed
     * width can be found.
     */
    private int getScale(String data, int contentWidth) {
        // Available width is the screen width minus the horizontal padding of the containers
        // around the WebView.
        int webViewWidth = ((WindowManager) getLifecycleActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - (mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft());

        if (contentWidth != 0) {
            double val = new Double(webViewWidth) / new Double(contentWidth);
            val = val * 100d;
            return (int) val;
        }

        try {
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
     * Reads the first fixed width="N" attribute in the HTML. Returns 0 for null data, for a
     * percentage width, or when there is no width attribute.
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
            pattern = Pattern.compile("width=\"\\d+");
            matcher = pattern.matcher(data);
            if (matcher.find()) {
                String string = matcher.group();
                // Drops the 7 characters of width=" so only the digits remain. For example,
                // width="320 gives 320.
                string = string.substring(7);
                return Integer.parseInt(string);
            }
        }
        return 0;
    }


    /**
     * Loads the featured feeds and then always hands on to requestCTARowList, so the CTA rows and
     * the HTML widget load after them.
     */
    private void requestFeaturedFeeds() {

        // Location is read on the calling thread before the worker starts. With no current
        // location, the values kept from an earlier call are sent again.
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

                        // Age is the current year minus the birth year. Month and day are ignored,
                        // so before this year's birthday it is one more than the exact age.
                        age = DateTime.now().minusYears(date.year().get()).getYear() + "";
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }


                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response resp) {

                        // The result can arrive after the fragment is gone, so nothing is touched
                        // then.
                        if (!MosaicHomeFragment.this.isAlive()) return;

                        if (!resp.isSuccess()) {
                            // A failed feed request still loads the CTA rows, with no feeds.
                            requestCTARowList(null);
                            return;
                        }

                        FeaturedFeedsMain responseData = (FeaturedFeedsMain) resp;
                        FeaturedFeeds mainFeeds = responseData.getMain_feed();
                        if (mainFeeds != null) {
                            SharedPref.getInstance(getLifecycleActivity()).saveMainThemeInfoObject(mainFeeds);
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

                        // Set before requestCTARowList, which passes it to makeVisibleHomeIcon.
                        doHaveMainFeed = !responseData.isHide_main_feed();

                        if (feeds != null) {
                            if (!responseData.isHide_main_feed()) {
                                // Put the main feed (id -1) first unless it is already there
                                if (feeds.size() == 0 ||
                                        (feeds.size() > 0 && feeds.get(0).get_id() != -1)) {
                                    FeaturedFeeds feed = responseData.getMain_feed();
                                    if (feed == null) {
                                        feed = new FeaturedFeeds();
                                        feed.setName(getString(R.string.client_name) + " (All News)");
                                    }

                                    // Id -1 marks the main feed. The check above relies on it to
                                    // avoid adding the main feed twice.
                                    feed.set_id(-1);
                                    feeds.add(0, feed);
                                }
                            }

                            // The feed-topic theme is stored only when there is at least one feed
                            // and feed topics are enabled.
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


                            requestCTARowList(feeds);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Each call makes a new requestTag. The worker keeps its own copy, so an older request whose
     * result comes in late can tell it has been replaced.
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

                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token nothing is requested.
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

                            age = DateTime.now().minusYears(date.year().get()).getYear() + "";
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }


                    String accessToken = oAuthAccessToken.getAccessToken();
                    // This call blocks, which is why it runs on the worker thread. UI changes are
                    // posted back with runOnUiThread.
                    Response resp = RestContext.getHomeScreenFeeds(accessToken, latitude, longitude, age, gender);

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
                    listProductIdsOfCarousal = getProductIdFromCarousalList(homeScreenResponse.getCards());

                    // Sku details are needed first; the response is kept until they arrive
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = homeScreenResponse;
                        isCalledFromCarouselFeeds = true;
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


    private void onNewsFeedResponse(final NewsFeedResponse homeScreenResponse) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!MosaicHomeFragment.this.isAlive()) return;


                int fillColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                // With a stroke colour and size of 0 the carousel has no border unless the
                // response asks for an outline.
                int strokeColor = 0;
                int stroke_size = 0;
                try {

                    if (homeScreenResponse.isCarousel_box_outline_color()) {
                        strokeColor = Color.parseColor(homeScreenResponse.getCarouselBorderColor());
                        stroke_size = AppUtils.getPxFromDip(getContext(),
                                getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception e) {
                    // If the outline colour cannot be parsed, a grey border of the default size is
                    // drawn instead of none.
                    strokeColor = Color.parseColor("#A9A9A9");
                    stroke_size = AppUtils.getPxFromDip(getContext(),
                            getResources().getInteger(R.integer.home_stroke_size));
                }

                Drawable d = AppUtils.getFillDrawable(mBaseActivity, fillColor, strokeColor, null);
                mCarousalView.setBackground(d);

                listCarousalCards = (ArrayList<NewsFeedItem>) homeScreenResponse.getCards();
                mCarousalView.addSlider(listCarousalCards,
                        homeScreenResponse.isCarousel_auto_rotation(),
                        homeScreenResponse.isCarousel_gradient());

                // Padding equal to the stroke width keeps the slider from covering the border
                // drawn by the background.
                mCarousalView.setPadding(stroke_size, stroke_size, stroke_size, stroke_size);
                if (homeScreenResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }

                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // With no cards the whole carousel block is hidden, after the progress bar has
                // already been cleared.
                if (homeScreenResponse.getCards() == null || homeScreenResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }
                if (homeScreenResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    countDownTimerView.setPadding(stroke_size, stroke_size, stroke_size, stroke_size);
                    countDownTimerView.updateCountDownClockInfo(homeScreenResponse.getCountdown_clock_info());
                }
            }
        });
    }

    /**
     * Marks cards whose product id is among the purchased items. With no cards or no purchase map,
     * nothing is marked.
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
        // The request token is this fragment's hash code, so sku results can be matched to this
        // fragment. Only "inapp" products are queried.
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, listProductId, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Collects the non-empty product ids of cards that are not yet purchased. Purchased ones need
     * no sku lookup. Null cards give an empty list.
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
     * feeds may be null when the featured feed request failed. It is used only for the count
     * passed to makeVisibleHomeIcon.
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

                age = DateTime.now().minusYears(date.year().get()).getYear() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }


        RestContext.getCTARowDataAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response resp) {
                // On failure the HTML widget and home icon are still set up, with 0 CTA buttons.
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

                // The buttons of all rows are gathered into one list, which is saved and checked
                // for product ids.
                ctaRowBeanList = (List<CTARowBean>) resp;
                ResponseList<CTAButtonBean> allCtaButtonsBeans = new ResponseList<>();
                for (CTARowBean bean : ctaRowBeanList) {
                    allCtaButtonsBeans.addAll(bean.getCta_buttons());
                }
                if (allCtaButtonsBeans.size() > 0) {
                    SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(allCtaButtonsBeans);
                    listProductIdsOfCTA = getProductIdFromCTAButtonList(allCtaButtonsBeans);
                    // If any button sells a product not yet purchased, display waits for the sku
                    // details. The buttons are kept in pendingCTAButtonBeans.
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

                addForumInCTA(ctaButtonBeans);

                if (mBaseActivity != null) {
                    if (isAlive()) {
                        ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feeds != null ? feeds.size() : 0, ctaButtonBeans.size());
                    }
                }

                // Runs on every successful response, even when there are no CTA buttons.
                loadHtmlWidget();


            }
        });
    }


}
