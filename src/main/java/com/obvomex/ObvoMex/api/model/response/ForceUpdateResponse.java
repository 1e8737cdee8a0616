package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The oldest app version the community still serves, and where to get the current one.
 */
public class ForceUpdateResponse extends Response {

    public static final APIParsingModule<ForceUpdateResponse> PARSER = new APIParsingModule<ForceUpdateResponse>() {
        @Override
        public ForceUpdateResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ForceUpdateResponse.class);
        }
    };

    private int min_version_code;
    private String update_url;
    private String message;

    /** True when an app of this version code must be updated before it can be used. */
    public boolean isUpdateRequired(int versionCode) {
        return versionCode < min_version_code;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getMessage() {
        return message;
    }
}
