package com.obvomex.ObvoMex.ui.digitalReceipt.fragment.merchandise;

import android.content.Intent;
import android.os.Bundle;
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
import com.obvomex.ObvoMex.ui.digitalReceipt.adapter.MerchandisePHAdapter;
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

/**
 * {@link MerchandiseHistoryFragment} is the fragment class
 * used to show purchase history of merchandise pertaining to a logged in user.
 */
public class MerchandiseHistoryFragment extends BaseFragment implements MerchandiseContract.View, AsyncTaskListener {
    public static final String PURCHASE_TYPE = "merchandise";
    private PurchaseItemResponse merchanDiseListResponse = null;
    private List<PurchasedItem> merchandiseList = null;
    private MerchandisePHAdapter merchandisePHAdapter = null;
    private RecyclerView merchandiseRecyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private TextView empty_view = null;
    public static final String MERCHANDISE_TAG = MerchandiseHistoryFragment.class.getCanonicalName();
    private boolean isLoading = false;
    private boolean isVisible = false;
    private ProgressBar footer_loader;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    /**
     * It is the new instance creator method for creating a fragment instance.
     *
     * @return instance of {@link MerchandiseHistoryFragment}.
     */
    public static MerchandiseHistoryFragment newInstance() {
        return new MerchandiseHistoryFragment();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The layout inflater object.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState The previously saved state of the fragment being re-created.
     * @return This method returns the inflated view for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment framework adds it to the container
        // itself.
        return LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.merchandise_fragment, container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned,
     * but before any saved state has been restored in to the view.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState The previously saved state of the fragment being re-created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MerchandisePresenter merchandisePresenter = new MerchandisePresenter(this);
        merchandisePresenter.startPresenter(view);
    }

    /**
     * Method to initialize views.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    @Override
    public void initializeView(View view) {
        if (view != null) {
            merchandiseRecyclerView = view.findViewById(R.id.merchandise_items);
            empty_view = view.findViewById(R.id.empty_view);
            swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
            footer_loader = view.findViewById(R.id.footer_loader);
            AppUtils.changeIndeterminateProgressColor(getLifecycleActivity(), footer_loader);
            initializeAdapter(merchandiseRecyclerView);
        }
    }

    /**
     * Method to initialize recyclerview adapter.
     *
     * @param merchandiseRecyclerView The recycler view.
     */
    @Override
    public void initializeAdapter(RecyclerView merchandiseRecyclerView) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
        merchandiseRecyclerView.setLayoutManager(linearLayoutManager);
        merchandiseRecyclerView.addItemDecoration(new SpacesItemDecoration(16));

        // The list is created once here. Afterwards it is only cleared on refresh or appended to,
        // never replaced.
        merchandiseList = new ArrayList<PurchasedItem>();
        merchandisePHAdapter = new MerchandisePHAdapter(this, getLifecycleActivity(), merchandiseList);
        merchandiseRecyclerView.setAdapter(merchandisePHAdapter);

        merchandiseRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolling can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // isLoading is set in onPreExecute and onRefresh and cleared at the end of
                    // onPostExecute. It keeps repeated scroll events from starting the same page
                    // twice.
                    if (!isLoading) {
                        // This is true once the last item is on screen. For example, with 5 rows
                        // visible starting at position 15 of 20 items, 5 + 15 >= 20 triggers a
                        // load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) //load only if last item is reached
                        {
                            // More pages are requested only while the last response names a next
                            // page, so the end of the history stops further calls.
                            if(merchanDiseListResponse != null && merchanDiseListResponse.getPagination() != null
                                    && merchanDiseListResponse.getPagination().getNext() != null)
                            {
                                // The footer is shown at once for the next page, before the task
                                // starts.
                                footer_loader.setVisibility(View.VISIBLE);
                                final GetMerchandisePurchaseHistory getPurchaseListTask = new GetMerchandisePurchaseHistory(MerchandiseHistoryFragment.this);
                                getPurchaseListTask.execute(new String[]{PURCHASE_TYPE, getPageNumberMerchandise()});
                            }
                        }
                    }
                }
            }
        });

        // The first request is sent at setup. No response exists yet, so it asks for page "1".
        final GetMerchandisePurchaseHistory getPurchaseListTask = new GetMerchandisePurchaseHistory(this);
        getPurchaseListTask.execute(new String[]{PURCHASE_TYPE, getPageNumberMerchandise()});
        initializeSwipeToRefreshListener();
    }

    /**
     * It is trigger's like a starting point for getPurchaseHistoryData api call.
     */
    @Override
    public void onPreExecute() {
        isLoading = true;
        // Page "1" gets the full progress dialog and later pages get the footer loader. Neither is
        // shown during a swipe refresh, because the refresh spinner already shows progress.
        if(getPageNumberMerchandise().equalsIgnoreCase("1")) {
            if(!swipeRefreshLayout.isRefreshing() && isVisible) {
                showProgressDialog(R.string.dialog_msg_wait);
            }
        } else {
            if(!swipeRefreshLayout.isRefreshing()) {
                if(footer_loader != null) {
                    footer_loader.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * It is triggered after getPurchaseHistoryData api call.
     *
     * @param merchandiseResponse The object of {@link PurchaseItemResponse}.
     */
    @Override
    public void onPostExecute(Response merchandiseResponse) {
        // The response is stored even when it failed or is null. After a failure without
        // pagination, the next page number falls back to "1", and scrolling stops requesting more
        // because there is no next page.
        merchanDiseListResponse = (PurchaseItemResponse) merchandiseResponse;
        if (merchandiseResponse != null && merchandiseResponse.isSuccess()) {
            updateMerchandiseListItems();
        } else if (isVisible) {
            // A null response or error code 41 shows a dialog whose button finishes the host
            // activity.
            if (merchandiseResponse == null || (merchandiseResponse.getRestError() != null && merchandiseResponse.getRestError().getErrorCode() == 41)) {
                if (getLifecycleActivity() != null) {
                    ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(this.getString(R.string.vr_something_went_wrong),
                            this.getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String event, String merchandise) {
                                    if (getLifecycleActivity() != null)
                                        getLifecycleActivity().finish();
                                }
                            }, false);
                }
            } else if (merchandiseResponse.getHttpStatusCode() > 499 && merchandiseResponse.getHttpStatusCode() < 600) {
                if (getLifecycleActivity() != null) {
                    ((BaseActivity) getLifecycleActivity()).showMsgServerError(getString(R.string.vr_something_went_wrong));
                    ((BaseActivity) getLifecycleActivity()).showDialogWithOneButton(this.getString(R.string.vr_something_went_wrong),
                            this.getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String event, String merchandise) {
                                    getLifecycleActivity().finish();
                                }
                            }, false);
                }
            } else {
                showResponseError(merchandiseResponse);
            }
        } else {
            // A failed load while the fragment is not visible shows no dialog, only the empty
            // view when no rows are loaded yet.
            if (merchandiseList == null || merchandiseList.isEmpty()) {
                showEmptyView();
            }
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Progress is cleared only while the fragment is visible and the activity is alive. When
        // it becomes visible later, setUserVisibleHint shows or dismisses the dialog based on
        // isLoading.
        if (isVisible && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
            if(footer_loader != null && footer_loader.getVisibility() == View.VISIBLE) {
                footer_loader.setVisibility(View.GONE);
            }
        }
        // This is cleared last so that no further page can be requested while this result is still
        // being applied.
        isLoading = false;
    }

    /**
     * This method is used to initialization of swipeRefresh view.
     */
    @Override
    public void initializeSwipeToRefreshListener() {
        if (swipeRefreshLayout != null) {
            int accentColor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
            // The same color is passed for all four positions so the refresh spinner uses one
            // color.
            swipeRefreshLayout.setColorSchemeColors(accentColor, accentColor, accentColor, accentColor);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    isLoading = true;
                    // Stored merchandise refund values are cleared before page 1 is reloaded.
                    RefundRequestedList.getInstance().clearMerchandiseValuesOnRefresh();
                    final GetMerchandisePurchaseHistory getPurchaseListTask = new GetMerchandisePurchaseHistory(MerchandiseHistoryFragment.this);
                    // Page "1" is passed explicitly because the page lookup would return the next
                    // page of the last response, not the first.
                    getPurchaseListTask.execute(new String[]{PURCHASE_TYPE, "1"});
                }
            });
        }
    }

    /**
     * After getting purchase history data. We are refreshing the adapter in result
     * that is to show data in our screen.
     */
    private void updateMerchandiseListItems() {
        // Visibility is decided from the latest page's data alone, not from the accumulated list.
        handleEmptyView();
        if (swipeRefreshLayout.isRefreshing()) {
            // The list is cleared only for a refresh, so a refresh replaces the rows while a
            // normal page load appends to them.
            merchandiseList.clear();
            swipeRefreshLayout.setRefreshing(false);
        }
        if(merchanDiseListResponse != null) {
            merchandiseList.addAll(merchanDiseListResponse.getData());
            merchandisePHAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param isVisibleToUser If <code>true</code>, this fragment's UI is currently visible to
     *                        the user. If false, it is not visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible is recorded before the checks below, and onPostExecute later uses it to decide
        // whether to show error dialogs. If a load is still running when the fragment becomes
        // visible, the progress dialog is shown again.
        isVisible = isVisibleToUser;
        if (isVisibleToUser && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            if (isLoading) {
                showProgressDialog(R.string.dialog_msg_wait);
            } else {
                ((BaseActivity) getLifecycleActivity()).dismissProgressDialog();
            }
        }
    }

    /**
     * This method is used for show the data list and empty view based on the outcome of the result.
     */
    private void handleEmptyView() {
        if (merchanDiseListResponse != null && merchanDiseListResponse.getData() != null) {
            if (merchanDiseListResponse.getData().size() == 0) {
                merchandiseRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            } else {
                merchandiseRecyclerView.setVisibility(View.VISIBLE);
                empty_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When there is no data available then it is the method to show the empty view.
     */
    private void showEmptyView() {
        if (merchandiseRecyclerView != null) {
            merchandiseRecyclerView.setVisibility(View.GONE);
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * It is method to launch purchase history details screen.
     *
     * @param position The position of the item in the list.
     * @param purchasedItem The object of {@link PurchasedItem}
     */
    @Override
    public void launchDetail(final int position, final PurchasedItem purchasedItem) {
        if(purchasedItem != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            final Intent intent = new Intent(getLifecycleActivity(), MerchandisePHDetails.class);
            // The item is passed as a JSON string. The detail screen also receives the source flag
            // and the list position.
            intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
            intent.putExtra("refund_from_where", 0);
            intent.putExtra("pos", position);
            startActivity(intent);
        }
    }

    /**
     * It is method to launch refund item details screen.
     *
     * @param position The position of the item in the list.
     * @param purchasedItem  The object of {@link PurchasedItem}
     */
    @Override
    public void launchRefundList(final int position, final PurchasedItem purchasedItem) {
        if(purchasedItem != null && getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
            final Intent intent = new Intent(getLifecycleActivity(), RefundDetailActivity.class);
            intent.putExtra("purchased_item", new Gson().toJson(purchasedItem));
            intent.putExtra("refund_from_where", 0);
            intent.putExtra("pos", position);
            startActivity(intent);
        }
    }

    /**
     * It is method is used to get current page number of purchase history list for api call.
     *
     * @return The page number of current results.
     */
    private String getPageNumberMerchandise() {
        // The next request's page comes from the last response's pagination "next" value. It falls
        // back to "1" when there is no response, no pagination or no next page. For example, a
        // response whose next is "3" makes the following request ask for page 3.
        return merchanDiseListResponse != null && merchanDiseListResponse.getPagination() != null
                && merchanDiseListResponse.getPagination().getNext() != null ? merchanDiseListResponse.getPagination().getNext() : "1";
    }

    /**
     * Actions are needed to be used when the fragment resumes.
     * In here, we call notifyDataSetChanged of {@link MerchandisePHAdapter} to update the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(merchandisePHAdapter != null) {
            // The rows are rebound from the current data on return to this screen; no new request
            // is made.
            merchandisePHAdapter.notifyDataSetChanged();
        }
    }
}
