/*
 * Rows flow one way: startRefreshing shows the spinner and calls fetchData, the server's answer
 * reaches the local store, and the loader delivers the rows to onLoadFinished, which stops the
 * spinner, replaces the adapter's contents and updates the empty-list text. The adapter may be
 * handed over before or after the view exists, so both setAdapter and onViewCreated attach it.
 * Taps reach onListItemClick with positions counted from the first data row, not from the first
 * header.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * A list of rows kept in the local store: a loader reads them (and reads again when the store
 * tells it they changed), fetchData asks the server for fresh ones, and pulling the list down
 * fetches again. An empty list shows getNoContentText.
 */
public abstract class BaseListFragment<T> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<T>>, AdapterView.OnItemClickListener {

    /**
     * A single loader per fragment, so one fixed id is enough.
     */
    private static final int LOADER_ID = 0;

    private ListView listView;
    private TextView noContentView;
    private SwipeRefreshLayout swipeLayout;
    private ArrayAdapter<T> adapter;
    /**
     * Set on the first onStart and never cleared, so the automatic fetch runs once per fragment
     * instance, not every time the screen comes back.
     */
    private boolean fetched;

    /**
     * Asks the server for the rows (they reach the list through the store and the loader).
     */
    protected abstract void fetchData();

    /**
     * Written to the empty-list view on every load, even when rows exist; the view is then hidden.
     */
    protected abstract String getNoContentText();

    /**
     * A tap on a row.
     */
    public void onListItemClick(AdapterView<?> listView, View view, int position, long id) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must hold a list with this id: listView is used without a null check here and
        // in onItemClick.
        listView = view.findViewById(android.R.id.list);
        noContentView = view.findViewById(R.id.tvNoContent);
        swipeLayout = view.findViewById(R.id.swipe_container);
        listView.setOnItemClickListener(this);
        // The pull-to-refresh container is optional; without it refreshing only fetches.
        if (swipeLayout != null) {
            swipeLayout.setColorSchemeColors(AppUtils.getObvomexPrimaryColorCms(getContext()));
            // The spinner started by a pull stops at the next onLoadFinished or stopRefreshing,
            // not when fetchData returns.
            swipeLayout.setOnRefreshListener(this::startRefreshing);
        }
        // Covers an adapter set before the view existed; setAdapter covers the other order.
        if (adapter != null) listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists for this id, and its last data is
        // delivered again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!fetched) {
            fetched = true;
            // Fetches and shows the spinner once, on the first start.
            startRefreshing();
        }
    }

    public void setAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
        if (listView != null) listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Shows the refreshing spinner and fetches the rows again.
     */
    public void startRefreshing() {
        if (swipeLayout != null) swipeLayout.setRefreshing(true);
        fetchData();
    }

    public void stopRefreshing() {
        if (swipeLayout != null) swipeLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the list's positions: with one header, the first data row is tapped
        // at position 1 and reported as 0, and the header itself as -1.
        onListItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<T>> loader, List<T> data) {
        // Any load stops the spinner, including one set off by a store change rather than by the
        // fetch.
        stopRefreshing();
        if (adapter != null) {
            // With notify-on-change off, clear and addAll do not each redraw the list; the single
            // notifyDataSetChanged after them does.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(data);
            adapter.notifyDataSetChanged();
        }
        updateNoContent();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<T>> loader) {
        // The loader's rows are no longer valid, so the list drops them.
        if (adapter != null) adapter.clear();
    }

    private void updateNoContent() {
        if (noContentView == null) return;
        // No adapter at all counts as empty.
        boolean empty = adapter == null || adapter.isEmpty();
        noContentView.setText(getNoContentText());
        noContentView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
