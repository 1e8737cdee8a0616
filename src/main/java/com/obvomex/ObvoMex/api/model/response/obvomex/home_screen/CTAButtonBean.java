package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * A call-to-action button: its label, its type (what a tap does, e.g. "el" opens a link) and
 * what that type needs (link, card, schedule). Schedule sessions use it as their Join button,
 * with the texts shown before the session starts and after it ended.
 */
public class CTAButtonBean extends Response {

    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("button_type")
    private String button_type;
    @SerializedName("external_link_url")
    private String external_link_url;
    @SerializedName("use_external_browser")
    private boolean use_external_browser;
    @SerializedName("schedule_builder_id")
    private int scheduleBuilderId;
    @SerializedName("card")
    private NewsFeedItem card;
    @SerializedName("event_not_started_text")
    private String eventNotStartedText;
    @SerializedName("event_ended_text")
    private String eventEndedText;

    public String getButtonName() {
        return buttonName;
    }

    public String getButton_type() {
        return button_type;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public int getScheduleBuilderId() {
        return scheduleBuilderId;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public String getEventNotStartedText() {
        return eventNotStartedText;
    }

    public String getEventEndedText() {
        return eventEndedText;
    }
}
