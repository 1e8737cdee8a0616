package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A card of the feed. A CTA may carry one; when a schedule session's CTA opens it, the card
 * remembers the session it was joined from.
 */
public class NewsFeedItem extends Response {

    @com.google.gson.annotations.SerializedName("schedule_builder_item_id")
    private int scheduleBuilderItemId;

    public void setScheduleBuilderItemId(int scheduleBuilderItemId) {
        this.scheduleBuilderItemId = scheduleBuilderItemId;
    }
}
