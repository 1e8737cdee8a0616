/*
 * Shows paged audio-track search results and fetches each page on a background thread, pricing
 * unpurchased in-app items through the billing listener before the page is shown. A search starts
 * from onCreateView, searchCall, onFragmentChanged or onGetPurchases. requestSearchItem needs
 * isPurchasesFetched, then asks RestContext for the page named by the adapter's next-page link. If
 * the page has product ids that are not yet purchased, the response waits in the pending fields
 * until onSkuDetails arrives; otherwise it goes straight to onNewsFeedResponse, which fills the
 * adapter on the UI thread. Taps go through userHasAccess, which either starts playback or opens
 * an unlock flow that onResume can retry.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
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

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

/**
 * Takes part in four callback contracts: billing results (BillingStateListener), row taps from the
 * adapter, tab changes from the parent search fragment, and download progress from BaseFragment's
 * downloader.
 */
public class AapSearchFragment extends BaseFragment implements
        BillingStateListener, AudioPlayerAdapter.OnItemClickListener, AapSearchParentFragment.OnFragmentChangedListener, BaseFragment.DownloaderListener {
    private LinearLayoutManager mEpishodLayoutManager;
    private AudioPlayerAdapter aapSearchAdapter;
    /**
     * Gate for infinite scroll. onScrolled clears it when the list end is reached, and
     * onNewsFeedResponse sets it again once a page is applied, so scrolling alone cannot start a
     * second page request while one is pending.
     */
    private boolean loading = true;
    private RecyclerView epishodListView;
    /**
     * Only written in onScrolled, from the layout manager's current counts.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private ProgressBar progressBarEpishod, progressBarCenter;
    /**
     * The query sent with every request, including scroll paging and the retry from
     * onGetPurchases.
     */
    private String searchQuery = "";
    private AapSearchParentFragment parentFragment;
    private TextView tvEmptyList;
    /**
     * The last query that searchCall acted on. It starts empty, so searchCall("") returns at once.
     */
    private String currentQuery = "";
    /**
     * Stored as strings from the activity's last location. They stay null if no location was ever
     * available, and they keep the previous values when a later location is null.
     */
    private String longitude;
    private String latitude;
    private ArrayList<String> cardTypes;
    /**
     * UUID of the most recent request. Each worker thread keeps its own copy and applies its page
     * only if the two still match, so a page from an older query is dropped.
     */
    private String requestTag;

    /**
     * Holds one parked response, its tag and a waiting flag between the SKU query in
     * requestSearchItem and the matching onSkuDetails call. A newer request overwrites them.
     */
    private AapSearchResponse pendingNewsFeedResponse;
    private String pendingCurrentRequestTag;
    private boolean isCallToOnNewsFeedResponsePending;
    /**
     * The item last tapped for playback, kept so onResume can play it after an unlock flow.
     */
    private NewsFeedItem clickedItem;
    /**
     * Set when an unlock or purchase flow was opened for playback (mute false). onResume consumes
     * it once.
     */
    private boolean hasAskedForUserAccess;
    /**
     * Marks that the next onSkuDetails answers fetchSkuDetailAgain rather than a page load, so the
     * result updates the items already in the list.
     */
    private boolean isFetchingSkuDetailAgain;


    /**
     * Builds the list and reads the starting query from the host activity's SearchView, then fires
     * the first request. The host must be an AdvanceAudioPlayerActivity because of the casts here
     * and in requestSearchItem.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aap_search_fragment, container, false);
        epishodListView = view.findViewById(R.id.recyclerView);
        epishodListView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), 1));
        progressBarEpishod = view.findViewById(R.id.progressBar);
        progressBarCenter = view.findViewById(R.id.progressBarCenter);

        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarCenter);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarEpishod);

        tvEmptyList = view.findViewById(R.id.tvEmptyList);
        aapSearchAdapter = new AudioPlayerAdapter(getLifecycleActivity(), false, false, true);
        aapSearchAdapter.setItemClickListener(this);
        epishodListView.setAdapter(aapSearchAdapter);
        mEpishodLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        epishodListView.setLayoutManager(mEpishodLayoutManager);
        // Marks purchases as known, so the first request goes ahead without waiting for
        // onGetPurchases.
        isPurchasesFetched = true;

        showLoadingProgress();
        removeEmptyTextVisibility();
        SearchView searchView = ((AdvanceAudioPlayerActivity) getLifecycleActivity()).getSearchView();
        if (searchView != null) {
            searchQuery = searchView.getQuery().toString();
        }
        // Also turns on the centre spinner above; only onNewsFeedResponse hides it again.
        requestSearchItem(searchQuery);

        epishodListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount =  mEpishodLayoutManager.getChildCount();
                    totalItemCount =  mEpishodLayoutManager.getItemCount();
                    pastVisiblesItems =  mEpishodLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last item is visible. Example: 10 items, 4 on screen,
                        // first visible at 6, and 6 + 4 = 10 >= 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the next-link check. When there is no next page it
                            // stays false until another page is applied.
                            loading = false;
                            if (aapSearchAdapter != null &&
                                    aapSearchAdapter.getPagination() != null &&
                                    aapSearchAdapter.getPagination().getNext() != null) {
                                // A loader row is appended so the user sees paging;
                                // onNewsFeedResponse removes it.
                                aapSearchAdapter.addLoader();
                                requestSearchItem(searchQuery);


                            }
                        }
                    }
                }
            }
        });
        initDownloder();


        return view;
    }

    /**
     * Reads the "page" query parameter of the adapter's next link, e.g. a link ending "?page=3"
     * gives "3". With no pagination or no next link it falls back to "1", which is what a fresh
     * searchCall gets after clearing the pagination.
     */
    private String getPageNumber() {
        String nextpage = "1";
        if (aapSearchAdapter != null &&
                aapSearchAdapter.getPagination() != null &&
                aapSearchAdapter.getPagination().getNext() != null) {
            nextpage = Uri.parse(aapSearchAdapter.getPagination().getNext()).getQueryParameter("page");
        }
        return nextpage;
    }

    /**
     * Runs on the caller's thread up to the worker start, so location and the request tag are
     * captured before any network work.
     */
    private void requestSearchItem(String query) {
        // Without known purchases it asks billing for them and returns. onGetPurchases then calls
        // this method again with searchQuery, not with this argument.
        if (!isPurchasesFetched) {
            requestFetchPurchases();
            return;
        }

        if (isAlive()) {
            Location location = ((AdvanceAudioPlayerActivity) getLifecycleActivity()).getCurrentLocationObject();
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }
        }

        // Only "AudioTrack" cards are requested.
        cardTypes = new ArrayList<>();
        cardTypes.add("AudioTrack");

        // Every call makes a new tag, so any request still running becomes stale.
        requestTag = UUID.randomUUID().toString();
        final String requestedUUID = requestTag;


        // The network call and response parsing run on a plain thread. UI changes are posted back
        // through runOnUiThread in onNewsFeedResponse.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String ageStr = null, genderStr = null;

                    // Age and gender are sent only for a signed-in, non-guest user; otherwise both
                    // go as null.
                    if (AppSession.getInstance().getMainUser() != null &&
                            !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // The stored birth date is normalised by DateUtils.formatBirthDate and
                            // must then match MM/dd/yyyy, or parsing throws and the catch below
                            // ends the request.
                            DateTime dob = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // The age is the whole years from the birth date to now.
                            ageStr = "" + Years.yearsBetween(dob, DateTime.now()).getYears();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            genderStr = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }


                    // The page number is read from the adapter at request time, so a cleared
                    // pagination restarts at page 1.
                    Response response = RestContext.getAapSearchResult(oAuthAccessToken.getAccessToken(),
                            getPageNumber(), cardTypes, query, latitude, longitude,
                            ageStr, genderStr, false, getLifecycleActivity());

                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;

                    }

                    AapSearchResponse aapSearchResponse = (AapSearchResponse) response;
                    // Only ids that are non-empty and not already purchased are collected.
                    listProductId = getListProductId(aapSearchResponse.getAudio_track().getCards());

                    // When any item needs a price, the page waits for billing. onSkuDetails then
                    // checks the tag and shows the page.
                    if (listProductId != null && listProductId.size() > 0) {
                        pendingNewsFeedResponse = aapSearchResponse;
                        isCallToOnNewsFeedResponsePending = true;
                        pendingCurrentRequestTag = requestedUUID;
                        ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken, listProductId, "inapp",
                                AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                    } else {
                        // With nothing to price, the page is applied directly, but only if no
                        // newer request has started meanwhile.
                        if (requestedUUID.equals(requestTag)) {
                            onNewsFeedResponse(aapSearchResponse, query, null);
                        }
                    }

                } catch (Exception e) {
                    // Any failure here, such as a parse error, a bad cast or an unavailable
                    // billing object, is only logged.
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Clears the waiting flag at once on the calling thread, then does all adapter and view work
     * on the UI thread.
     */
    private void onNewsFeedResponse(final AapSearchResponse response,
                                    final String query, final HashMap<String, CustomSku> skuDetailsHashMap) {
        isCallToOnNewsFeedResponsePending = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A response without an audio_track section adds nothing and falls through to the
                // empty-state check.
                AapSearchItem audio_track = response.getAudio_track();
                List<NewsFeedItem> newsFeedItems = null;
                NewsFeedPagination pagination = null;


                if (audio_track != null) {
                    newsFeedItems = audio_track.getCards();
                    pagination = audio_track.getPagination();
                }


                if (newsFeedItems != null) {
                    // Existing downloads are checked for each card before the adapter receives
                    // them, so rows can show their download state.
                    checkCardsDownloadStatus(newsFeedItems);

                    if (aapSearchAdapter != null) {
                        aapSearchAdapter.removeLoader();
                    }
                    aapSearchAdapter.updateList(newsFeedItems);
                    aapSearchAdapter.setPagination(pagination);
                    // Re-enables scroll paging now that this page is in place.
                    loading = true;
                    // Fetches the next page at once while the list holds fewer than 8 items, so a
                    // short page still fills the screen. Example: a first page of 5 cards with a
                    // next link triggers another request, and returning here leaves the centre
                    // spinner showing until that page lands.
                    if (aapSearchAdapter != null &&
                            aapSearchAdapter.getPagination() != null &&
                            aapSearchAdapter.getPagination().getNext() != null &&
                            aapSearchAdapter.getItems().size() < 8) {
                        requestSearchItem(query);
                        return;
                    }
                }

                // The empty message shows only when the adapter holds no items after this page.
                if (aapSearchAdapter != null && aapSearchAdapter.getItems().size() == 0) {
                    setEmptyTextVisible();
                } else {
                    removeEmptyTextVisibility();
                }
                removeLoadingProgress();

            }
        });
    }

    /**
     * Runs checkExistingFile for each card and skips null entries.
     */
    private void checkCardsDownloadStatus(List<NewsFeedItem> newsFeedItems) {

        NewsFeedItem newsFeedItem;

        for (int i = 0; i < newsFeedItems.size(); i++) {
            newsFeedItem = newsFeedItems.get(i);

            if (newsFeedItem == null) {
                continue;
            }


            checkExistingFile(newsFeedItem);

        }


    }

    /**
     * When set, playSong switches to the parent's player tab instead of opening the player
     * activity.
     */
    public void setParentFragment(AapSearchParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Repeats are skipped without regard to case: "Jazz" after "jazz" does nothing. A new query
     * clears the items and the pagination so the first request asks for page 1.
     */
    public void searchCall(String query) {
        if (currentQuery.equalsIgnoreCase(query)) {
            return;
        }
        searchQuery = query;
        currentQuery = query;
        aapSearchAdapter.getItems().clear();
        aapSearchAdapter.setPagination(null);
        aapSearchAdapter.notifyDataSetChanged();
        showLoadingProgress();
        removeEmptyTextVisibility();
        requestSearchItem(query);
    }

    /**
     * Only stores the text. onFragmentChanged later runs it through searchCall.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    /**
     * Checks again for an empty list, because the caller's state may have changed since it
     * decided.
     */
    private void setEmptyTextVisible() {
        if (aapSearchAdapter != null && aapSearchAdapter.getItems().size() == 0) {
            this.tvEmptyList.setVisibility(View.VISIBLE);
            this.tvEmptyList.setText(getResources().getString(R.string.search_no_result_found));
        }
    }

    private void removeEmptyTextVisibility() {
        this.tvEmptyList.setVisibility(View.GONE);
    }

    private void removeLoadingProgress() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Reruns the stored query when the tab becomes active. searchCall ignores it if the query
     * matches the one already shown.
     */
    @Override
    public void onFragmentChanged() {
        searchCall(searchQuery);
    }


    /**
     * The more-options icon opens the playlist popup with downloadNow true. Any other tap clears
     * the activity's outer query, remembers the item for onResume, and plays it.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.iv_more_options) {
            addItemToPlaylist(aapSearchAdapter.getItem(position), true);
        } else {
            ((AdvanceAudioPlayerActivity) getLifecycleActivity()).removeOuterQuery();
            clickedItem = aapSearchAdapter.getItem(position);
            playSongAndCloseSearch(aapSearchAdapter.getItem(position));
        }
    }

    /**
     * The search screen is popped after playSong even when playSong refused access and opened an
     * unlock flow instead.
     */
    private void playSongAndCloseSearch(NewsFeedItem newsFeedItem) {
        playSong(newsFeedItem);
        popBackStackFragment();

    }

    /**
     * The popup's download callback checks access with mute true, so a refused download does not
     * mark the item for replay in onResume. It then downloads the item passed in here.
     */
    private void addItemToPlaylist(final NewsFeedItem newsFeedItem, boolean downloadNow) {
        if (newsFeedItem != null) {
            AppUtils.openPopupAddToPlaylist(getLifecycleActivity(), newsFeedItem,
                    downloadNow, new AudioPlayerFragment.DownloadListener() {
                        @Override
                        public void onDownload(NewsFeedItem item) {
                            boolean check = userHasAccess(item, true);
                            if (!check) {
                                return;
                            }

                            downloadSong(newsFeedItem);

                        }
                    });
        }
    }

    /**
     * After the user comes back from an unlock flow that was opened for playback, the remembered
     * item is played if its unlock type is now 0, which userHasAccess passes through its default
     * branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasAskedForUserAccess) {
            hasAskedForUserAccess = false;
            if (clickedItem != null && clickedItem.getUnlockType() == 0) {
                playSongAndCloseSearch(clickedItem);
            }
        }
    }

    /**
     * The engagement event is sent before the access check, so refused taps are reported too. With
     * Constants.IS_AAP_ENABLED false nothing opens, even when access is granted.
     */
    private void playSong(NewsFeedItem newsFeedItem) {
        AppUtils.sendEngagedevent(getLifecycleActivity(), null, newsFeedItem);
        boolean check = userHasAccess(newsFeedItem, false);
        if (!check) {
            return;
        }
        if (Constants.IS_AAP_ENABLED) {
            if (parentFragment != null) {
                parentFragment.moveToPlayerTab(newsFeedItem.toBundle(), false);
            } else {
                ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), newsFeedItem.toBundle());
            }
        }

    }

    /**
     * Returns true only through the default branch. Every listed unlock type opens a flow and
     * returns false. mute decides whether hasAskedForUserAccess is set, which lets onResume replay
     * the item. Guests with an age- or gender-restricted item get only the result of
     * checkGuestUserWithWarning.
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem, boolean mute) {
        if (AppSession.getInstance().getMainUser().isGuest() &&
                newsFeedItem.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }
        // Every call that gets past the guest check clears the item saved in SharedPref.
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();

        int unlockType = newsFeedItem.getUnlockType();
        switch (unlockType) {
            // The flag is set before the guest check. The dialog receives the item's
            // AccessControlBean under "access_control_bean", and its popup style follows the
            // user's VIP status.
            case 4:
            case 7:
            case 10:
                hasAskedForUserAccess = !mute;
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AccessControlBean accessControlBean = AccessControlBean.from(newsFeedItem);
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
            // The flag is set only when the guest check passes, and then the coin-card unlock flow
            // starts.
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    hasAskedForUserAccess = !mute;
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeedItem));
                }
                return false;
            // The flag is set before the guest check. The user-level unlock runs only while the
            // fragment is attached to an activity.
            case 3:
                hasAskedForUserAccess = !mute;
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (getLifecycleActivity() != null) {
                        ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(newsFeedItem));
                    }
                }
                return false;
            // Same dialog as above, but with no extras, and the flag is set only after the guest
            // check passes.
            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    hasAskedForUserAccess = !mute;
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();

                }
                return false;
            // This type never sets hasAskedForUserAccess, so onResume does not replay the item
            // after the purchase popup.
            case 11:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(newsFeedItem));
                }
                return false;
            // An item without a SKU triggers a new price lookup and shows no popup on this tap;
            // once a SKU is attached, a later tap opens the purchase popup.
            case 6:
                hasAskedForUserAccess = !mute;
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (newsFeedItem.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(newsFeedItem));
                    }

                }
                return false;

            // Every other unlock type, including 0, counts as access.
            default:
                return true;
        }
    }

    /**
     * Re-queries only the ids that earlier lookups returned nothing for. The flag sends the answer
     * to updateNewsFeedItems instead of a pending page.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp",
                AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Shows a full-screen dialog with a transparent window background and the CMS primary colour
     * behind the content. The price text is filled only when the item has a SKU. Buy turns the
     * CustomSku into JSON with Gson and builds a SkuDetails from it, which can throw
     * JSONException. Both buttons dismiss the dialog.
     */
    public void showInAppPurchasePopup(final NewsFeedItem newsFeedItem) {

        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();

        TextView inAppTextView = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout backgroundLayout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        backgroundLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buttonBuy = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = newsFeedItem.getSku();
        if (sku != null) {
            inAppTextView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sku != null) {
                    try {
                        ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken,
                                new SkuDetails(new Gson().toJson(sku)), "inapp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                inAppDialog.dismiss();
            }
        });
        Button buttonCancel = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppDialog.dismiss();
            }
        });
    }

    /**
     * Deducts the item's coin cost asynchronously behind a progress dialog. On success it records
     * the unlock locally on the MainUser, sends an UnlockContent request with the user and item
     * ids, refreshes the rows, and plays the item unless this unlock was for a download.
     */
    private void requestUnlockCard(final NewsFeedItem newsFeedItem, final boolean dwonloadNow) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        // A detached fragment ignores the result.
                        if (!isAlive()) {
                            return;
                        }

                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        // Unlock the card in Obvomex
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(String.valueOf(newsFeedItem.getId()));

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), newsFeedItem.getId());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                        aapSearchAdapter.notifyDataSetChanged();
                        if (!dwonloadNow) {
                            playSongAndCloseSearch(newsFeedItem);
                        }
                    }
                });
    }

    /**
     * Gates requestSearchItem. onCreateView and onGetPurchases both set it to true.
     */
    private boolean isPurchasesFetched;
    /**
     * Set from this instance's hashCode when the object is constructed, and passed with every
     * billing call from this fragment.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Unpurchased product ids of the latest page, replaced on each request.
     */
    private ArrayList<String> listProductId;
    /**
     * Collects ids for which billing returned no details. It is only added to here, so ids from
     * earlier pages stay and can repeat.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    /**
     * Skips null or empty ids and ids already in the purchased map; a null map means nothing is
     * skipped. Example: ids ["a", "", "b"] with "b" purchased give ["a"].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> newsFeedItems) {
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : newsFeedItems) {
            String productId = item.getProductId();
            if (productId == null || productId.equals("")) {
                continue;
            }
            if (purchasedItems != null) {
                if (purchasedItems.containsKey(productId)) {
                    continue;
                }
            }
            listProductId.add(productId);
        }
        return listProductId;
    }

    /**
     * Only the first SKU of the purchase is examined. The two VIP subscription ids go to the
     * activity; any other product is marked purchased in the list and in the purchased map.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        if (purchase != null &&
                ((purchase.getSkus().get(0).equals(getString(R.string.IAP_VIP_MONTHLY)))
                || (purchase.getSkus().get(0).equals(getString(R.string.IAP_VIP_YEARLY))))) {
            // This is vip purchase
            ((BaseActivity) getBaseActivity()).vipSubscriptionCancelOrRenew(purchase);
            return;
        } else if (purchase != null && aapSearchAdapter != null) {
            String productId = purchase.getSkus().get(0);
            addPurchasedInformationToList(productId);
            addPurchasedProductInPurchasedList(productId);
        }

    }

    /**
     * Adds a placeholder CustomSku with empty price fields, so getListProductId skips this id on
     * later pages. Nothing is added while the purchased map is null.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> inAppItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!inAppItems.containsKey(productId)) {
                inAppItems.put(productId, new CustomSku(productId, "", ""));
            }
        }
    }

    /**
     * The error code is not used; the same warning is shown for every code.
     */
    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {

    }

    /**
     * Only the first item with a matching product id is marked, then the list is refreshed.
     */
    private void addPurchasedInformationToList(String productId) {
        List<NewsFeedItem> newsFeedItems = this.aapSearchAdapter.getItems();
        for (int i = 0; i < newsFeedItems.size(); i++) {
            NewsFeedItem item = newsFeedItems.get(i);
            if (!TextUtils.isEmpty(item.getProductId()) && item.getProductId().equals(productId)) {
                item.setPurchased(true);
                this.aapSearchAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Handles two kinds of reply: one to fetchSkuDetailAgain, shown by the flag, and one to a page
     * load waiting in the pending fields.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
        final List<CustomSku> customSkuList = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);
        // On the refetch path a null or empty result shows the fetch error; otherwise the prices
        // are attached to the items already listed.
        if (isFetchingSkuDetailAgain) {
            isFetchingSkuDetailAgain = false;
            if (skuDetailsList == null) {
                showErrorIAPFetch();
            } else if (skuDetailsList.size() == 0) {
                showErrorIAPFetch();
            } else {
                updateNewsFeedItems(customSkuList);
            }
            return;
        }

        // With no details, every id of the pending page is recorded as lacking a SKU, and the page
        // is still shown without prices if it is still current.
        if (skuDetailsList == null && isCallToOnNewsFeedResponsePending) {
            if (listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }

            if (pendingCurrentRequestTag.equals(requestTag)) {
                onNewsFeedResponse(pendingNewsFeedResponse, searchQuery, null);
            }
        } else if (skuDetailsList.size() == 0) {
            if (listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }

            if (pendingCurrentRequestTag.equals(requestTag)) {
                onNewsFeedResponse(pendingNewsFeedResponse, searchQuery, null);
            }
        } else {
            // Keyed by SKU id, so a duplicated id keeps its last entry.
            HashMap<String, CustomSku> skuDetailsHashMap = new HashMap<>();
            for (CustomSku sku : customSkuList) {
                skuDetailsHashMap.put(sku.getSku(), sku);
            }

            if (pendingCurrentRequestTag.equals(requestTag)) {
                onNewsFeedResponse(pendingNewsFeedResponse, searchQuery, skuDetailsHashMap);
            }

        }

    }

    /**
     * Attaches a SKU to each unpurchased item whose product id is in the result. Example: an item
     * with id "x" and no purchase gets the CustomSku whose getSku() is "x"; items with other ids
     * are left as they are.
     */
    private void updateNewsFeedItems(List<CustomSku> customSkuList) {
        if (customSkuList == null) {
            return;
        }
        HashMap<String, CustomSku> skuDetailHashmap = new HashMap<>();
        for (CustomSku sku : customSkuList) {
            skuDetailHashmap.put(sku.getSku(), sku);
        }

        for (NewsFeedItem item : this.aapSearchAdapter.getItems()) {
            if (!TextUtils.isEmpty(item.getProductId()) &&
                    !item.isPurchased() &&
                    skuDetailHashmap.containsKey(item.getProductId())) {
                item.setSku(skuDetailHashmap.get(item.getProductId()));
            }
        }
        this.aapSearchAdapter.notifyDataSetChanged();
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Stores the purchased map for getListProductId, then retries the search that
     * requestSearchItem deferred.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> customSkus) {
        InAppItemsBean.getInstance().setPurchasedItems(customSkus);
        isPurchasesFetched = true;
        requestSearchItem(searchQuery);
    }

    /**
     * Returns quietly without an activity or billing object. In that case onGetPurchases never
     * comes and the deferred search does not run.
     */
    private void requestFetchPurchases() {
        if (getBaseActivity() == null) {
            return;
        }
        if (((BaseActivity) getBaseActivity()).getBilling() == null) {
            return;
        }
        ((BaseActivity) getBaseActivity()).getBilling().requestGetPurchases(billingManagerRequestToken, "inapp");
    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onStartDownload() {

    }

    /**
     * Download callbacks are posted to the UI thread before they touch the adapter. A finished
     * download is shown as 100 percent.
     */
    @Override
    public void onDownloadFinished(long downloadId, final NewsFeedItem newsFeedItem) {

        if (aapSearchAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aapSearchAdapter.updateDownloading(newsFeedItem, 100, true);
                }
            });

        }

    }

    @Override
    public void onDownloadProcess(long downloadId, final NewsFeedItem newsFeedItem, final int percent, long bytesReceived) {
        if (aapSearchAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aapSearchAdapter.updateDownloading(newsFeedItem, percent, true);
                }
            });

        }
    }

    @Override
    public void showDownloadingOptions() {

    }

    /**
     * Resets the item's download fields before the row is redrawn as not downloading at 0 percent.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem newsFeedItem) {
        newsFeedItem.isExistingFile = false;
        newsFeedItem.audioToken = 0;
        newsFeedItem.setIsDownloading(false);
        if (aapSearchAdapter != null) {
            aapSearchAdapter.updateDownloading(newsFeedItem, 0, false);
        }
    }

    @Override
    public void onReady() {

    }

    /**
     * Redraws the row at 0 percent with the downloading flag set.
     */
    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {

        if (aapSearchAdapter != null) {
            aapSearchAdapter.updateDownloading(newsFeedItem, 0, true);
        }
    }

    /**
     * A null item is ignored; otherwise the row goes back to not downloading at 0 percent.
     */
    @Override
    public void onDownloadingError(NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }

        if (aapSearchAdapter != null) {
            aapSearchAdapter.updateDownloading(newsFeedItem, 0, false);
        }


    }
}
