/*
 * Holds one session's details as read from a JSON response: id, title, location, start and end
 * date strings, venue type, view type, speakers and schedule items. PARSER is the entry point; it
 * hands the JSON object and any RestError to parseGson with this class as the target, and each
 * field is filled from the JSON key named in its @SerializedName.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.ScheduleBuilderType;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpeakerSessionResponse extends Response {

    /**
     * Shared parser instance that request code can pass around; it reads no state of its own and
     * only forwards to parseGson.
     */
    public static final APIParsingModule<SpeakerSessionResponse> PARSER = new APIParsingModule<SpeakerSessionResponse>() {
        @Override
        public final SpeakerSessionResponse parse(RequestType type, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SpeakerSessionResponse.class);
        }
    };

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("location")
    private String location;

    /**
     * Kept as the raw string from the response; nothing here parses or checks its format.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("venue_type")
    private String venueType;

    /**
     * Starts as NAME_ONLY; a user_view_type value in the JSON replaces it, and Gson's enum
     * handling gives null for a string no constant is mapped to.
     */
    @SerializedName("user_view_type")
    private ScheduleBuilderType builderType = ScheduleBuilderType.NAME_ONLY;

    @SerializedName("list_of_speakers")
    private ArrayList<Speakers> listOfSpeakers;

    @SerializedName("schedules")
    private ArrayList<ScheduleItemModel> schedules;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getVenueType() {
        return venueType;
    }

    public void setVenueType(String venueType) {
        this.venueType = venueType;
    }

    public ScheduleBuilderType getBuilderType() {
        return builderType;
    }

    public void setBuilderType(ScheduleBuilderType builderType) {
        this.builderType = builderType;
    }

    public ArrayList<Speakers> getListOfSpeakers() {
        return listOfSpeakers;
    }

    public void setListOfSpeakers(ArrayList<Speakers> listOfSpeakers) {
        this.listOfSpeakers = listOfSpeakers;
    }

    public ArrayList<ScheduleItemModel> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<ScheduleItemModel> schedules) {
        this.schedules = schedules;
    }
}
