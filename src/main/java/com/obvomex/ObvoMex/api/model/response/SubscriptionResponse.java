package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user's subscriptions (packages they hold).
 */
public class SubscriptionResponse extends Response {

    public static final APIParsingModule<SubscriptionResponse> PARSER = new APIParsingModule<SubscriptionResponse>() {
        @Override
        public SubscriptionResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, SubscriptionResponse.class);
        }
    };

    @SerializedName("subscriptions")
    private List<PackageSubscription> subscriptions;

    public List<PackageSubscription> getSubscriptions() {
        return subscriptions;
    }
}
