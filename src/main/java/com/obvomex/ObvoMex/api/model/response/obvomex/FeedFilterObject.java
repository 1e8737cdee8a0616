/*
 * Server answer carrying the main feed's filter list and the all-content flag, read from JSON
 * through the shared PARSER and exposed only through the two getters.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * The main feed's filters (its tabs) and whether an all-content tab comes first.
 */
public class FeedFilterObject extends Response {

    public static final APIParsingModule<FeedFilterObject> PARSER = new APIParsingModule<FeedFilterObject>() {
        @Override
        public FeedFilterObject parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, FeedFilterObject.class);
        }
    };

    /**
     * No default is given here, so when the JSON lacks the key the getter returns null and callers
     * must check before iterating.
     */
    private List<FeedFilter> feed_filters;
    private boolean enable_all_content_filter;

    public List<FeedFilter> getFeed_filters() {
        return feed_filters;
    }

    public boolean isEnable_all_content_filter() {
        return enable_all_content_filter;
    }
}
