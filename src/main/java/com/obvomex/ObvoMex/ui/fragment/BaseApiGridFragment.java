package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A grid screen filled from one API call (the audio player's album and playlist grids): the
 * subclass names the request type, builds the request and makes the adapter; this class loads the
 * first page when the view is made, the next pages while scrolling (when paging is on), reloads on
 * pull-to-refresh and shows the loader and the no-content text.
 */
public abstract class BaseApiGridFragment<T> extends BaseFragment {
    /** Page size asked for when paging is on. */
    protected static final int PAGE_SIZE = 20;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-grid");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseListAdapter<T> adapter;
    protected GridView mGridView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView noContentTextView;
    private View loaderView;
    private boolean loading;
    private boolean isAuthTokenRequired;
    private boolean enableLoaderView;
    /** Counts requests so that an answer to a request a refresh replaced is dropped. */
    private int generation;

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract APIRequest.Builder getRequestBuilder();

    protected abstract RequestType getRequestType();

    /** Whether reaching the end of the grid asks for the next page. */
    protected boolean isPagingEnabled() {
        return false;
    }

    /** The text shown when the grid is empty, or null to show nothing. */
    protected String getNoContentText() {
        return null;
    }

    /** With true, nothing is asked of the server while no signed-in user has a token. */
    public void setIsAuthTokenRequired(boolean isAuthTokenRequired) {
        this.isAuthTokenRequired = isAuthTokenRequired;
    }

    /** With true, the loader shows while the first page loads. */
    public void setEnableLoaderView(boolean enableLoaderView) {
        this.enableLoaderView = enableLoaderView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_api_grid, container, false);
        mGridView = view.findViewById(R.id.grid_view);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        noContentTextView = view.findViewById(R.id.no_content_text);
        loaderView = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter == null) adapter = createAdapter();
        mGridView.setAdapter(adapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isPagingEnabled() && !loading && adapter.getCount() > 0
                        && adapter.getPageInfo().next != null
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    request(false);
                }
            }
        });
        mSwipeLayout.setOnRefreshListener(this::refresh);
        if (adapter.isEmpty()) {
            if (enableLoaderView) showLoaderView();
            request(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        generation++;
        loading = false;
    }

    /**
     * Loads the first page (replacing the cells) or the page after the last one loaded.
     */
    protected void request(final boolean firstPage) {
        if (isAuthTokenRequired && !hasAuthToken()) {
            hideLoaderView();
            if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
            updateNoContentText();
            return;
        }
        APIRequest.Builder builder = getRequestBuilder();
        if (isPagingEnabled()) {
            builder.setQueryParameter("page_size", String.valueOf(PAGE_SIZE));
            if (!firstPage) builder.setQueryParameter("pid", adapter.getPageInfo().next);
        }
        final APIRequest request = builder.build();
        final RequestType type = getRequestType();
        final int requestGeneration = ++generation;
        loading = true;
        EXECUTOR.execute(() -> {
            final Response response = AppDelegate.getAPIClient().requestSync(type, request);
            mainHandler.post(() -> {
                if (requestGeneration != generation || !isAlive()) return;
                loading = false;
                onPageLoaded(response, firstPage);
            });
        });
    }

    private static boolean hasAuthToken() {
        MainUser user = AppSession.getInstance().getMainUser();
        return user != null && !StringUtils.isBlank(user.getAccess_token());
    }

    @SuppressWarnings("unchecked")
    private void onPageLoaded(Response response, boolean firstPage) {
        hideLoaderView();
        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
        if (!response.isSuccess()) {
            showResponseError(response);
            updateNoContentText();
            return;
        }
        if (firstPage) adapter.clear();
        if (response instanceof ResponseList) {
            adapter.addAll((ResponseList<T>) response);
        }
        adapter.setPageInfo(response.getPageInfo());
        adapter.notifyDataSetChanged();
        updateNoContentText();
    }

    private void updateNoContentText() {
        if (noContentTextView == null) return;
        String text = getNoContentText();
        if (adapter.isEmpty() && text != null) {
            noContentTextView.setText(text);
            noContentTextView.setVisibility(View.VISIBLE);
        } else {
            noContentTextView.setVisibility(View.GONE);
        }
    }

    /** Loads the first page again. */
    protected void refresh() {
        if (!isAlive() || mGridView == null) return;
        adapter.setPageInfo(PageInfo.NULL);
        request(true);
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    /** The grid (an AbsListView). */
    public GridView getListView() {
        return mGridView;
    }

    public void showLoaderView() {
        if (loaderView != null) loaderView.setVisibility(View.VISIBLE);
        if (noContentTextView != null) noContentTextView.setVisibility(View.GONE);
    }

    public void hideLoaderView() {
        if (loaderView != null) loaderView.setVisibility(View.GONE);
    }
}
