package com.obvomex.ObvoMex.listeners;

import android.view.View;

import com.obvomex.ObvoMex.api.model.response.FavoriteItem;

/**
 * Told when the user asks to remove a favourite from the favourites list (its menu button).
 */
public interface FavoriteRemoved {
    void onFavoriteRemoved(int position, FavoriteItem favoriteItem, View anchorView);
}
