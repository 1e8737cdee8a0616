package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * Told about a click on a view inside a list item: the view, the item and its position.
 */
public interface OnSubItemClickListener<T> {
    void onClick(View view, T item, int position);
}
