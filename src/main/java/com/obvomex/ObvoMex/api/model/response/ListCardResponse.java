/*
 * Carries the answer to a saved-card lookup. PARSER fills card from the JSON, and getCard returns
 * it as parsed.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The user's saved payment card, or none ({"card": null}).
 */
public class ListCardResponse extends Response {

    public static final APIParsingModule<ListCardResponse> PARSER = new APIParsingModule<ListCardResponse>() {
        @Override
        public ListCardResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ListCardResponse.class);
        }
    };

    /**
     * Reuses AddCardResponse for the card's shape. It is null when the server sends {"card": null}
     * or omits the key, so callers must check it.
     */
    private AddCardResponse card;

    public AddCardResponse getCard() {
        return card;
    }
}
