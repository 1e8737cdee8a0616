package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The community's policy pages and the consent texts shown at registration.
 */
public class StaticPagesResponse extends Response {

    public static final APIParsingModule<StaticPagesResponse> PARSER = new APIParsingModule<StaticPagesResponse>() {
        @Override
        public StaticPagesResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, StaticPagesResponse.class);
        }
    };

    private String privacy_policy;
    private String terms_of_service;
    private boolean cookie_policy_popup_enabled;

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getTerms_of_service() {
        return terms_of_service;
    }

    public boolean getCookie_policy_popup_enabled() {
        return cookie_policy_popup_enabled;
    }
}
