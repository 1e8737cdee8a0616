package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.List;

/**
 * A grid of rows from the local store: the subclass makes the loader (onCreateLoader) and hands
 * over its adapter (setAdapter); each load replaces the cells. fetchData is where a subclass asks
 * the server for more, when it has a server side.
 */
public abstract class BaseGridFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>> {
    private static final int LOADER_ID = 0;

    private BaseListAdapter<T> adapter;
    private GridView gridView;
    private TextView noContentTextView;
    private View loaderView;

    /** Asks the server for the rows' data, when the screen has a server side. */
    protected abstract void fetchData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_api_grid, container, false);
        gridView = view.findViewById(R.id.grid_view);
        noContentTextView = view.findViewById(R.id.no_content_text);
        loaderView = view.findViewById(R.id.progressbar);
        view.findViewById(R.id.swipe_container).setEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loaderView != null) loaderView.setVisibility(View.VISIBLE);
        fetchData();
    }

    @Override
    public void onStart() {
        super.onStart();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /** The adapter the grid shows; a new one is filled by the next load. */
    public void setAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        if (gridView != null) gridView.setAdapter(adapter);
        updateNoContentText();
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public GridView getGridView() {
        return gridView;
    }

    /** The text shown when the grid is empty, or null. */
    protected String getNoContentText() {
        return null;
    }

    /** Loads the rows again. */
    public void reload() {
        if (isAdded()) LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<T>> loader, List<T> data) {
        if (loaderView != null) loaderView.setVisibility(View.GONE);
        if (adapter == null) return;
        adapter.clear();
        if (data != null) adapter.addAll(data);
        adapter.notifyDataSetChanged();
        updateNoContentText();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<T>> loader) {
        if (adapter != null) adapter.clear();
    }

    private void updateNoContentText() {
        if (noContentTextView == null) return;
        String text = getNoContentText();
        if (adapter != null && adapter.isEmpty() && text != null && (loaderView == null || loaderView.getVisibility() != View.VISIBLE)) {
            noContentTextView.setText(text);
            noContentTextView.setVisibility(View.VISIBLE);
        } else {
            noContentTextView.setVisibility(View.GONE);
        }
    }
}
