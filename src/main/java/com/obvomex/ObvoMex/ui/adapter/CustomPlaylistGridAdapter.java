/*
 * Fills the shared grid cell layout with a playlist's cover, title and song count. A tap on the
 * whole cell goes to the base class's sub-item click route with the playlist and its position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The grid of the community's playlists: cover, title and number of songs; a tap goes to the
 * sub-item click listener.
 */
public class CustomPlaylistGridAdapter extends BaseListAdapter<Playlist> {

    public CustomPlaylistGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_aap_grid, parent, false);
        final Playlist playlist = getItem(position);
        // A playlist without content is drawn from an empty NewsFeedItemContent, so the getters
        // below run on a blank object instead of null.
        NewsFeedItemContent content = playlist.getContent() == null ? new NewsFeedItemContent() : playlist.getContent();
        ((TextView) view.findViewById(R.id.tv_title)).setText(content.getTitle());
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(getContext().getString(R.string.song_count,
                content.getActive_audio_tracks_count(), AppUtils.getSongPluralName(getContext())));
        ImageHelper.displayDefaultImage(content.getImageUrl(), (ImageView) view.findViewById(R.id.iv_cover));
        // The cell layout has a favourite mark, and here it is hidden on every bind, recycled
        // cells included.
        view.findViewById(R.id.iv_fav).setVisibility(View.GONE);
        view.setOnClickListener(v -> redirectToSubItemClick(v, playlist, position));
        return view;
    }
}
