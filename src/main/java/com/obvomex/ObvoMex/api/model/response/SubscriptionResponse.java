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

    // feed: where the user changes the plan of a package bought outside the app
    @SerializedName("change_my_plan_url")
    private String changeMyPlanUrl;

    @SerializedName("change_my_plan_url_embedded")
    private boolean changeMyPlanUrlEmbedded;

    /** The page where the user changes their plan. */
    public String getChange_my_plan_url() {
        return changeMyPlanUrl;
    }

    /** The plan page opens inside the app (else in the browser). */
    public boolean getChange_my_plan_url_embedded() {
        return changeMyPlanUrlEmbedded;
    }
}
