package com.obvomex.ObvoMex.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a list is scrolled to within visibleThreshold items of its end.
 * After onLoadMore no further page is asked for until loaded() (or a longer list) is seen, and
 * none at all after pagesFinished().
 */
public abstract class RecyclerViewEndlessScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.LayoutManager layoutManager;
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount;
    private boolean loading;
    private boolean finished;

    public RecyclerViewEndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setPreviousTotalItemCount(int previousTotalItemCount) {
        this.previousTotalItemCount = previousTotalItemCount;
    }

    /** A page request is on its way. */
    public void loading() {
        loading = true;
    }

    /** The requested page arrived (or failed): the next one may be asked for. */
    public void loaded() {
        loading = false;
    }

    /** There are no more pages. */
    public void pagesFinished() {
        finished = true;
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        onScrolledRecyclerView();
        onScroll(dy != 0 ? dy : dx);
        if (dy < 0 && lastVisible() >= 0 && firstVisible() == 0) onLoadFromTop();
        if (finished) return;
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && lastVisible() + visibleThreshold >= totalItemCount - 1) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    private int lastVisible() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) last = Math.max(last, p);
            return last;
        }
        return -1;
    }

    private int firstVisible() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onLoadFromTop();

    public abstract void onScroll(int velocity);

    public abstract void onScrolledRecyclerView();
}
