package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The client settings of the community's app: names, colours and feature switches.
 */
public class ObvoMexClient extends Response {

    public static final APIParsingModule<ObvoMexClient> PARSER = new APIParsingModule<ObvoMexClient>() {
        @Override
        public ObvoMexClient parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ObvoMexClient.class);
        }
    };

    private String id;
    private String name;
    private boolean skip_for_now_enabled;
    private String app_theme_color;
    private String main_feed_header_theme_color;
    private String header_font_icon_color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSkip_for_now_enabled() {
        return skip_for_now_enabled;
    }

    /** The community's primary colour, "#RRGGBB". */
    public String getAppThemeColor() {
        return app_theme_color;
    }

    public String getMain_feed_header_theme_color() {
        return main_feed_header_theme_color;
    }

    /** The colour of the header's text and icons, "#RRGGBB". */
    public String getHeader_font_icon_color() {
        return header_font_icon_color;
    }

    // feed: topics and groups
    private boolean enable_feed_sub_topic;
    private boolean feed_groups_enabled;
    private boolean forum_groups_enabled;
    private boolean groups_enabled;

    public boolean isEnableFeedSubTopic() {
        return enable_feed_sub_topic;
    }

    public boolean isFeedGroupsEnabled() {
        return feed_groups_enabled;
    }

    public boolean isForumGroupsEnabled() {
        return forum_groups_enabled;
    }

    /** Whether the community uses groups at all. */
    public boolean isGroups_enabled() {
        return groups_enabled;
    }

    // schedule
    private ScheduleBuilderTheme schedule_builder_theme;
    private String community_base_url;

    /** The colours of the schedule builder's screens; empty (no colours) when the client sets none. */
    public ScheduleBuilderTheme getScheduleBuilderTheme() {
        return schedule_builder_theme == null ? new ScheduleBuilderTheme() : schedule_builder_theme;
    }

    /** The community's web address, the base of shared links. */
    public String getCommunity_base_url() {
        return community_base_url;
    }
}
