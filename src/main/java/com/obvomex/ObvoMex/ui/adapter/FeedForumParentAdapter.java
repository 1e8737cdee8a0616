package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the card lists (feed and forum): the items in order, their paging, and the
 * listeners told about taps and long presses on the views inside a row.
 */
public abstract class FeedForumParentAdapter<T extends Response> extends BaseAdapter {

    protected final Activity activity;
    protected final ListView listView;
    protected final List<T> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private PageInfo pageInfo;
    protected OnSubItemClickListener<Response> onSubItemClickListener;
    protected OnSubItemLongClickListener<Response> onSubItemLongClickListener;

    protected FeedForumParentAdapter(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /** The views of one row and the item it shows, kept as the row's tag. */
    public class BaseViewHolder {
        public T item;
        public int position;
        public final View root;

        public BaseViewHolder(View root) {
            this.root = root;
        }
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<Response> listener) {
        onSubItemClickListener = listener;
    }

    public void setmOnSubItemLongClickListener(OnSubItemLongClickListener<Response> listener) {
        onSubItemLongClickListener = listener;
    }

    /** Adds a page of items after those already shown. */
    public void addAll(List<? extends T> newItems) {
        if (newItems != null) items.addAll(newItems);
    }

    public void clear() {
        items.clear();
    }

    /** Every item, in order. */
    public List<Response> getAllItems() {
        return new ArrayList<Response>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The paging links of the last page loaded, or null before any or after a reset. */
    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /** Hands a tap on a view of the row to the listener. */
    protected void dispatchClick(View view, T item, int position) {
        if (onSubItemClickListener != null) onSubItemClickListener.onClick(view, item, position);
    }

    protected boolean dispatchLongClick(View view, T item, int position) {
        return onSubItemLongClickListener != null && onSubItemLongClickListener.onLongClick(view, item, position);
    }
}
