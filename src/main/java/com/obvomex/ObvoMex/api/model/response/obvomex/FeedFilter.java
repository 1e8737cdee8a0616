package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;

/**
 * One filter of the main feed: its title and the card types it shows.
 */
public class FeedFilter {
    private String title;
    private List<String> card_types;
    private boolean lock_photo_to_content;

    public String getTitle() {
        return title;
    }

    public List<String> getCardTypes() {
        return card_types;
    }

    public boolean isLockPhotoToContent() {
        return lock_photo_to_content;
    }
}
