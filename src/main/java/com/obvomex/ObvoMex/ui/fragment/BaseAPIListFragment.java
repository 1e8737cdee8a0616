package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A list screen filled from one API call: the subclass names the request type, builds the
 * request and makes the adapter; this class loads the first page when the view is made, the next
 * pages while scrolling (when paging is on), reloads on pull-to-refresh and shows the loader and
 * the no-content text.
 */
public abstract class BaseAPIListFragment<T> extends BaseFragment {
    public static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Page size asked for when paging is on.
     */
    protected static final int PAGE_SIZE = 20;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-list");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseListAdapter<T> adapter;
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView noContentTextView;
    private View loaderView;
    private boolean loading;
    /**
     * Counts requests so that an answer to a request a refresh replaced is dropped.
     */
    private int generation;
    private boolean fromUserSearchFragment;
    private boolean fromForumFragment;
    protected int mLastFirstVisibleItem;

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract APIRequest.Builder getRequestBuilder();

    protected abstract RequestType getRequestType();

    /**
     * Whether reaching the end of the list asks for the next page.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected boolean pullDownRefreshEnabled() {
        return true;
    }

    /**
     * A view shown above the rows, or null.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * The text shown when the list is empty, or null to show nothing.
     */
    protected String getNoContentText() {
        return null;
    }

    /**
     * Called after each page is put in the adapter.
     */
    protected void onDataUpdated() {
    }

    protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        listView = view.findViewById(android.R.id.list);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        noContentTextView = view.findViewById(R.id.no_content_text);
        loaderView = view.findViewById(R.id.progressbar);
        View header = getHeaderView();
        if (header != null) {
            if (header.getParent() instanceof ViewGroup) ((ViewGroup) header.getParent()).removeView(header);
            listView.addHeaderView(header, null, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
                mLastFirstVisibleItem = firstVisibleItem;
                if (isPagingEnabled() && !loading && adapter.getCount() > 0
                        && adapter.getPageInfo().next != null
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    request(false);
                }
            }
        });
        mSwipeLayout.setEnabled(pullDownRefreshEnabled());
        mSwipeLayout.setOnRefreshListener(this::refresh);
        if (adapter.isEmpty()) {
            showLoaderView();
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
     * Loads the first page (replacing the rows) or the page after the last one loaded.
     */
    protected void request(final boolean firstPage) {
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
        onDataUpdated();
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

    /**
     * Drops the rows and loads the first page again.
     */
    protected void refresh() {
        if (!isAlive() || listView == null) return;
        adapter.setPageInfo(PageInfo.NULL);
        request(true);
    }

    /**
     * A refresh that shows the pull-to-refresh indicator while it loads.
     */
    public void swipeRefresh() {
        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(true);
        refresh();
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getmSwipeLayout() {
        return mSwipeLayout;
    }

    public TextView getNoContentTextView() {
        return noContentTextView;
    }

    public View getLoaderView() {
        return loaderView;
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void showLoaderView() {
        if (loaderView != null) loaderView.setVisibility(View.VISIBLE);
    }

    public void hideLoaderView() {
        if (loaderView != null) loaderView.setVisibility(View.GONE);
    }

    /**
     * People lists (search, followers, following) show rows edge to edge.
     */
    public void setFromUserSearchFragment(boolean fromUserSearchFragment) {
        this.fromUserSearchFragment = fromUserSearchFragment;
    }

    public boolean isFromUserSearchFragment() {
        return fromUserSearchFragment;
    }

    public void setFromForunFragment(boolean fromForumFragment) {
        this.fromForumFragment = fromForumFragment;
    }

    public boolean isFromForunFragment() {
        return fromForumFragment;
    }
}
