package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * Told when a view inside a list row is tapped: the tapped view, the row's item and its position.
 */
public interface OnSubItemClickListener<T> {
    void onClick(View view, T data, int position);
}
