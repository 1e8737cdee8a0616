/*
 * Hosts a player fragment in the video container and a comment list in the comment container, and
 * receives the player's zoom callback. On a first creation the player is added synchronously and
 * the comments are set up. After a recreation the player is looked up again and the callback
 * re-attached to this new instance. The comment list waits for the card's discussion: when the
 * group extra is missing, it is fetched by the discussion id and stored back into the intent, and
 * showComments runs again.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoCommentListFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A video card with live commenting: the video plays at the top and its comments stream below
 * it (the card in the "newsfeeditem" extra, its discussion in "group"); zoomed in to fill the
 * screen, the comment area gives way to it.
 */
public class LiveCommentingVideoActivity extends BaseActivity implements LiveCommentingVideoPlayFragment.VideoZoomListertenerCallback {

    /** Opens the live-commenting video of a card. */
    public static void start(Context context, NewsFeedItem card, Bundle group) {
        Intent intent = new Intent(context, LiveCommentingVideoActivity.class);
        // The card goes in as a nested Bundle, which showComments reads back with getBundleExtra.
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
            // commitNow runs the transaction at once, so the player is attached before its
            // callback is set below.
            getSupportFragmentManager().beginTransaction().replace(R.id.live_commenting_video_container, player).commitNow();
            // Comments are set up only on a first creation; a comment fragment that was already
            // added comes back with the fragment manager after a recreation.
            showComments();
        } else {
            player = (LiveCommentingVideoPlayFragment) getSupportFragmentManager().findFragmentById(R.id.live_commenting_video_container);
        }
        if (player != null) player.setVideoCallback(this);
    }

    /** The video's comments, once its discussion is known (fetched when the extras lack it). */
    private void showComments() {
        if (getIntent().getBundleExtra("group") != null) {
            LiveCommentingVideoCommentListFragment comments = new LiveCommentingVideoCommentListFragment();
            comments.setCommentingEnabled(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.live_commenting_comments_container, comments)
                    .commitAllowingStateLoss();
            return;
        }
        Object card = ConversionHelper.objectFromBundle(getIntent().getBundleExtra("newsfeeditem"));
        // A missing card or a blank discussion id leaves the comment area empty, with no request
        // made.
        if (!(card instanceof NewsFeedItem) || StringUtils.isBlank(((NewsFeedItem) card).getAftyDiscussionId())) return;
        RestContext.getGroupAsync(((NewsFeedItem) card).getAftyDiscussionId(), response -> {
            // A closing screen, a failed response or a non-Group response all end here silently,
            // and no error is shown.
            if (isFinishing() || isDestroyed() || !response.isSuccess() || !(response instanceof Group)) return;
            // Storing the group in the intent makes the repeated call take the first branch, so
            // the fetch happens at most once per call chain.
            getIntent().putExtra("group", ConversionHelper.bundleFromObject(response));
            showComments();
        });
    }

    @Override
    public void isVideoScaledWithCropping(boolean isScaledWithCropping) {
        // Cropped, full-screen scaling hides the comments; any other scaling brings them back.
        findViewById(R.id.live_commenting_comments_container).setVisibility(isScaledWithCropping ? View.GONE : View.VISIBLE);
    }
}
