/*
 * Plays the video of a news feed item read from the hosting activity's intent, either in the
 * Brightcove view when its vr_player value is 6 or in an ExoPlayer-backed VideoPlayer otherwise.
 * For the ExoPlayer path, the item URL is resolved into contentUri, through the Vimeo or YouTube
 * extractor or by parsing it directly, and onShown then creates and starts the player. onPause and
 * onResume pause and restart whichever player playerType selects, and onDestroy releases both.
 * Pinch gestures on the video frame reach zoomIn and zoomOut, which switch between fit and cropped
 * scaling and report the new state to the registered callback.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.BrightCoveVideoPlayer;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexScaleGestureListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

// Plays a news feed video (Vimeo, YouTube, direct stream or Brightcove) with ExoPlayer or the Brightcove player.
public class LiveCommentingVideoPlayFragment extends Fragment implements Player.EventListener, IDialogListener, ObvomexScaleGestureListener.ScaleListener {
  private static final String LOG_TAG = "LiveCommentingVideo";
  /**
   * Values of playerType; EXO_PLAYER is the default and BRIGHT_COVE_PLAYER is chosen in
   * onCreateView when vr_player equals 6.
   */
  private static final int EXO_PLAYER = 0;
  private static final int BRIGHT_COVE_PLAYER = 1;
  /**
   * One cookie manager shared by every instance; init installs it as the process-wide default
   * handler, and it accepts cookies only from the server that set them.
   */
  private static final CookieManager defaultCookieManager;

  private VideoPlayer player;
  private Uri contentUri;
  private String streamingURL;
  /**
   * Written in onPause and read in onResume to decide whether playback restarts; for Brightcove it
   * becomes true on every pause.
   */
  private boolean isVideoPlayingBeforeGoingToPause = false;
  private Context context;

  private FrameLayout videoFrame;
  /**
   * Zoom state, false for fit and true for cropped zoom; zoomIn acts only while false and zoomOut
   * only while true, so repeated pinches in one direction change nothing.
   */
  private boolean scaleTypeWithCropping = false;
  private View progressBar;
  /**
   * True when the player has just been created or after a playback error, telling preparePlayer to
   * call initializePlayer again.
   */
  private boolean playerNeedsPrepare;
  private boolean isBroadcastRegistered;

  private View shutterView;
  SimpleExoPlayerView simpleExoplayerView;
  private BrightCoveVideoPlayer brightCoveVideoPlayer = null;
  private NewsFeedItem newsFeedItem = null;
  private int playerType = EXO_PLAYER;
  private float brightCovePlayerWidth = 0;
  private float brightCovePlayerHight = 0;

  /**
   * Measured size of the Brightcove view, captured once its video starts; zoomOut restores the
   * layout to these values.
   */
  private float renderHeight = 0;
  private float renderWidth = 0;

  static {
    defaultCookieManager = new CookieManager();
    defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  ScaleGestureDetector scaleGestureDetector;
  /**
   * Screen width divided by height, set in init; for example 1080 by 1920 pixels gives 0.5625.
   */
  private float aspectRatio;
  private View topBar;
  private VideoZoomListertenerCallback videoZoomListertenerCallback;

  // Detects whether the keyboard is shown by comparing the top bar position with the root view height
  private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // Keyboard is treated as hidden when the top bar sits at or below root height minus its own
      // height; with a 1920 px root and a 100 px bar, a top of 1820 or more counts as hidden.
      if (topBar.getRootView().getHeight() - topBar.getHeight() <= topBar.getTop()) {
        onHideKeyboard();
      } else {
        onShowKeyboard();
      }
    }
  };

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated without a parent, so layout parameters of the XML root are not resolved against the
    // container.
    View view = inflater.inflate(R.layout.fragment_live_commenting_video_play, null);
    // init must run first because it sets newsFeedItem, streamingURL and the views used below; if
    // no item is found it finishes the activity and leaves newsFeedItem null, so both branches are
    // skipped.
    init(view);

    // The null check comes before the comparison because comparing the Integer with 6 unboxes it
    // and would throw on null.
    if (newsFeedItem != null && newsFeedItem.getContent().getVr_player() != null &&
      newsFeedItem.getContent().getVr_player() == 6) {
      playerType = BRIGHT_COVE_PLAYER;
      // An empty embed code shows the error dialog, but the lookup below still runs.
      if (TextUtils.isEmpty(newsFeedItem.getContent().getEmbed_code()))
        showDialog(getString(R.string.error_stream_api_parse));
      brightCoveVideoPlayer.hideBrightCoveControls();

      progressBar.setVisibility(View.VISIBLE);
      brightCoveVideoPlayer.clear();
      // The catalog is cleared and recreated before each lookup; if it is still null afterwards
      // the progress bar stays visible.
      brightCoveVideoPlayer.creteCatalog();

      if (brightCoveVideoPlayer.getCatalog() != null) {
        brightCoveVideoPlayer.getCatalog().findVideoByID(newsFeedItem.getContent().getEmbed_code(), new VideoListener() {
          @Override
          public void onVideo(Video video) {
            brightCoveVideoPlayer.setVideo(video);
            brightCoveVideoPlayer.add(video);
            brightCoveVideoPlayer.start();
            brightCoveVideoPlayer.didSetVideo();

            // Captured after the video starts, this is the size zoomOut returns to.
            renderHeight = brightCoveVideoPlayer.getMeasuredHeight();
            renderWidth = brightCoveVideoPlayer.getMeasuredWidth();

            progressBar.setVisibility(View.GONE);
          }
        });
      }

    } else if (newsFeedItem != null) {
      playerType = EXO_PLAYER;
      getAbsoluteURL();
    }
    return view;
  }

  // get absolute URL and load video
  private void getAbsoluteURL() {
    progressBar.setVisibility(View.VISIBLE);

    if (streamingURL.contains("vimeo")) {
      extractVimeoVideo();
    } else if (streamingURL.contains("youtube") || streamingURL.contains("youtu.be")) {
      extractYoutubeVideo();
    } else {
      contentUri = Uri.parse(streamingURL);
      onShown();
    }
  }

  // if vimeo url get streaming URl and load video
  private void extractVimeoVideo() {
    VimeoExtractor.getInstance().fetchVideoWithURL(streamingURL, null, new OnVimeoExtractionListener() {

      @Override
      public void onSuccess(final VimeoVideo video) {
        if (getActivity() != null) {
          // The result is posted to the UI thread before views are touched, and it is dropped if
          // the fragment is no longer attached to an activity.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              progressBar.setVisibility(View.GONE);
              // A null best stream hides the progress bar but plays nothing and shows no dialog.
              String url = video.getBestStream();
              if (url != null) {
                contentUri = Uri.parse(url);
                onShown();
              }
            }
          });
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        // Failure is only logged, so the progress bar stays visible.
        AndroidLogger.logException(throwable.getMessage());
      }
    });
  }

  // if youtube URL get streaming url and play video.
  public void extractYoutubeVideo() {
    YoutubeExtractor youtubeExtractor = new YoutubeExtractor(getActivity(), streamingURL, new YouTubeExtractionCallback() {
      @Override
      public void onUrlExtracted(String url) {
        progressBar.setVisibility(View.GONE);
        // An empty URL is routed to onFailed, so a missing URL and an extraction error both end in
        // the same error dialog.
        if (!TextUtils.isEmpty(url)) {
          contentUri = Uri.parse(url);
          onShown();
        } else {
          onFailed(null);
        }
      }

      @Override
      public void onFailed(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        try {
          showDialog(getString(R.string.error_stream_api_parse));
        } catch (Exception e) {
          AndroidLogger.logException(e.getMessage());
        }
      }
    });
    youtubeExtractor.extract();
  }

  private void init(View view) {
    context = getActivity();
    // The item arrives as a bundle under the "newsfeeditem" extra of the activity intent and is
    // rebuilt by ConversionHelper.
    Bundle args = getActivity().getIntent().getExtras().getBundle("newsfeeditem");
    newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(args);
    if (newsFeedItem == null) {
      getActivity().finish();
      return;
    }
    streamingURL = newsFeedItem.getContent().getUrl();
    shutterView = view.findViewById(R.id.shutter);
    simpleExoplayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
    // Built-in playback controls are hidden; playback is driven only by the lifecycle methods and
    // zoom gestures.
    simpleExoplayerView.setUseController(false);
    videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);

    initializeBrightCovePlayer(view);
    // Must follow the Brightcove lookup because handlePlayerVisibility changes that view's
    // visibility.
    handlePlayerVisibility(newsFeedItem);

    progressBar = view.findViewById(R.id.progressbar);
    progressBar.setVisibility(View.VISIBLE);
    AppUtils.setProgressColor(getActivity(), view, R.id.progressbar);
    progressBar.bringToFront();

    // The shared cookie manager is installed only if it is not already the default.
    if (CookieHandler.getDefault() != defaultCookieManager) {
      CookieHandler.setDefault(defaultCookieManager);
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    aspectRatio = (float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels;

    scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ObvomexScaleGestureListener(this));
    videoFrame.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the frame goes to the scale detector and is consumed by returning true,
        // so the detector sees whole pinch gestures.
        scaleGestureDetector.onTouchEvent(event);
        return true;
      }
    });
  }

  private void initializeBrightCovePlayer(View brightCovePlayer) {
    if (brightCovePlayer != null)
      brightCoveVideoPlayer = (BrightCoveVideoPlayer) brightCovePlayer.findViewById(R.id.brightcove_video_view);
  }

  private void handlePlayerVisibility(NewsFeedItem newsFeedItem) {
    if (newsFeedItem != null) {
      // Uses the same vr_player test as onCreateView, so exactly one of the two player views is
      // visible.
      if (newsFeedItem.getContent().getVr_player() != null &&
        newsFeedItem.getContent().getVr_player() == 6) {
        brightCoveVideoPlayer.setVisibility(View.VISIBLE);
        simpleExoplayerView.setVisibility(View.GONE);

      } else {
        brightCoveVideoPlayer.setVisibility(View.GONE);
        simpleExoplayerView.setVisibility(View.VISIBLE);
      }
    }
  }

  // Called when keyboard open and make topbar in foreground
  protected void onShowKeyboard() {
    topBar.bringToFront();
    topBar.setFocusable(true);
  }

  // Called when keyboard is hidden.
  protected void onHideKeyboard() {
  }

  /**
   * Creates the VideoPlayer lazily and marks it for preparation, initializes it with contentUri
   * and this fragment as event listener, then sets playWhenReady.
   */
  private void preparePlayer(boolean playWhenReady) {
    if (player == null) {
      player = new VideoPlayer(getActivity(), simpleExoplayerView);
      playerNeedsPrepare = true;
    }
    if (playerNeedsPrepare) {
      player.initializePlayer(contentUri, this);
      playerNeedsPrepare = false;
    }
    player.setPlayWhenReady(playWhenReady);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  /**
   * Nulling the ExoPlayer wrapper makes a later preparePlayer create a new one; the Brightcove
   * view is cleared and stopped.
   */
  private void releasePlayer() {
    if (player != null) {
      player.releasePlayer();
      player = null;
    }

    if (brightCoveVideoPlayer != null) {
      brightCoveVideoPlayer.clear();
      brightCoveVideoPlayer.stopPlayback();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (isVideoPlayingBeforeGoingToPause) {
      if (playerType == BRIGHT_COVE_PLAYER) {
        brightCoveVideoPlayer.play();
      } else {
        player.setPlayWhenReady(true);
      }
    }
  }

  private void onShown() {
    // This does nothing until a URI is known or once the fragment is gone, and only the first call
    // creates the player. A later URI does not re-prepare an existing player.
    if (contentUri == null || !isAdded()) {
      return;
    }
    if (player == null) {
      preparePlayer(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Brightcove always counts as playing; for ExoPlayer the current playWhenReady is kept, so a
    // video the user paused stays paused after onResume.
    if (playerType == BRIGHT_COVE_PLAYER) {
      isVideoPlayingBeforeGoingToPause = true;
      brightCoveVideoPlayer.pause();
    } else {
      if (player != null) {
        isVideoPlayingBeforeGoingToPause = player.getPlayWhenReady();
        player.setPlayWhenReady(false);
      }
    }
  }

  // Exoplayer callbacks
  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // The spinner shows while buffering and hides when ready; the ended state leaves it as it is.
    switch (playbackState) {
      case Player.STATE_BUFFERING:
        progressBar.setVisibility(View.VISIBLE);
        break;

      case Player.STATE_ENDED:
        break;

      case Player.STATE_READY:
        progressBar.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // Forces initializePlayer to run again on the next preparePlayer call.
    playerNeedsPrepare = true;
  }

  private void showDialog(String errorMsg) {
    try {
      // The dialog has one button, registered under "cancel" and labelled OK; any exception,
      // including a context that is not a ParentBaseActivity, is logged.
      ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), errorMsg, "ButtonDialogFragment");
      builder.addButton("cancel", getString(R.string.button_ok));
      builder.setListener(this);
      builder.showDialog((ParentBaseActivity) this.context);
    } catch (Exception e) {
      AndroidLogger.logException(e.getMessage());
    }
  }

  @Override
  public void onDialogAction(String tag, String action) {
    // A "cancel" action finishes the hosting activity, and "ok" does nothing.
    if (action.equals("ok")) {
    } else if (action.equals("cancel")) {
      ((Activity) context).finish();
    }
  }

  @Override
  public void zoomIn() {
    if (!scaleTypeWithCropping) {
      if (playerType == BRIGHT_COVE_PLAYER) {
        // The flag flips before resizing, and the callback gets the new value.
        scaleTypeWithCropping = !scaleTypeWithCropping;
        videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int width = displayWidth;
        // Height is display width times the player's aspect ratio, for example 1080 × 0.5625 gives
        // 607 pixels.
        int height = (int) (displayWidth * brightCoveVideoPlayer.getAspectRatio());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) brightCoveVideoPlayer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        brightCoveVideoPlayer.setLayoutParams(layoutParams);
      } else if (player != null) {
        player.setScaleWithCropping();
        scaleTypeWithCropping = !scaleTypeWithCropping;
        videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
        // Playback is paused around the resize-mode change and then resumed, whatever its earlier
        // state.
        player.setPlayWhenReady(false);
        simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        player.setPlayWhenReady(true);
      }
    }
  }

  @Override
  public void zoomOut() {
    if (scaleTypeWithCropping) {
      if (playerType == BRIGHT_COVE_PLAYER) {
        scaleTypeWithCropping = !scaleTypeWithCropping;
        videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) brightCoveVideoPlayer.getLayoutParams();
        // Restores the size measured when the Brightcove video started.
        layoutParams.width = (int) renderWidth;
        layoutParams.height = (int) renderHeight;
        brightCoveVideoPlayer.setLayoutParams(layoutParams);
      } else {
        // Undoes zoomIn's cropping and returns the view to fit mode, again with a pause and resume
        // around the change.
        player.setScaleWithoutCropping();
        scaleTypeWithCropping = !scaleTypeWithCropping;
        videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
        player.setPlayWhenReady(false);
        simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setPlayWhenReady(true);
      }
    }
  }

  /**
   * Receives the new zoom state after each toggle in zoomIn or zoomOut.
   */
  public interface VideoZoomListertenerCallback {
    // False - Scaled to fit screen
    // True - Scaled with cropping
    public void isVideoScaledWithCropping(boolean isScaledWithCropping);
  }

  /**
   * Must be set before any pinch gesture, because zoomIn and zoomOut call the callback without a
   * null check.
   */
  public void setVideoCallback(VideoZoomListertenerCallback videoZoomListertenerCallback) {
    this.videoZoomListertenerCallback = videoZoomListertenerCallback;
  }
}
