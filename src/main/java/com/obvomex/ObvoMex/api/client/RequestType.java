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

    // music
    GetAlbums("GET", "albums", com.obvomex.ObvoMex.api.model.response.Album.PARSER_OF_ARRAY),
    GetAapGenreListFromId("GET", "albums/favorites", com.obvomex.ObvoMex.api.model.response.Album.FAVOURITES_PARSER),
    GetAlbumSongs("GET", "albums/{}/songs", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem.PARSER),
    GetPlaylists("GET", "playlists", com.obvomex.ObvoMex.api.model.response.Playlist.PARSER_OF_ARRAY),
    GetPlaylistSongs("GET", "playlists/{}/songs", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem.PARSER),
    GetAapGenres("GET", "genres", com.obvomex.ObvoMex.api.model.response.obvomex.AapGenreResponse.PARSER),
    GetAapSearchResult("GET", "search/audio", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse.PARSER),
    UnlockContent("POST", "users/{}/unlocked_content/{}", Response.PARSER),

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
