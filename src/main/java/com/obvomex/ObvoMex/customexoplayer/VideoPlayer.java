package com.obvomex.ObvoMex.customexoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * Plays one video address into a SimpleExoPlayerView and tells a Player.EventListener how it
 * goes (buffering, ready, ended, failed). The decoding is Android's MediaPlayer's, drawn on the
 * view's surface; play or pause follows playWhenReady.
 */
public class VideoPlayer implements SurfaceHolder.Callback {

    private final Context context;
    private final SimpleExoPlayerView playerView;
    private MediaPlayer mediaPlayer;
    private Player.EventListener listener;
    private boolean playWhenReady;
    private boolean prepared;
    private int playbackState = Player.STATE_IDLE;
    private int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    public VideoPlayer(Context context, SimpleExoPlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    /**
     * Starts loading the video at uri (any earlier one is released). The listener hears
     * buffering now, and ready (or the error) when the video is loaded.
     */
    public void initializePlayer(Uri uri, Player.EventListener eventListener) {
        releasePlayer();
        listener = eventListener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVideoScalingMode(scalingMode);
            if (playWhenReady) mp.start();
            setState(Player.STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(Player.STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IllegalStateException("The video could not be played (" + what + ", " + extra + ")"));
            return true;
        });
        SurfaceHolder holder = playerView.getVideoSurfaceView().getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) mediaPlayer.setDisplay(holder);
        try {
            mediaPlayer.setDataSource(context, uri);
            setState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Plays (true) or pauses (false) once the video is ready. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady && !mediaPlayer.isPlaying()) mediaPlayer.start();
            else if (!playWhenReady && mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        if (listener != null) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    /** The video fills the view, its edges cropped. */
    public void setScaleWithCropping() {
        setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    /** The whole video shows inside the view. */
    public void setScaleWithoutCropping() {
        setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }

    public void releasePlayer() {
        playerView.getVideoSurfaceView().getHolder().removeCallback(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playbackState = Player.STATE_IDLE;
    }

    private void setScalingMode(int mode) {
        scalingMode = mode;
        if (mediaPlayer != null && prepared) mediaPlayer.setVideoScalingMode(mode);
    }

    private void setState(int state) {
        playbackState = state;
        if (listener != null) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void fail(Exception cause) {
        prepared = false;
        playbackState = Player.STATE_IDLE;
        if (listener != null) listener.onPlayerError(new ExoPlaybackException(cause));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
