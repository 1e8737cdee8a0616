package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One venue of a schedule's grid with its sessions on the asked day, in time order.
 */
public class ScheduleVenueModel {

    @SerializedName("venue")
    private String venue;
    @SerializedName("schedules")
    private ArrayList<ScheduleItemModel> schedules;

    public String getVenue() {
        return venue;
    }

    public ArrayList<ScheduleItemModel> getSchedules() {
        return schedules == null ? new ArrayList<>() : schedules;
    }

    /**
     * The venues under "venues"; the grid's "venue_type" (what a venue is called, e.g. "Stage")
     * goes into the response's extra data.
     */
    public static final APIParsingModule<ResponseList<ScheduleVenueModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleVenueModel>>() {
        @Override
        public ResponseList<ScheduleVenueModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleVenueModel> list = new ResponseList<>();
            list.setRestError(restError);
            if (restError != null || jsonObject == null) return list;
            JSONArray venues = jsonObject.optJSONArray("venues");
            for (int i = 0; venues != null && i < venues.length(); i++) {
                list.add(GSON.fromJson(venues.optJSONObject(i).toString(), ScheduleVenueModel.class));
            }
            if (jsonObject.has("venue_type")) {
                list.getExtraResponseData().putString("venue_type", jsonObject.optString("venue_type"));
            }
            return list;
        }
    };
}
