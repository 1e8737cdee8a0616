/*
 * Stand-in for the Brightcove player SDK's BrightcoveVideoView (not served): a view holding a
 * list of catalog videos and playing the current one on its RenderView, under a play/pause
 * control. It keeps the playback state (which video, playing or paused) and answers the
 * player's events: once a video is set (didSetVideo) its frame size is known (videoSizeKnown),
 * and a progress event redraws the control. It decodes no frames.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {
    private final RenderView renderView;
    private final ImageButton playPause;
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<>();
    private int currentIndex = -1;
    private boolean playing;

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(v -> {
            if (playing) pause();
            else start();
        });
        addView(playPause, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        eventEmitter.on(EventType.DID_SET_VIDEO, event -> {
            Video video = getCurrentVideo();
            if (video == null) return;
            Map<String, Object> size = new HashMap<>();
            size.put("width", video.getWidth());
            size.put("height", video.getHeight());
            eventEmitter.emit(EventType.VIDEO_SIZE_KNOWN, size);
        });
        eventEmitter.on(EventType.PROGRESS, event ->
                playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play));
    }

    /** Adds a video to the list; the first one added becomes the current video. */
    public void add(Video video) {
        videos.add(video);
        if (currentIndex < 0) currentIndex = 0;
    }

    /** Stops and empties the list. */
    public void clear() {
        stopPlayback();
        videos.clear();
        currentIndex = -1;
    }

    public void start() {
        if (currentIndex < 0) return;
        playing = true;
        playPause.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void pause() {
        playing = false;
        playPause.setImageResource(android.R.drawable.ic_media_play);
    }

    public void stopPlayback() {
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The video playing (or to play), or null. */
    public Video getCurrentVideo() {
        return currentIndex >= 0 ? videos.get(currentIndex) : null;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    /** The play/pause control over the video. */
    public ImageButton getMediaControls() {
        return playPause;
    }
}
