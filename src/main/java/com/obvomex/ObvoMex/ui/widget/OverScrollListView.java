package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list view that tells a listener when the user pulls past its top or bottom (to load older
 * messages, or to mark the newest seen), and that can leave out the fading edge at its bottom.
 */
public class OverScrollListView extends ListView {

    /**
     * Told when the list was pulled past an end.
     */
    public interface OnOverScrollListener {
        void onOverScrolled(boolean atTop);
    }

    private OnOverScrollListener onOverScrollListener;
    private boolean showBottomFadeEdge = true;

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.onOverScrollListener = listener;
    }

    public void setShowBottomFadeEdge(boolean show) {
        this.showBottomFadeEdge = show;
        invalidate();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return showBottomFadeEdge ? super.getBottomFadingEdgeStrength() : 0f;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && onOverScrollListener != null) {
            onOverScrollListener.onOverScrolled(scrollY <= 0);
        }
    }
}
