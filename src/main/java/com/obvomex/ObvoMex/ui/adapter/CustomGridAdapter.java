package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The album grid: each cell the album's cover, title and number of songs, with the favourite mark
 * on the albums the user keeps as favourites. A tap on a cell, or on its mark, goes to the
 * sub-item click listener with the tapped view.
 */
public class CustomGridAdapter extends BaseListAdapter<Album> {
    private final Set<String> favouriteIds = new HashSet<>();

    public CustomGridAdapter(Context context) {
        super(context);
        updateFavList();
    }

    /** Reads the user's favourite albums again from the local store. */
    public void updateFavList() {
        favouriteIds.clear();
        for (com.obvomex.ObvoMex.dao.Album album : AppDelegate.getDataContext().getListOfAlbumSorted()) {
            favouriteIds.add(album.getAlbumId());
        }
    }

    public boolean isFavourite(Album album) {
        return album.getContent() != null && favouriteIds.contains(String.valueOf(album.getContent().getId()));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_aap_grid, parent, false);
        final Album album = getItem(position);
        NewsFeedItemContent content = album.getContent() == null ? new NewsFeedItemContent() : album.getContent();
        ((TextView) view.findViewById(R.id.tv_title)).setText(content.getTitle());
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(getContext().getString(R.string.song_count,
                content.getActive_audio_tracks_count(), AppUtils.getSongPluralName(getContext())));
        ImageHelper.displayDefaultImage(content.getImageUrl(), (ImageView) view.findViewById(R.id.iv_cover));
        ImageView fav = view.findViewById(R.id.iv_fav);
        fav.setVisibility(isFavourite(album) ? View.VISIBLE : View.GONE);
        fav.setOnClickListener(v -> redirectToSubItemClick(v, album, position));
        view.setOnClickListener(v -> redirectToSubItemClick(v, album, position));
        return view;
    }
}
