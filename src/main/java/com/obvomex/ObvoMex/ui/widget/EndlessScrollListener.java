package com.obvomex.ObvoMex.ui.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list view shows its last rows (within visibleThreshold). One page
 * at a time: after onLoadMore nothing more is asked until the rows grew or loaded() is called.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 3;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * The page asked for arrived (or failed): the next one may be asked for.
     */
    public void loaded() {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            currentPage = 1;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && visibleItemCount > 0 && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount
                && visibleItemCount < totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Load page (from 2); totalItemsCount rows are shown.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
