package com.obvomex.ObvoMex.data;

import java.io.Serializable;

/**
 * A package plan that unlocks a locked card, as listed in the card's access block.
 */
public class LockedContentCard implements Serializable {

    private long _id;
    private String title;

    public long get_id() {
        return _id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }
}
