/*
 * Carries whether the current user is registered for a schedule event. PARSER turns a response
 * JSON object into this type through parseGson, with the RestError passed alongside.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class EventRegistrationStatusResponse extends Response {

    public static final APIParsingModule<EventRegistrationStatusResponse> PARSER = new APIParsingModule<EventRegistrationStatusResponse>() {
        public EventRegistrationStatusResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, EventRegistrationStatusResponse.class);
        }
    };

    /**
     * Filled from the user_schedule key; when that key is absent the primitive stays false.
     */
    @SerializedName("user_schedule")
    private boolean userEventRegistered;

    public boolean isUserEventRegistered() {
        return userEventRegistered;
    }

    public void setUserEventRegistered(boolean userEventRegistered) {
        this.userEventRegistered = userEventRegistered;
    }
}
