/*
 * Shows one audio list and drives the shared AudioPlayerInterface from it. readArguments finds the
 * source either in explicit KEY_ values or in a NewsFeedItem carried in the bundle. If queueKey
 * matches the key the player already holds, it shows the player's queue; otherwise it loads the
 * tracks and starts them at position 0. The fragment registers itself as a player callback in
 * onCreateView and removes itself in onDestroyView, and most callbacks check isAlive before
 * touching views. Favourites and the user's playlists are read and written through AppDelegate's
 * data context.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
import com.obvomex.ObvoMex.ui.fragment.activity.EditPlaylistFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.MiniBarManager;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The full audio player: what it plays (an album, a playlist of the community's or the user's, or
 * one audio card), its tracks, and the controls of the track playing (play/pause, previous, next,
 * position). Opening it with an album or playlist loads that list and plays it from the top;
 * opening it without arguments shows the queue that plays. An album can be marked as a favourite
 * here, and the user's own playlist edited.
 */
public class AudioPlayerFragment extends BaseFragment implements AudioPlayerInterface.AudioPlayerCallback,
        AudioPlayerAdapter.OnItemClickListener, View.OnClickListener {

    /** What the queue was made from. */
    public enum screen_type {
        /**
         * Constants travel by name under KEY_SCREEN_TYPE and are rebuilt with valueOf, so renaming
         * one makes argument bundles that use the old name throw.
         */
        CARD,
        ALBUM,
        PLAYLIST,
        /**
         * A playlist stored on the device. Its listId is parsed as a long wherever it is used.
         */
        LOCAL_PLAYLIST,
        /**
         * loadTracks has no branch for this value, so it falls through to the single-card case.
         */
        SEARCH
    }

    /** Told which track the user asked to download. */
    public interface DownloadListener {
        void onDownload(NewsFeedItem item);
    }

    /**
     * When this key is present, the other KEY_ values describe the list. Otherwise the arguments
     * go to ConversionHelper.objectFromBundle in search of a NewsFeedItem.
     */
    public static final String KEY_SCREEN_TYPE = "aap_screen_type";
    public static final String KEY_ID = "aap_id";
    /**
     * Feed id stored with a favourite album. Without it, the card's numeric id is used, or 0 when
     * there is no card.
     */
    public static final String KEY_FEED_ID = "aap_feed_id";
    public static final String KEY_TITLE = "aap_title";
    public static final String KEY_DESCRIPTION = "aap_description";
    public static final String KEY_IMAGE = "aap_image";
    /**
     * Track count stored with a favourite album. The larger of this value and the number of listed
     * tracks is kept.
     */
    public static final String KEY_TRACK_COUNT = "aap_track_count";
    /**
     * Request code for editing the user's playlist; onActivityResult ignores every other code.
     */
    private static final int REQUEST_EDIT_PLAYLIST = 301;

    /**
     * Null when the fragment was opened without a source. It then only mirrors the player's queue,
     * and taps play within that queue.
     */
    private screen_type screenType;
    /**
     * Album or playlist id as given, or a card's content id. For LOCAL_PLAYLIST it must parse as a
     * long.
     */
    private String listId;
    private NewsFeedItem card;
    private AudioPlayerAdapter adapter;
    private AudioPlayerInterface player;

    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView ivCover;
    private ImageView ivFav;
    private View btnEdit;
    private TextView tvEmpty;
    private ProgressBar progress;
    private TextView tvNowPlaying;
    private ImageView btnPlayPause;
    private SeekBar seekBar;
    private TextView tvTime;
    /**
     * True while the thumb is held, so onTimeChange does not move the bar under the finger.
     */
    private boolean userSeeking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        tvTitle = view.findViewById(R.id.player_title);
        tvDescription = view.findViewById(R.id.player_description);
        ivCover = view.findViewById(R.id.player_cover);
        ivFav = view.findViewById(R.id.player_fav);
        btnEdit = view.findViewById(R.id.player_edit);
        tvEmpty = view.findViewById(R.id.player_empty);
        progress = view.findViewById(R.id.player_progress);
        tvNowPlaying = view.findViewById(R.id.player_now_title);
        btnPlayPause = view.findViewById(R.id.player_play);
        seekBar = view.findViewById(R.id.player_seek);
        tvTime = view.findViewById(R.id.player_time);
        RecyclerView tracks = view.findViewById(R.id.player_tracks);
        tracks.setLayoutManager(new LinearLayoutManager(getContext()));
        tracks.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        adapter = new AudioPlayerAdapter(getContext(), false, true, true);
        adapter.setItemClickListener(this);
        tracks.setAdapter(adapter);

        ivFav.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        view.findViewById(R.id.player_prev).setOnClickListener(this);
        view.findViewById(R.id.player_next).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // During a drag only the time label follows the thumb; the player is moved once,
                // when the touch ends.
                if (fromUser) tvTime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                // The bar's maximum is the player's total duration, set in showNowPlaying, so the
                // progress value is passed straight to seekTo.
                player.seekTo(bar.getProgress());
            }
        });

        // The player is shared, so from this registration until onDestroyView every callback below
        // can reach this fragment.
        player = AudioPlayerInterface.getInstance(getContext());
        player.addAudioPlayerCallback(this);
        // This must come after the player is set, because readArguments compares against
        // player.getQueueKey and may start playback.
        readArguments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mini bar is hidden while the full player is in front and shown again in onPause. The
        // music bar is refreshed after each change.
        MiniBarManager.getInstance().setShowMiniBar(false);
        MusicBar.getMusicBarInstance(getContext()).refresh();
        // Playback may have moved on while the fragment was paused, so the controls are redrawn.
        showNowPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        MiniBarManager.getInstance().setShowMiniBar(true);
        MusicBar.getMusicBarInstance(getContext()).refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the shared player would keep calling into a fragment whose views are gone.
        player.removeAudioPlayerCallback(this);
    }

    /** What was opened: the arguments' list, the card they carry, or (none) the queue playing. */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_SCREEN_TYPE)) {
            // A missing or unknown type name throws here.
            screenType = screen_type.valueOf(args.getString(KEY_SCREEN_TYPE));
            listId = args.getString(KEY_ID);
            showHeader(args.getString(KEY_TITLE), args.getString(KEY_DESCRIPTION), args.getString(KEY_IMAGE));
        } else {
            Object object = ConversionHelper.objectFromBundle(args);
            if (object instanceof NewsFeedItem) {
                card = (NewsFeedItem) object;
                // Checked in order: album, then playlist, else a single card.
                screenType = card.isAudioAlbum() ? screen_type.ALBUM
                        : card.isAudioPlaylist() ? screen_type.PLAYLIST : screen_type.CARD;
                // With content, the id is the content's numeric id as text; without content, it is
                // the card's own id.
                listId = card.getContent() == null ? card.getId() : String.valueOf(card.getContent().getId());
                showHeader(card.getContent() == null ? card.getName() : card.getContent().getTitle(),
                        card.getContent() == null ? null : card.getContent().getCaption(),
                        card.getContent() == null ? null : card.getContent().getImageUrl());
            }
        }
        // The favourite mark appears only for albums, and the edit button only for the user's own
        // playlists.
        ivFav.setVisibility(screenType == screen_type.ALBUM ? View.VISIBLE : View.GONE);
        btnEdit.setVisibility(screenType == screen_type.LOCAL_PLAYLIST ? View.VISIBLE : View.GONE);
        showFavourite();
        if (screenType == null) {
            showQueue();
        } else if (queueKey().equals(player.getQueueKey())) {
            showQueue();
        } else {
            loadTracks();
        }
    }

    private String queueKey() {
        // For example, ALBUM with listId 42 gives "ALBUM:42". A CARD uses the card's own id even
        // when listId holds its content id. A null type simply yields text starting with "null:".
        return screenType + ":" + (screenType == screen_type.CARD && card != null ? card.getId() : listId);
    }

    private void showHeader(String title, String description, String image) {
        tvTitle.setText(title);
        tvDescription.setText(description);
        // A blank description hides its line instead of leaving an empty gap.
        tvDescription.setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);
        ImageHelper.displayDefaultImage(image, ivCover);
    }

    private void loadTracks() {
        switch (screenType) {
            case ALBUM:
                progress.setVisibility(View.VISIBLE);
                // The answer arrives later in onTracksLoaded, which drops it if the fragment is
                // gone.
                RestContext.getAlbumSongsAsync(listId, this::onTracksLoaded);
                break;
            case PLAYLIST:
                progress.setVisibility(View.VISIBLE);
                RestContext.getPlaylistSongsAsync(listId, this::onTracksLoaded);
                break;
            case LOCAL_PLAYLIST:
                // Device playlists are read directly from the data context, so no spinner is
                // shown.
                playTracks(localPlaylistTracks());
                break;
            default:
                // CARD and SEARCH play just the one card, or an empty list when no card was read.
                List<NewsFeedItem> single = new ArrayList<>();
                if (card != null) single.add(card);
                playTracks(single);
                break;
        }
    }

    private void onTracksLoaded(Response response) {
        // The request can finish after the view is gone, in which case the answer is dropped.
        if (!isAlive()) return;
        progress.setVisibility(View.GONE);
        if (!response.isSuccess()) {
            showResponseError(response);
            return;
        }
        // A successful answer is cast to AapSearchItem, and its cards become the tracks.
        playTracks(((AapSearchItem) response).getCards());
    }

    /** The songs of the user's playlist, in its order (ids without a kept song are skipped). */
    private List<NewsFeedItem> localPlaylistTracks() {
        List<NewsFeedItem> tracks = new ArrayList<>();
        // listId must be numeric here, because parseLong throws otherwise.
        Playlist playlist = AppDelegate.getDataContext().getPlaylist(Long.parseLong(listId));
        if (playlist == null) return tracks;
        // The header is taken from the stored playlist, so a rename appears when the tracks are
        // reloaded after an edit.
        showHeader(playlist.getName(), playlist.getDescription(), null);
        // Song ids are stored as one whitespace-separated string: " a1  b2 " trims and splits into
        // a1 and b2. The empty check keeps an empty string from producing a single empty id.
        String ids = playlist.getSongIdArray().trim();
        if (ids.isEmpty()) return tracks;
        for (String id : ids.split("\\s+")) {
            Song song = AppDelegate.getDataContext().getSong(id);
            NewsFeedItem item = song == null ? null : song.getItem();
            // An id with no stored song, or a song with no item, is skipped, so the list can be
            // shorter than the id string.
            if (item != null) tracks.add(item);
        }
        return tracks;
    }

    private void playTracks(List<NewsFeedItem> tracks) {
        adapter.getItems().clear();
        adapter.updateList(tracks);
        tvEmpty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty list leaves the player untouched and shows a message chosen by screenType.
        if (tracks.isEmpty()) {
            tvEmpty.setText(AppUtils.getSongName(getContext(), screenType));
            return;
        }
        // The new queue starts from its first track under this list's key, which later lets
        // readArguments and onItemClick recognise it as playing.
        player.setPlaylist(tracks, 0, screenType, queueKey());
        showNowPlaying();
    }

    private void showQueue() {
        adapter.getItems().clear();
        // The list is copied, so the adapter never holds the player's own list object.
        adapter.updateList(new ArrayList<>(player.getOriginalPlaylist()));
        tvEmpty.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter.getItems().isEmpty()) tvEmpty.setText(R.string.nothing_playing);
        Audio audio = player.getCurrentAudio();
        // The header comes from the audio playing only when there is no source; a named list keeps
        // its own header.
        if (screenType == null && audio != null) showHeader(audio.getAlbumName(), audio.getArtist(), audio.getImageUrl());
        showNowPlaying();
    }

    private void showNowPlaying() {
        // Returns early if the views have not been found yet.
        if (tvNowPlaying == null) return;
        Audio audio = player.getCurrentAudio();
        tvNowPlaying.setText(audio == null ? null : audio.getTitle());
        adapter.setPlayingId(audio == null ? null : audio.getId());
        btnPlayPause.setImageResource(player.isPlaying() ? R.drawable.pause_icon_aap : R.drawable.play_icon_aap);
        // The bar's range is the current track's length, and its position and the time label come
        // from the player's current position.
        int total = player.getPausedSongTotalDuration();
        seekBar.setMax(total);
        seekBar.setProgress(player.getPausedSongCurrentDuration());
        tvTime.setText(formatTime(player.getPausedSongCurrentDuration()));
    }

    private static String formatTime(long millis) {
        // Integer division: 125900 ms becomes 125 s, shown as "2:05". Minutes are never split into
        // hours, so 3725000 ms shows "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The album's favourite mark, filled when the album is kept as a favourite. */
    private void showFavourite() {
        // Does nothing outside an album or when no id is known.
        if (screenType != screen_type.ALBUM || listId == null) return;
        boolean favourite = AppDelegate.getDataContext().isFavourite(listId);
        ivFav.setSelected(favourite);
        ivFav.setImageResource(favourite ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
    }

    private void toggleFavourite() {
        // The toggle follows the stored state, not the icon.
        if (AppDelegate.getDataContext().isFavourite(listId)) {
            AppDelegate.getDataContext().removeFromFavourite(listId);
        } else {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            // An explicit feed id wins; otherwise the card's numeric id is used, else 0.
            int feedId = args.getInt(KEY_FEED_ID, card == null ? 0 : card.get_id());
            // Title and description are read back from the header views. The track count is the
            // larger of the argument's count and the listed tracks, so 12 and 10 give 12.
            AppDelegate.getDataContext().addToFavourite(new com.obvomex.ObvoMex.dao.Album(listId, feedId,
                    tvTitle.getText().toString(), tvDescription.getText().toString(), args.getString(KEY_IMAGE, card == null || card.getContent() == null ? null : card.getContent().getImageUrl()),
                    Math.max(args.getInt(KEY_TRACK_COUNT, 0), adapter.getItems().size())));
        }
        // Redraws the mark from the state just written.
        showFavourite();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_play) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.playAudio();
            }
        } else if (id == R.id.player_next) {
            player.next(-1);
        } else if (id == R.id.player_prev) {
            player.previous(-1);
        } else if (id == R.id.player_fav) {
            toggleFavourite();
        } else if (id == R.id.player_edit) {
            // The outcome returns to onActivityResult under REQUEST_EDIT_PLAYLIST.
            AAPPlaylistActivity.startToEdit(this, listId, REQUEST_EDIT_PLAYLIST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of this request that carries data is handled.
        if (requestCode != REQUEST_EDIT_PLAYLIST || resultCode != Activity.RESULT_OK || data == null) return;
        // After a delete, the stored playlist is removed, playback stops if this playlist's queue
        // is playing, and the screen is closed with back.
        if (data.getBooleanExtra(EditPlaylistFragment.IS_DELETED, false)) {
            Playlist playlist = AppDelegate.getDataContext().getPlaylist(Long.parseLong(listId));
            if (playlist != null) AppDelegate.getDataContext().deletePlaylist(playlist);
            if (queueKey().equals(player.getQueueKey())) player.stop();
            if (getActivity() != null) getActivity().onBackPressed();
        } else if (data.getBooleanExtra(EditPlaylistFragment.DO_REFRESH, false)) {
            // A kept edit reloads the tracks and, if any remain, restarts playback from the first
            // one.
            playTracks(localPlaylistTracks());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        NewsFeedItem item = adapter.getItem(position);
        if (item == null) return;
        // The more-options icon opens add-to-playlist instead of playing the track.
        if (view.getId() == R.id.iv_more_options) {
            AppUtils.openPopupAddToPlaylist(getActivity(), item, false, null);
            return;
        }
        // A tap in a list the player is not playing loads the listed tracks as a new queue,
        // starting at the tapped track. Otherwise, including when there is no source, the player
        // jumps to that position in its current queue.
        if (!queueKey().equals(player.getQueueKey()) && screenType != null) {
            player.setPlaylist(new ArrayList<>(adapter.getItems()), position, screenType, queueKey());
        } else {
            player.play(position);
        }
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {
    }

    // ---------------------------------------------------------------- the player's callbacks

    @Override
    public boolean doHandleLockAudio() {
        // The return value tells the player whether the warning was shown, which is false once the
        // fragment is gone.
        if (isAlive()) showWarning(R.string.song_locked);
        return isAlive();
    }

    @Override
    public void onConectionError() {
        if (isAlive()) showNowPlaying();
    }

    @Override
    public void onShowProgress() {
        if (isAlive()) progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDissmissProgress() {
        if (isAlive()) progress.setVisibility(View.GONE);
    }

    @Override
    public void onPreparedAudio(Audio audio, int totalTime) {
        if (isAlive()) showNowPlaying();
    }

    @Override
    public void onPlayingNextSong(int position) {
        if (isAlive()) showNowPlaying();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Buffered share shown as secondary progress: a maximum of 200000 at 50 percent gives
        // 100000.
        if (isAlive()) seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onSongResume() {
        if (isAlive()) btnPlayPause.setImageResource(R.drawable.pause_icon_aap);
    }

    @Override
    public void onSongPause() {
        if (isAlive()) btnPlayPause.setImageResource(R.drawable.play_icon_aap);
    }

    @Override
    public void onAutoResume() {
    }

    @Override
    public void onError(String errorMessage) {
        if (isAlive()) showWarning(R.string.song_play_error);
    }

    @Override
    public void onTimeChange(long duration) {
        // Ignored while the user drags, otherwise the thumb would jump back under the finger.
        if (!isAlive() || userSeeking) return;
        seekBar.setProgress((int) duration);
        tvTime.setText(formatTime(duration));
    }

    @Override
    public void resetPlayerInfo(int totalSong) {
        // Redraws only when the queue has become empty.
        if (isAlive() && totalSong == 0) showNowPlaying();
    }
}
