package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.view.View;

import com.obvomex.ObvoMex.utils.AapMinibarManager;

import java.lang.ref.WeakReference;

/**
 * The app-wide music mini bar shown over the screens while a song plays. A screen whose layout
 * holds the bar (music_root_layout) hands it over with attach; the bar then shows the playing song
 * and its play/pause, and stays hidden while nothing plays. Playing goes through the app's
 * AudioPlayerInterface (android.media.MediaPlayer).
 */
public class MusicBar implements AudioPlayerInterface.AudioPlayerCallback {
    private static MusicBar instance;
    private final Context context;
    private boolean visible;
    /** The bar of the screen in front, waiting for the first song. */
    private WeakReference<View> bar = new WeakReference<>(null);

    private MusicBar(Context context) {
        this.context = context.getApplicationContext();
        AudioPlayerInterface.getInstance(this.context).addAudioPlayerCallback(this);
    }

    public static synchronized MusicBar getMusicBarInstance(Context context) {
        if (instance == null) instance = new MusicBar(context);
        return instance;
    }

    /**
     * Makes this bar view the one that mirrors the player. It shows at once when a song is
     * loaded, else when the first one starts.
     */
    public void attach(View musicBar) {
        if (musicBar == null) return;
        bar = new WeakReference<>(musicBar);
        if (AudioPlayerInterface.getInstance(context).isStarted()) {
            show();
        } else {
            musicBar.setVisibility(View.GONE);
            visible = false;
        }
    }

    /**
     * Shows or hides the bar again, e.g. once the full player that hid it has closed.
     */
    public void refresh() {
        if (AudioPlayerInterface.getInstance(context).isStarted()) show();
    }

    /** Whether the bar is showing a song. */
    public boolean isVisible() {
        return visible;
    }

    private void show() {
        View musicBar = bar.get();
        if (musicBar == null) return;
        AapMinibarManager.getInstance().initViews(musicBar);
        visible = musicBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops the music and hides the bar (on sign-out).
     */
    public void hideMusicBar() {
        visible = false;
        AudioPlayerInterface.getInstance(context).stop();
        View musicBar = bar.get();
        if (musicBar != null) musicBar.setVisibility(View.GONE);
        AapMinibarManager.getInstance().hideMusicBar();
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onConectionError() {
    }

    @Override
    public void onShowProgress() {
        if (!visible) show();
    }

    @Override
    public void onDissmissProgress() {
    }

    @Override
    public void onPreparedAudio(Audio audio, int totalTime) {
        if (!visible) show();
    }

    @Override
    public void onPlayingNextSong(int position) {
        if (!visible) show();
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSongResume() {
    }

    @Override
    public void onSongPause() {
    }

    @Override
    public void onAutoResume() {
    }

    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public void onTimeChange(long duration) {
    }

    @Override
    public void resetPlayerInfo(int totalSong) {
        if (totalSong == 0) {
            visible = false;
            View musicBar = bar.get();
            if (musicBar != null) musicBar.setVisibility(View.GONE);
        }
    }
}
