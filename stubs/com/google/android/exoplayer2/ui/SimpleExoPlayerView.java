/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayerView (removed after 2.9, not served): the surface a
 * player draws into, with its controller switch and resize mode.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private boolean useController = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    /** The surface the video is drawn on. */
    public SurfaceView getVideoSurfaceView() {
        return surfaceView;
    }
}
