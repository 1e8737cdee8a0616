package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * Each request stores a fresh random tag here and keeps its own copy, so a request that
     * finishes after a newer one has started can tell it is stale.
     */
    private String requestTag;

    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private ListView listView;
    private NewsFeedAdapter adapter;
    private View mLoaderView;
    private Activity mActivity;

    private String searchQuery;
    private int featuredFeedId;

    private List<CTAButtonBean> list;
    // Timer
    private Timer timer;
    private SaleTimerTask customRunnable = null;
    private ManualAdCardsProvider cardProvider;

    private ArrayList<String> cardTypes;
    private ArrayList<String> listProductId;
    private NewsFeedResponse pendingNewsFeedResponse;
    private String pendingSearchQuery;
    private boolean pendingIsTabSelected;
    private boolean isPurchasesFetched;

    /**
     * The hash code identifies this fragment to the billing manager. The same token is used for
     * querySkuDetails and removeListener, so it must not change while the fragment lives.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * True while a fetched page sits in pendingNewsFeedResponse waiting for SKU details before it
     * is shown.
     */
    private boolean isCallToOnNewsFeedResponsePending;

    private void requestNewsFeedWithFilterToGetServerTime() {
        String latitude = "";
        String longitude = "";

        if (isAlive()) {
            Location location = ((FeedActivity) getLifecycleActivity()).getCurrentLocationObject();
            // When the fragment is alive, coordinates start as null and stay null if there is no
            // location. When it is not alive, empty strings are sent instead.
            latitude = null;
            longitude = null;
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
        }
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
                // Without an empty view, ListView does not show tvNoContent by itself while the
                // list is empty during loading.
                listView.setEmptyView(null);
            }
        });
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    String userAge = null, userGender = null;
                    // Guests and sessions without a user send no age or gender filter.
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dt = DateTime.parse(DateUtils.formatBirthDate
                                            (AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // Subtracting the birth year as years from now leaves the age as the
                            // resulting year number. For example, a birth year 30 years back gives
                            // "30". Month and day are ignored, so the age can be one too high
                            // before the birthday.
                            userAge = DateTime.now().minusYears(dt.year().get()).getYear() + "";
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                            userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                    String pageNumber = getPageNumber();
                    // Page "1" means a fresh load, so manual ad cards gathered for earlier pages
                    // are dropped before the first page arrives.
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    NewsFeedResponse feedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(),
                            pageNumber, cardTypes, searchQuery, finalLatitude,
                            finalLongitude, userAge, userGender,
                            Constants.IS_AAP_ENABLED,
                            getBaseActivity(),
                            null,
                            null, null);
                    List<NewsFeedItem> cards = feedResponse.getCards();
                    if (cards == null || cards.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                                // The fetched cards are not shown. The list gets only the
                                // activity's own feed item, and the request just confirms that the
                                // server returned cards.
                                newsFeedItemArrayList.add(((FeedActivity) mActivity).getFeedItem());

                                NewsFeedResponse response = new NewsFeedResponse();
                                response.setCards(newsFeedItemArrayList);

                                onNewsFeedResponse(response, null, null);
                                mLoaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity) mActivity).setRequestApiCalled(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the loader and the empty state are updated in finally
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoaderView.setVisibility(View.GONE);
                            // Only the latest request may show the empty label. A stale request
                            // still finishing would otherwise show "no content" over a newer
                            // request's results.
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag))
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getLifecycleActivity());
    }

    /**
     * Visible positions return the attached child row. Off-screen positions get a new view built
     * by the adapter, and that view is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter must be set by now. It is used here without a null check.
        adapter.resetAdapterToNormalViews();
        try {
            // Unregistering a receiver that was never registered throws. The catch keeps that from
            // skipping listener removal and timer cleanup below, though removeListener is also
            // skipped if unregister throws.
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (customRunnable != null) {
            // The timer is cancelled before the task is finished, so no scheduled run starts after
            // finishTask.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            customRunnable.finishTask();
        }

    }

    /**
     * With no "next" link the first page is requested. Otherwise the page comes from the "page"
     * query parameter of that link.
     */
    private String getPageNumber() {
        String pageNumber = "1";
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            pageNumber = uri.getQueryParameter("page");
        }
        return pageNumber;
    }

    private void requestLike(NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                refreshChild(item);
            }
        });
    }

    private void requestFeaturedFeedsDetails(boolean isTabSelected) {
        requestFeaturedFeedsDetails(null, isTabSelected);
    }

    private void requestFeaturedFeedsDetails(String searchQuery, final boolean isTabSelected) {
        if (tvNoContentIfHeaderShown != null)
            tvNoContentIfHeaderShown.setVisibility(View.GONE);

        // Nothing is requested until purchases are fetched. The query and tab flag are parked in
        // the pending fields for the later call.
        if (!isPurchasesFetched) {
            pendingSearchQuery = searchQuery;
            pendingIsTabSelected = isTabSelected;
            requestFetchPurchases();
            return;
        }

        pendingSearchQuery = searchQuery;
        Location location = ((FeaturedFeedActivity) getLifecycleActivity()).getCurrentLocationObject();
        startRefreshing(isTabSelected);

        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;

        tvNoContent.setVisibility(View.GONE);
        listView.setEmptyView(null);
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }
                    String userAge = null, userGender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dt = DateTime.parse(DateUtils.formatBirthDate
                                            (AppSession.getInstance().getMainUser().getBirthDate()),
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // Age counts calendar years only. Someone born 30 years back in the
                            // calendar gets "30" even if the birthday is still to come this year.
                            userAge = DateTime.now().minusYears(dt.year().get()).getYear() + "";
                        }
                        userGender = AppSession.getInstance().getMainUser().getGender();
                        if (!StringUtils.isBlank(userGender))
                            userGender = userGender.toLowerCase();

                    }
                    String pageNumber = getPageNumber();
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    NewsFeedResponse feedResponse = (NewsFeedResponse) RestContext.getFeaturedFeedsWithFilter(accessToken.getAccessToken(),
                            pageNumber, featuredFeedId, cardTypes, searchQuery, finalLatitude,
                            finalLongitude, userAge, userGender,
                            Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                    List<NewsFeedItem> cards = feedResponse.getCards();
                    if (cards == null || cards.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may be gone by the time this runs on the UI thread.
                                if (isAlive())
                                    mLoaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Cards that carry product IDs need SKU details before they can be shown.
                        listProductId = getListProductId(feedResponse.getCards());

                        // The page is parked and shown only after SKU details come back for
                        // billingManagerRequestToken. The flag marks that a response is still
                        // owed.
                        pendingNewsFeedResponse = feedResponse;
                        isCallToOnNewsFeedResponsePending = true;

                        if (listProductId != null && listProductId.size() > 0)
                            ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken
                                    , listProductId, "inapp"
                                    , AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                        else {
                            // Without products the page is shown at once, but only if no newer
                            // request has replaced this one.
                            if (currentRequestTag.equals(requestTag))
                                onNewsFeedResponse(feedResponse, searchQuery,null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader and refresh state are reset on every outcome, including a missing
                    // token and thrown errors.
                    dismissLoaderView();
                    finishRefreshing();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the request whose tag is still current may show the empty
                            // label, so an older request ending late cannot hide or override a
                            // newer one.
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag))
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

}
