/*
 * Shows the seasons of one series in a scrolling list, loads them page by page, and lets the user
 * play a season or buy the in-app product that unlocks it. requestListData fetches a page on a
 * worker thread and stores it in seasionBean, then asks the billing manager for SKU details of the
 * products not yet bought. onSkuDetails then runs on the UI thread: it adds that page's cards,
 * attaches prices, records impressions, and either plays a lone free season or fetches more pages.
 * The adapter's pagination sets which page is fetched next, and the volatile loading flag stops
 * scroll events from starting overlapping fetches. Purchases arrive through onPurchase, which
 * marks the card as bought and adds its SKU to the shared purchased map in InAppItemsBean.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.GoodIsTheNewCool.R;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.SeasonAdapter;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

/**
 * Acts as the billing listener, the unlock callback for ContentAccessUtil and the item-click
 * listener for its own SeasonAdapter, so every billing and access result for this screen comes
 * back through its methods.
 */
public class SeasonFragment extends BaseFragment implements View.OnClickListener, BillingStateListener, SeasonAdapter.OnClickListItemListener, ContentAccessUtil.IapUnlockCallback {
    private String latitude;
    private String longitude;
    /**
     * Keys used only by newInstance and onCreate; the keys actually read for content ("id",
     * "series_title", "movie_theme") are looked up in onCreateView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Scroll metrics, written only by the scroll listener and compared there to find the end of
     * the list.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private TextView tvEmptyText, tvGenre;

    /**
     * Backing list handed to the adapter's constructor; onClickItem looks up the clicked card in
     * it by position.
     */
    private ArrayList<NewsFeedItem> seasionObjects = new ArrayList<>();
    private SeasonAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Series id taken from the "id" argument; it stays 0 when there are no arguments and is sent
     * to the server as a string.
     */
    private long id = 0;
    /**
     * True means a scroll may start a fetch. The scroll listener and onSkuDetails clear it when
     * they start one, and the worker in requestListData sets it back on success or failure. It is
     * volatile because the worker thread writes it while the UI thread reads it.
     */
    private volatile boolean loading = true;
    /**
     * Response for the most recently fetched page. Each fetch overwrites it, and onSkuDetails
     * reads its cards, so it always refers to the latest page.
     */
    private NewsFeedResponse seasionBean;
    private ProgressBar progressBar;
    private TextView custom_header_title;
    private ImageView toolbar_btn_back;

    private View loaderView;
    private String series_title = null;
    private MovieThemeInfo movieThemeInfo = null;

    /**
     * Identifies this fragment to the shared billing manager in addListener, querySkuDetails and
     * requestPurchase.
     */
    private int billingManagerRequestToken;

    public SeasonFragment() {
        // Required empty public constructor
        billingManagerRequestToken = hashCode();
    }

    /**
     * Only param1 and param2 are stored here. Without an "id" argument the series id stays 0.
     */
    public static SeasonFragment newInstance(String param1, String param2) {
        SeasonFragment fragment = new SeasonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
        // The custom action bar is built in onCreate, before the fragment's own view exists.
        setCustomActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            id = getArguments().getLong("id");
            series_title = getArguments().getString("series_title");
            try {
                // Any failure while converting the theme bundle is only printed, which leaves
                // movieThemeInfo null.
                movieThemeInfo = (MovieThemeInfo) ConversionHelper.objectFromBundle(getArguments().getBundle("movie_theme"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The full-screen loader lives in the activity's layout, not in this fragment's view.
        // setLoaderVisible dereferences it without a null check, so the activity must contain it.
        loaderView = getLifecycleActivity().findViewById(R.id.loaderview);
        // Inflate the layout for this fragment
        return inflater.inflate(com.obvomex.ObvoMex.R.layout.fragment_shows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(com.obvomex.ObvoMex.R.id.movies_series_recycler_view);
        tvEmptyText = view.findViewById(com.obvomex.ObvoMex.R.id.tvEmptyText);
        progressBar = view.findViewById(R.id.progressbar);

        AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), progressBar);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SeasonAdapter(getLifecycleActivity(), seasionObjects, this);
        recyclerView.setAdapter(adapter);

        // The first page is requested before the scroll listener is attached. The listener only
        // adds later pages.
        requestListData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last visible row reaches the end: for example, 5 visible
                        // rows from position 15 with 20 items gives 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the next-page check so further scroll events cannot
                            // start a second fetch while this one runs.
                            loading = false;
                            if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                requestListData();
                            }
                        }
                    }
                }

            }
        });
    }

    /** Hides the full-screen loader and the progress bar, on the main thread. */
    private void hideLoadersOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    setLoaderVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * bringToFront keeps the shared activity loader drawn above sibling views.
     */
    private void setLoaderVisible(boolean isVisible) {
        if (isVisible) {
            loaderView.setVisibility(View.VISIBLE);
            loaderView.bringToFront();
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the "page" query parameter of the adapter's next-page URL. A next URL ending in
     * ?page=3 yields "3", and no adapter, pagination or next link yields "1".
     * Uri.getQueryParameter returns null when the URL has no page parameter.
     */
    private String getPageNumberAlbum() {
        String nextPageNumber = "1";
        if (adapter != null) {
            if (adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                String nextURL = adapter.getPagination().getNext();
                Uri uri = Uri.parse(nextURL);
                nextPageNumber = uri.getQueryParameter("page");
            }
        }
        return nextPageNumber;
    }

    private void requestListData() {

        // The blocking loader is shown only for the first page; later pages show the small
        // progress bar set by the scroll listener.
        if (getPageNumberAlbum().equalsIgnoreCase("1")) {
            setLoaderVisible(true);
        }

        // Network and session work runs on a new thread. Every change to views is posted back with
        // runOnUiThread, except the warning dialog below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();

                    // With no access token, nothing is requested. The loaders are hidden, and
                    // loading keeps its current value.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(com.obvomex.ObvoMex.R.string.error_access_token_not_found));
                        hideLoadersOnUiThread();
                        return;
                    }
                    String age = null;
                    String gender = null;

                    // Age and gender are sent only for a signed-in, non-guest main user; otherwise
                    // both go as null.
                    if (null != AppSession.getInstance().getMainUser() && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            final String dob = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // The formatted birth date must be in MM/dd/yyyy form. A parse failure
                            // jumps to the outer catch, which resets loading and hides the
                            // loaders. Example: born 06/15/2000 and now 03/01/2024 gives "23".
                            DateTime birthdate = DateTime.parse(dob, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            DateTime now = DateTime.now();
                            // Whole years between the birth date and now, so a birthday later
                            // this year is not yet counted.
                            age = "" + Years.yearsBetween(birthdate, now).getYears();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }


                    try {
                        // Location comes only from a ShowsListActivity host. Any failure is
                        // caught, and since latitude and longitude are fields, the values from an
                        // earlier call (null at first) are sent.
                        latitude = "" + ((ShowsListActivity) getLifecycleActivity()).getLocationObject().getLatitude();
                        longitude = "" + ((ShowsListActivity) getLifecycleActivity()).getLocationObject().getLongitude();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The page number is computed now, from pagination that the previous response
                    // left in the adapter.
                    final Response response = RestContext.getSeasonsWithFilter(oAuthAccessToken.getAccessToken(), "" + id, getPageNumberAlbum()
                            , latitude, longitude, age, gender, getBaseActivity());
                    // A response of another type throws ClassCastException here, which the outer
                    // catch handles.
                    seasionBean = (NewsFeedResponse) response;

                    // Pagination is replaced before the cards are added, so later
                    // getPageNumberAlbum calls already return the page after this one.
                    adapter.setPagination(seasionBean.getPagination());
                    final List<NewsFeedItem> newCards = seasionBean.getCards();
                    // Adding cards is posted to the UI thread because the adapter backs the
                    // on-screen list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(newCards);
                        }
                    });


                    // Pagination was already replaced above, so the page number read here is the
                    // one after the page just loaded. When the page had fewer than 8 cards and a
                    // next link exists, the method calls itself on this same worker thread and
                    // returns before the SKU query.
                    if (getPageNumberAlbum().equalsIgnoreCase("1") &&
                            seasionBean != null && seasionBean.getCards() != null) {
                        int cardSize = seasionBean.getCards().size();
                        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                            if (adapter.getAllItems() != null && cardSize < 8) {
                                requestListData();
                                return;
                            }

                        }

                    }
                    // Theme info is replaced only when the response carries one, so earlier theme
                    // info survives pages without it.
                    if (seasionBean.getTheme_info() != null) {
                        adapter.setThemeInfo(seasionBean.getTheme_info());
                    }
                    adapter.setPagination(seasionBean.getPagination());
                    // Re-enables scroll paging now that this page's data is in place.
                    loading = true;
                    ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken,
                            getListProductId(seasionBean.getCards()), BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());

                    hideLoadersOnUiThread();
                } catch (
                        Exception e) {
                    // Any failure in the chain resets loading and hides the loaders, so a later
                    // scroll can try again.
                    e.printStackTrace();
                    loading = true;
                    hideLoadersOnUiThread();
                }

            }
        }).

                start();
    }

    /**
     * Collects the product ids of cards that have one and are not yet purchased; a null purchased
     * map counts as nothing bought. Duplicates are kept: ids A, empty, A and B with B purchased
     * give [A, A].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> list) {
        ArrayList<String> listProductId = new ArrayList<>();
        String productID = "";
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem feedItem :
                list) {
            productID = feedItem.getProductId();
            if (productID != null && !productID.equals("")) {
                //if product not purchased then add in list
                if (purchasedItems == null || !purchasedItems.containsKey(productID)) {
                    listProductId.add(productID);
                }
            }
        }

        return listProductId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void setCustomActionBar() {
        // The custom bar view is inflated with a null parent; ActionBarUtils.setCustomView
        // attaches it later.
        View mCustomView = LayoutInflater.from(getBaseActivity()).inflate(com.obvomex.ObvoMex.R.layout.mgm_custom_action_bar, null);
        toolbar_btn_back = mCustomView.findViewById(com.obvomex.ObvoMex.R.id.toolbar_btn_back);
        custom_header_title = mCustomView.findViewById(com.obvomex.ObvoMex.R.id.custom_header_title);
        tvGenre = mCustomView.findViewById(com.obvomex.ObvoMex.R.id.tvGenre);
        // The "next" button is created hidden, disabled and half transparent, though it still gets
        // a click listener below.
        tvGenre.setText(getString(com.obvomex.ObvoMex.R.string.next).toUpperCase());
        tvGenre.setEnabled(false);
        tvGenre.setClickable(false);
        tvGenre.setAlpha(0.5f);
        tvGenre.setVisibility(View.INVISIBLE);
        // A non-blank season heading from the client settings wins over the default "select
        // season" string.
        if (AppSession.getInstance().getObvoMexClient().getSeason_heading_label() != null &&
                !AppSession.getInstance().getObvoMexClient().getSeason_heading_label().trim().isEmpty()) {
            custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getSeason_heading_label());
        } else {
            custom_header_title.setText(getResources().getString(com.obvomex.ObvoMex.R.string.mgm_select_season));
        }
        toolbar_btn_back.setOnClickListener(this);
        tvGenre.setOnClickListener(this);
        ActionBarUtils.setCustomView(getBaseActivity(), mCustomView);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);

        // Runs after setCustomView, because only then does the view have a Toolbar parent;
        // clearing the padding and insets lets the custom view span the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        mCustomView.findViewById(com.obvomex.ObvoMex.R.id.home_button_feeds).setBackgroundColor(Color.BLACK);

        AppUtils.changeHeaderImageViewTintColor(getContext(), toolbar_btn_back);
        AppUtils.setTextColorOnToggle(getContext(), custom_header_title);
        AppUtils.setTextColorOnToggle(getContext(), tvGenre);
        AppUtils.changeHeaderBackgroundFromApi(getContext(), mCustomView.findViewById(com.obvomex.ObvoMex.R.id.home_button_feeds));


    }


    @Override
    public void onClickItem(View v, int pos) {
        // Plays only when ContentAccessUtil reports access. This fragment is passed as the unlock
        // callback, whose onIapUnlock opens the purchase pop-up.
        if (ContentAccessUtil.userHasAccess(getBaseActivity(), seasionObjects.get(pos), this))
            playVideo(id, pos, seasionBean, series_title, movieThemeInfo);
    }

    @Override
    public void onClick(View view) {
        // Back pops this fragment when the back stack has entries; otherwise it finishes the host
        // activity if the fragment is still alive.
        if (view.getId() == com.obvomex.ObvoMex.R.id.toolbar_btn_back) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                popBackStack();
            } else {
                if (isAlive()) {
                    getLifecycleActivity().finish();
                }
            }

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader belongs to the activity, so it is hidden here. Otherwise it could stay over
        // the activity after this view is gone.
        if (loaderView != null) {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a wait dialog, hands playback to AppUtils with the "season" type and the whole page
     * response, then records an engagement event for the adapter item at the same position.
     */
    private void playVideo(long mId, int pos, NewsFeedResponse
            MGMHomeResponse, String series_title, MovieThemeInfo movieThemeInfo
    ) {
        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);
        AppUtils.playVideoForMoviesAndSeries("season", mId, pos, MGMHomeResponse, getLifecycleActivity(), this, series_title, movieThemeInfo);
        AppUtils.sendEngagedevent(getLifecycleActivity(), null, adapter.getAllItems().get(pos));
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onPurchase(Purchase purchase) {

        // Only the first SKU of the purchase is used, both to record the unlock and to mark the
        // matching card.
        if (purchase != null) {
            ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
            if (purchase != null && adapter != null) {
                String purchasedSku = purchase.getSkus().get(0);
                addPurchasedInformationToList(purchase);
                addPurchasedProductInPurchasedList(purchasedSku);
            }

        }
    }

    /**
     * Marks only the first card whose product id equals the purchased SKU, because of the break.
     * It also records a Google Analytics event and a charged event with that card's price,
     * currency and the order id.
     */
    private void addPurchasedInformationToList(Purchase purchase) {
        String purchasedSku = purchase.getSkus().get(0);
        String orderId = purchase.getOrderId();
        List<NewsFeedItem> allItems = adapter.getAllItems();
        for (NewsFeedItem item : allItems) {
            if (TextUtils.isEmpty(item.getProductId()) || !item.getProductId().equals(purchasedSku))
                continue;
            item.setPurchased(true);
            //Record Google Analytics event
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                    GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                    GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, item.getContent().getTitle());
            //Record charged event
            AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                    AppUtils.getChargedDetail(item.getSku().getPriceAmount(), item.getSku().getPrice_currency_code(), "Android Play Store", orderId),
                    AppUtils.getItemDetail("Feed Card Purchase", item.getDisplayTitle(getContext()), 1, null));
            // notifyDataSetChanged redraws every row so the purchased state shows.
            adapter.notifyDataSetChanged();//Without notifying its not get updated in Adapter.
            break;
        }
    }

    /**
     * Adds a placeholder CustomSku with empty price fields, but only when the shared purchased map
     * already exists; a null map is left null.
     */
    private void addPurchasedProductInPurchasedList(String purchasedSku) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedItems.containsKey(purchasedSku))
                purchasedItems.put(purchasedSku, new CustomSku(purchasedSku, "", ""));
        }


    }

    @Override
    public void onPurchaseError(int errorCode) {
        // The error code is ignored; every failure shows the same message.
        getBaseActivity().showWarningDialog(getBaseActivity().getString(com.obvomex.ObvoMex.R.string.inapp_purchase_product_error));
    }

    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetails) {

        // Billing may call back off the main thread, so all list and view work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoaderVisible(false);
                progressBar.setVisibility(View.GONE);
                if (seasionBean != null) {
                    // Works on the cards of seasionBean, which belong to the last page fetched
                    // when the SKU reply arrives.
                    List<CustomSku> listArrayCustomSku = AppUtils.getCustomSkuFromSkuDetails(skuDetails);
                    List<NewsFeedItem> cards = seasionBean.getCards();
                    adapter.addAll(cards);
                    // Pages are also kept in the SeasonAdapterData singleton, which onDestroy
                    // clears.
                    SeasonAdapterData.getInstance().addSeasons(cards);
                    // Prices are attached after the cards are added, because updateNewsFeedItems
                    // walks the adapter's items.
                    updateNewsFeedItems(listArrayCustomSku);


                    if (seasionBean != null && seasionBean.getCards() != null) {

                        List<IdTypePair> list = new ArrayList<>();
                        for (NewsFeedItem item : seasionBean.getCards()) {
                            list.add(new IdTypePair(item.getId(), item.getType()));
                        }
                        TammAnalyticsManager.callCardImpressionAnalytics(list);
                    }


                    //Record impression events
                    String entitlementName = null;
                    for (NewsFeedItem item : seasionBean.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                "Feed Content Impressions",
                                AppUtils.getEventPropsImpressions(
                                        getContext(),
                                        entitlementName,
                                        item

                                )
                        );
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(
                                getContext(),
                                entitlementName,
                                item
                        );
                    }
                    adapter.notifyDataSetChanged();

                    // An empty page shows the "no seasons" text, even when earlier pages filled
                    // the list.
                    if (cards.size() == 0) {
                        showNoSeasonText();
                    } else if (adapter.getAllItems().size() == 1 && adapter.getAllItems().get(0).getUnlockType() == 0 && (adapter.getPagination() == null || adapter.getPagination().getNext() == null)) {
                        //shows video of single season
                        openFirstSeason();
                        getLifecycleActivity().finish();
                    } else {
                        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
                            // Keeps fetching while fewer than 15 items are loaded and a next page
                            // exists: with 10 items and a next link, the next page is requested
                            // without scrolling.
                            if (loading && adapter.getAllItems() != null && adapter.getAllItems().size() < 15) {
                                loading = false;
                                requestListData();
                            }

                        }
                        tvEmptyText.setVisibility(View.GONE);
                    }


                } else {
                    showNoSeasonText();
                }
            }
        });
    }

    private void showNoSeasonText() {
        tvEmptyText.setVisibility(View.VISIBLE);
        // The empty-list message is a fixed English string, not a resource.
        tvEmptyText.setText("There are no Season available in your area.");
    }

    private void openFirstSeason() {
        playVideo(id, 0, seasionBean, series_title, movieThemeInfo);
    }

    /**
     * Maps each SKU id to its details, with later duplicates replacing earlier ones. Only
     * unpurchased cards with a product id get a price, and a null list changes nothing.
     */
    private void updateNewsFeedItems(List<CustomSku> listArrayCustomSku) {
        if (listArrayCustomSku == null)
            return;
        HashMap<String, CustomSku> map = new HashMap<>();
        for (CustomSku customSku : listArrayCustomSku) {
            map.put(customSku.getSku(), customSku);
        }

        List<NewsFeedItem> allItems = adapter.getAllItems();
        for (NewsFeedItem item : allItems) {
            if (!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                if (map.containsKey(item.getProductId())) {
                    item.setSku(map.get(item.getProductId()));
                }
            }
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        Log.e("puchase consumed", "" + purchase.getSkus().get(0));
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
        Log.e("puchase consume error", "" + errorCode);
    }

    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchased) {
        // Replaces the shared purchased map that getListProductId and
        // addPurchasedProductInPurchasedList consult.
        InAppItemsBean.getInstance().setPurchasedItems(purchased);
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A non-null SKU opens the VIP pop-up with unlock type 6 and that SKU; a null SKU shows
        // the purchase error instead.
        if (customSku != null) {
            AccessControlBean bean = new AccessControlBean();
            bean.setUnlockType(6);
            bean.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), bean);
        } else
            getBaseActivity().showWarningDialog(getBaseActivity().getString(com.obvomex.ObvoMex.R.string.inapp_purchase_product_error));
    }

    /**
     * Builds a full-screen dialog with a transparent background. The dialog is shown before its
     * views are looked up, and setContentView has already created them.
     */
    public void showInAppPurchasePopup(final CustomSku customSku) {

        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(com.obvomex.ObvoMex.R.layout.dialog_inapp_purchase);

        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // The window's current attributes are copied so only the size changes to full screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        TextView inAppTitle = inAppDialog.findViewById(com.obvomex.ObvoMex.R.id.inapp_pop_up_text);
        LinearLayout inAppContainer = (LinearLayout) inAppDialog.findViewById(com.obvomex.ObvoMex.R.id.emoji_root_layout);
        Button inAppPurchaseBtn = (Button) inAppDialog.findViewById(com.obvomex.ObvoMex.R.id.button_buy_inapp);

        inAppContainer.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        // Without a SKU the title keeps its layout text, and the buy button only closes the
        // dialog.
        if (customSku != null) {
            inAppTitle.setText(getBaseActivity().getString(com.obvomex.ObvoMex.R.string.inapp_purchase_title, customSku.getPrice()));
        }

        inAppPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customSku != null) {
                    try {
                        ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(customSku)), BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                inAppDialog.dismiss();
            }
        });

        Button inAppCancelBtn = (Button) inAppDialog.findViewById(com.obvomex.ObvoMex.R.id.button_cancel_inapp);
        inAppCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the season records kept in the SeasonAdapterData singleton when the fragment is
        // destroyed.
        SeasonAdapterData.getInstance().clearRecords();
    }
}
