/*
 * Plays one Brightcove video full-screen for a news feed item and, when the viewer owns the live
 * chat, keeps the server told that the chat is still running. onCreate reads the feed item and the
 * owner flag from the host activity's intent extras and registers a local broadcast receiver.
 * onViewCreated starts the catalog lookup and playback. For the owner, it also reports the start
 * of the chat and schedules a status update that repeats every 90 seconds. Broadcasts for a lost
 * connection, the end of the chat or a chat failure lead to dialogs that either finish the
 * activity or end the chat through endLiveChat. onDestroy unregisters the receiver and cancels the
 * repeating update.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brightcove.player.edge.CatalogError;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.RenderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.BrightCoveUpdates;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.PlayerMergedView;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BrightCoveStreamingFragment extends BaseFragment implements BrightCoveUpdates {

    /**
     * Seconds between repeated live-chat status updates, converted with TimeUnit to 90000 ms
     * before each postDelayed.
     */
    private static final int UPDATE_TIME = 90;
    /**
     * A reference to the player view
     */
    private PlayerMergedView playerView;

    /**
     * Assigned in playBrightCoveVideo from onViewCreated, so it is still null if onResume or
     * onPause runs before a view exists; the null checks there rely on this.
     */
    private BrightCoveVideoPlayer brightCoveVideoPlayer = null;
    private ImageView ivLive;
    private float renderHeight = 0;
    private float renderWidth = 0;

    private NewsFeedItem newsFeedItem;
    private String brightCoveAssetId;
    private boolean isVideoScreenSet;
    /**
     * True only when the intent extra "is_live_chat_owner" is present and true. It decides whether
     * status updates are sent and whether a chat-end broadcast asks for confirmation or just
     * closes the screen.
     */
    private boolean isChatOwner;
    private CountDownTimer timer;
    /**
     * Created only for the chat owner, so it stays null for viewers; onDestroy checks for that
     * before removing callbacks.
     */
    private Handler updateCardStatusHandler;
    private Runnable updateCardStatusRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because playback needs brightCoveAssetId and the owner
        // branch needs newsFeedItem.
        getIntentData();
        // Registered here and unregistered in onDestroy, so broadcasts are still handled while the
        // fragment is paused.
        registerReceiver();
    }
    FrameLayout videoFrame;

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        // These action names are compared literally in internetConnectivityReceiver, so a sender
        // must use exactly the same text.
        intentFilter.addAction("Broadcats_internet_dissconected");
        intentFilter.addAction("liveVideoChatEnd");
        intentFilter.addAction("LiveChatFailure");

        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(
                internetConnectivityReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bright_cove_computer_stream, container, false);
        playerView = (PlayerMergedView) view.findViewById(R.id.fr_PlayerMergedView);
        ivLive = (ImageView) view.findViewById(R.id.iv_live);
        ivLive.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // Overrides the layout size with the display's full pixel size; the cast requires the
        // player's parent to be a RelativeLayout, otherwise a ClassCastException is thrown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight;
        playerView.setLayoutParams(params);
        playerView.setKeepScreenOn(true);
        return view;
    }

    private void getIntentData() {
        // getExtras returns null when the intent has no extras, and getBundle would then throw; a
        // "newsfeeditem" bundle whose item has content is required.
        Bundle intentBundle = getLifecycleActivity().getIntent().getExtras();
        Bundle feedItemBundle = intentBundle.getBundle("newsfeeditem");
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(feedItemBundle);
        isChatOwner=intentBundle.containsKey("is_live_chat_owner")&&intentBundle.getBoolean("is_live_chat_owner");
        brightCoveAssetId = newsFeedItem.getContent().getBrightCoveAssetId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Playback starts for every viewer; only the block below is limited to the chat owner.
        playBrightCoveVideo();
        if(isChatOwner){
            updateCardStatusHandler=new Handler();
            // Each run sends one status update and then posts itself again, forming a loop every
            // 90 seconds that only removeCallbacks in onDestroy stops.
            updateCardStatusRunnable=new Runnable() {
                @Override
                public void run() {
                    RestContext.updateLiveChatStatus(ObvoMexOAuthManager.getAccessToken().getAccessToken(),""+newsFeedItem.getContent().getId());
                    updateCardStatusHandler.postDelayed(updateCardStatusRunnable, TimeUnit.SECONDS.toMillis(UPDATE_TIME));
                }
            };

            // The first periodic update fires 90 seconds after the view is created; the immediate
            // start report is the async call below.
            updateCardStatusHandler.postDelayed(updateCardStatusRunnable, TimeUnit.SECONDS.toMillis(UPDATE_TIME));
            RestContext.updateStatusOfVideoChatAsync(ObvoMexOAuthManager.getAccessToken().getAccessToken(), newsFeedItem.getId(), 0, 0, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
                @Override
                public void onResult(com.obvomex.ObvoMex.api.model.response.Response result) {
                    // A failed start report opens the interruption dialog, whose OK ends the chat;
                    // success only shows a short toast.
                    if(!result.isSuccess()){
                        showInterruptionError();
                    } else {
                        Toast.makeText(getLifecycleActivity(),getString(R.string.you_are_live),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(ivLive!=null){
            try {
                // Any exception from this load, for example while getting the client settings, is
                // caught before setVisibility runs, so the icon then stays GONE as set in
                // onCreateView.
                Glide.with(getLifecycleActivity()).load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(ivLive);
                ivLive.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void playBrightCoveVideo() {
         // Registers this fragment for onVideoSizeChanged callbacks and hides the controls. It
         // creates the catalog before getCatalog is used and then looks up the asset ID
         // asynchronously.
         brightCoveVideoPlayer  = playerView.initializeBrightCovePlayer();
        brightCoveVideoPlayer.setBrightCoveUpdates(this);
        brightCoveVideoPlayer.hideBrightCoveControls();
        brightCoveVideoPlayer.creteCatalog();
        brightCoveVideoPlayer.getCatalog().findVideoByID(brightCoveAssetId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // Add the video to the player.
                brightCoveVideoPlayer.clear();
                // clear runs first so the player holds only this video.
                brightCoveVideoPlayer.setVideo(video);
                brightCoveVideoPlayer.add(video);

                // Start playback.
                brightCoveVideoPlayer.start();
                brightCoveVideoPlayer.didSetVideo();
                brightCoveVideoPlayer.emitProgressEvent();

                // The display size is read again when the video arrives, not reused from
                // onCreateView.
                DisplayMetrics metrics = new DisplayMetrics();
                getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                renderHeight = metrics.heightPixels;
                renderWidth = metrics.widthPixels;
            }

            @Override
            public void onError(List<CatalogError> errors) {
                super.onError(errors);
            }
        });
    }

    @Override
    public void onVideoSizeChanged(BrightCoveVideoPlayer brightCoveVideoPlayer, float height, float width) {

        if (newsFeedItem.getContent().getBroadcastDevice().equals("Mobile")) {
            isVideoScreenSet = true;

            DisplayMetrics metrics = new DisplayMetrics();
            getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int currentWidth = brightCoveVideoPlayer.getMeasuredWidth();
            RenderView renderView = brightCoveVideoPlayer.getRenderView();
            int expectedVideHeight = ((int) (currentWidth * (width / height))) - 20;
            renderView.setVideoSize(currentWidth, expectedVideHeight);
            // The render surface and the player view's layout both receive the computed size, so
            // they stay the same.
            brightCoveVideoPlayer.setLayoutParams(new FrameLayout.LayoutParams(currentWidth, expectedVideHeight));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback follows the fragment's visibility: it resumes here and pauses in onPause.
        if (brightCoveVideoPlayer != null)
            brightCoveVideoPlayer.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (brightCoveVideoPlayer != null)
            brightCoveVideoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(internetConnectivityReceiver);
        if (updateCardStatusHandler != null) {
            // Without this, the self-reposting runnable would keep sending status updates after
            // the fragment is gone.
            updateCardStatusHandler.removeCallbacks(updateCardStatusRunnable);
        }
    }

    private BroadcastReceiver internetConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a lost connection, a one-button dialog is shown; any action on it finishes the
            // activity if it still exists.
            if (intent.getAction().equals("Broadcats_internet_dissconected")) {
                if (getLifecycleActivity() != null) {
                    ((ParentBaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.error_connetion_lost), getString(R.string.button_ok).toUpperCase(), new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String action) {
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().finish();
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("liveVideoChatEnd")) {
                // The owner must confirm before the chat is ended on the server; a viewer simply
                // leaves the screen.
                if(isChatOwner) {
                    showEndLiveChatDialog();
                }else{
                    getLifecycleActivity().finish();
                }
            }else if(intent.getAction().equals("LiveChatFailure")){
                // A chat failure uses the same interruption dialog as a failed start report.
                showInterruptionError();
            }
        }
    };

    private void showEndLiveChatDialog() {
        ((ParentBaseActivity)getLifecycleActivity()).showDialog(getString(R.string.text_leave_live_chat), getString(R.string.cancel),
                getString(R.string.button_ok), new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        // Only "ok" ends the chat; cancelling leaves the stream running.
                        if (action.equals("ok")) {
                            endLiveChat();
                        }
                    }
                });
    }

    private void endLiveChat(){
        // The progress dialog is dismissed in the callback whatever the result, and the ended
        // broadcast and finish follow even when the server call fails.
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.endLiveChatAsync(String.valueOf(newsFeedItem.getContent().getId()), 5, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response result) {
                dismissProgressDialog();

                // Sent through the activity's sendBroadcast rather than LocalBroadcastManager,
                // with the feed item's id as the "item" extra.
                Intent homeIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
                homeIntent.putExtra("item",newsFeedItem.getId());
                // The activity may be gone by the time the async result arrives; in that case no
                // broadcast is sent and nothing is finished.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().sendBroadcast(homeIntent);
                    getLifecycleActivity().finish();
                }
            }
        });
    }

    private void showInterruptionError() {
        // Returns silently when the fragment is detached, because both getString and the dialog
        // need a live activity.
        if (getLifecycleActivity() == null) {
            return;
        }
        try {

            ((ParentBaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.error_interruption), getString(R.string.button_ok).toUpperCase(), new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String action) {
                    if (action.equals("ok")) {
                        if (getLifecycleActivity() != null) {
                            endLiveChat();
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException raised while showing the dialog is logged instead of being
            // thrown.
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void updateCardStatus() {


    }

}
