/*
 * Parses a response whose "item_ids" array lists session ids, reading the whole body with Gson
 * through the base Response helper.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which of the asked sessions of a schedule the signed-in user has in their own schedule.
 */
public class UserScheduleResponse extends Response {

    public static final APIParsingModule<UserScheduleResponse> PARSER = new APIParsingModule<UserScheduleResponse>() {
        @Override
        public UserScheduleResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, UserScheduleResponse.class);
        }
    };

    @SerializedName("item_ids")
    private List<Integer> itemIds;

    public Set<Integer> getItemIds() {
        // Returns a new set on each call: duplicate ids collapse, a missing array gives an empty
        // set, and changes to the result do not touch the response.
        return itemIds == null ? new HashSet<>() : new HashSet<>(itemIds);
    }
}
