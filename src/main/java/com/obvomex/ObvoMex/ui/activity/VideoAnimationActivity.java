/*
 * Plays the client's live animation in a full-screen VideoView on black. The screen finishes when
 * playback completes, on a playback error, on a tap, or at once when the session has no client,
 * animation or video URL.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

/**
 * Plays the community's live animation full screen; it closes when the video ends or is tapped.
 */
public class VideoAnimationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        // Checked before any listener is set, so a missing URL closes the screen without starting
        // playback.
        if (client == null || client.getLiveAnimation() == null || client.getLiveAnimation().getVideo_url() == null) {
            finish();
            return;
        }
        video.setOnCompletionListener(mp -> finish());
        video.setOnErrorListener((mp, what, extra) -> {
            finish();
            // Returning true marks the error handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        root.setOnClickListener(v -> finish());
        video.setVideoURI(Uri.parse(client.getLiveAnimation().getVideo_url()));
        video.start();
    }
}
