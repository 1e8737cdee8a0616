package com.obvomex.ObvoMex.utils;

import android.view.ScaleGestureDetector;

/**
 * Turns a pinch into zoom in (fingers spread) or zoom out (fingers pinched), told once per
 * gesture when it ends.
 */
public class ObvomexScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /** What a pinch does to the view. */
    public interface ScaleListener {
        void zoomIn();

        void zoomOut();
    }

    private final ScaleListener listener;
    private float scale = 1f;

    public ObvomexScaleGestureListener(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scale > 1f) listener.zoomIn();
        else if (scale < 1f) listener.zoomOut();
    }
}
