/*
 * Shows a paged, scroll-loaded list of movie or series cards, picked by an integer type (2
 * requests movies, any other value requests series), with a genre filter drawer and in-app
 * purchase unlocking. requestListData runs on a worker thread: it fetches the page named by the
 * adapter's pagination link, passing the selected genre ids, location and the user's age and
 * gender, then appends the cards on the UI thread and asks the billing manager for SKU details of
 * product ids not yet bought. onSkuDetails then attaches prices, hides the loaders and checks for
 * an empty list. Closing the drawer clears the list and pagination, so the next request starts
 * again at page 1 with the new genre selection. The shared loading flag gates the scroll listener,
 * so no further page is requested until a successful response sets it back to true.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse;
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
import com.obvomex.ObvoMex.ui.adapter.ShowsAdapter;
import com.obvomex.ObvoMex.ui.fragment.core.BaseFragmentWithDrawerLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

public class ShowsFragment extends BaseFragmentWithDrawerLayout implements View.OnClickListener,
        BillingStateListener, ShowsListActivity.HandleBackPress, ShowsAdapter.OnClickListItemListener, FilterItemReceived, ContentAccessUtil.IapUnlockCallback {

    /**
     * Bundle key onCreate reads the list type from; getInt returns 0 when the key is absent.
     */
    private static final String SHOWS_TYPE = "shows_type";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Drives the endpoint, header label, empty-list text and click action; requests treat every
     * value except 2 as series.
     */
    private int showsType;
    private String mParam2;

    private View loaderView;

    private ShowsListActivity mBaseActivity;
    private RecyclerView recyclerView;
    private ShowsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MovieThemeInfo movieThemeInfo;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * True while another page may be requested; the scroll listener sets it false on reaching the
     * end, and only a successful page response sets it true again.
     */
    private boolean loading = true;
    private View listBaseView;
    private ThemeInfo themeInfo = null;

    private ProgressBar progressBar;
    private ImageView toolbar_btn_back;
    private TextView tvGenre;
    private TextView custom_header_title;
    private ImageView imageViewGenreIcon;
    private TextView tvEmptyText;
    private boolean isFirstTime = true;
    /**
     * Last known coordinates as strings; they are kept across requests, so a later null location
     * reuses the previous values.
     */
    private String latitude;
    private String longitude;
    /**
     * Identity hash used both to register this fragment as a billing listener and to tag each
     * billing request, so callbacks come back to this instance.
     */
    private int billingManagerRequestToken = this.hashCode();
    private RecyclerView genreRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ShowsListActivity, or this cast throws ClassCastException.
        mBaseActivity = (ShowsListActivity) getLifecycleActivity();
        if (getArguments() != null) {
            showsType = getArguments().getInt(SHOWS_TYPE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; onViewCreated inserts it with addUI, while the view returned
        // here comes from the base class.
        listBaseView = inflater.inflate(R.layout.fragment_shows, container, false);
        // The full-screen loader lives in the activity's layout, not in this fragment's view.
        loaderView = getLifecycleActivity().findViewById(com.obvomex.GoodIsTheNewCool.R.id.loaderview);
        // Must run before onViewCreated, which uses tvGenre and imageViewGenreIcon; those fields
        // are only assigned while building the action bar.
        setCustomActionBar(showsType);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Full-screen loader, shown only for the first page; later pages use the bottom progressBar
     * instead.
     */
    private void setLoaderVisible(boolean visible) {
        if (visible) {
            loaderView.setVisibility(View.VISIBLE);
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores its values in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ShowsFragment newInstance(int showsType, String param2) {
        ShowsFragment fragment = new ShowsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, showsType);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the page query parameter from the adapter's next link, e.g. a next link ending in
     * "?page=3" gives "3". Returns "1" when there is no adapter, no pagination or no next link,
     * which is also the state after onDrawerClosed resets pagination.
     */
    private String getPageNumberAlbum(){
        if(adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null){
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            return uri.getQueryParameter("page");
        }
        return "1";
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 1 = series, 2 = movies
        getLifecycleActivity().setTitle(showsType == 1 ? getString(R.string.mgm_title_series).toUpperCase()
                : showsType == 2 ? getString(R.string.mgm_title_movies).toUpperCase() : "");
        // Places the list layout inside the drawer layout supplied by the base fragment.
        addUI(listBaseView);

        // With genres enabled the text toggle opens the drawer; otherwise the drawer is locked
        // closed so it also can't be swiped open.
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            tvGenre.setOnClickListener(this);
            imageViewGenreIcon.setVisibility(View.GONE);
            tvGenre.setVisibility(View.VISIBLE);
        } else {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            tvGenre.setVisibility(View.GONE);
            imageViewGenreIcon.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) listBaseView.findViewById(R.id.movies_series_recycler_view);
        tvEmptyText = (TextView) listBaseView.findViewById(R.id.tvEmptyText);
        tvEmptyText.setVisibility(View.GONE);
        progressBar = (ProgressBar) listBaseView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShowsAdapter(showsType, getLifecycleActivity(), ShowsFragment.this);
        recyclerView.setAdapter(adapter);

        // Infinite scroll runs on downward scrolls only. The end is reached when visible count
        // plus first visible position covers the total, e.g. 5 visible from position 15 with 20
        // items gives 5 + 15 = 20 >= 20. The flag flips to false even when there is no next page,
        // so later scrolls do nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if(adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null){
                                progressBar.setVisibility(View.VISIBLE);
                                requestListData();
                            }
                        }
                    }
                }
            }
        });

        // First page request; genre filters load in parallel on their own thread when enabled.
        requestListData();
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            requestFilters();
        }
    }

    private void requestListData() {
        // Only the first page shows the full-screen loader; the scroll listener has already shown
        // the bottom spinner for later pages.
        if(getPageNumberAlbum().equalsIgnoreCase("1")){
            setLoaderVisible(true);
        }

        // Network work runs off the UI thread; every view change below is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a token the request stops after a warning, and both spinners are
                    // hidden so the screen is not left loading.
                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    progressBar.setVisibility(View.GONE);
                                    setLoaderVisible(false);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                    String age = null;
                    String gender = null;
                    // Age and gender are sent only for a signed-in, non-guest user with non-blank
                    // values; otherwise they stay null.
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // The birth date is normalised by DateUtils and then parsed as
                            // MM/dd/yyyy. The age counts whole years, e.g. a 03/15/1990 birth date
                            // checked on 03/14/2020 gives 29.
                            DateTime dtf = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            age = ""+Years.yearsBetween(dtf, DateTime.now()).getYears();
                        }
                        if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    Location location = AppDelegate.getInstance().getCurrentLocation();
                    if (location != null) {
                        latitude = location.getLatitude() + "";
                        longitude =  location.getLongitude() + "";
                    }

                    Response response;
                    // Type 2 uses the movies endpoint and every other type uses series; with no
                    // filter adapter yet, an empty genre list means no filter.
                    if (showsType == 2) {
                        response = RestContext.getMoviesListingWithFilter(accessToken.getAccessToken(), getPageNumberAlbum(),
                                filterRecyclerViewAdapter == null ? new ArrayList<>()
                                        : filterRecyclerViewAdapter.getSelectedGenreIds(), latitude, longitude, age, gender, (BaseActivity) getBaseActivity());
                    } else {
                        response = RestContext.getSeriesListingWithFilter(accessToken.getAccessToken(), getPageNumberAlbum(),
                                filterRecyclerViewAdapter == null ? new ArrayList<>()
                                        : filterRecyclerViewAdapter.getSelectedGenreIds(), latitude, longitude, age, gender, (BaseActivity) getBaseActivity());
                    }

                    // On failure the error is shown and the list is left as it was; loading stays
                    // false, so scrolling will not retry.
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }

                    final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                    // Pagination is stored before the cards are added, so a recursive call below
                    // already sees the new next link.
                    adapter.setPagination(newsFeedResponse.getPagination());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(newsFeedResponse.getCards());
                        }
                    });

                    // Id/type pairs for every card on this page are sent in one card-impression
                    // analytics call.
                    ArrayList<IdTypePair> cardsRelations = new ArrayList<>();
                    for (NewsFeedItem c : newsFeedResponse.getCards()) {
                        cardsRelations.add(new IdTypePair(c.getId(), c.getType()));
                    }
                    TammAnalyticsManager.callCardImpressionAnalytics(cardsRelations);

                    // Impression events
                    for (NewsFeedItem reward : newsFeedResponse.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(getContext(), null, reward));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, reward);
                    }

                    loading = true;
                    // While the list holds fewer than 8 items and another page exists, the next
                    // page is fetched on this same thread. Returning here means the theme, SKU
                    // query and spinner hiding run only after the last page of that chain.
                    if (adapter != null && adapter.getPagination() != null
                            && adapter.getPagination().getNext() != null
                            && adapter.getAllItems().size() < 8) {
                        requestListData();
                        return;
                    }

                    if(newsFeedResponse.getTheme_info() != null){
                        adapter.setThemeInfo(newsFeedResponse.getTheme_info());
                    }

                    adapter.setPagination(newsFeedResponse.getPagination());

                    // Kept so item clicks can pass the theme to the player or season screen; the
                    // SKU query that follows ends in onSkuDetails.
                    movieThemeInfo = newsFeedResponse.getTheme_info();

                    ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(
                            billingManagerRequestToken,
                            getListProductId(newsFeedResponse.getCards()),
                            BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());

                    // Hides the spinners now as well, without waiting for the SKU details
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                progressBar.setVisibility(View.GONE);
                                setLoaderVisible(false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including a failed cast or parse, is only printed, and the
                    // request ends.
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Collects non-empty product ids not in the shared purchased map; a null map keeps every id,
     * and duplicates are kept. E.g. cards "a", "" and "b" with "b" already bought give ["a"].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> productIdList) {
        ArrayList<String> productIds = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : productIdList) {
            String productId = item.getProductId();
            if (productId  != null && !productId.equals("")) {
                if(purchasedItems == null || !purchasedItems.containsKey(productId)) {
                    productIds.add(productId);
                }
            }
        }
        return productIds;
    }

    /**
     * Called after SKU details arrive. It shows the message for types 2 and 1 only when the
     * adapter list exists and is empty.
     */
    private void checkIfEmpty() {
        if (adapter.getAllItems() != null && adapter.getAllItems().size() == 0) {
            tvEmptyText.setVisibility(View.VISIBLE);
            if (showsType == 2) {
                tvEmptyText.setText("There are no Movie available in your area.");
            } else if (showsType == 1) {
                tvEmptyText.setText("There are no Series available in your area.");
            }
        } else tvEmptyText.setVisibility(View.GONE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the custom toolbar view and keeps references to its back button, title and genre
     * controls. The title uses the configured heading label when it is non-blank, otherwise a
     * string resource; type 1 gets the series heading and every other type gets movies.
     */
    private void setCustomActionBar(int showsType) {
        View customNav = LayoutInflater.from(getBaseActivity()).inflate(R.layout.mgm_custom_action_bar, null);
        toolbar_btn_back = (ImageView) customNav.findViewById(R.id.toolbar_btn_back);
        custom_header_title = (TextView) customNav.findViewById(R.id.custom_header_title);
        tvGenre = (TextView) customNav.findViewById(R.id.tvGenre);
        imageViewGenreIcon = (ImageView) customNav.findViewById(R.id.iv_genre_icon);
        tvGenre.setText(AppSession.getInstance().getObvoMexClient().getGenre());
        if (showsType == 1) {
            if (AppSession.getInstance().getObvoMexClient().getSeries_heading_label() != null
                    && !AppSession.getInstance().getObvoMexClient().getSeries_heading_label().trim().isEmpty()) {
                custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getSeries_heading_label());
            } else {
                custom_header_title.setText(getResources().getString(R.string.mgm_title_series));
            }

        } else {
            if (AppSession.getInstance().getObvoMexClient().getMovie_heading_label() != null
                    && !AppSession.getInstance().getObvoMexClient().getMovie_heading_label().trim().isEmpty()) {
                custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getMovie_heading_label());
            } else {
                custom_header_title.setText(getResources().getString(R.string.mgm_title_movies));
            }

        }
        toolbar_btn_back.setOnClickListener(this);
        tvGenre.setOnClickListener(this);
        imageViewGenreIcon.setOnClickListener(this);
        ActionBarUtils.setCustomView(getBaseActivity(), customNav);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);
        // The parent Toolbar exists only after setCustomView attaches the view; its padding and
        // insets are zeroed so the custom view spans the full width.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        View header = customNav.findViewById(R.id.home_button_feeds);
        header.setBackgroundColor(Color.BLACK);

        //Changing default back icon color
        AppUtils.changeHeaderImageViewTintColor(getContext(), toolbar_btn_back);
        AppUtils.setTextColorOnToggle(getContext(), custom_header_title);
        AppUtils.setTextColorOnToggle(getContext(), tvGenre);
        AppUtils.changeHeaderBackgroundFromApi(getContext(), customNav.findViewById(R.id.home_button_feeds));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Movies play at once. Series first pass the access check, which may call back into
     * onIapUnlock when a purchase is needed.
     */
    @Override
    public void onClickItem(View cardView, int position, NewsFeedItem newsFeedItem) {

        // Google Analytics ECommerce Clicked Product
        AppUtils.sendEngagedevent(getLifecycleActivity(), null, newsFeedItem);

        if (showsType == 2) {
            playMovie(position, newsFeedItem, movieThemeInfo);
        } else if (showsType == 1) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeedItem, this)) {
                return;
            }
            // Depending on the client setting, a series opens either the intermediate season list
            // (with id, title and theme) or the player flow directly.
            if(AppSession.getInstance().getObvoMexClient().getSeries_setting()
                    .isSeason_intermediate_page_enabled()){
                Bundle bundle = new Bundle();
                bundle.putLong("id", newsFeedItem.getContent().getId());
                bundle.putString("series_title", newsFeedItem.getContent().getTitle());
                bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(movieThemeInfo));
                ((ShowsListActivity)getLifecycleActivity()).getSegueBuilderTo(SeasonFragment.class).withArgs(bundle).addToBackStack().segueTo();
            }else {
                openSeriesDetailScreen("shows", newsFeedItem.getContent().getId(), position, null, newsFeedItem.getContent().getTitle(), movieThemeInfo);
            }
        }
    }

    /**
     * Shows a wait dialog before handing the series off to the player flow in AppUtils.
     */
    private void openSeriesDetailScreen(String shows, long id, int position, NewsFeedResponse newsFeedResponse, String series_title, MovieThemeInfo movieThemeInfo) {
        showProgressDialog(R.string.dialog_msg_wait);
        AppUtils.playVideoForMoviesAndSeries(shows, id, position, newsFeedResponse, getLifecycleActivity(), this, series_title, movieThemeInfo);
    }

    /**
     * The genre text toggles the drawer open and closed, the genre icon only opens it, and the
     * back button goes through the same logic as the system back key.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvGenre) {
            if (!isDrawerOpen()) {
                openNavigationDrawer();
                changeCustomActionBarOnGenre();
            } else {
                closeNavigationDrawer();
                changeCustomActionBarOnDone();
            }
        } else if (id == R.id.iv_genre_icon) {
            openNavigationDrawer();
            changeCustomActionBarOnGenre();
        } else if (id == R.id.toolbar_btn_back) {
            onBackPressed();
        }
    }

    /**
     * Call When Popup is Open For Genre
     */
    public void changeCustomActionBarOnGenre() {
        // While the drawer is open the genre label becomes a "done" button and the header title is
        // disabled.
        tvGenre.setText(getResources().getString(R.string.title_done));
        tvGenre.setVisibility(View.VISIBLE);
        imageViewGenreIcon.setVisibility(View.GONE);
        custom_header_title.setEnabled(false);
    }

    /**
     * Call When Popup is Closed on Genre Selection
     */
    public void changeCustomActionBarOnDone() {
        // Restores the genre label and re-enables the header controls.
        tvGenre.setVisibility(View.VISIBLE);
        imageViewGenreIcon.setVisibility(View.GONE);
        if (filterRecyclerViewAdapter != null) {
            // The icon is tinted with the primary color only for a partial selection, e.g. 2
            // selected of 6; no selection or every item selected clears the tint.
            if (filterRecyclerViewAdapter.getSelectedGenreIds().size() > 0 &&
                    filterRecyclerViewAdapter.getSelectedGenreIds().size() < filterRecyclerViewAdapter.getItemCount()) {
                imageViewGenreIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.obvomex_primary_color, null));
            } else {
                imageViewGenreIcon.setColorFilter(0);
            }
        }
        tvGenre.setText(AppSession.getInstance().getObvoMexClient().getGenre());
        toolbar_btn_back.setEnabled(true);
        toolbar_btn_back.setClickable(true);
        custom_header_title.setEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        // An open drawer is closed and the toolbar restored; otherwise the whole host activity
        // finishes. Both paths return the base class result.
        if (isDrawerOpen()) {
            closeNavigationDrawer();
            changeCustomActionBarOnDone();
            return super.onBackPressed();
        } else {
            getLifecycleActivity().finish();
        }
        return super.onBackPressed();
    }

    private void playMovie(int position, NewsFeedItem newsFeedItem, MovieThemeInfo theme_info) {
        // Shows a wait dialog, then hands the movie to AppUtils with the stored theme.
        showProgressDialog(R.string.dialog_msg_wait);
        AppUtils.playVideoForMovies(position, newsFeedItem, getLifecycleActivity(), this, theme_info);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Keeps the toolbar in step when the drawer is opened by a swipe rather than the button.
        changeCustomActionBarOnGenre();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        changeCustomActionBarOnDone();
        // A reload needs the filter adapter, which exists only once genres have loaded. Clearing
        // the items and pagination makes getPageNumberAlbum return "1", so the list restarts from
        // page 1 with the current selection and the full loader.
        if (adapter != null && filterRecyclerViewAdapter != null) {
            adapter.getAllItems().clear();
            adapter.setPagination(null);
            requestListData();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDataReceived(List<GenreItem> receivedGenreList) {
        // Called from the requestFilters worker thread with the genres from the response.
        fillDrawerLayoutData(listBaseView, receivedGenreList);
    }

    @Override
    protected void fillDrawerLayoutData(View view, List<GenreItem> items) {
        // Puts an "All <genre>" entry with id -1 ahead of the received genres before the drawer is
        // updated.
        List<GenreItem> genreItemList = new ArrayList<>();
        genreItemList.add(new GenreItem(-1,
                getContext().getString(R.string.title_all) + " " + AppSession.getInstance().getObvoMexClient().getGenre()));
        genreItemList.addAll(items);
        super.updateDrawerLayoutData(view, genreItemList);
    }

    /**
     * Shows the drawer's progress indicator and then fetches the genre list on a worker thread. A
     * null response leaves the drawer unchanged; a missing token only shows a warning.
     */
    private void requestFilters() {
        showRightDrawerProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        return;
                    }
                    GenreResponse genreResponse = (GenreResponse) RestContext.getMoviesSeriesGenresResult(accessToken.getAccessToken());
                    if (genreResponse != null) {
                        onDataReceived(genreResponse.getGenres());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onFragmentBackpress() {
        // Back presses forwarded by the host activity follow the same drawer-or-finish logic.
        onBackPressed();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onIapUnlock(CustomSku productDetails) {
        // A null SKU means product details could not be resolved, so only an error is shown;
        // otherwise the SKU is wrapped with unlock type 6 and passed to the VIP purchase popup.
        if (productDetails == null) {
            getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
        } else {
            AccessControlBean item = new AccessControlBean();
            item.setUnlockType(6);
            item.setProductSku(productDetails);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), item);
        }
    }

    /**
     * Full-screen, transparent-background purchase dialog; the price text is set only when a SKU
     * is given.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        layout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = (Button) dialog.findViewById(R.id.button_buy_inapp);
        if (sku != null) {
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CustomSku is serialised with Gson and parsed into a billing SkuDetails,
                // whose constructor throws JSONException on bad JSON. The dialog closes whether or
                // not the purchase starts.
                if (sku != null) {
                    try {
                        ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(
                                billingManagerRequestToken,
                                new SkuDetails(new Gson().toJson(sku)),
                                BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.button_cancel_inapp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPurchase(Purchase purchase) {
        // Null purchases and any state other than PURCHASED, such as pending ones, are ignored.
        if (purchase == null) return;
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        // Only the first SKU of the purchase is used. The unlock is recorded before the adapter
        // check, so it applies even when no list exists.
        ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
        if (adapter != null) {
            String purchaseProductId = purchase.getSkus().get(0);
            addPurchasedInformationToList(purchase);
            addPurchasedProductInPurchasedList(purchaseProductId);

            ((BaseActivity) getBaseActivity()).getBilling().consumePurchase(
                    billingManagerRequestToken,
                    purchase);
        }
    }

    /**
     * Marks only the first card whose product id matches as purchased, sends the purchase and
     * charged analytics events with that card's price and currency, refreshes the list and stops.
     */
    private void addPurchasedInformationToList(Purchase purchase) {
        String purchaseProductId = purchase.getSkus().get(0);
        String orderId = purchase.getOrderId();
        for (NewsFeedItem item : adapter.getAllItems()) {
            if (!TextUtils.isEmpty(item.getProductId()) && item.getProductId().equals(purchaseProductId)) {
                item.setPurchased(true);

                // Google Analytics
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, item.getContent().getTitle());

                // Charged Item Detail
                AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                        AppUtils.getChargedDetail(item.getSku().getPriceAmount(), item.getSku().getPrice_currency_code(), "Android Play Store", orderId),
                        AppUtils.getItemDetail("Feed Card Purchase",
                                item.getDisplayTitle(getContext()),
                                1, null));

                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Adds the product to the shared purchased map only if that map exists and lacks it, so later
     * getListProductId calls skip this id.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if(InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> map = InAppItemsBean.getInstance().getPurchasedItems();
            if(!map.containsKey(productId)){
                map.put(productId, new CustomSku(productId));
            }
        }
    }

    @Override
    public void onPurchaseError(int responseCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * The billing callback may arrive off the UI thread, so all view and adapter work is posted.
     * It hides both loaders, attaches prices, refreshes the list and then checks whether it is
     * empty.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoaderVisible(false);
                progressBar.setVisibility(View.GONE);
                updateNewsFeedItems(AppUtils.getCustomSkuFromSkuDetails(list));
                adapter.notifyDataSetChanged();
                checkIfEmpty();
            }
        });

    }

    /**
     * Indexes the SKUs by id, where a repeated id keeps the last one, and sets the SKU only on
     * unpurchased cards that have a product id; a null list leaves every card unchanged.
     */
    private void updateNewsFeedItems(List<CustomSku> list) {
        if(list == null) return;
        HashMap<String, CustomSku> products = new HashMap<>();
        for (CustomSku sku : list) {
            products.put(sku.getSku(), sku);
        }
        for (NewsFeedItem item : adapter.getAllItems()) {
            if(!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                if(products.containsKey(item.getProductId())){
                    item.setSku(products.get(item.getProductId()));
                }
            }

        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        // Consumption results are only logged; no list state changes here.
        Log.e("puchase consumed", purchase.getSkus().get(0) + "");
    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {
        Log.e("puchase consume error", responseCode + "");
    }

    @Override
    public void onGetPurchases(HashMap<String, CustomSku> skus) {
        // Logs the number of purchases returned; the map itself is not stored.
        Log.e("get all purchases", skus.size() + "");
    }
}
