/*
 * Drives the shared mini bar while a cast device is connected. initViews hides the bar when no
 * cast is connected; otherwise it fills in the title and device name from
 * CastDataProviderSingleton and makes this single instance the play button's listener. onClick
 * flips the cast's playing state, and showPlayState swaps the icon to match, reading the bar saved
 * by the last initViews call.
 */
package com.obvomex.ObvoMex.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;

/**
 * The mini bar while a cast device plays: the same bar view shows what the device plays and
 * toggles its play state.
 */
public class ChromeCastMinibarManager implements View.OnClickListener {
    private static final ChromeCastMinibarManager instance = new ChromeCastMinibarManager();
    private View musicBar;

    public static ChromeCastMinibarManager getInstance() {
        return instance;
    }

    public void initViews(View bar) {
        // Stored even when null, so a later showPlayState does nothing once the bar is gone.
        musicBar = bar;
        if (bar == null) return;
        CastDataProviderSingleton cast = CastDataProviderSingleton.getInstance();
        View root = bar.findViewById(R.id.music_root_layout);
        // With no music_root_layout child, the whole bar is shown or hidden.
        if (root == null) root = bar;
        if (!cast.isCastConnected()) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        TextView title = bar.findViewById(R.id.tvSongName);
        TextView device = bar.findViewById(R.id.tvAlbumName);
        if (title != null) title.setText(cast.getMediaTitle());
        if (device != null) {
            device.setVisibility(View.VISIBLE);
            device.setText(bar.getContext().getString(R.string.casting_to, cast.getDeviceName()));
        }
        View play = bar.findViewById(R.id.btnPlayPause);
        if (play != null) play.setOnClickListener(this);
        showPlayState();
    }

    private void showPlayState() {
        if (musicBar == null) return;
        // The button is looked up again in the stored bar, and the icon changes only when it is an
        // ImageView.
        View play = musicBar.findViewById(R.id.btnPlayPause);
        if (play instanceof ImageView) {
            ((ImageView) play).setImageResource(CastDataProviderSingleton.getInstance().isMediaPlaying()
                    ? R.drawable.pause_icon_aap : R.drawable.play_icon_aap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPlayPause) {
            CastDataProviderSingleton cast = CastDataProviderSingleton.getInstance();
            cast.setMediaPlaying(!cast.isMediaPlaying());
            showPlayState();
        }
    }
}
