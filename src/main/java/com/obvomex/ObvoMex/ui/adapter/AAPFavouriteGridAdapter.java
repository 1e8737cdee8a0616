/*
 * Binds a favourite album to a grid cell. The layout is reused when the grid passes a recycled
 * view, and the title, song count and cover are filled from the album. Taps on the favourite mark
 * or the cell go to redirectToSubItemClick with the tapped view, album and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Album;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The grid of the user's favourite albums: cover, title, number of songs and the favourite mark,
 * whose tap (like a tap on the cell) goes to the sub-item click listener.
 */
public class AAPFavouriteGridAdapter extends BaseListAdapter<Album> {

    public AAPFavouriteGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old listeners, which is why both are set again on every call
        // with this position's album.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_aap_grid, parent, false);
        final Album album = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(album.getTitle());
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(getContext().getString(R.string.song_count,
                album.getActive_audio_tracks_count(), AppUtils.getSongPluralName(getContext())));
        ImageHelper.displayDefaultImage(album.getImgUrl(), (ImageView) view.findViewById(R.id.iv_cover));
        ImageView fav = view.findViewById(R.id.iv_fav);
        // Set visible on every bind, so the mark shows on every cell this adapter draws.
        fav.setVisibility(View.VISIBLE);
        fav.setOnClickListener(v -> redirectToSubItemClick(v, album, position));
        view.setOnClickListener(v -> redirectToSubItemClick(v, album, position));
        return view;
    }
}
