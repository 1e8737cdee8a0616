package com.obvomex.ObvoMex.utils.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space to the left and right of every item of a horizontal list.
 */
public class SpacesItemDecorationLeftRight extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecorationLeftRight(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
