package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;

/**
 * Told by a Brightcove player when the size of its video is known (height and width in pixels).
 */
public interface BrightCoveUpdates {
    void onVideoSizeChanged(BrightCoveVideoPlayer brightCoveVideoPlayer, float height, float width);
}
