package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * A video card with live commenting: the video plays at the top (the card in the
 * "newsfeeditem" extra, its discussion in "group"); zoomed in to fill the screen, the comment
 * area gives way to it.
 */
public class LiveCommentingVideoActivity extends BaseActivity implements LiveCommentingVideoPlayFragment.VideoZoomListertenerCallback {

    /** Opens the live-commenting video of a card. */
    public static void start(Context context, NewsFeedItem card, Bundle group) {
        Intent intent = new Intent(context, LiveCommentingVideoActivity.class);
        intent.putExtra("newsfeeditem", ConversionHelper.bundleFromObject(card));
        if (group != null) intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_commenting_video);
        LiveCommentingVideoPlayFragment player;
        if (savedInstanceState == null) {
            player = new LiveCommentingVideoPlayFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.live_commenting_video_container, player).commitNow();
        } else {
            player = (LiveCommentingVideoPlayFragment) getSupportFragmentManager().findFragmentById(R.id.live_commenting_video_container);
        }
        if (player != null) player.setVideoCallback(this);
    }

    @Override
    public void isVideoScaledWithCropping(boolean isScaledWithCropping) {
        findViewById(R.id.live_commenting_comments_container).setVisibility(isScaledWithCropping ? View.GONE : View.VISIBLE);
    }
}
