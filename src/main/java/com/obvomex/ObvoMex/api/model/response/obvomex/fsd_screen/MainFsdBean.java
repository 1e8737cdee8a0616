package com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen;

import com.google.gson.JsonObject;

/**
 * What the web Facebook sign-in page hands back: the Facebook user and the tokens of that sign-in.
 * Without a user the page reports an error instead ({"error": "..."}).
 */
public class MainFsdBean {
    private JsonObject user;
    private String code;
    private String access_token;
    private String refresh_token;

    public JsonObject getUser() {
        return user;
    }

    public String getCode() {
        return code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
