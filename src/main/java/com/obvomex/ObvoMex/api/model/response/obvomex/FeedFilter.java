package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;

/**
 * One filter of the main feed, named by the card types it shows.
 */
public class FeedFilter {
    private List<String> card_types;

    public List<String> getCardTypes() {
        return card_types;
    }
}
