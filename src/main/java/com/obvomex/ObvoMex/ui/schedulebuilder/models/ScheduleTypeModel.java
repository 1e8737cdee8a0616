/*
 * Builds schedule types from one API response. Gson reads each type's id and name, then the type's
 * own JSON object is handed to ScheduleModel's list parser to fill its schedules. The outer list
 * carries the error and the paging.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of schedule (e.g. "Race weekends") with the first page of its schedules.
 */
public class ScheduleTypeModel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Transient, so Gson neither reads nor writes it; it starts empty, and only the parser below
     * replaces it.
     */
    private transient List<ScheduleModel> scheduleBuilderList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ScheduleModel> getScheduleBuilderList() {
        return scheduleBuilderList;
    }

    /**
     * The types under "schedule_builder_types"; each type's "schedule_builders" are read like a
     * schedule list, dates included.
     */
    public static final APIParsingModule<ResponseList<ScheduleTypeModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleTypeModel>>() {
        @Override
        public ResponseList<ScheduleTypeModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleTypeModel> list = new ResponseList<>();
            list.setRestError(restError);
            if (restError != null || jsonObject == null) return list;
            JSONArray types = jsonObject.optJSONArray("schedule_builder_types");
            for (int i = 0; types != null && i < types.length(); i++) {
                JSONObject typeJson = types.optJSONObject(i);
                ScheduleTypeModel type = GSON.fromJson(typeJson.toString(), ScheduleTypeModel.class);
                // A null error is passed because the outer error was already handled above; the
                // input is the type's own object, not the whole response.
                type.scheduleBuilderList = ScheduleModel.PARSER_OF_ARRAY.parse(requestType, typeJson, null);
                list.add(type);
            }
            // Paging is read from the top-level object, for the list of types.
            list.setPageInfo(parsePageInfo(jsonObject));
            return list;
        }
    };
}
