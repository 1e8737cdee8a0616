/*
 * Server answer about a live-chat card, parsed through the shared PARSER, giving an open flag and
 * the chat's current title.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * Whether a live-chat card's chat is still open, and its current title.
 */
public class LiveChatStatusResponse extends Response {

    public static final APIParsingModule<LiveChatStatusResponse> PARSER = new APIParsingModule<LiveChatStatusResponse>() {
        @Override
        public LiveChatStatusResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, LiveChatStatusResponse.class);
        }
    };

    /**
     * A primitive, so a response without this key reads as false, the same as a closed chat, while
     * title stays null in that case.
     */
    private boolean status;
    private String title;

    public boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
