package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The community the app belongs to.
 */
public class Community extends Response {

    public static final APIParsingModule<Community> PARSER = new APIParsingModule<Community>() {
        @Override
        public Community parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Community.class);
        }
    };

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // profile
    /**
     * Users may not edit their profiles in the app (the community manages them).
     */
    private boolean non_editable_profile_feature;

    public boolean isNon_editable_profile_feature() {
        return non_editable_profile_feature;
    }

    // merch: how long a checkout holds the products
    /** Minutes a product stays held for a buyer who started its checkout, when the server sends none. */
    public static final int DEFAULT_ITEM_LOCK_TIME = 10;

    private Integer item_lock_time;

    /** The minutes a checkout holds its products. */
    public Integer getItem_lock_time() {
        return item_lock_time == null ? DEFAULT_ITEM_LOCK_TIME : item_lock_time;
    }
}
