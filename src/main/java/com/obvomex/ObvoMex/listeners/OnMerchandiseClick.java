package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told when Buy now is tapped on an item of the home screen's merchandise strip.
 */
public interface OnMerchandiseClick {
    void onBuyNowClicked(int position, NewsFeedItem item);
}
