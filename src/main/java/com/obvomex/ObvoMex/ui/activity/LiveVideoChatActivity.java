/*
 * Checks that the extras hold a card with content, then asks the server on a background thread
 * whether its chat is live. It fills the video container with the fragment chosen by videoFor, and
 * the comment container when the chat is live. Leaving and connection loss reach the fragments as
 * local broadcasts, not direct calls. The close button and back only do this while a video
 * fragment is present; before that they just close the screen. The default-network callback
 * registered in onCreate is unregistered in onActivityDestroyed.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.QuabetiaBroadcastFragment;
import com.obvomex.ObvoMex.ui.fragment.BrightCoveStreamingFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoArchivedFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoCommentListFragmet;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The live video chat of a card (ApplicationPager.openVideoLiveChat). The extras are the card
 * ("newsfeeditem"), its discussion ("group"), and for the owner who broadcasts from the phone
 * "is_live_chat_owner" with the RTMP address ("rtml_url") and stream job ("job_id"). Once the
 * server says whether the chat is on, the screen shows the phone broadcast (the owner's camera)
 * or the stream (everyone else) with the chat's comments streaming over it, or the ended notice.
 * The close button (and back) asks the video to leave ("liveVideoChatEnd"); a lost connection
 * is told to it too.
 */
public class LiveVideoChatActivity extends BaseActivity {

    public static final String EXTRA_NEWS_FEED_ITEM = "newsfeeditem";
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_IS_OWNER = "is_live_chat_owner";
    public static final String EXTRA_RTMP_URL = "rtml_url";
    public static final String EXTRA_JOB_ID = "job_id";
    /**
     * Both actions go out only through LocalBroadcastManager, so they stay inside this app's
     * process.
     */
    static final String ACTION_LEAVE = "liveVideoChatEnd";
    static final String ACTION_CONNECTION_LOST = "Broadcats_internet_dissconected";

    private NewsFeedItem item;
    private ConnectivityManager.NetworkCallback networkCallback;

    /** Opens the live chat of a card with the extras given (see the class). */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, LiveVideoChatActivity.class);
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_chat);
        Bundle extras = getIntent().getExtras();
        Object card = extras == null ? null : ConversionHelper.objectFromBundle(extras.getBundle(EXTRA_NEWS_FEED_ITEM));
        // The status request needs the content's id, so a missing card or one without content ends
        // the screen at once.
        if (!(card instanceof NewsFeedItem) || ((NewsFeedItem) card).getContent() == null) {
            finish();
            return;
        }
        item = (NewsFeedItem) card;
        findViewById(R.id.iv_close_live_chat).setOnClickListener(v -> leave());
        watchConnection();
        // After a recreation the status is checked again only when no video fragment was restored,
        // for example when the activity was recreated before the first check came back.
        if (savedInstanceState == null
                || getSupportFragmentManager().findFragmentById(R.id.live_video_container) == null) checkStatusAndShowVideo();
    }

    /** Asks the video shown to leave: the owner confirms ending the chat, others just go. */
    private void leave() {
        // Before the status has come back there is no video to ask, so the screen simply closes.
        if (getSupportFragmentManager().findFragmentById(R.id.live_video_container) == null) {
            finish();
            return;
        }
        // This method does not finish the activity itself; it only sends the broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LEAVE));
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.live_video_container) == null) {
            super.onBackPressed();
        } else {
            leave();
        }
    }

    private void checkStatusAndShowVideo() {
        final View progress = findViewById(R.id.live_chat_progress);
        progress.setVisibility(View.VISIBLE);
        // The token lookup and status request run synchronously, so they go on their own thread
        // and post the outcome back to the UI thread.
        new Thread(() -> {
            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            // A null token skips the request, and the UI side then shows the access-token warning.
            final Response response = token == null ? null
                    : RestContext.checkLiveChatStatus(token.getAccessToken(), String.valueOf(item.getContent().getId()));
            runOnUiThread(() -> {
                // The thread can outlive the screen, so results for a finishing or destroyed
                // activity are dropped.
                if (isFinishing() || isDestroyed()) return;
                progress.setVisibility(View.GONE);
                if (response == null) {
                    showMsgServerError(getString(R.string.warning_access_token), true);
                } else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    // The cast relies on a successful status response being a
                    // LiveChatStatusResponse.
                    boolean live = ((LiveChatStatusResponse) response).getStatus();
                    // The live status is written onto the card's content held in item.
                    item.getContent().setStatus(live);
                    showVideo(videoFor(live));
                    if (live) showComments();
                }
            });
        }, "live-chat-status").start();
    }

    /** Which screen shows the chat's video. */
    private Fragment videoFor(boolean live) {
        // A chat that is not live shows the archived view, whatever the owner flag says.
        if (!live) return new LiveVideoArchivedFragment();
        Bundle extras = getIntent().getExtras();
        boolean owner = extras.getBoolean(EXTRA_IS_OWNER, false);
        // extras is not null here, because onCreate finishes when it is. Only an owner with a
        // non-blank RTMP address broadcasts from the phone; an owner without one watches the
        // stream like everyone else.
        if (owner && !StringUtils.isBlank(extras.getString(EXTRA_RTMP_URL))) return new QuabetiaBroadcastFragment();
        return new BrightCoveStreamingFragment();
    }

    private void showVideo(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.live_video_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** The chat's comments, once its discussion is known (fetched when the extras lack it). */
    private void showComments() {
        if (getIntent().getBundleExtra(EXTRA_GROUP) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.live_comments_container, new LiveVideoCommentListFragmet(), LiveVideoCommentListFragmet.class.getName())
                    .commitAllowingStateLoss();
        } else if (!StringUtils.isBlank(item.getAftyDiscussionId())) {
            // The fetched group is stored in the intent, so the repeated call takes the first
            // branch and adds the list.
            RestContext.getGroupAsync(item.getAftyDiscussionId(), response -> {
                if (isFinishing() || isDestroyed() || !response.isSuccess() || !(response instanceof Group)) return;
                getIntent().putExtra(EXTRA_GROUP, ConversionHelper.bundleFromObject(response));
                showComments();
            });
        }
    }

    private void watchConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return;
        // onLost is called on a ConnectivityManager thread, hence the hop to the UI thread before
        // broadcasting.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> LocalBroadcastManager.getInstance(LiveVideoChatActivity.this)
                        .sendBroadcast(new Intent(ACTION_CONNECTION_LOST)));
            }
        };
        // registerDefaultNetworkCallback follows only the system's default network, so onLost
        // reports the loss of that network only.
        connectivity.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onActivityDestroyed() {
        if (networkCallback != null) {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unregistering drops the system's hold on the callback and its reference to this
            // activity. Clearing the field makes a second call do nothing.
            if (connectivity != null) connectivity.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }
}
