package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

import java.util.List;

/**
 * The answer to completing a card (poll, quiz, challenge): every completion the user has made,
 * the new one included.
 */
public class FeedCompletionResponse extends Response {

    public static final APIParsingModule<FeedCompletionResponse> PARSER = new APIParsingModule<FeedCompletionResponse>() {
        @Override
        public FeedCompletionResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, FeedCompletionResponse.class);
        }
    };

    private List<MainUser.UserAttempt> user_attempts;

    public List<MainUser.UserAttempt> getUser_attempts() {
        return user_attempts;
    }
}
