package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.view.View;

import android.widget.ArrayAdapter;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;

import java.util.ArrayList;

/**
 * The base of the app's list adapters: the loaded items, the paging of the answer they came from,
 * and the listeners told about taps on views inside a row.
 */
public class BaseListAdapter<T> extends ArrayAdapter<T> {
    private PageInfo pageInfo = PageInfo.NULL;
    private OnSubItemClickListener<T> onSubItemClickListener;
    private OnSubItemLongClickListener<T> onSubItemLongClickListener;

    public BaseListAdapter(Context context) {
        super(context, 0, new ArrayList<T>());
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo == null ? PageInfo.NULL : pageInfo;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        this.onSubItemClickListener = listener;
    }

    public void setmOnSubItemLongClickListener(OnSubItemLongClickListener<T> listener) {
        this.onSubItemLongClickListener = listener;
    }

    /**
     * Hands a tap on a view inside row position to the listener, if one is set.
     */
    protected void redirectToSubItemClick(View view, T item, int position) {
        if (onSubItemClickListener != null) onSubItemClickListener.onClick(view, item, position);
    }

    protected boolean redirectToSubItemLongClick(View view, T item, int position) {
        return onSubItemLongClickListener != null && onSubItemLongClickListener.onLongClick(view, item, position);
    }
}
