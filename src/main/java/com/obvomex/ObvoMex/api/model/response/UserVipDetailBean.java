package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * What a VIP user may see: the event presale codes, and the text shown instead to users still in
 * their trial when the codes are hidden from them.
 */
public class UserVipDetailBean extends Response {

    public static final APIParsingModule<UserVipDetailBean> PARSER = new APIParsingModule<UserVipDetailBean>() {
        @Override
        public UserVipDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, UserVipDetailBean.class);
        }
    };

    private String presales_codes;
    private String presales_hide_text;
    private boolean presales_hide_for_trial_users;

    public String getPresales_codes() {
        return presales_codes;
    }

    public String getPresales_hide_text() {
        return presales_hide_text;
    }

    public boolean isPresales_hide_for_trial_users() {
        return presales_hide_for_trial_users;
    }
}
