/*
 * Shows the user's purchase history of type "shopify" as a scrolling list that loads more pages
 * near the bottom and reloads from page one on pull-to-refresh. Setup goes to a presenter created
 * in onViewCreated; initializeView and initializeAdapter bind the views, wire the listeners and
 * start the first fetch. Each fetch runs a GetMerchandisePurchaseHistory task with this fragment
 * as its listener, so onPreExecute and onPostExecute wrap every request. The last response is kept
 * in shopifyPurchaseItem, and its pagination "next" value becomes the page number of the following
 * request. The isLoading flag stops a second scroll-triggered fetch while one is running.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.shopify;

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
import com.obvomex.ObvoMex.ui.activity.RefundDetailActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.MerchandisePHDetails;
import com.obvomex.ObvoMex.ui.digitalReceipt.adapter.ShopifyPHAdapter;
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

public class ShopifyMerchandiseFragment extends BaseFragment implements ShopifyMerchandiseContract.View, AsyncTaskListener {

    /**
     * Sent as the first argument of every fetch task to select the purchase type.
     */
    public static final String PURCHASE_TYPE = "shopify";
    private RecyclerView shopifyRecyclerView = null;
    private ProgressBar footer_loader = null;
    private TextView empty_view = null;
    /**
     * The same list instance is handed to the adapter, so rows change only when this list is
     * changed and notifyDataSetChanged is called.
     */
    private List<PurchasedItem> shopify_items = null;
    private boolean isLoading = false;
    /**
     * Replaced on every completed fetch, including failed or null ones, so it always reflects the
     * latest request rather than the accumulated list.
     */
    private PurchaseItemResponse shopifyPurchaseItem = null;
    private ShopifyPHAdapter shopifyPHAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Mirrors the last setUserVisibleHint value; progress and error dialogs are shown only while
     * it is true.
     */
    private boolean isVisible = false;

    /**
     * Written only by the scroll listener, as a snapshot of the layout manager for the
     * bottom-of-list test.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.shopify_merchandise_fragment, container, false);
    }

   public static ShopifyMerchandiseFragment newInstance() {
        ShopifyMerchandiseFragment fragment = new ShopifyMerchandiseFragment();
        return fragment;
   }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is not kept in a field; it is only used to start setup with the inflated
        // view.
        ShopifyMerchandisePresenter shopifyMerchandisePresenter = new ShopifyMerchandisePresenter(this);
        shopifyMerchandisePresenter.startPresenter(view);
    }

    @Override
    public void initializeView(View view) {
        shopifyRecyclerView = view.findViewById(R.id.shopify_merchandise_items);
        empty_view = view.findViewById(R.id.empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        footer_loader = view.findViewById(R.id.footer_loader);
        AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), footer_loader);

        initializeAdapter(shopifyRecyclerView);
    }

    @Override
    public void initializeAdapter(RecyclerView shopifyRecyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
        // Each call adds another decoration, so this method should run once per RecyclerView.
        shopifyRecyclerView.addItemDecoration(new SpacesItemDecoration(16));
        shopifyRecyclerView.setLayoutManager(linearLayoutManager);
        shopify_items = new ArrayList<>();
        shopifyPHAdapter = new ShopifyPHAdapter(this, getLifecycleActivity(), shopify_items);
        shopifyRecyclerView.setAdapter(shopifyPHAdapter);

        shopifyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes (dy <= 0) never trigger pagination.
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // For example, with the first visible row at position 15, 5 rows on screen
                        // and 20 items, 15 + 5 >= 20 marks the bottom as reached.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            //Do pagination.. i.e. fetch new data
                            if (shopifyPurchaseItem != null && shopifyPurchaseItem.getPagination() != null
                                    && shopifyPurchaseItem.getPagination().getNext() != null) {
                                // Only reached when the server reported a next page; without one
                                // the end of the data has been reached and nothing is fetched.
                                footer_loader.setVisibility(View.VISIBLE);
                                GetMerchandisePurchaseHistory phTask = new GetMerchandisePurchaseHistory(ShopifyMerchandiseFragment.this) ;
                                phTask.execute(PURCHASE_TYPE, getPageNumberShopify());
                            }
                        }
                    }
                }
            }
        });

        // On a new fragment no response is stored yet, so getPageNumberShopify returns "1" and
        // this loads the first page.
        GetMerchandisePurchaseHistory phTask = new GetMerchandisePurchaseHistory(ShopifyMerchandiseFragment.this) ;
        phTask.execute(PURCHASE_TYPE, getPageNumberShopify());

        initializeSwipeToRefreshListener();
    }

    @Override
    public void initializeSwipeToRefreshListener() {
        if (swipeRefreshLayout != null) {

            int pcolor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
            // Apply the ObvoMex Theme
            swipeRefreshLayout.setColorSchemeColors(pcolor, pcolor, pcolor, pcolor);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    // Set before the task starts so a scroll during the refresh cannot begin a
                    // paging fetch. The clear call also resets the merchandise values in the
                    // RefundRequestedList singleton.
                    isLoading = true;
                    RefundRequestedList.getInstance().clearMerchandiseValuesOnRefresh();
                    GetMerchandisePurchaseHistory phTask = new GetMerchandisePurchaseHistory(ShopifyMerchandiseFragment.this) ;
                    // "1" is passed directly because the stored response still points at a later
                    // page.
                    phTask.execute(PURCHASE_TYPE,"1");
                }
            });
        }
    }

    private void updateShopifyListItems() {

        //Handle empty view..
        handleEmptyView();

        // The spinner stays on from onRefresh until a successful response arrives, so old rows are
        // cleared only once new page-one data is there to replace them.
        if (swipeRefreshLayout.isRefreshing()) {
            shopify_items.clear();
            swipeRefreshLayout.setRefreshing(false);
        }

        if (shopifyPurchaseItem != null) {
            // Each successful page is appended, so the list grows page by page until a refresh
            // clears it.
            shopify_items.addAll(shopifyPurchaseItem.getData());
            shopifyPHAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisible = isVisibleToUser;
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            if (isLoading)
                showProgressDialog(R.string.dialog_msg_wait);
            else
                ((BaseActivity)getLifecycleActivity()).dismissProgressDialog();
        }
    }

    private void handleEmptyView() {
        // Decided only by the size of the latest page's data, not by how many items the list
        // already holds.
        if (shopifyPurchaseItem != null && shopifyPurchaseItem.getData() != null) {
            if (shopifyPurchaseItem.getData().size() == 0) {
                shopifyRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            } else {
                shopifyRecyclerView.setVisibility(View.VISIBLE);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyView() {

        if (shopifyRecyclerView != null) {
            shopifyRecyclerView.setVisibility(View.GONE);
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void launchDetail(int pos, PurchasedItem purchasedItem) {

        if (purchasedItem == null )
            return;

        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
            return;
        //launch merchandise details.
        Intent intent = new Intent(getLifecycleActivity(), MerchandisePHDetails.class);
        // The item is passed as a Gson JSON string together with its list position and a
        // refund_from_where value of 0. launchRefundList below sends the same extras to the refund
        // screen.
        intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
        intent.putExtra("refund_from_where", 0);
        intent.putExtra("pos", pos);
        startActivity(intent);

    }


    @Override
    public void launchRefundList(int pos, PurchasedItem purchasedItem) {

        if (purchasedItem == null )
            return;

        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
            return;
        //launch Refund details.
        Intent intent = new Intent(getLifecycleActivity(), RefundDetailActivity.class);
        intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
        intent.putExtra("refund_from_where", 0);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }


    //*******Async Task Listener*******************
    @Override
    public void onPreExecute() {
        isLoading = true;
        // The blocking dialog is used for the first page, the footer loader for later pages.
        // During a refresh the swipe spinner is already showing, so neither appears.
        if (getPageNumberShopify().equalsIgnoreCase("1")) {
            if (!swipeRefreshLayout.isRefreshing() && isVisible) {
                showProgressDialog(R.string.dialog_msg_wait);
            }
        } else {
            //Show the footer loader
            if (!swipeRefreshLayout.isRefreshing() && footer_loader != null)
                    footer_loader.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPostExecute(Response response) {

        // Stored before the success check, so a null response resets the page number to "1" and a
        // failed one does so unless it carries pagination.
        shopifyPurchaseItem = (PurchaseItemResponse) response;
        //Handle Response
        if (response != null && response.isSuccess()) {
            updateShopifyListItems();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            //Check if Fragment is Visible or not.
            if (isVisible) {
                // A non-null response whose error code is not 41 gets the server-error or
                // specific-error handling below. A null response or error code 41 falls through to
                // the generic dialog that closes the activity.
                if (response != null &&  ( response.getRestError() == null
                        || response.getRestError().getErrorCode() != 41)) {
                    // The HTTP 5xx range (500–599) shows the generic message plus a dialog whose
                    // OK button finishes the activity. Other statuses go to showResponseError.
                    if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).showMsgServerError(getString(R.string.vr_something_went_wrong));
                            ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                    getString(R.string.button_ok), new IDialogListener() {
                                        @Override
                                        public void onDialogAction(String buttonName, String params) {
                                            getLifecycleActivity().finish();
                                        }
                                    }, false);
                        }
                    } else {
                        showResponseError(response);
                    }
                } else if (getLifecycleActivity() != null) {
                    ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                            getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String buttonName, String params) {
                                    if (getLifecycleActivity() != null)
                                        getLifecycleActivity().finish();
                                }
                            }, false);
                }
            } else {
                //show empty view.
                if (shopify_items == null || shopify_items.isEmpty()) showEmptyView();
            }
        }
        // The dialog dismissal and footer hiding run only while visible. A hidden fragment keeps
        // the footer state until setUserVisibleHint or a later fetch changes it.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            ((BaseActivity)getLifecycleActivity()).dismissProgressDialog();

            if (footer_loader != null && footer_loader.getVisibility() == View.VISIBLE)
                footer_loader.setVisibility(View.GONE);
        }
        // Cleared last so that scroll paging can start again only after the response has been
        // fully handled.
        isLoading = false;
    }

    private String getPageNumberShopify() {
        // For example, a stored response with pagination next "3" yields "3". No response, no
        // pagination or a null next yields "1".
        return shopifyPurchaseItem != null && shopifyPurchaseItem.getPagination() != null  &&  shopifyPurchaseItem.getPagination().getNext() != null?shopifyPurchaseItem.getPagination().getNext() : "1";
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("###Ticket fr", "onresume");
        // Redraws rows from the current list, for example after returning from the detail or
        // refund screen, without fetching again.
        if (shopifyPHAdapter != null) {
            shopifyPHAdapter.notifyDataSetChanged();
        }
    }
}
