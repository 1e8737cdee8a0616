/*
 * Reserves space and draws a divider below each list row except the last. getItemOffsets adds the
 * divider's height, at least one pixel, to the bottom of each qualifying row. onDraw then paints
 * the drawable into that gap, from the list's left padding to its right padding. Both methods
 * apply the same position test, so a line is drawn only where space was reserved.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the drawable as a line under every row of a vertical list but the last (nothing when the
 * drawable is null).
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecorator(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows without an adapter position (NO_POSITION) are skipped, and so is the last
            // adapter position, so the list ends without a line; with 5 items, positions 0 to 3
            // get dividers and 4 does not.
            if (adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // A drawable with no intrinsic height (-1 or 0) still gives a 1-pixel line, the same
            // height getItemOffsets reserved.
            int bottom = top + Math.max(1, divider.getIntrinsicHeight());
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, Math.max(1, divider.getIntrinsicHeight()));
        }
    }
}
