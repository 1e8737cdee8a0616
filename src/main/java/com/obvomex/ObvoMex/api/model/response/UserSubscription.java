/*
 * Holds the subscription state the server returns once it has registered a store purchase. PARSER
 * maps the JSON answer onto these fields by their names through parseGson, and the getters only
 * read them back. No field is derived or converted here.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The user's subscription state after the server registered a store purchase: VIP or not, and for
 * a fixed-price subscription whether its period has begun.
 */
public class UserSubscription extends Response {

    public static final APIParsingModule<UserSubscription> PARSER = new APIParsingModule<UserSubscription>() {
        @Override
        public UserSubscription parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, UserSubscription.class);
        }
    };

    /**
     * The JSON key is "_id" because the field has no SerializedName; getId() exposes it.
     */
    private String _id;
    /**
     * Gson sets primitive booleans only when the key is present, so an absent flag reads as false.
     */
    private boolean is_obvomex_vip;
    private boolean can_access_content;
    private boolean fixed_price_subscription;
    private String subs_name;
    /**
     * Kept as the server's raw text; nothing here parses it into a date.
     */
    private String expires;

    public String getId() {
        return _id;
    }

    public boolean is_obvomex_vip() {
        return is_obvomex_vip;
    }

    public boolean isCan_access_content() {
        return can_access_content;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }

    public String getSubs_name() {
        return subs_name;
    }

    public String getExpires() {
        return expires;
    }
}
