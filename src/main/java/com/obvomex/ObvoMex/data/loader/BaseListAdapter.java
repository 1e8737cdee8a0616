package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's paged list adapters: the rows, the paging of the last page loaded, and
 * taps on views inside a row handed to the sub-item click listener.
 */
public class BaseListAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;
    private PageInfo pageInfo = PageInfo.NULL;
    private OnSubItemClickListener<T> onSubItemClickListener;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    private BaseListAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.items = items;
    }

    /**
     * The paging of the last page loaded; PageInfo.NULL before any.
     */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo == null ? PageInfo.NULL : pageInfo;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        this.onSubItemClickListener = listener;
    }

    /**
     * Hands a tap on a view inside row position to the sub-item click listener.
     */
    protected void redirectToSubItemClick(View view, T item, int position) {
        if (onSubItemClickListener != null) {
            onSubItemClickListener.onClick(view, item, position);
        }
    }

    /**
     * The adapter's own row list: changes to it change the rows (call notifyDataSetChanged).
     */
    public List<T> getAllItems() {
        return items;
    }
}
