/*
 * Holds the price the server quotes once a discount code is accepted. PARSER maps the
 * "effective_price" key onto a float through parseGson, and getEffectivePrice() returns it.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * An accepted discount code: the price of the package plan with the discount taken off.
 */
public class DiscountCodeResponse extends Response {

    public static final APIParsingModule<DiscountCodeResponse> PARSER = new APIParsingModule<DiscountCodeResponse>() {
        @Override
        public DiscountCodeResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, DiscountCodeResponse.class);
        }
    };

    /**
     * Stays 0 when the key is absent, because Gson only sets fields it finds in the JSON.
     */
    @SerializedName("effective_price")
    private float effectivePrice;

    public float getEffectivePrice() {
        return effectivePrice;
    }
}
