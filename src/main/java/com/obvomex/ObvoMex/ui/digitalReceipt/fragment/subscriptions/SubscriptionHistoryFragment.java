/*
 * Shows a paged list of purchased subscription items and opens detail or refund screens for them.
 * It uses the "package" purchase type. Pages are fetched in the background by
 * GetMerchandisePurchaseHistory, which reports back through onPreExecute and onPostExecute. The
 * last response is kept, and its pagination next value decides which page to request. Scrolling to
 * the end appends the next page to the shared item list, and pull-to-refresh requests page "1",
 * clearing the list when that result arrives. isLoading stops overlapping page loads, and
 * isVisible decides whether progress and error dialogs are shown or failures fall back to the
 * empty view.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.subscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.RefundDetailActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.SubscriptionPHDetailsActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.adapter.SubscriptionsPHAdapter;
import com.obvomex.ObvoMex.ui.digitalReceipt.bkgProcess.GetMerchandisePurchaseHistory;
import com.obvomex.ObvoMex.ui.digitalReceipt.global.RefundRequestedList;
import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.response.PurchaseItemResponse;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionHistoryFragment extends BaseFragment implements SubscriptionsContract.View, AsyncTaskListener {

    public static final String SUBSCRIPTION_TAG = SubscriptionHistoryFragment.class.getCanonicalName();
    /**
     * Sent as the first argument of every history request, together with the page number string.
     */
    public static final String PURCHASE_TYPE = "package";

    /*
     * Objects
     */
    private SubscriptionsPHAdapter subscriptionsPHAdapter = null;
    /**
     * Created in initializeAdapter and handed to the adapter there; successful pages are appended
     * to it, and a refresh clears it.
     */
    private List<PurchasedItem> subscriptionItems = null;
    /**
     * Holds the most recent response, successful or not, because the next page number is read from
     * it. A null response, or one without a next value, makes the next request ask for page "1".
     */
    private PurchaseItemResponse subscriptionPurchaseResponse = null;

    /*
     * Views
     */
    private RecyclerView subscriptionRecyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ProgressBar footer_loader;
    private TextView empty_view = null;
    /**
     * Scroll metrics, written only by the scroll listener to test whether the last row has been
     * reached.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Set true in onPreExecute and onRefresh, and cleared at the end of onPostExecute. While it is
     * true, the scroll listener starts no new page.
     */
    private boolean isLoading = false;
    /**
     * Set from setUserVisibleHint and false until the first hint arrives. Until then the
     * first-page dialog is skipped and failures only show the empty view.
     */
    private boolean isVisible = false;


    public static SubscriptionHistoryFragment newInstance() {
        return new SubscriptionHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflate = LayoutInflater.from(getLifecycleActivity());
        return inflate.inflate(R.layout.subscriptions_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is built for each created view, and the inflated view is passed to it.
        new SubscriptionsPresenter(this).startPresenter(view);
    }

    @Override
    public void initializeView(View view) {
        subscriptionRecyclerView = view.findViewById(R.id.subscriptions_items);
        empty_view = view.findViewById(R.id.empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        footer_loader = view.findViewById(R.id.footer_loader);
        AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), footer_loader);
        // The footer colour is set before initializeAdapter starts the first request, which may
        // show the footer.
        initializeAdapter(subscriptionRecyclerView);
    }

    @Override
    public void initializeAdapter(RecyclerView subscriptionRecyclerView) {

        // Define layoutManager to apply to the RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL,
                false);
        subscriptionRecyclerView.setLayoutManager(linearLayoutManager);
        subscriptionRecyclerView.addItemDecoration(new SpacesItemDecoration(16));

        // The list starts empty, and the first rows arrive with the first successful response.
        subscriptionItems = new ArrayList<>();

        // Define and initializeAdapter with the data passed to the adaptor
        subscriptionsPHAdapter = new SubscriptionsPHAdapter(this, getLifecycleActivity(), subscriptionItems);
        subscriptionRecyclerView.setAdapter(subscriptionsPHAdapter);

        subscriptionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (negative dy) and dy of zero are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // Fires when the last row is on screen. For example, with 5 visible children,
                    // first visible position 15 and 20 items, 5 + 15 = 20 >= 20, so a page is
                    // requested.
                    if (!isLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // More pages are fetched only while the stored response names a next page.
                        // Once next is null, scrolling loads nothing more.
                        if (subscriptionPurchaseResponse != null && subscriptionPurchaseResponse.getPagination() != null && subscriptionPurchaseResponse.getPagination().getNext() != null) {
                            footer_loader.setVisibility(View.VISIBLE);
                            new GetMerchandisePurchaseHistory(SubscriptionHistoryFragment.this).execute(PURCHASE_TYPE, getPageNumberSubscription());
                        }
                    }
                }
            }
        });

        // Initial load. With no stored response yet, getPageNumberSubscription gives "1".
        new GetMerchandisePurchaseHistory(this).execute(PURCHASE_TYPE, getPageNumberSubscription());
        initializeSwipeToRefreshListener();
    }

    @Override
    public void onPreExecute() {
        isLoading = true;
        // The page is judged from the stored response. Page "1" gets the blocking dialog, but only
        // when visible and not pulled to refresh, while later pages get the footer loader. During
        // a refresh, both checks keep these indicators hidden.
        if (getPageNumberSubscription().equalsIgnoreCase("1")) {
            if (!swipeRefreshLayout.isRefreshing() && isVisible)
                showProgressDialog(R.string.dialog_msg_wait);
        } else {
            if (!swipeRefreshLayout.isRefreshing()) {
                if (footer_loader != null)
                    footer_loader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostExecute(Response result) {
        // The cast expects the task to return a PurchaseItemResponse. The response is stored
        // before its success is checked, so a failure also changes the next page to request.
        subscriptionPurchaseResponse = (PurchaseItemResponse) result;
        Log.e(ProductVariantActivity.class.getSimpleName(), result + "");
        if (result != null && result.isSuccess()) {
            updateSubscriptionItems();
        } else {
            // On success, the refresh spinner is stopped in updateSubscriptionItems instead.
            swipeRefreshLayout.setRefreshing(false);
            if (isVisible) {
                // A null result, or error code 41, shows a one-button dialog whose action closes
                // the hosting activity.
                if (result == null || (result.getRestError() != null && result.getRestError().getErrorCode() == 41)) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                getString(R.string.button_ok), new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String status, String reason) {
                                        if (getLifecycleActivity() != null) {
                                            getLifecycleActivity().finish();
                                        }
                                    }
                                }, false);
                    }
                } else if (result.getHttpStatusCode() > 499 && result.getHttpStatusCode() < 600) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).showMsgServerError(getString(R.string.vr_something_went_wrong));
                        ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                getString(R.string.button_ok), new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String status, String reason) {
                                        getLifecycleActivity().finish();
                                    }
                                }, false);
                    }
                } else {
                    showResponseError(result);
                }
            } else {
                // While hidden, no dialog is raised. The empty view is shown only if nothing has
                // been loaded yet.
                if (subscriptionItems == null || subscriptionItems.isEmpty()) showEmptyView();
            }
        }

        // Indicators are hidden only when visible and the activity is alive, but isLoading is
        // cleared in every case so scrolling can load again.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
            if (footer_loader != null && footer_loader.getVisibility() == View.VISIBLE)
                footer_loader.setVisibility(View.GONE);
        }
        isLoading = false;
    }

    /**
     * Pull to refresh listener. It makes a new network call to fetch the first page of the subscription history
     */
    @Override
    public void initializeSwipeToRefreshListener() {
        if (swipeRefreshLayout != null) {
            int primaryColorCms = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
            swipeRefreshLayout.setColorSchemeColors(primaryColorCms, primaryColorCms, primaryColorCms, primaryColorCms);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    isLoading = true;
                    RefundRequestedList.getInstance().clearSubsValuesOnRefresh();
                    // Always reloads page "1". Old rows stay until the result arrives, and
                    // updateSubscriptionItems clears them then because refreshing is still true.
                    new GetMerchandisePurchaseHistory(SubscriptionHistoryFragment.this).execute(PURCHASE_TYPE, "1");
                }
            });
        }
    }

    private void updateSubscriptionItems() {
        // Visibility is decided from this response's data alone, not from the rows gathered so
        // far.
        handleEmptyView();
        // Refreshing marks a page-1 reload, so old rows are dropped before the new page is added,
        // and the spinner is stopped.
        if (swipeRefreshLayout.isRefreshing()) {
            subscriptionItems.clear();
            swipeRefreshLayout.setRefreshing(false);
        }

        if (subscriptionPurchaseResponse != null) {
            subscriptionItems.addAll(subscriptionPurchaseResponse.getData());
        }

        // The adapter is given the whole accumulated list, not just the new page.
        subscriptionsPHAdapter.notifyData(subscriptionItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisible = isVisibleToUser;
        // If a load is still running when the page becomes visible, the dialog is shown. Otherwise
        // any leftover dialog is dismissed.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            if (isLoading) {
                showProgressDialog(R.string.dialog_msg_wait);
            } else {
                ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
            }
        }
    }

    /**
     * Method to handle empty view for the subscriptions list.
     */
    private void handleEmptyView() {
        // When the data is null, the current visibility is left unchanged.
        if (subscriptionPurchaseResponse != null && subscriptionPurchaseResponse.getData() != null) {
            if (subscriptionPurchaseResponse.getData().size() == 0) {
                subscriptionRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            } else {
                subscriptionRecyclerView.setVisibility(View.VISIBLE);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyView() {
        if (subscriptionRecyclerView != null) {
            subscriptionRecyclerView.setVisibility(View.GONE);
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void launchDetail(int pos, PurchasedItem item) {
        // Nothing starts without an item or while the activity is missing or finishing. The item
        // travels as a JSON string, with its list position in "pos".
        if (item != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            Intent i = new Intent(getLifecycleActivity(), SubscriptionPHDetailsActivity.class);
            Gson gson = new Gson();
            i.putExtra("purchased_item", gson.toJson(item));
            // The value 2 is used here and 0 in launchRefundList. The receiving screens read it
            // under "refund_from_where".
            i.putExtra("refund_from_where", 2);
            i.putExtra("pos", pos);
            startActivity(i);
        }
    }

    @Override
    public void launchRefundList(int pos, PurchasedItem item) {
        if (item != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            Intent i = new Intent(getLifecycleActivity(), RefundDetailActivity.class);
            Gson gson = new Gson();
            i.putExtra("purchased_item", gson.toJson(item));
            i.putExtra("refund_from_where", 0);
            // Marks the refund screen as opened from the subscription list.
            i.putExtra("isFromSubscription", true);
            i.putExtra("pos", pos);
            startActivity(i);
        }
    }

    private String getPageNumberSubscription() {
        // Returns the next value from the last response. "1" is returned before any response,
        // after a failure without pagination, and once next is null.
        return (subscriptionPurchaseResponse != null && subscriptionPurchaseResponse.getPagination() != null && subscriptionPurchaseResponse.getPagination().getNext() != null) ? subscriptionPurchaseResponse.getPagination().getNext() : "1";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row when the screen resumes. The adapter is null until initializeAdapter
        // has run.
        if (subscriptionsPHAdapter != null)
            subscriptionsPHAdapter.notifyDataSetChanged();
    }

}
