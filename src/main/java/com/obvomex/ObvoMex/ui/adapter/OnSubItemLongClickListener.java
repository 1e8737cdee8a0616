package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * A long press on a view inside a list row; true when it was handled.
 */
public interface OnSubItemLongClickListener<T> {
    boolean onLongClick(View view, T item, int position);
}
