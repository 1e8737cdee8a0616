package com.obvomex.ObvoMex.ui.home;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Home screen fragment that loads the carousel cards and the featured feed topics on background
 * threads and applies them to the views on the UI thread.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;

    private View mViewPagerLayout;
    private ViewPagerCustom mViewPager;

    private boolean doHaveMainFeed = false;
    private int feedtopicListSize;
    private int shortcutListSize;

    /*For Carousal View*/
    private CarousalView mCarousalView;
    private ProgressBar carousalProgressBar;
    private RelativeLayout carousalViewLayout;
    private CountDownTimerView countDownTimerView;

    private long startTime;

    /**
     * These two flags are set by separate responses; the home icon is only updated once both are
     * true, whichever arrives last.
     */
    private boolean isCTAButtonResponserecieve = false;
    private boolean isFeedTopicResponrecieve = false;
    /**
     * These keep the last known location; a later request with no current location reuses them
     * rather than clearing them.
     */
    String latitude = null;
    String longitude = null;
    private ArrayList<String> listProductIdsOfCarousal;
    private boolean isCalledFromCarouselFeeds;
    /**
     * Replaced with a fresh random value on every carousel request, so a response can tell whether
     * a newer request has started since.
     */
    private String requestTag;
    private ArrayList<NewsFeedItem> listCarousalCards;
    /**
     * Kept here while SKU details are fetched for carousel products that have not been purchased
     * yet.
     */
    private NewsFeedResponse pendingCarousalListData;

    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        // Views are only touched on the UI thread, because this is called from the worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int carouselBorderColor = 0;
                int padding = 0;
                int carouselBGColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                // A missing or unparsable border color falls back to gray. Padding needs
                // resources, so it is only read from them while the fragment is alive, and is 1
                // pixel otherwise.
                try {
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

                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards,
                        newsFeedResponse.isCarousel_auto_rotation(),
                        newsFeedResponse.isCarousel_gradient());

                // The padding matches the border stroke, so the border stays visible around the
                // slides.
                mCarousalView.setPadding(padding, padding, padding, padding);

                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }
                if (carousalProgressBar != null)
                    carousalProgressBar.setVisibility(View.GONE);

                // The progress bar is hidden above even when there are no cards; in that case the
                // whole carousel area is hidden as well.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }

                if (newsFeedResponse.isEnable_countdown_clock() && countDownTimerView != null) {
                    // The countdown clock uses the same padding as the carousel so their borders
                    // line up.
                    countDownTimerView.setPadding(padding, padding, padding, padding);
                    countDownTimerView.updateCountDownClockInfo(newsFeedResponse.getCountdown_clock_info());
                }
            }
        });

    }

    private void requestHomeScreenCarouselFeeds() {
        requestTag = UUID.randomUUID().toString();
        // Captured before the thread starts, so the check below compares this request against
        // whatever requestTag holds when the response arrives.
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
                    // Without a token no request is made, and the progress bar is left as it is.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }
                    String age = null;
                    String gender = null;

                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // Expects formatBirthDate to return MM/dd/yyyy, or parse throws. The
                            // age is the difference in calendar years only, so before this year's
                            // birthday it is one more than the exact age.
                            final DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            age = "" + DateTime.now().minusYears(dateTime.year().get()).getYear();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                    final Response response = RestContext.getHomeScreenFeeds(oAuthAccessToken.getAccessToken(),
                            latitude, longitude,
                            age, gender);

                    // The progress bar has to be hidden here too, because onNewsFeedResponse is
                    // never reached on failure.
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
                    // Cards with unpurchased products need SKU details first, so the response is
                    // parked and applied later. Only the branch without products checks the
                    // request tag.
                    if (listProductIdsOfCarousal.size() > 0) {
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // Only apply the response if no newer request has been started meanwhile
                        if (currentRequestTag.equals(requestTag)) {
                            addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Marks each card whose product id is already purchased. It does nothing when either the list
     * or the purchased map is null.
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
     * Collects the distinct-by-card, non-empty product ids that have not been purchased. Expects
     * both the card list and the purchased map to be non-null.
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

    private void requestFeaturedFeeds() {

        // The topics pager stays hidden until a response shows there are topics to display and
        // feed topics are enabled.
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
                        // Same calendar-year age rule as the carousel request. Here no catch
                        // surrounds the parse.
                        final DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        age = "" + DateTime.now().minusYears(dateTime.year().get()).getYear();
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }

                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {

                        // The response may arrive after the fragment has gone, so nothing is
                        // touched unless it is still alive.
                        if (!isAlive())
                            return;

                        List<FeaturedFeeds> listFeeds = null;
                        FeaturedFeedsMain main1 = null;

                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else {
                            main1 = (FeaturedFeedsMain) response;
                            doHaveMainFeed = !main1.isHide_main_feed();
                            FeaturedFeeds mainFeed = main1.getMain_feed();

                            if (mainFeed != null) {
                                SharedPref.getInstance(getLifecycleActivity()).saveMainThemeInfoObject(mainFeed);
                                // With no header color the default themed action bar is used.
                                // Otherwise the given color is applied and the status bar is
                                // updated to match.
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
                                // The "All News" entry carries id -1. It is prepended only when
                                // the main feed is not hidden and the list does not already start
                                // with id -1, so it is never added twice to the same list.
                                if (!main1.isHide_main_feed() &&
                                        (listFeeds.size() == 0 ||
                                        (listFeeds.size() > 0 && listFeeds.get(0).get_id() != -1))) {
                                    FeaturedFeeds allNewsFeed = main1.getMain_feed();
                                    // When the server sends no main feed, a placeholder named
                                    // after the client is built.
                                    if (allNewsFeed == null) {
                                        allNewsFeed = new FeaturedFeeds();
                                        allNewsFeed.setName(getString(R.string.client_name) + " (All News)");
                                    }
                                    allNewsFeed.setShow_in_ham_menu(true);
                                    allNewsFeed.set_id(-1);
                                    listFeeds.add(0, allNewsFeed);
                                }
                                if (listFeeds.size() == 0 || !AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {
                                    mViewPagerLayout.setVisibility(View.GONE);
                                } else {
                                    // The list is copied before clearing, because it cannot be
                                    // iterated while it is being emptied. Refilling it in place
                                    // means feedtopicListSize below counts only the topics
                                    // available to the user.
                                    List<FeaturedFeeds> listFeaturedClonedList = new ArrayList<>(listFeeds);
                                    listFeeds.clear();
                                    for (FeaturedFeeds feedItem : listFeaturedClonedList) {
                                        if (AppUtils.isAvailableToUser(feedItem)) {
                                            listFeeds.add(feedItem);
                                        }
                                    }
                                    // The topic box theme is stored in the session before the
                                    // adapter is created.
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
                        // If the request fails or has no topic list, the previous size is kept.
                        // The flag is still set so the home icon check can run.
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

    @Override
    public void onClick(View v, Object navigation, int position) {
        // The navigation object is expected to be a NewsFeedItem; any other type throws here.
        NewsFeedItem card = (NewsFeedItem) navigation;

        if (!RestContext.isCardValidateAsGroups(card))
            return;

        HashMap<String, Object> props = new HashMap<>();
        if (card != null) {
            props.put("Content Type", card.getTypeForClevertap());
            String cardName = card.getDisplayTitle(getContext());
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

    private void openArticle(NewsFeedItem card) {

        // Priority is an external URL first, then internal content, then the feed screen. Coins
        // for reading are only rewarded on the first two paths, and only when the client defines
        // coin rewards.
        if (card.getContent() != null &&
                !StringUtils.isBlank(card.getContent().getUrl())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
            }

            // The open-externally flag is passed inverted.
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
}
