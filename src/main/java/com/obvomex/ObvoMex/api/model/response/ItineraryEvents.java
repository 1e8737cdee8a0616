package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * An event of a tour itinerary card: name, date, place, the ticket link (opened in the app or in
 * the browser) and its description.
 */
public class ItineraryEvents extends NewsFeedItem {

    private String event_name;
    private String event_date;
    private String event_location;
    private String external_url;
    private boolean open_url_in_embed;
    private String description;
    private String text_label_color;

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_date() {
        return event_date;
    }

    public String getEvent_location() {
        return event_location;
    }

    public String getExternal_url() {
        return external_url;
    }

    public boolean isOpenUrlInEmbed() {
        return open_url_in_embed;
    }

    public String getDescription() {
        return description;
    }

    public String getText_label_color() {
        return text_label_color;
    }
}
