/*
 * Shows a paged list of purchased tickets, fetched with GetMerchandisePurchaseHistory and appended
 * to a list that TicketsPHAdapter displays. onViewCreated hands the view to a TicketsPresenter.
 * initializeView binds the widgets, and initializeAdapter sets up the list, starts the first
 * request and registers swipe to refresh. Every request reports back through onPreExecute and
 * onPostExecute, which set isLoading and choose between the blocking progress dialog and the
 * footer spinner. The latest response stays in ticketPurchaseItem, and its pagination decides
 * whether scrolling asks for another page. Tapping a row opens a detail or refund screen with the
 * item passed as JSON.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.tickets;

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
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.TicketPHDetailsActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.adapter.TicketsPHAdapter;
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

/**
 * Fragment displays the tickets purchased by the users
 *
 */

public class TicketHistoryFragment extends BaseFragment implements TicketsContract.View, AsyncTaskListener {

    /**
     * Sent as the first argument of every history request made here, alongside the page number as
     * a string.
     */
    public static final String PURCHASE_TYPE = "concert";

    public static final String SUBSCRIPTION_TAG = TicketHistoryFragment.class.getCanonicalName();
    /**
     * The same list instance is handed to the adapter in initializeAdapter, so pages are appended
     * here and a refresh clears it. It stays null until initializeAdapter runs.
     */
    private List<PurchasedItem> tickets = null;
    private TicketsPHAdapter ticketsAdapter = null;
    /**
     * Holds the most recent response, replaced in onPostExecute even when the request failed. Its
     * pagination next value drives both load more and getPageNumberTickets.
     */
    private PurchaseItemResponse ticketPurchaseItem = null;
    private RecyclerView ticketsRecyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private TextView empty_view = null;
    private ProgressBar footer_loader;
    /**
     * True from onPreExecute (or from the start of a refresh) until the end of onPostExecute.
     * setUserVisibleHint reads it to decide whether the wait dialog should be shown again.
     */
    private boolean isLoading = false;
    /**
     * Set only by setUserVisibleHint and false by default. While false, failures produce no
     * dialogs and the first page shows no wait dialog.
     */
    private boolean isVisible = false;
    /**
     * Local page counter, pre-incremented before each load more request and reset to 1 on refresh.
     * After the first page it is 1, so the first load more sends "2".
     */
    private int page = 1;


    /**
     * Creates a new TicketHistoryFragment instance.
     *
     * @return TicketHistoryFragment
     */
    public static TicketHistoryFragment newInstance() {
        return new TicketHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built with the activity's inflater, and attachToRoot is false because the
        // fragment framework attaches the returned view itself.
        return LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.ticket_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new TicketsPresenter(this).startPresenter(view);
    }

    @Override
    public void initializeView(View view) {
        ticketsRecyclerView = view.findViewById(R.id.ticket_items);
        empty_view = view.findViewById(R.id.empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        footer_loader = view.findViewById(R.id.footer_loader);
        AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), footer_loader);
        initializeAdapter(ticketsRecyclerView);
    }

    /**
     * Sets up the ticket list with its adapter and endless scrolling,
     * loads the first page and registers the swipe to refresh listener.
     */
    @Override
    public void initializeAdapter(RecyclerView ticketsRecyclerView) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
        // Adds 16 units of spacing between rows through SpacesItemDecoration.
        ticketsRecyclerView.addItemDecoration(new SpacesItemDecoration(16));
        ticketsRecyclerView.setLayoutManager(layoutManager);
        tickets = new ArrayList<>();
        // The adapter gets this fragment and the shared tickets list. Later changes to tickets
        // become visible only through notifyData or notifyDataSetChanged.
        ticketsAdapter = new TicketsPHAdapter(TicketHistoryFragment.this, getLifecycleActivity(), tickets);
        ticketsRecyclerView.setAdapter(ticketsAdapter);
        ticketsRecyclerView.addOnScrollListener(new RecyclerViewEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadFromTop() {

            }

            @Override
            public void onScroll(int dy) {

            }

            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Paging continues only while the last stored response has a next link. A null
                // response, a missing pagination or a final page makes reaching the end of the
                // list do nothing.
                if (ticketPurchaseItem != null && ticketPurchaseItem.getPagination() != null && ticketPurchaseItem.getPagination().getNext() != null) {
                    footer_loader.setVisibility(View.VISIBLE);
                    // ++page raises the counter before it is sent. The request does not send the
                    // next value from the response.
                    new GetMerchandisePurchaseHistory(TicketHistoryFragment.this).execute(PURCHASE_TYPE, String.valueOf(++page));

                }
            }
        });

        // ticketPurchaseItem is still null here, so getPageNumberTickets yields "1" for the
        // initial request.
        new GetMerchandisePurchaseHistory(this).execute(PURCHASE_TYPE, getPageNumberTickets());
        initializeSwipeToRefreshListener();

    }

    /**
     * Gets the Next Page Number If Available in API response
     *
     * @return the next page number, or "1" if there is none
     */
    private String getPageNumberTickets() {
        // Returns the server's next value as it stands, for example "3" becomes "3". It falls back
        // to "1" when there is no response, no pagination or no next.
        return ticketPurchaseItem != null && ticketPurchaseItem.getPagination() != null && ticketPurchaseItem.getPagination().getNext() != null ? ticketPurchaseItem.getPagination().getNext() : "1";
    }


    @Override
    public void onPreExecute() {
        //show before execution
        isLoading = true;
        // This check uses the previous response. The first load gives "1", which takes the dialog
        // path, while a load more after a page whose next is "2" gives "2" and shows the footer.
        // During a refresh neither indicator is shown, because isRefreshing is true.
        if (getPageNumberTickets().equalsIgnoreCase("1")) {
            if (!swipeRefreshLayout.isRefreshing() && isVisible) {
                showProgressDialog(R.string.dialog_msg_wait);   //This shows when the activity is launched and no items are shown yet!
            }
        } else {
            if (!swipeRefreshLayout.isRefreshing() && footer_loader != null) {
                footer_loader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostExecute(Response response) {
        // The cast happens before the null check, which is harmless for null. Storing a failed
        // response here also ends paging when that response has no next link.
        ticketPurchaseItem = (PurchaseItemResponse) response;
        Log.e(ProductVariantActivity.class.getSimpleName(), "" + response);
        if (response != null && response.isSuccess()) {
            updateTicketListItems();
        } else {
            // On failure the refresh spinner is stopped, and the rows already shown are kept.
            swipeRefreshLayout.setRefreshing(false);
            if (isVisible) {    //if invisible no need to display any error messages
                // A null response, or a REST error code of 41, shows a one-button dialog whose OK
                // closes the host activity.
                if (response == null || (response.getRestError() != null && response.getRestError().getErrorCode() == 41)) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                getString(R.string.button_ok), new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String actionTag, String value) {
                                        if (getLifecycleActivity() != null) {
                                            getLifecycleActivity().finish();
                                        }
                                    }
                                }, false);
                    }
                } else if ((response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600)) {
                    if (getLifecycleActivity() != null) {
                        ((BaseActivity) getLifecycleActivity()).showMsgServerError(getString(R.string.vr_something_went_wrong));
                        ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                                getString(R.string.button_ok), new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String actionTag, String value) {
                                        getLifecycleActivity().finish();
                                    }
                                }, false);
                    }
                } else {
                    // All other failures are passed to showResponseError.
                    showResponseError(response);
                }
            } else {
                // While hidden, no error is shown, and the empty view appears only if nothing has
                // been loaded yet.
                if (tickets == null || tickets.isEmpty()) showEmptyView();
            }
        }
        // The dialog and the footer are cleared only while visible. When the fragment later
        // becomes visible with isLoading false, setUserVisibleHint dismisses a leftover dialog.
        if (isVisible) {
            if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
                if (footer_loader != null && footer_loader.getVisibility() == View.VISIBLE) {
                    footer_loader.setVisibility(View.GONE);
                }
            }
        }
        // Reset at the end of every outcome, success or failure.
        isLoading = false;
    }

    @Override
    public void initializeSwipeToRefreshListener() {
        if (swipeRefreshLayout != null) {
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
            swipeRefreshLayout.setColorSchemeColors(primaryColor, primaryColor, primaryColor, primaryColor);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    isLoading = true;
                    // Refreshing data from start page number
                    page = 1;
                    // Clears the ticket values held in the shared RefundRequestedList singleton
                    // before reloading.
                    RefundRequestedList.getInstance().clearTicketsValuesOnRefresh();
                    // Asks for page "1" directly. Old rows stay on screen until the result
                    // arrives, and updateTicketListItems clears them then.
                    new GetMerchandisePurchaseHistory(TicketHistoryFragment.this).execute(PURCHASE_TYPE, "1");
                }
            });
        }
    }

    private void updateTicketListItems() {
        // Visibility is decided from the newest page's data alone, before that page is merged into
        // tickets.
        handleEmptyView();
        // A refresh result replaces the list rather than extending it, and that is why tickets is
        // cleared before adding.
        if (swipeRefreshLayout.isRefreshing()) {
            tickets.clear();
            swipeRefreshLayout.setRefreshing(false);
        }
        if (ticketPurchaseItem != null) {
            // Each successful page is appended to the rows already loaded.
            tickets.addAll(ticketPurchaseItem.getData());
        }
        // The adapter receives the same list instance it was built with.
        ticketsAdapter.notifyData(tickets);
    }

    /**
     * Handles the view indicated for No Items
     */
    private void handleEmptyView() {
        if (ticketPurchaseItem != null) {
            if (ticketPurchaseItem.getData() != null) {
                if (ticketPurchaseItem.getData().size() == 0) {
                    // A response with an empty data list hides the list and shows the empty view.
                    // A null data list leaves both views as they were.
                    ticketsRecyclerView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    ticketsRecyclerView.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the empty view when loading fails while the fragment is not visible
     */
    private void showEmptyView() {
        // The empty view is shown only when the list view exists, so before initializeView this
        // method does nothing.
        if (ticketsRecyclerView != null) {
            ticketsRecyclerView.setVisibility(View.GONE);
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the other checks so that later callbacks see the new visibility even when
        // the activity is gone.
        this.isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                // Coming back to this page in the middle of a request shows the wait dialog again;
                // otherwise any dialog left over is dismissed.
                if (isLoading) {
                    showProgressDialog(R.string.dialog_msg_wait);
                } else {
                    ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
                }
            }
        }
    }


    @Override
    public void launchDetail(int pos, PurchasedItem purchasedItem) {
        if (purchasedItem != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            Intent intent = new Intent(getLifecycleActivity(), TicketPHDetailsActivity.class);
            // The item is serialized to JSON with Gson under the key "purchased_item", next to its
            // list position.
            intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
            intent.putExtra("refund_from_where", 1);    //1 => from Tickets
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }

    @Override
    public void launchRefundList(int pos, PurchasedItem purchasedItem) {
        if (purchasedItem != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            // Same extras as launchDetail, but this opens RefundDetailActivity with a
            // refund_from_where of 0.
            Intent intent = new Intent(getLifecycleActivity(), RefundDetailActivity.class);
            intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
            intent.putExtra("refund_from_where", 0);    //0 => from Refund Requested List
            intent.putExtra("pos", pos);      //Position of the item in the ticket list
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("###Ticket fr", "onresume");
        if (ticketsAdapter != null) {
            // Rebinds every row from the current tickets list when the fragment resumes, without
            // starting a new request.
            ticketsAdapter.notifyDataSetChanged();
        }
    }
}
