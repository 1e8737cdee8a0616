package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told when a card changed (liked, favourited ...) so the list can redraw it.
 */
public interface OnItemRefreshListener {
    void onItemRefresh(NewsFeedItem item);
}
