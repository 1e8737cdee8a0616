/*
 * Holds what a verified user may do: publish content and go live. PARSER maps the JSON answer onto
 * these fields through parseGson, and the getters only return them.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * What a verified user may publish themselves (the self-publish button on the profile and feed).
 */
public class VerifyDetailBean extends Response {

    public static final APIParsingModule<VerifyDetailBean> PARSER = new APIParsingModule<VerifyDetailBean>() {
        @Override
        public VerifyDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, VerifyDetailBean.class);
        }
    };

    private String user_id;
    /**
     * Both flags read as false when their keys are missing from the answer.
     */
    private boolean can_publish_content;
    private boolean can_go_live;

    public String getUser_id() {
        return user_id;
    }

    public boolean isCan_publish_content() {
        return can_publish_content;
    }

    public boolean isCan_go_live() {
        return can_go_live;
    }
}
