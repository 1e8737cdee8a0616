/*
 * Holds the server's answer to a card payment for a package: the id of the new subscription and
 * the card that was charged. PARSER maps the JSON answer onto these fields through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The server's answer to a package payment by card: the subscription it made and the card charged.
 */
public class SubscriptionPaymentResponse extends Response {

    public static final APIParsingModule<SubscriptionPaymentResponse> PARSER = new APIParsingModule<SubscriptionPaymentResponse>() {
        @Override
        public SubscriptionPaymentResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, SubscriptionPaymentResponse.class);
        }
    };

    /**
     * A long that stays 0 when the key is missing from the answer.
     */
    private long subscription_id;
    /**
     * Parsed as the same AddCardResponse model used for saved cards; null when "card" is absent.
     */
    private AddCardResponse card;

    public long getSubscriptionId() {
        return subscription_id;
    }

    public AddCardResponse getCard() {
        return card;
    }
}
