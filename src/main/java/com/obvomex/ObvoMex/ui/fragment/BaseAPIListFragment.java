package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A list screen filled from one paged API call: the subclass names the call (getRequestType,
 * getRequestBuilder) and makes the adapter. The first page loads when the view is made; with
 * paging on, request(true) loads the next page (while the last page's pid is not "1") and
 * request(false) loads the first page again, replacing the rows. Pulling the list down, or one of
 * getBroadcastActions arriving, reloads it. Answers come to onAPIResult (with those of any tag
 * added by addSubscription).
 */
public abstract class BaseAPIListFragment<T> extends BaseFragment {

    public static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private final String listTag = "api_list_" + UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private BaseListAdapter<T> adapter;
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView noContentTextView;
    private View loaderView;
    private boolean loading;
    private boolean replaceOnNextUpdate = true;
    private boolean fromUserSearchFragment;
    private boolean fromForumFragment;
    protected int mLastFirstVisibleItem;

    private final SimpleClientAPIListaner apiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
        }

        @Override
        public void onResponse(String requestTag, Response response) {
            if (requestTag != null && tags.contains(requestTag) && isAlive()) {
                BaseAPIListFragment.this.onAPIResult(requestTag, response);
            }
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract APIRequest.Builder getRequestBuilder();

    protected abstract RequestType getRequestType();

    /**
     * Whether the end of the list loads the next page.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected boolean pullDownRefreshEnabled() {
        return true;
    }

    /**
     * The broadcasts after which the list reloads.
     */
    protected String[] getBroadcastActions() {
        return new String[0];
    }

    /**
     * Which of its lists the screen shows (a subclass's filter constant).
     */
    public int getFilter() {
        return 0;
    }

    /**
     * A view shown above the rows, or null.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * Adds the view above the rows (getHeaderView by default).
     */
    protected void setListHeader() {
        View header = getHeaderView();
        if (header != null) {
            if (header.getParent() instanceof ListView) {
                // the list of the fragment's previous view (back from the back stack) still holds it
                ((ListView) header.getParent()).removeHeaderView(header);
                if (header.getParent() != null) ((ViewGroup) header.getParent()).removeViewInLayout(header);
            } else if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            listView.addHeaderView(header, null, false);
        }
    }

    /**
     * The text shown when the list is empty.
     */
    protected String getNoContentText() {
        return null;
    }

    /**
     * The root view holding the list (android.R.id.list), its swipe layout
     * (R.id.swipe_container), the empty text (R.id.tvNoContent) and the spinner
     * (R.id.progressbar).
     */
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    /**
     * A page's rows before they are shown: a subclass may put its own (ad cards) among them.
     */
    protected ResponseList insertAdCardsInList(ResponseList responseList) {
        return responseList;
    }

    /**
     * Called after a page was put in the adapter.
     */
    protected void onDataUpdated() {
    }

    protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
        addSubscription(listTag);
        AppDelegate.getAPIClient().registerListener(apiListener);
    }

    /**
     * Answers to requests sent with this tag come to onAPIResult too.
     */
    protected void addSubscription(String tag) {
        tags.add(tag);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getRootView(inflater, container);
        listView = root.findViewById(android.R.id.list);
        mSwipeLayout = root.findViewById(R.id.swipe_container);
        noContentTextView = root.findViewById(R.id.tvNoContent);
        if (loaderView == null) loaderView = root.findViewById(R.id.progressbar);
        if (fromUserSearchFragment) {
            listView.setPadding(0, 0, 0, 0);
        }
        if (fromForumFragment) {
            listView.setDivider(null);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListHeader();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
                mLastFirstVisibleItem = firstVisibleItem;
                if (isPagingEnabled() && adapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    request(true);
                }
            }
        });
        if (mSwipeLayout != null) {
            mSwipeLayout.setEnabled(pullDownRefreshEnabled());
            mSwipeLayout.setColorSchemeColors(AppUtils.getObvomexPrimaryColorCms(getContext()));
            mSwipeLayout.setOnRefreshListener(this::refresh);
        }
        if (adapter.isEmpty()) {
            showLoaderView();
            requestForumFirstPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String[] actions = getBroadcastActions();
        if (actions != null && actions.length > 0) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) filter.addAction(action);
            ContextCompat.registerReceiver(requireContext(), refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        String[] actions = getBroadcastActions();
        if (actions != null && actions.length > 0) {
            try {
                requireContext().unregisterReceiver(refreshReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && loaderView == root.findViewById(R.id.progressbar)) loaderView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDelegate.getAPIClient().unregisterListener(apiListener);
    }

    /**
     * Loads the first page; a subclass may show rows it already has instead.
     */
    protected void requestForumFirstPage() {
        request(false);
    }

    /**
     * loadMore: the page after the last one loaded (nothing when there is none, or one is loading);
     * else the first page, which replaces the rows.
     */
    protected void request(boolean loadMore) {
        if (loadMore && (loading || !isPagingEnabled() || "1".equals(adapter.getPageInfo().pid))) return;
        APIRequest.Builder builder = getRequestBuilder();
        if (isPagingEnabled()) {
            String pid = loadMore ? adapter.getPageInfo().pid : "1";
            if (builder instanceof RequestBuilder.PageBuilder) {
                ((RequestBuilder.PageBuilder) builder).setPid(pid);
            } else {
                builder.setQueryParameter("page", pid);
            }
        }
        Bundle metadata = new Bundle();
        metadata.putBoolean("load_more", loadMore);
        builder.setMetadata(metadata);
        loading = true;
        AppDelegate.getAPIClient().request(getRequestType(), builder.build(), listTag);
    }

    /**
     * An answer to this screen's requests. The list's own pages are shown here; subclasses handle
     * their other requests and call through.
     */
    protected void onAPIResult(String tag, Response response) {
        if (!listTag.equals(tag)) return;
        loading = false;
        hideLoaderView();
        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
        if (!response.isSuccess()) {
            showResponseError(response);
            updateNoContentText();
            return;
        }
        Bundle metadata = response.getRequstMetadata();
        replaceOnNextUpdate = metadata == null || !metadata.getBoolean("load_more");
        if (response instanceof ResponseList) {
            updateDataInList((ResponseList) response);
        } else {
            updateNoContentText();
        }
    }

    /**
     * Shows a page of rows: after the rows shown, or in their place for a first page.
     */
    @SuppressWarnings("unchecked")
    protected void updateDataInList(ResponseList responseList) {
        ResponseList rows = insertAdCardsInList(responseList);
        if (replaceOnNextUpdate) adapter.clear();
        replaceOnNextUpdate = false;
        adapter.setNotifyOnChange(false);
        adapter.addAll(rows);
        adapter.setPageInfo(responseList.getPageInfo());
        adapter.notifyDataSetChanged();
        hideLoaderView();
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
     * Loads the first page again; its rows replace the ones shown.
     */
    protected void refresh() {
        if (adapter == null) return;
        adapter.setPageInfo(PageInfo.NULL);
        request(false);
    }

    /**
     * A reload that shows the pull-to-refresh spinner while it loads.
     */
    public void swipeRefresh() {
        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(true);
        refresh();
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * The adapter the list shows.
     */
    public BaseListAdapter<T> getListViewAdapter() {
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

    /**
     * The view shown while the first page loads (a screen's skeleton, by default the spinner).
     */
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
     * People lists (search, followers, following) show their rows edge to edge.
     */
    public void setFromUserSearchFragment(boolean fromUserSearchFragment) {
        this.fromUserSearchFragment = fromUserSearchFragment;
    }

    /**
     * Forum lists draw their own dividers between the cards.
     */
    public void setFromForunFragment(boolean fromForumFragment) {
        this.fromForumFragment = fromForumFragment;
    }
}
