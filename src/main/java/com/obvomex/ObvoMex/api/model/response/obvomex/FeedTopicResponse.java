/*
 * Server answer listing feed topics under the "feed_topics" key, parsed through the shared PARSER
 * and read through its one getter.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The feed topics the community offers.
 */
public class FeedTopicResponse extends Response {

    /**
     * Stateless and shared by every request of this kind; it only forwards the JSON and the error
     * to parseGson with this class as the target.
     */
    public static final APIParsingModule<FeedTopicResponse> PARSER = new APIParsingModule<FeedTopicResponse>() {
        @Override
        public FeedTopicResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, FeedTopicResponse.class);
        }
    };

    /**
     * Starts as an empty list rather than null, and the getter hands out this same list, so
     * changes a caller makes to it show here too.
     */
    @SerializedName("feed_topics")
    private ArrayList<FeedTopic> feedTopicList = new ArrayList<>();

    public ArrayList<FeedTopic> getFeedTopicList() {
        return feedTopicList;
    }
}
