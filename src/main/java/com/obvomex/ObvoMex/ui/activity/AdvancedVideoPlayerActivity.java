/*
 * Plays the video at the URL extra full screen, using a VideoView with the platform
 * MediaController, and pauses the app's audio player first. Playback starts once the media is
 * prepared, and the activity finishes when it completes. The position survives recreation through
 * saved state, and a blank URL finishes the activity at once.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A full-screen video player (android.widget.VideoView) for the video at EXTRA_VIDEO_URL. The
 * music pauses while it plays, and the music mini bar does not show over it.
 */
public class AdvancedVideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_URL = "video_url";
    private static final String STATE_POSITION = "video_position";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }
        // Pausing the music here keeps it from playing over the video.
        AudioPlayerInterface.getInstance(this).pause();
        videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(url));
        // Seeking before preparation is allowed, because VideoView applies the pending position
        // once the media is ready.
        if (savedInstanceState != null) videoView.seekTo(savedInstanceState.getInt(STATE_POSITION));
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setOnCompletionListener(mp -> finish());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // videoView is still null when onCreate returned early for a blank URL.
        if (videoView != null) outState.putInt(STATE_POSITION, videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }
}
