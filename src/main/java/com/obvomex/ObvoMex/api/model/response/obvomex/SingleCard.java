/*
 * Carries the answer for a single card: PARSER hands the JSON object and any RestError to
 * parseGson with SingleCard.class, and getCard returns the parsed card.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * One card fetched by its id (a card opened from a push message).
 */
public class SingleCard extends Response {

    public static final APIParsingModule<SingleCard> PARSER = new APIParsingModule<SingleCard>() {
        @Override
        public SingleCard parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, SingleCard.class);
        }
    };

    /**
     * Read under the "card" key, since no SerializedName is set; null when that key is absent.
     */
    private NewsFeedItem card;

    public NewsFeedItem getCard() {
        return card;
    }
}
