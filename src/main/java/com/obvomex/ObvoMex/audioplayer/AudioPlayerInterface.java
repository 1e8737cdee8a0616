package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one audio player (android.media.MediaPlayer): a queue of audio cards, the track that
 * plays, play, pause, seek and skip. Screens and the mini bar follow it through
 * AudioPlayerCallback; every call and callback happens on the main thread.
 */
public class AudioPlayerInterface implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Told what the player does.
     */
    public interface AudioPlayerCallback {
        /** True when this listener deals with a locked track itself (e.g. offers to unlock it). */
        boolean doHandleLockAudio();

        void onConectionError();

        /** A track is loading. */
        void onShowProgress();

        /** Loading is over (the track plays, failed or is locked). */
        void onDissmissProgress();

        void onPreparedAudio(Audio audio, int totalTime);

        /** The queue moved to the track at this position. */
        void onPlayingNextSong(int position);

        void onBufferingUpdate(int percent);

        void onSongResume();

        void onSongPause();

        /** Playback went on by itself (the next track of the queue started). */
        void onAutoResume();

        void onError(String errorMessage);

        /** Every second while playing: the position in milliseconds. */
        void onTimeChange(long duration);

        /** A new queue of totalSong tracks replaced the old one (0: the player stopped). */
        void resetPlayerInfo(int totalSong);
    }

    private static final long TICK_MS = 1000;
    private static AudioPlayerInterface instance;

    /** What the queue came from: a feed card, an album, a playlist... */
    public AudioPlayerFragment.screen_type currentScreentype;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<NewsFeedItem> originalPlaylist = new ArrayList<>();
    private final List<Audio> queue = new ArrayList<>();
    private int currentIndex = -1;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean started;
    /** Names what the queue was made from (e.g. "ALBUM:7"), so a screen can tell it is showing it. */
    private String queueKey;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                for (AudioPlayerCallback callback : callbacks) callback.onTimeChange(position);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private AudioPlayerInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioPlayerInterface getInstance(Context context) {
        if (instance == null) instance = new AudioPlayerInterface(context);
        return instance;
    }

    public void addAudioPlayerCallback(AudioPlayerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeAudioPlayerCallback(AudioPlayerCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Replaces the queue with the audio cards and plays the one at startIndex.
     */
    public void setPlaylist(List<NewsFeedItem> cards, int startIndex, AudioPlayerFragment.screen_type screenType) {
        setPlaylist(cards, startIndex, screenType, null);
    }

    /**
     * The same, naming what the queue was made from (see getQueueKey).
     */
    public void setPlaylist(List<NewsFeedItem> cards, int startIndex, AudioPlayerFragment.screen_type screenType, String key) {
        releasePlayer();
        queueKey = key;
        originalPlaylist.clear();
        queue.clear();
        if (cards != null) {
            for (NewsFeedItem card : cards) {
                queue.add(Audio.fromCard(card, originalPlaylist.size()));
                originalPlaylist.add(card);
            }
        }
        currentScreentype = screenType;
        currentIndex = -1;
        for (AudioPlayerCallback callback : callbacks) callback.resetPlayerInfo(queue.size());
        if (startIndex >= 0 && startIndex < queue.size()) play(startIndex);
    }

    public String getQueueKey() {
        return queueKey;
    }

    /** The cards of the queue, in order. */
    public List<NewsFeedItem> getOriginalPlaylist() {
        return Collections.unmodifiableList(originalPlaylist);
    }

    /** The track the player is on (playing or paused), or null. */
    public Audio getCurrentAudio() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    /** Whether a queue was given and the player is on one of its tracks. */
    public boolean isStarted() {
        return started && getCurrentAudio() != null;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Plays the track at this position of the queue from its start.
     */
    public void play(int index) {
        if (index < 0 || index >= queue.size()) return;
        releasePlayer();
        currentIndex = index;
        started = true;
        Audio audio = queue.get(index);
        for (AudioPlayerCallback callback : callbacks) callback.onPlayingNextSong(index);
        if (audio.isLocked()) {
            for (AudioPlayerCallback callback : callbacks) {
                callback.onDissmissProgress();
                if (callback.doHandleLockAudio()) break;
            }
            return;
        }
        if (StringUtils.isBlank(audio.getUrl())) {
            notifyError("no audio for " + audio.getTitle());
            return;
        }
        for (AudioPlayerCallback callback : callbacks) callback.onShowProgress();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            mediaPlayer.setDataSource(audio.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AndroidLogger.logException("audio " + audio.getUrl() + ": " + e);
            releasePlayer();
            notifyError(e.getMessage());
        }
    }

    /**
     * Starts the current track (from where it was paused), or the first of the queue.
     */
    public void playAudio() {
        if (queue.isEmpty()) return;
        if (mediaPlayer != null && prepared) {
            continueAudio();
        } else {
            play(currentIndex < 0 ? 0 : currentIndex);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(tick);
            AppDelegate.getInstance().setAapPlaying(false);
            for (AudioPlayerCallback callback : callbacks) callback.onSongPause();
        }
    }

    /** Goes on with the paused track. */
    public void continueAudio() {
        if (mediaPlayer == null || !prepared) {
            playAudio();
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startTicking();
            AppDelegate.getInstance().setAapPlaying(true);
            for (AudioPlayerCallback callback : callbacks) callback.onSongResume();
        }
    }

    /** The track at position, or (with -1) the one after the current. */
    public void next(int position) {
        play(position >= 0 ? position : currentIndex + 1);
    }

    /** The track at position, or (with -1) the one before the current. */
    public void previous(int position) {
        play(position >= 0 ? position : Math.max(0, currentIndex - 1));
    }

    /** Moves the current track by milliseconds (negative goes back), within the track. */
    public void skipForward(int milliseconds) {
        if (mediaPlayer == null || !prepared) return;
        int target = Math.max(0, Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + milliseconds));
        mediaPlayer.seekTo(target);
        for (AudioPlayerCallback callback : callbacks) callback.onTimeChange(target);
    }

    public void seekTo(int milliseconds) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo(milliseconds);
    }

    /** Where the current track is, in milliseconds (0 before it loaded). */
    public int getPausedSongCurrentDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** The current track's length in milliseconds (0 before it loaded). */
    public int getPausedSongTotalDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Stops playing and forgets the queue. */
    public void stop() {
        releasePlayer();
        originalPlaylist.clear();
        queue.clear();
        currentIndex = -1;
        started = false;
        queueKey = null;
        AppDelegate.getInstance().setAapPlaying(false);
        for (AudioPlayerCallback callback : callbacks) {
            callback.onSongPause();
            callback.resetPlayerInfo(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        mp.start();
        startTicking();
        AppDelegate.getInstance().setAapPlaying(true);
        Audio audio = getCurrentAudio();
        for (AudioPlayerCallback callback : callbacks) {
            callback.onDissmissProgress();
            callback.onPreparedAudio(audio, mp.getDuration());
            callback.onSongResume();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        handler.removeCallbacks(tick);
        if (currentIndex + 1 < queue.size()) {
            play(currentIndex + 1);
            for (AudioPlayerCallback callback : callbacks) callback.onAutoResume();
        } else {
            AppDelegate.getInstance().setAapPlaying(false);
            for (AudioPlayerCallback callback : callbacks) callback.onSongPause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) return true;
        releasePlayer();
        notifyError("MediaPlayer error " + what + "/" + extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (AudioPlayerCallback callback : callbacks) callback.onBufferingUpdate(percent);
    }

    private void notifyError(String message) {
        AppDelegate.getInstance().setAapPlaying(false);
        for (AudioPlayerCallback callback : callbacks) {
            callback.onDissmissProgress();
            callback.onError(message);
            callback.onConectionError();
        }
    }

    private void startTicking() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void releasePlayer() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (RuntimeException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        mediaPlayer = null;
        prepared = false;
    }
}
