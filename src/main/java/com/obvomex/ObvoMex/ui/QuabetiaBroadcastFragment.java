/*
 * Runs a full-screen camera broadcast to an RTMP address taken from the launching intent, and
 * keeps the server's live chat record in step with it. onCreate reads the intent extras and
 * registers a local broadcast receiver. onViewCreated builds the publisher, reports the stream
 * size, schedules the owner's periodic status report and a delayed connection check. onResume
 * starts publishing and onPause stops it. endLiveChat tells the server the chat ended, broadcasts
 * the ended item's id and closes the activity; the receiver, both dialogs and the connection check
 * can lead to it.
 */
package com.obvomex.ObvoMex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabetia.android.CameraPreview;
import com.quabetia.android.QuabetiaPublisher;
import com.quabetia.android.handlers.EncoderHandler;
import com.quabetia.android.handlers.RecordHandler;
import com.quabetia.android.handlers.RtmpHandler;
import com.quabetia.android.utils.Size;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class QuabetiaBroadcastFragment extends BaseFragment implements View.OnClickListener, EncoderHandler.EncodeListener, RecordHandler.RecordListener, RtmpHandler.RtmpListener {

    /**
     * Converted with TimeUnit where it is used, so the owner's status report repeats every 10 s,
     * which is 10000 ms.
     */
    private static final int UPDATE_TIME = 10; // seconds
    public static final int bitrate = 500;
    public static final int height = 1280;
    public static final int width = 720;
    private QuabetiaPublisher mPublisher;
    CameraPreview mCameraView;

    private String rtmpUrl = null;
    private int VIDEO_BITRATE = 500 * 1000; //500Kbps
    private int AUDIO_BITRATE = 128 * 1000; //128Kbps
    /**
     * Set only by the RTMP callbacks: onRtmpConnecting sets isConnecting, onRtmpConnected swaps it
     * for isConnected, and onRtmpDisconnected clears isConnected.
     */
    private boolean isConnecting = false;
    private boolean isConnected = false;
    private Size resolution = null;

    /**
     * Used together with VIDEO_HEIGHT both as the publisher's output resolution and as the size
     * reported to the server in initialize.
     */
    private int VIDEO_WIDTH = 1920;
    private int VIDEO_HEIGHT = 1080;

    Chronometer mChronometer;

    ImageView btToggle;

    ImageView liveIcon;

    TextView startStopTextView;

    TextView stateTextView;

    private String jobId = null;
    /**
     * Set as soon as the user answers the "did not connect" dialog, so onResume no longer restarts
     * publishing while the chat is being ended.
     */
    private boolean isFromClearRtmp = false;

    /**
     * Decides whether a chat-end broadcast asks for confirmation or closes at once, and whether
     * status reports are scheduled.
     */
    private boolean isChatOwner;
    private NewsFeedItem newsFeedItem;

    private Handler updateCardStatusHandler;
    private Runnable updateCardStatusRunnable;
    private Handler rtmpStateHandler;

    /**
     * Handles three local actions: a lost connection shows a one-button dialog that closes the
     * activity, a chat end asks the owner to confirm and closes at once for anyone else, and a
     * chat failure shows the interruption dialog.
     */
    private BroadcastReceiver internetConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Broadcats_internet_dissconected")) {
                if (getLifecycleActivity() != null) {
                    ((ParentBaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.error_connetion_lost), getString(R.string.button_ok).toUpperCase(), new IDialogListener() {
                        @Override
                        public void onDialogAction(String message, String action) {
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().finish();
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("liveVideoChatEnd")) {
                if (isChatOwner) {
                    showEndLiveChatDialog();
                } else {
                    getLifecycleActivity().finish();
                }

            } else if (intent.getAction().equals("LiveChatFailure")) {
                showInterruptionError();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws a NullPointerException if the fragment is not attached yet; the
        // flag keeps the display on during the broadcast.
        Objects.requireNonNull(getLifecycleActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before onViewCreated, because initialize and the status report read
        // newsFeedItem, jobId and isChatOwner.
        getIntentData();
        registerReceiver();
        hideStatusBar();
    }

    private void registerReceiver() {
        IntentFilter internetIntentFilter = new IntentFilter();
        internetIntentFilter.addAction("Broadcats_internet_dissconected");
        internetIntentFilter.addAction("liveVideoChatEnd");
        internetIntentFilter.addAction("LiveChatFailure");
        // Registered with LocalBroadcastManager, so only intents sent through that manager reach
        // the receiver; onDestroy unregisters it from the same manager.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(internetConnectivityReceiver, internetIntentFilter);
    }

    private void hideStatusBar() {
        getLifecycleActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        LayoutInflater localInflater = LayoutInflater.from(getLifecycleActivity());
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = localInflater.inflate(R.layout.fragment_steamaxia_broadcast, container, false);
        mCameraView = rootView.findViewById(R.id.preview);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // These locals shadow the static height and width constants and hold the display size in
        // pixels.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Stretch the camera preview over the whole display
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mCameraView.setLayoutParams(layoutParams);

        return rootView;
    }

    /**
     * Called from onViewCreated, after onCreateView has set mCameraView, which the publisher
     * needs.
     */
    private void initialize(View view) {
        mChronometer = (Chronometer) view.findViewById(R.id.chronometer);
        btToggle = (ImageView) view.findViewById(R.id.live_broadcast_bt_toggle);
        liveIcon = (ImageView) view.findViewById(R.id.iv_live);
        startStopTextView = (TextView) view.findViewById(R.id.start_stop);
        startStopTextView.setOnClickListener(this);
        btToggle.setOnClickListener(this);

        mPublisher = new QuabetiaPublisher(mCameraView, getLifecycleActivity());
        // Each handler routes events back to this fragment's listener methods, so all encoder,
        // RTMP and record callbacks arrive here.
        mPublisher.setEncoderHandler(new EncoderHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordEventHandler(new RecordHandler(this));

        mCameraView.startCamera();
        // Must follow publisher creation, since it queries and configures mPublisher.
        setStreamerDefaultValues();

        // Reports the fixed 1920x1080 size; an unsuccessful response opens the interruption
        // dialog, whose OK ends the chat.
        RestContext.updateStatusOfVideoChatAsync(ObvoMexOAuthManager.getAccessToken().getAccessToken(), newsFeedItem.getId(), VIDEO_WIDTH, VIDEO_HEIGHT, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showInterruptionError();
                }
            }
        });

    }

    private void setStreamerDefaultValues() {
        List<Size> supportedSizes = mPublisher.getSupportedPictureSizes(getResources().getConfiguration().orientation);
        // get(0) throws IndexOutOfBoundsException if the publisher reports no supported sizes.
        resolution = supportedSizes.get(0);
        // The output resolution comes from the fixed VIDEO_WIDTH and VIDEO_HEIGHT for the current
        // orientation, not from the supported size.
        mPublisher.setVideoOutputResolution(VIDEO_WIDTH, VIDEO_HEIGHT, getResources().getConfiguration().orientation);

    }

    private void stopChronometer() {
        // Resetting the base to now makes the chronometer display zero after it stops.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        checkRtmpUrlState();

        if (isChatOwner) {
            // Periodically report the live chat status while the owner is broadcasting
            updateCardStatusHandler = new Handler();
            updateCardStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    // The content id is turned into a string by concatenation with the empty
                    // literal; the runnable then reposts itself, so reports repeat until onDestroy
                    // removes it.
                    RestContext.updateLiveChatStatus(ObvoMexOAuthManager.getAccessToken().getAccessToken(), ""
                            + newsFeedItem.getContent().getId());
                    updateCardStatusHandler.postDelayed(updateCardStatusRunnable,
                            TimeUnit.SECONDS.toMillis(UPDATE_TIME));
                }
            };
            // The first report is sent after one full interval, not immediately.
            updateCardStatusHandler.postDelayed(updateCardStatusRunnable,
                    TimeUnit.SECONDS.toMillis(UPDATE_TIME));
        }


    }

    private void checkRtmpUrlState() {

        try {
            // The connection check runs only when the intent carried a non-empty job id.
            if (!TextUtils.isEmpty(jobId)) {
                rtmpStateHandler = new Handler();
                // The check is delayed 10000 ms so the stream has time to connect; onDestroy
                // removes it if the fragment goes away first.
                rtmpStateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(R.string.dialog_msg_wait);
                        RestContext.getRtmpUrlState(new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {

                                try {
                                    dismissProgressDialog();
                                    if (response.isSuccess()) {
                                        // A false "state" value means the stream is not live,
                                        // which opens the restart or cancel dialog.
                                        if (!response.getResponse().getBoolean("state")) {
                                            if (getBaseActivity() != null) {
                                                getBaseActivity().showWarningDialogWithTwoButton("Live stream did not connect.", "Restart", "Cancel", new IDialogListener() {
                                                    @Override
                                                    public void onDialogAction(String message, String action) {
                                                        // Either button stops publishing and sets the flag
                                                        // before the chosen action runs.
                                                        isFromClearRtmp = true;
                                                        showProgressDialog(R.string.dialog_msg_wait);
                                                        try {
                                                            mPublisher.stopPublish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Restart first clears the RTMP address on the
                                                        // server and then ends the chat; any other action
                                                        // ends the chat directly, so both buttons end it.
                                                        if (action.equalsIgnoreCase("Restart")) {
                                                            RestContext.clearRtmpUrl(new OnResultListener<Response>() {
                                                                @Override
                                                                public void onResult(Response response) {
                                                                    dismissProgressDialog();
                                                                    endLiveChat();
                                                                }
                                                            });

                                                        } else {
                                                            endLiveChat();
                                                        }

                                                    }
                                                });
                                            }

                                        } else {
                                            try {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getLifecycleActivity(), getString(R.string.you_are_live), Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                                liveIcon.setVisibility(View.VISIBLE);
                                                // Loads the live icon address from the app's client
                                                // settings into the icon that was just made visible.
                                                Glide.with(getLifecycleActivity())
                                                        .load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon())
                                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                        .into(liveIcon);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            AndroidLogger.logMessage("Live Stream Connected");

                                        }
                                    }

                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }, jobId);
                    }
                }, 10 * 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        // The encoder, record and RTMP error callbacks all hand their exception to
        // handleException, which shows its message as a toast.
        handleException(e);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onRecordIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onNetworkWeak() {

    }

    @Override
    public void onNetworkResume() {

    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordStarted(String s) {

    }

    @Override
    public void onRecordFinished(String s) {

    }

    @Override
    public void onRtmpConnecting(String s) {
        isConnecting = true;
    }

    @Override
    public void onRtmpConnected(String s) {

        isConnected = true;
        isConnecting = false;
        // Once connected the label reads STOP, so the next tap on it stops publishing.
        startStopTextView.setText("STOP");
    }

    @Override
    public void onRtmpVideoStreaming() {

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    @Override
    public void onRtmpStopped() {

    }

    @Override
    public void onRtmpDisconnected() {
        if (mPublisher != null) {
            if (!isConnecting && isConnected) {
            }
        }
        // Only isConnected is cleared here; isConnecting keeps whatever value it had.
        isConnected = false;
    }

    @Override
    public void onRtmpVideoFpsChanged(double v) {

    }

    @Override
    public void onRtmpVideoBitrateChanged(double v) {

    }

    @Override
    public void onRtmpAudioBitrateChanged(double v) {
    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        handleException(e);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Camera and publishing stop here; onResume restarts both unless the connection dialog has
        // been answered.
        mCameraView.stopCamera();
        mPublisher.stopPublish();
        mPublisher.pauseRecord();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the status report and the pending connection check keeps them from running
        // after the fragment is destroyed.
        if (updateCardStatusHandler != null) {
            updateCardStatusHandler.removeCallbacks(updateCardStatusRunnable);
        }
        if (rtmpStateHandler != null) {
            rtmpStateHandler.removeCallbacksAndMessages(null);
        }
        // The publisher is built in initialize, so these calls assume the view was created.
        mPublisher.stopPublish();
        mPublisher.stopRecord();
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(internetConnectivityReceiver);
    }

    private void getIntentData() {
        // Reads the address under the key "rtml_url"; a launching intent without extras throws a
        // NullPointerException here.
        rtmpUrl = getLifecycleActivity().getIntent().getExtras().getString("rtml_url");
        // jobId stays null when the extra is missing or empty, which makes checkRtmpUrlState skip
        // its check.
        if (!TextUtils.isEmpty(getLifecycleActivity().getIntent().getExtras().getString("job_id"))) {
            jobId = getLifecycleActivity().getIntent().getExtras().getString("job_id");
        }
        Bundle extra = getLifecycleActivity().getIntent().getExtras();
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(extra.getBundle("newsfeeditem"));
        // Defaults to false when the key is absent.
        isChatOwner = extra.containsKey("is_live_chat_owner") && extra.getBoolean("is_live_chat_owner");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_broadcast_bt_toggle:
                if (mPublisher != null) {
                    mPublisher.switchCamera();
                }
                break;
            case R.id.start_stop:
                // The label is compared in lower case. Starting only resets and runs the
                // chronometer, because publishing itself begins in onResume; stopping resets the
                // chronometer and stops publishing, which nothing restarts until the next
                // onResume.
                if (startStopTextView.getText().toString().toLowerCase().equals("start")) {
                    startStopTextView.setText("STOP");
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                    mChronometer.start();
                } else {
                    startStopTextView.setText("START");
                    stopChronometer();
                    mPublisher.stopPublish();
                }
                break;
        }
    }

    private void takeSnapshot() {
        // Waits 5000 ms before taking a snapshot of the preview.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraView.takeSnapshot(new CameraPreview.SnapshotCallback() {
                    @Override
                    public void onSnapshotTaken(Bitmap bitmap) {

                    }
                });
            }
        }, 1000 * 5);

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation to the publisher so the output follows the device rotation.
        mPublisher.setScreenOrientation(newConfig.orientation);
    }

    private void handleException(Exception e) {
        try {
            // Any exception thrown while building or showing the toast is swallowed so that error
            // reporting never crashes the fragment.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e1) {
        }
    }

    private void showEndLiveChatDialog() {
        ((ParentBaseActivity) getLifecycleActivity()).showDialog(getString(R.string.text_leave_live_chat), getString(R.string.cancel), getString(R.string.button_ok), new IDialogListener() {
            @Override
            public void onDialogAction(String message, String action) {
                // Only the "ok" action ends the chat; any other answer leaves the broadcast
                // running.
                if (action.equals("ok")) {
                    endLiveChat();
                }
            }
        });
    }

    private void endLiveChat() {
        showProgressDialog(R.string.dialog_msg_wait);

        // The result is not checked, so the ended broadcast is sent and the activity closed even
        // when the server call fails.
        RestContext.endLiveChatAsync(String.valueOf(newsFeedItem.getContent().getId()), 5, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                // Sent through the activity's sendBroadcast, a global broadcast, unlike the local
                // broadcasts this fragment listens for.
                final Intent videoEndedIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
                videoEndedIntent.putExtra("item", newsFeedItem.getId());

                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().sendBroadcast(videoEndedIntent);
                    getLifecycleActivity().finish();
                }

            }
        });
    }

    private void showInterruptionError() {
        // Returning early while detached avoids the getString and dialog calls, which need an
        // activity.
        if (getLifecycleActivity() == null) {
            return;
        }

        try {
            ((ParentBaseActivity) getLifecycleActivity()).showDialogWithOneButton(getString(R.string.error_interruption), getString(R.string.button_ok).toUpperCase(), new IDialogListener() {
                @Override
                public void onDialogAction(String message, String action) {
                    if (action.equals("ok") && getLifecycleActivity() != null) {
                        endLiveChat();
                    }
                }
            });
        } catch (IllegalStateException e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishing restarts on each resume unless the connection dialog has been answered; any
        // earlier session is stopped first so startPublish starts from a stopped publisher.
        if (mPublisher != null && !isFromClearRtmp) {
            mCameraView.startCamera();
            stopStreaming();
            mPublisher.startPublish(rtmpUrl);
        }
    }

    private void stopStreaming() {
        // Safe to call before initialize has created the publisher, since a null publisher is
        // skipped.
        if (mPublisher != null) {
            mPublisher.stopPublish();
        }
    }
}
