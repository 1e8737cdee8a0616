package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * A live video chat the user started: its feed card, the discussion its comments go to, the RTMP
 * address to stream the camera to and the streaming job whose state the server reports.
 */
public class LiveChatStartResponse extends Response {

    public static final APIParsingModule<LiveChatStartResponse> PARSER = new APIParsingModule<LiveChatStartResponse>() {
        @Override
        public LiveChatStartResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, LiveChatStartResponse.class);
        }
    };

    private NewsFeedItem card;
    private Group group;
    private String rtmp_url;
    private String job_id;

    public NewsFeedItem getCard() {
        return card;
    }

    public Group getGroup() {
        return group;
    }

    public String getRtmp_url() {
        return rtmp_url;
    }

    public String getJob_id() {
        return job_id;
    }
}
