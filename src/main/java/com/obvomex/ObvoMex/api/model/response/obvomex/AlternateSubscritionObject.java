/*
 * Holds the single flag the server returns after a web purchase: whether the user is now VIP.
 * PARSER maps it through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * Whether the user became VIP through the alternative (web) purchase, asked after the browser
 * closes.
 */
public class AlternateSubscritionObject extends Response {

    public static final APIParsingModule<AlternateSubscritionObject> PARSER = new APIParsingModule<AlternateSubscritionObject>() {
        @Override
        public AlternateSubscritionObject parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, AlternateSubscritionObject.class);
        }
    };

    /**
     * Reads as false when the key is missing, so an answer without it counts as not VIP.
     */
    private boolean is_obvomex_vip;

    public boolean is_obvomex_vip() {
        return is_obvomex_vip;
    }
}
