package com.obvomex.ObvoMex.ui.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled near its end. After onLoadMore it waits until
 * the caller says the page arrived (loaded) before it asks again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage = 0;
    private boolean loading = false;

    /**
     * Load page (counted from 1 for the page after the first) given totalItemsCount rows so far.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * The page asked for arrived; the next one may be asked for.
     */
    public void loaded() {
        loading = false;
    }

    public void reset() {
        currentPage = 0;
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
