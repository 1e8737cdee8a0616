package com.obvomex.ObvoMex.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a RecyclerView is scrolled (or laid out) to within
 * visibleThreshold rows of its end. One page at a time: after onLoadMore nothing more is asked
 * until loaded() or until the rows grew. pagesFinished() stops it for good; a scroll to the top
 * calls onLoadFromTop.
 */
public abstract class RecyclerViewEndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;
    private boolean finished = false;
    private final RecyclerView.LayoutManager layoutManager;

    public RecyclerViewEndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerViewEndlessScrollListener(LinearLayoutManager layoutManager) {
        this((RecyclerView.LayoutManager) layoutManager);
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * The row count the next growth is measured against (0 after the list was replaced).
     */
    public void setPreviousTotalItemCount(int count) {
        previousTotalItemCount = count;
        currentPage = 1;
        loading = false;
        finished = false;
    }

    /**
     * A page is being loaded: no further page is asked for until it arrives.
     */
    public void loading() {
        loading = true;
    }

    /**
     * The page asked for arrived (or failed): the next one may be asked for.
     */
    public void loaded() {
        loading = false;
        if (layoutManager != null) previousTotalItemCount = layoutManager.getItemCount();
    }

    /**
     * There are no further pages.
     */
    public void pagesFinished() {
        finished = true;
        loading = false;
    }

    private int lastVisibleItemPosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : last) max = Math.max(max, position);
            return max;
        }
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    private int firstVisibleItemPosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        onScrolledRecyclerView();
        onScroll(dy);
        if (layoutManager == null) return;
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied or replaced
            previousTotalItemCount = totalItemCount;
            currentPage = 1;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (dy < 0 && firstVisibleItemPosition() == 0) {
            onLoadFromTop();
        }
        if (!loading && !finished && totalItemCount > 0
                && lastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * Load page (from 2: the first page is the one shown first); totalItemsCount rows are shown.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onLoadFromTop();

    /**
     * Every scroll, with its vertical distance.
     */
    public abstract void onScroll(int dy);

    public abstract void onScrolledRecyclerView();
}
