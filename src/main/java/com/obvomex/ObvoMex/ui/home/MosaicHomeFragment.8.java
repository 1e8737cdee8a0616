package com.obvomex.ObvoMex.ui.home;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    private BaseActivity mBaseActivity;
    /**
     * Identifies this fragment's purchase requests to the billing client.
     */
    private int billingManagerRequestToken = this.hashCode();
    private List<CustomSku> mskus;
    private List<CTARowBean> ctaRowBeanList;
    private ResponseList<CTAButtonBean> listCtaButtons;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    private RecyclerView recyclerViewMerchandise = null;
    private Timer timer;
    private boolean isCalledFromCTAButton;
    private boolean isCalledFromCarouselFeeds;
    private boolean isFetchingSkuDetailAgain;
    private ArrayList<String> listProductIdsOfCTA;
    private ArrayList<String> listProductIdsOfCarousal;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private NewsFeedResponse pendingCarousalListData;
    private List<NewsFeedItem> newsFeedItems = null;
    private int updateBuyNowPosition = -1;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    private void initializeMerchandiseSection(View view) {

        recyclerViewMerchandise = view.findViewById(R.id.rvMerchandise);
        // Two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerViewMerchandise.setLayoutManager(layoutManager);
        // Scrolling is left to the enclosing scrolling parent.
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
        }

        // The colour string must be in a form Color.parseColor accepts, or it throws
        // IllegalArgumentException.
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

        // Without a known location, latitude and longitude are sent as null.
        String latitude = null, longitude = null;
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        String age = null, gender = null;
        // Guests and a missing user send null age and gender.
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            try {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {

                    String dob = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                    // formatBirthDate's output must match MM/dd/yyyy for this parse to succeed.
                    DateTime birthDate = DateTime.parse(dob, DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Age is the current year minus the birth year, ignoring month and day, so a
                    // birthday not yet reached this year still counts. A parse failure is logged
                    // and age stays null.
                    age = DateTime.now().minusYears(birthDate.year().get()).getYear() + "";
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender != null) {
                // Gender is sent in lower case.
                gender = gender.toLowerCase();
            }
        }
        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    final NewsFeedResponse commentResponse = (NewsFeedResponse) response;
                    newsFeedItems = commentResponse.getCards();
                    // Each successful response builds a new adapter, and the timer below is given
                    // that adapter.
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), MosaicHomeFragment.this, newsFeedItems);

                    try {
                        if (commentResponse.isHasProduct()) {
                            // A finished task and a cancelled, purged timer come before the new
                            // ones, so only one timer ticks against the adapter after each
                            // response.
                            if (customRunnable != null) {
                                customRunnable.finishTask();

                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                            // Device clock minus the response's device time, in milliseconds
                            // because it is subtracted from getTimeInMillis(). For example, a
                            // device time of 5000 read at 8000 gives 3000 ms already elapsed,
                            // which the timer adds to its countdowns.
                            long diff = Calendar.getInstance().getTimeInMillis() - commentResponse.getDeviceTime();
                            customRunnable = new SaleTimerTask(getLifecycleActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            customRunnable.setElapsed_time(diff);
                            timer = new Timer();
                            // No initial delay, then one tick every 1000 ms.
                            timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The adapter is attached only on success; otherwise the grid keeps its
                    // previous adapter.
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
                    // The sale timer reads this map on its own Timer thread, so it is cleared and
                    // refilled under the map's lock; the task never sees a half-built set of
                    // holders.
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {
                        customRunnable.getEventsViewHolderHashMap().clear();
                        int childCount = 0;
                        int first = 0;
                        int last = 0;
                        // The grid manager extends LinearLayoutManager, so this cast holds for the
                        // layout set above.
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        if (layoutManager != null) {
                            childCount = layoutManager.getChildCount();
                        }
                        int totalCount = layoutManager.getItemCount();
                        first = layoutManager.findFirstVisibleItemPosition();
                        // The loop runs from first to first + childCount inclusive. For example,
                        // first 4 with 6 children visits 4 to 10; positions past the adapter's
                        // list are skipped by the size check below.
                        last = first + childCount;
                        // findFirstVisibleItemPosition returns -1 when nothing is laid out, and
                        // then the map is left empty.
                        if (first == -1 || last == -1) {
                            return;
                        }
                        for (int i = first; i <= last; i++) {
                            MerchandiseHomeScreenAdapter.EventsViewHolder holder;
                            if (((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()) != null && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null && i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {
                                NewsFeedItem newsFeedItem = (NewsFeedItem) ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(i);
                                if (isMerchandiseItem(newsFeedItem)) {
                                    // The holder can be null for a position that is not bound, and
                                    // null is stored as is.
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
     * Only the three merchandise product types qualify, compared case-insensitively. Internal and
     * Shopify items also need the category merchandise_item or concert_ticket, while
     * ExternalMerchandise passes with any category. A null item is false.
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

    @Override
    public void onBuyNowClicked(final int position, final NewsFeedItem newsFeedItem) {
        // The position is recorded even when the item is null.
        updateBuyNowPosition = position;
        if (newsFeedItem == null) {
            return;
        }
        openDetailScreen(newsFeedItem, position);
    }

    private void openConcertOrMerchandiseScreen(NewsFeedItem newsFeedItem) {

    }

    private void openDetailScreen(NewsFeedItem newsFeedItem, int position) {
        // A bound holder with a disabled buy button blocks opening. When the position is not
        // bound, the method carries on.
        if (getViewByPosition(position, recyclerViewMerchandise) != null && ((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled() == false)
            return;

        if (!userHasAccess(newsFeedItem)) {
            return;
        }

        // Internal and Shopify products of type "product" open native screens. Every other item
        // opens its URL, and a blank URL does nothing.
        if (newsFeedItem.getContent().getProductType() != null && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && newsFeedItem.getType().toLowerCase().equals("product")) {

            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
            }

            // Nothing opens unless checkGuestUserWithWarning returns true. A category other than
            // the two below also does nothing.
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
            // The fourth argument is the negation of open_externally_on_android.
            AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
        }
    }

    /**
     * Both branches return the holder bound at the adapter position, or null when that position
     * has no bound view.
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

    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasedItems) {
        // Purchases are stored before pending work runs, so that work sees the updated set.
        InAppItemsBean.getInstance().setPurchasedItems(purchasedItems);
        executePendingOnActivityResult();
    }

    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        List<CustomSku> customSkuList = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);

        // The first SKU response for a non-VIP user with nothing cached only fills mskus and asks
        // for purchases. It returns without touching CTA or carousel data.
        if ((mskus == null || mskus.size() == 0) && mainUser != null && !mainUser.isObvoMexVip()) {
            mskus = customSkuList;
            AppUtils.requestPurchase(((BaseActivity) getBaseActivity()).getBilling(), billingManagerRequestToken);
            return;
        } else {
            // On a re-fetch the flag is cleared before the check. An empty list shows the fetch
            // error; a null list already returned above.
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

        // When both flags are set, the CTA branch wins. Each flag is cleared here, so a later SKU
        // response does not apply to the same data twice.
        if (isCalledFromCTAButton) {

            // An empty SKU list marks every requested CTA id as lacking a SKU. This is an
            // ArrayList, so repeated empty responses add the same ids again.
            if (customSkuList.size() == 0) {
                if (listProductIdsOfCTA != null && listProductIdsOfCTA.size() > 0) {
                    arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
                }
            }
            try {
                isCalledFromCTAButton = false;
                for (CustomSku sku : customSkuList) {
                    for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                        // A SKU attaches to a card only on an exact, case-sensitive match of SKU
                        // id and product id.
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
                // Runs even if matching threw, so the carousel is still delivered with whatever
                // SKUs were attached.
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

    @Override
    public void onPurchase(Purchase purchase) {

        if (purchase != null) {

            // Only the purchase's first SKU is inspected. A VIP monthly or yearly SKU takes the
            // subscription path; any other SKU updates loaded carousel and CTA data, then the
            // purchased list, then unlocks content.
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
