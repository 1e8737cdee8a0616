package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * What a list hears while a card's discussion is being opened: it opened, it may be tapped again,
 * it is a live chat to start, or it is ready to be tracked.
 */
public interface GroupClickListener {
    void onGroupOpen();

    void onGroupEnabledForNextClick();

    void onGroupLiveChat(Bundle bundle);

    void onGroupReadyForTracker(NewsFeedItem feedItem);
}
