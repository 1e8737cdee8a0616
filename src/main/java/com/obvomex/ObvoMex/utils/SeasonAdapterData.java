package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasons of the series being browsed, kept while its seasons page is open so that the
 * player can go on to another season.
 */
public class SeasonAdapterData {
    private static final SeasonAdapterData INSTANCE = new SeasonAdapterData();

    private final List<NewsFeedItem> seasons = new ArrayList<>();

    public static SeasonAdapterData getInstance() {
        return INSTANCE;
    }

    /** Adds seasons not kept yet (by card id). */
    public synchronized void addSeasons(List<NewsFeedItem> cards) {
        if (cards == null) return;
        for (NewsFeedItem card : cards) {
            boolean kept = false;
            for (NewsFeedItem season : seasons) {
                if (season.getId() != null && season.getId().equals(card.getId())) kept = true;
            }
            if (!kept) seasons.add(card);
        }
    }

    public synchronized List<NewsFeedItem> getSeasons() {
        return new ArrayList<>(seasons);
    }

    public synchronized void clearRecords() {
        seasons.clear();
    }
}
