package com.obvomex.ObvoMex.customexoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.listeners.BrightCoveUpdates;

/**
 * The Brightcove player view: looks videos up in the community's Brightcove catalog (account and
 * policy key from the brightcove_account_id and brightcove_policy_key settings), plays them
 * without the Brightcove controls when asked, and tells its BrightCoveUpdates listener the
 * video's frame size once it is known.
 */
public class BrightCoveVideoPlayer extends BrightcoveVideoView {

    /** A 16:9 video, until the video's own size is known. */
    private static final float DEFAULT_ASPECT_RATIO = 9f / 16f;

    private Catalog catalog;
    private Video video;
    private BrightCoveUpdates brightCoveUpdates;
    private float aspectRatio = DEFAULT_ASPECT_RATIO;

    public BrightCoveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEventEmitter().on(EventType.VIDEO_SIZE_KNOWN, event -> {
            int width = event.getIntegerProperty("width");
            int height = event.getIntegerProperty("height");
            if (width <= 0 || height <= 0) return;
            aspectRatio = (float) height / width;
            if (brightCoveUpdates != null) brightCoveUpdates.onVideoSizeChanged(this, height, width);
        });
    }

    /** Makes the catalog of the community's Brightcove account. */
    public void creteCatalog() {
        catalog = new Catalog(getContext().getString(R.string.brightcove_account_id),
                getContext().getString(R.string.brightcove_policy_key));
    }

    /** The catalog made by creteCatalog, or null before it. */
    public Catalog getCatalog() {
        return catalog;
    }

    public void hideBrightCoveControls() {
        getMediaControls().setVisibility(View.GONE);
    }

    public void setBrightCoveUpdates(BrightCoveUpdates brightCoveUpdates) {
        this.brightCoveUpdates = brightCoveUpdates;
    }

    /** The video the catalog found, which this player shows. */
    public void setVideo(Video video) {
        this.video = video;
    }

    /** Tells the player its video is set: it then learns the video's size. */
    public void didSetVideo() {
        getEventEmitter().emit(EventType.DID_SET_VIDEO);
    }

    /** Makes the player's controls show where playback is. */
    public void emitProgressEvent() {
        getEventEmitter().emit(EventType.PROGRESS);
    }

    /** Height over width of the video (0.5625 for 16:9). */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /** Plays on (after a pause). */
    public void play() {
        start();
    }
}
