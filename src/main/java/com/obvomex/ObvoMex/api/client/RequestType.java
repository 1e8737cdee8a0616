package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.ForceUpdateResponse;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

/**
 * Every call the app makes to its backend: HTTP method, path under the API base address ("{}"
 * takes the request's path ids in order) and the parser of the answer.
 */
public enum RequestType {
    // session
    GetObvoMexClient("GET", "client", ObvoMexClient.PARSER),
    GetCommunity("GET", "community", Community.PARSER),
    GetStaticPages("GET", "static_pages", StaticPagesResponse.PARSER),
    GetUser("GET", "users/{}", MainUser.PARSER),
    CreateGuestUser("POST", "users/guest", MainUser.PARSER),

    // analytics
    TammSessionStart("POST", "analytics/sessions", TammSessionResponse.PARSER),
    TammSessionEnd("POST", "analytics/sessions/{}/end", Response.PARSER),
    TammEvent("POST", "analytics/events", Response.PARSER),

    // feed: topics and groups
    GetFeedTopics("GET", "feed_topics", FeedTopicResponse.PARSER),
    SelectUserFeedTopics("PUT", "users/me/feed_topics", Response.PARSER),
    GetAllGroups("GET", "groups", GroupItem.PARSER_OF_ARRAY),
    GetObvoMexFeedFilters("GET", "feed_filters", FeedFilterObject.PARSER),
    GetForceUpdateData("GET", "app_version", ForceUpdateResponse.PARSER),

    // schedule
    GetScheduleBuilderTypes("GET", "schedule_builder_types", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel.PARSER_OF_ARRAY),
    GetSchedules("GET", "schedule_builder_types/{}/schedule_builders", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel.PARSER_OF_ARRAY),
    GetScheduleEvent("GET", "schedule_builders/{}", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel.PARSER_OF_ARRAY),
    GetScheduleGrid("GET", "schedule_builders/{}/grid", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel.PARSER_OF_ARRAY),
    GetScheduleItems("GET", "schedule_builders/{}/schedules", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel.PARSER_OF_ARRAY),
    GetScheduleMaps("GET", "schedule_builders/{}/maps", com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel.PARSER_OF_ARRAY),
    GetUserSchedule("GET", "schedule_builders/{}/user_schedules", com.obvomex.ObvoMex.ui.schedulebuilder.models.UserScheduleResponse.PARSER),
    AddUserSchedule("POST", "schedule_builders/{}/user_schedules", Response.PARSER),
    RemoveUserSchedule("DELETE", "schedule_builders/{}/user_schedules/{}", Response.PARSER),
    UpdateScheduleJoinTime("POST", "schedule_items/{}/join", Response.PARSER),
    GetScheduleLandingPage("GET", "schedule_builders/{}/landing_page", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel.PARSER),
    GetEventRegistrationStatus("GET", "schedule_builders/{}/registration", com.obvomex.ObvoMex.ui.schedulebuilder.models.EventRegistrationStatusResponse.PARSER),
    PostEventRegistration("POST", "schedule_builders/{}/registration", Response.PARSER),
    GetSpeakerSessions("GET", "schedule_builders/{}/speakers_sessions", com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse.PARSER),
    GetSubscriptions("GET", "subscriptions", com.obvomex.ObvoMex.api.model.response.SubscriptionResponse.PARSER),
    GetItineraryEvents("GET", "itineraries", com.obvomex.ObvoMex.api.model.response.ItineraryResponse.PARSER),

    ;

    private final String method;
    private final String path;
    private final APIParsingModule<? extends Response> parser;

    RequestType(String method, String path, APIParsingModule<? extends Response> parser) {
        this.method = method;
        this.path = path;
        this.parser = parser;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public APIParsingModule<? extends Response> getParser() {
        return parser;
    }
}
