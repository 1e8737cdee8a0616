/*
 * Shows the user's playlists in a grid, binding each into item_aap_grid from its Playlist record:
 * the name, a song count from its id string, and a cover read from a local file path. The
 * favourite mark is always hidden. A tap is passed on through redirectToSubItemClick with the
 * playlist and its position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;

/**
 * The grid of the user's own playlists: the picked cover (else the default art), the name and the
 * number of songs; a tap goes to the sub-item click listener.
 */
public class PlaylistGridAdapter extends BaseListAdapter<Playlist> {

    public PlaylistGridAdapter(Context context) {
        super(context);
    }

    /** The number of songs of a playlist (its space-separated ids). */
    public static int songCount(Playlist playlist) {
        // Trimmed so edge spaces add no empty ids, and runs of spaces count once: " 12  7 9 "
        // gives 3; a blank string gives 0, which split alone would report as 1.
        String ids = playlist.getSongIdArray().trim();
        return ids.isEmpty() ? 0 : ids.split("\\s+").length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; every field is set below so nothing from the previous
        // playlist remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_aap_grid, parent, false);
        final Playlist playlist = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(playlist.getName());
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(getContext().getString(R.string.song_count,
                songCount(playlist), AppUtils.getSongPluralName(getContext())));
        ImageView cover = view.findViewById(R.id.iv_cover);
        // The cover file is decoded on each bind, and only when the path is non-blank and the file
        // still exists; otherwise the placeholder shows.
        if (!StringUtils.isBlank(playlist.getThumb()) && new File(playlist.getThumb()).exists()) {
            cover.setImageBitmap(BitmapFactory.decodeFile(playlist.getThumb()));
        } else {
            cover.setImageResource(R.drawable.placeholder_image);
        }
        view.findViewById(R.id.iv_fav).setVisibility(View.GONE);
        // Replaced each bind so the tap reports this playlist and position.
        view.setOnClickListener(v -> redirectToSubItemClick(v, playlist, position));
        return view;
    }
}
