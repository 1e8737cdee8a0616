package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;

/**
 * The place a streamed video plays in: the player is made inside it on first use and fills it.
 */
public class PlayerMergedView extends FrameLayout {

    private BrightCoveVideoPlayer brightCoveVideoPlayer;

    public PlayerMergedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The Brightcove player in this view, made on the first call. */
    public BrightCoveVideoPlayer initializeBrightCovePlayer() {
        if (brightCoveVideoPlayer == null) {
            brightCoveVideoPlayer = new BrightCoveVideoPlayer(getContext(), null);
            addView(brightCoveVideoPlayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return brightCoveVideoPlayer;
    }
}
