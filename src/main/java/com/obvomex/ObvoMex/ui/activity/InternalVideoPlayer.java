/*
 * Plays a video from a URL in a layout built in code: a centred VideoView on black, with a spinner
 * until the video is prepared. The playback position survives two cases. onSaveInstanceState
 * stores it across recreation. onPause stores it together with whether playback had already
 * stopped. The prepared listener then seeks to that position and starts playback only if the video
 * was still playing when the screen paused. The end of the video and any playback error both close
 * the screen. An analytics start event is sent from onCreate with the card content id.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Plays a post's (or card's) video full screen with the platform's controls: "url" is the
 * video's address, "card_content_id" the post or card it belongs to (for the video analytics).
 * It closes when the video ends or cannot be played.
 */
public class InternalVideoPlayer extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CARD_CONTENT_ID = "card_content_id";

    /**
     * Key for the position, in milliseconds, saved across recreation and read back into
     * startPosition in onCreate.
     */
    private static final String STATE_POSITION = "position";

    private VideoView videoView;
    private ProgressBar progressBar;
    private int startPosition;
    /**
     * True when onPause found the video stopped partway through; it stops the prepared listener
     * from starting playback again.
     */
    private boolean pausedByUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A blank URL closes the screen before videoView is created, which is why onPause and
        // onSaveInstanceState check it for null.
        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        videoView.setId(R.id.video_view);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Restored before the prepared listener is set. A saved value of 42000 resumes 42 seconds
        // into the video.
        if (savedInstanceState != null) startPosition = savedInstanceState.getInt(STATE_POSITION);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(player -> {
            progressBar.setVisibility(View.GONE);
            // Only a positive position seeks; 0 plays from the start.
            if (startPosition > 0) videoView.seekTo(startPosition);
            if (!pausedByUser) videoView.start();
        });
        videoView.setOnCompletionListener(player -> finish());
        videoView.setOnErrorListener((player, what, extra) -> {
            progressBar.setVisibility(View.GONE);
            showWarning(getString(R.string.text_video_cannot_play));
            finish();
            // Returning true marks the error as handled, so VideoView does not also call the
            // completion listener.
            return true;
        });
        videoView.setVideoURI(Uri.parse(url));
        // Sent on every onCreate that gets past the URL check, including recreation after a
        // configuration change.
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, getIntent().getStringExtra(EXTRA_CARD_CONTENT_ID));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoView != null) outState.putInt(STATE_POSITION, videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While playing, the position is kept and pausedByUser cleared so playback resumes. If
        // playback stopped past the start, the position is kept but marked as paused. At position
        // 0 with nothing playing, both fields stay unchanged.
        if (videoView != null && videoView.isPlaying()) {
            startPosition = videoView.getCurrentPosition();
            pausedByUser = false;
            videoView.pause();
        } else if (videoView != null && videoView.getCurrentPosition() > 0) {
            startPosition = videoView.getCurrentPosition();
            pausedByUser = true;
        }
    }
}
