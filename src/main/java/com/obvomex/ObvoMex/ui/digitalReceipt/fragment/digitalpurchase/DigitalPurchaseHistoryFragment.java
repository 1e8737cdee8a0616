/*
 * Shows a paged, pull-to-refresh list of digital purchases and opens a detail or refund screen for
 * a chosen item. After the view is created a presenter is started with it; initializeView binds
 * the widgets, and initializeAdapter attaches the adapter, an endless-scroll listener and the
 * swipe listener, then fires the first fetch. Each fetch is a GetMerchandisePurchaseHistory task
 * whose onPreExecute and onPostExecute callbacks come back here. The last response is kept in
 * digitalPurchaseItem, and its pagination decides whether more pages exist. The isLoading and
 * isVisible flags are shared by those callbacks and setUserVisibleHint to decide when the blocking
 * progress dialog is shown or dismissed.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.digitalpurchase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.RefundDetailActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.DigitalPHDetails;
import com.obvomex.ObvoMex.ui.digitalReceipt.adapter.DigitalPHAdapter;
import com.obvomex.ObvoMex.ui.digitalReceipt.bkgProcess.GetMerchandisePurchaseHistory;
import com.obvomex.ObvoMex.ui.digitalReceipt.global.RefundRequestedList;
import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.response.PurchaseItemResponse;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DigitalPurchaseHistoryFragment extends BaseFragment implements DigitalPurchaseContract.View, AsyncTaskListener {

    public static final String SUBSCRIPTION_TAG = DigitalPurchaseHistoryFragment.class.getCanonicalName();
    /**
     * Passed as the first argument of every GetMerchandisePurchaseHistory call made from this
     * fragment.
     */
    public static final String PURCHASE_TYPE="digital_purchase";
    /**
     * Backing list handed to the adapter once; refreshes clear it and new pages are appended to
     * this same instance.
     */
    private List<PurchasedItem> digitalPurchaseItems = null;
    private DigitalPHAdapter digitalPHAdapter = null;
    /**
     * Latest response, successful or not, because onPostExecute stores it before checking success;
     * a null response sets it to null, so the next request falls back to page "1".
     */
    private PurchaseItemResponse digitalPurchaseItem = null;
    private RecyclerView digitalPurchaseRecyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private TextView empty_view = null;
    private ProgressBar footer_loader;
    /**
     * True from onPreExecute until the end of onPostExecute, and set early by a pull-to-refresh;
     * setUserVisibleHint reads it to decide whether the wait dialog should reappear.
     */
    private boolean isLoading = false;
    /**
     * Mirrors the last setUserVisibleHint value and is false until that is called, so the wait
     * dialog and error popups are suppressed until the fragment is reported visible.
     */
    private boolean isVisible = false;
    /**
     * Page counter for endless-scroll loads; it is incremented before being sent and reset to 1 on
     * refresh.
     */
    private int page = 1;


    public static DigitalPurchaseHistoryFragment newInstance() {
        return new DigitalPurchaseHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.digital_purchase_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new DigitalPurchasePresenter(this).startPresenter(view);
    }


    @Override
    public void initializeView(View view) {

        digitalPurchaseRecyclerView = view.findViewById(R.id.digital_items);
        empty_view = view.findViewById(R.id.empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        footer_loader = view.findViewById(R.id.footer_loader);
        AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), footer_loader);
        initializeAdapter(digitalPurchaseRecyclerView);

    }

    @Override
    public void initializeAdapter(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new SpacesItemDecoration(16));
        recyclerView.setLayoutManager(linearLayoutManager);

        // Created here and shared with the adapter, so updateTicketListItems must change it in
        // place rather than replace it.
        digitalPurchaseItems = new ArrayList<>();
        digitalPHAdapter = new DigitalPHAdapter(DigitalPurchaseHistoryFragment.this, getLifecycleActivity(), digitalPurchaseItems);
        recyclerView.setAdapter(digitalPHAdapter);

        recyclerView.addOnScrollListener(new RecyclerViewEndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // More is requested only when the last response named a next page, so a null
                // response stops endless scrolling until a refresh. Example: after page 1 returns
                // next "2", page goes from 1 to 2 and "2" is requested.
                if (digitalPurchaseItem != null && digitalPurchaseItem.getPagination() != null && digitalPurchaseItem.getPagination().getNext() != null) {
                    footer_loader.setVisibility(View.VISIBLE);
                    new GetMerchandisePurchaseHistory(DigitalPurchaseHistoryFragment.this).execute(PURCHASE_TYPE, String.valueOf(++page));
                }
            }

            @Override
            public void onLoadFromTop() {

            }

            @Override
            public void onScroll(int dy) {

            }

            @Override
            public void onScrolledRecyclerView() {

            }
        });

        // No response exists yet, so getPageNumberTickets yields "1" and onPreExecute treats this
        // as the first page.
        new GetMerchandisePurchaseHistory(this).execute(PURCHASE_TYPE, getPageNumberTickets());

        initializeSwipeToRefreshListener();
    }

    @Override
    public void onPreExecute() {
        isLoading = true;
        // A "1" here means the first page, or no usable response yet, and gets the blocking
        // dialog; later pages only show the footer spinner. During a swipe refresh neither is
        // shown because the refresh indicator is already spinning.
        if (getPageNumberTickets().equalsIgnoreCase("1")) {
            if (!swipeRefreshLayout.isRefreshing() && isVisible) {
                showProgressDialog(R.string.dialog_msg_wait);
            }
        } else {
            if (!swipeRefreshLayout.isRefreshing()) {
                if (footer_loader != null)
                    footer_loader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostExecute(Response response) {
        digitalPurchaseItem = (PurchaseItemResponse) response;
        Log.e(ProductVariantActivity.class.getSimpleName(), "" + response);
        if (response != null && response.isSuccess())
            updateTicketListItems();
        else {
            if (isVisible) {
                // Taken for a non-null response whose error is absent or has a code other than 41;
                // a null response or code 41 falls to the dialog below, whose OK closes the
                // activity.
                if (response != null && (response.getRestError() == null || response.getRestError().getErrorCode() != 41)) {
                    // Status codes 500 to 599 show a server-error message plus a dialog whose OK
                    // closes the hosting activity; any other failure is passed to
                    // showResponseError.
                    if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).showMsgServerError(getString(R.string.vr_something_went_wrong));
                            ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                    getString(R.string.button_ok), new IDialogListener() {
                                        @Override
                                        public void onDialogAction(String buttonType, String tag) {
                                            getLifecycleActivity().finish();
                                        }
                                    }, false);
                        }
                    } else {
                        showResponseError(response);
                    }
                } else if (getLifecycleActivity() != null) {
                    // No response, or the server returned error code 41
                    ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                            getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String buttonType, String tag) {
                                    if (getLifecycleActivity() != null)
                                        getLifecycleActivity().finish();
                                }
                            }, false);
                }
            } else {
                // While hidden no popups are shown; if nothing has been loaded the empty view is
                // shown instead.
                if (digitalPurchaseItems == null || digitalPurchaseItems.isEmpty()) showEmptyView();
            }
        }

        // Must run after updateTicketListItems, which checks isRefreshing to decide whether to
        // drop the old rows first.
        swipeRefreshLayout.setRefreshing(false);
        // The dialog and footer are cleared only while visible; if hidden, setUserVisibleHint
        // dismisses the dialog later once isLoading is false.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();

            if (footer_loader != null && footer_loader.getVisibility() == View.VISIBLE)
                footer_loader.setVisibility(View.GONE);
        }
        isLoading = false;
    }


    @Override
    public void initializeSwipeToRefreshListener() {
        if (swipeRefreshLayout != null) {
            int colorresId = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
            swipeRefreshLayout.setColorSchemeColors(colorresId, colorresId, colorresId, colorresId);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh flag set here is what makes updateTicketListItems discard the
                    // old rows when the page-1 response arrives.
                    swipeRefreshLayout.setRefreshing(true);
                    isLoading = true;
                    page = 1;
                    // Clears the shared RefundRequestedList values before refetching the first
                    // page.
                    RefundRequestedList.getInstance().clearTicketsValuesOnRefresh();
                    new GetMerchandisePurchaseHistory(DigitalPurchaseHistoryFragment.this).execute(PURCHASE_TYPE, "1");
                }
            });

        }
    }

    private void updateTicketListItems() {
        // Visibility follows the size of the page just received, not of the accumulated list.
        handleEmptyView();
        // Only a refresh response clears the accumulated rows; endless-scroll pages are appended
        // after them.
        if (swipeRefreshLayout.isRefreshing()) {
            digitalPurchaseItems.clear();
            swipeRefreshLayout.setRefreshing(false);
        }

        if (digitalPurchaseItem != null)
            digitalPurchaseItems.addAll(digitalPurchaseItem.getData());


        digitalPHAdapter.notifyData(digitalPurchaseItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        this.isVisible = isVisible;
        // If the fragment becomes visible mid-load the wait dialog is restored; otherwise any
        // dialog still shown by the activity is dismissed.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            if (isLoading) {
                showProgressDialog(R.string.dialog_msg_wait);
            } else {
                ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
            }
        }
    }

    private void handleEmptyView() {
        if (digitalPurchaseItem != null && digitalPurchaseItem.getData() != null) {
            if (digitalPurchaseItem.getData().size() == 0) {
                digitalPurchaseRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            } else {
                digitalPurchaseRecyclerView.setVisibility(View.VISIBLE);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyView() {
        // The empty view is only shown when the list view has been bound.
        if (digitalPurchaseRecyclerView != null) {
            digitalPurchaseRecyclerView.setVisibility(View.GONE);
            if (empty_view != null)
                empty_view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void launchDetail(int pos, PurchasedItem item) {

        // The item is passed as Gson JSON under "purchased_item", together with
        // "refund_from_where" set to 3 and the adapter position under "pos".
        if (item != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            Intent intent = new Intent(getLifecycleActivity(), DigitalPHDetails.class);
            intent.putExtra("purchased_item", new Gson().toJson(item));
            intent.putExtra("refund_from_where", 3);
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }

    @Override
    public void launchRefundList(int pos, PurchasedItem item) {
        // Same extras as launchDetail, but it opens RefundDetailActivity and sets
        // "refund_from_where" to 0.
        if (item != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            Intent intent = new Intent(getLifecycleActivity(), RefundDetailActivity.class);
            intent.putExtra("purchased_item", new Gson().toJson(item));
            intent.putExtra("refund_from_where", 0);
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }


    private String getPageNumberTickets() {

        // Returns the next page exactly as the server supplied it, so onPreExecute's "1" check
        // depends on that string form; with no response or no next page it returns "1".
        if (digitalPurchaseItem != null && digitalPurchaseItem.getPagination() != null &&
                digitalPurchaseItem.getPagination().getNext() != null)
            return digitalPurchaseItem.getPagination().getNext();
        else
            return "1";
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("###Ticket fr", "onresume");
        // Rebinds every row when the fragment resumes; the adapter is null until initializeAdapter
        // has run.
        if(digitalPHAdapter!=null)
        digitalPHAdapter.notifyDataSetChanged();

    }

}
