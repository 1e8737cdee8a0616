package com.obvomex.ObvoMex.api.model.response;

/**
 * One event of the community's itinerary: name, date, place, an HTML description, the colour of
 * its label and an optional link.
 */
public class ItineraryEvents {

    private String event_name;
    /** UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE). */
    private String event_date;
    private String event_location;
    private String description;
    private String text_label_color;
    private String external_url;
    private boolean open_url_in_embed;

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_date() {
        return event_date;
    }

    public String getEvent_location() {
        return event_location;
    }

    public String getDescription() {
        return description;
    }

    public String getText_label_color() {
        return text_label_color;
    }

    public String getExternal_url() {
        return external_url;
    }

    public boolean isOpenUrlInEmbed() {
        return open_url_in_embed;
    }
}
