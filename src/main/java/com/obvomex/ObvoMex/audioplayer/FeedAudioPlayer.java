package com.obvomex.ObvoMex.audioplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.IOException;

/**
 * Plays the audio of one feed card at a time, right in the list: a tap plays, a second tap on the
 * same card pauses or resumes, a tap on another card switches. The listener hears the track's
 * length, the position every second, pauses, buffering, the end and errors.
 */
public class FeedAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /** What the list hears about the card that plays. */
    public interface FeedAudioPlayerListener {
        /** The track is ready; its length in tenths of a second. */
        void onPreparedAudio(int maxTime);

        void onCompletedAudio();

        void onConnectionError();

        void onPaused();

        void onPlaying();

        /** Every second while playing: the position in milliseconds. */
        void onTimeChanged(long time);

        void onError(String msg);

        void onBufferingStatusChanged(boolean isBuffer);
    }

    private static FeedAudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private NewsFeedItem card;
    private boolean prepared;
    private FeedAudioPlayerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                if (listener != null) listener.onTimeChanged(player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized FeedAudioPlayer getInstance() {
        if (instance == null) instance = new FeedAudioPlayer();
        return instance;
    }

    public void setListener(FeedAudioPlayerListener listener) {
        this.listener = listener;
    }

    /** The card now loaded, or null. */
    public NewsFeedItem getCard() {
        return card;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Plays the card's audio, or pauses / resumes it when it is the card already loaded. Returns
     * false when the card has no audio address.
     */
    public boolean play(NewsFeedItem item) {
        String url = item == null || item.getContent() == null ? null : item.getContent().getUrl();
        if (StringUtils.isBlank(url)) return false;
        if (card != null && card.getId().equals(item.getId()) && player != null) {
            if (!prepared) return true;
            if (player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(tick);
                if (listener != null) listener.onPaused();
            } else {
                player.start();
                handler.post(tick);
                if (listener != null) listener.onPlaying();
            }
            return true;
        }
        stop();
        card = item;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        try {
            player.setDataSource(url);
            if (listener != null) listener.onBufferingStatusChanged(true);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            if (listener != null) listener.onConnectionError();
            stop();
            return false;
        }
        return true;
    }

    /** Stops and forgets the card. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        card = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onBufferingStatusChanged(false);
            listener.onPreparedAudio(mp.getDuration() / 100);
        }
        mp.start();
        if (listener != null) listener.onPlaying();
        handler.post(tick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        if (listener != null) listener.onCompletedAudio();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) listener.onError("audio error " + what + "/" + extra);
        stop();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener == null) return false;
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) listener.onBufferingStatusChanged(true);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) listener.onBufferingStatusChanged(false);
        return false;
    }
}
