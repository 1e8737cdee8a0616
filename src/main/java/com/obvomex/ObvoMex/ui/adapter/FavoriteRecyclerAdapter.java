/*
 * Shows favourite items in a RecyclerView from a private copy of the caller's list, which
 * notifyFavoriteList replaces as a whole. Each row shows the item's title and, when the item has
 * an image URL, its image. A tap on the menu button hands the row's current position, the item and
 * the tapped view to the FavoriteRemoved callback, which decides what happens next.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import com.obvomex.ObvoMex.listeners.FavoriteRemoved;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite posts: each one's picture and title, and a menu button to remove it.
 */
public class FavoriteRecyclerAdapter extends RecyclerView.Adapter<FavoriteRecyclerAdapter.FavoriteHolder> {

    private final Activity activity;
    private final FavoriteRemoved favoriteRemoved;
    private final List<FavoriteItem> favorites = new ArrayList<>();

    public FavoriteRecyclerAdapter(Activity activity, FavoriteRemoved favoriteRemoved, List<FavoriteItem> favorites) {
        this.activity = activity;
        this.favoriteRemoved = favoriteRemoved;
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show here. A null list gives an empty adapter.
        if (favorites != null) this.favorites.addAll(favorites);
    }

    /** Shows this list of favourites instead. */
    public void notifyFavoriteList(List<FavoriteItem> list) {
        // Clearing first makes the new list replace the old one instead of adding to it; null
        // leaves the adapter empty.
        favorites.clear();
        if (list != null) favorites.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FavoriteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(activity).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FavoriteHolder holder, int position) {
        final FavoriteItem item = favorites.get(position);
        holder.title.setText(item.getTitle());
        // Rows are recycled, so the image is shown or hidden on every bind, and a blank URL hides
        // it.
        if (StringUtils.isBlank(item.getImage_url())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(item.getImage_url(), holder.image);
        }
        holder.menu.setOnClickListener(v -> {
            // The position is read when tapped, not at bind time, so it still points at this row
            // after earlier rows are removed. It is -1 (RecyclerView.NO_POSITION) if the row is no
            // longer bound.
            if (favoriteRemoved != null) favoriteRemoved.onFavoriteRemoved(holder.getAdapterPosition(), item, v);
        });
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    static class FavoriteHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final ImageView menu;

        FavoriteHolder(View view) {
            super(view);
            image = view.findViewById(R.id.favorite_image);
            title = view.findViewById(R.id.favorite_title);
            menu = view.findViewById(R.id.favorite_menu);
        }
    }
}
