package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.AapAlbumParentFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.EditPlaylistFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ExistingPlaylistFragment;

/**
 * The audio player's single screens: picking one of the user's playlists to add a song to, editing
 * a playlist (name, order, cover), or the album lists on their own. The mini bar shows what plays.
 */
public class AAPPlaylistActivity extends BaseActivity {

    public static final String EXTRA_MODE = "aap_playlist_mode";
    public static final int MODE_ADD_SONG = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_ALBUMS = 2;

    /** Lets the user pick the playlist of theirs to add the song to. */
    public static void startToAddSong(Activity activity, NewsFeedItem song) {
        activity.startActivity(new Intent(activity, AAPPlaylistActivity.class)
                .putExtra(EXTRA_MODE, MODE_ADD_SONG)
                .putExtras(song.toBundle()));
    }

    /**
     * Edits the user's playlist with this id; the fragment hears EditPlaylistFragment's result
     * (DO_REFRESH with the new title, or IS_DELETED).
     */
    public static void startToEdit(Fragment fragment, String playlistId, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), AAPPlaylistActivity.class)
                .putExtra(EXTRA_MODE, MODE_EDIT)
                .putExtra(EditPlaylistFragment.ID, playlistId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aap_playlist);
        if (savedInstanceState != null) return;
        Fragment fragment;
        switch (getIntent().getIntExtra(EXTRA_MODE, MODE_ADD_SONG)) {
            case MODE_EDIT:
                fragment = new EditPlaylistFragment();
                break;
            case MODE_ALBUMS:
                fragment = new AapAlbumParentFragment();
                break;
            default:
                fragment = new ExistingPlaylistFragment();
                break;
        }
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
