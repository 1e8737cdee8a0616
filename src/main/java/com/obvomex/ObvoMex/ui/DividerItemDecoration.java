/*
 * Uses the library's RecyclerView divider decoration for either orientation, but replaces its
 * default drawable with the app's own divider drawable.
 */
package com.obvomex.ObvoMex.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;

/**
 * The app's divider between list rows (R.drawable.divider_recycler_view).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_recycler_view));
    }
}
