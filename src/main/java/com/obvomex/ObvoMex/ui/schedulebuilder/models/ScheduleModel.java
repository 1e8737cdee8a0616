/*
 * Models one schedule entry read from JSON. PARSER maps a single object through parseGson.
 * PARSER_OF_ARRAY walks the schedule_builders array, parses each element with PARSER, and rewrites
 * its start and end dates into DateUtils.DOB_DATE_FORMAT before adding it to a ResponseList. The
 * fragment above reaches these entries through ScheduleTypeModel.getScheduleBuilderList.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.enums.ScheduleBuilderType;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ScheduleModel extends Response {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("location")
    private String location;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Package-private and initialised to NAME_ONLY; a user_view_type value in the JSON replaces
     * it.
     */
    @SerializedName("user_view_type")
    ScheduleBuilderType builderType = ScheduleBuilderType.NAME_ONLY;
    @SerializedName("enable_landing_page")
    private boolean enableLandingPage;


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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ScheduleBuilderType getBuilderType() {
        return builderType;
    }

    public void setBuilderType(ScheduleBuilderType builderType) {
        this.builderType = builderType;
    }

    public boolean isEnableLandingPage() {
        return enableLandingPage;
    }

    public void setEnableLandingPage(boolean enableLandingPage) {
        this.enableLandingPage = enableLandingPage;
    }

    /**
     * Always returns a list carrying the given RestError. With an error or a null object the list
     * is empty, and a missing schedule_builders array also gives an empty list.
     */
    public static final APIParsingModule<ResponseList<ScheduleModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleModel>>() {
        public ResponseList<ScheduleModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleModel> list = new ResponseList<>();
            list.setRestError(restError);
            if (restError != null || jsonObject == null) {
                return list;
            }
            JSONArray feedArray = jsonObject.optJSONArray("schedule_builders");
            // feedArray is null-checked in the loop condition, so a missing array skips the loop.
            for (int i = 0; feedArray != null && i < feedArray.length(); i++) {
                JSONObject jsonObject2 = feedArray.optJSONObject(i);
                // restError is null here, because a non-null error returned earlier.
                ScheduleModel scheduleModel = PARSER.parse(requestType, jsonObject2, restError);
                // Dates arrive in ISO format with zone and are stored in display format
                try {
                    // Both dates share one try. If the start date fails to parse, the end date is
                    // also left as received. If the start parses and the end fails, the start is
                    // reformatted and the end stays raw. Either way the entry is still added.
                    scheduleModel.setStartDate(DateUtils.DOB_DATE_FORMAT.format(DateUtils.ISO_FORMAT_WITH_ZONE.parse(scheduleModel.getStartDate())));

                    scheduleModel.setEndDate(DateUtils.DOB_DATE_FORMAT.format(DateUtils.ISO_FORMAT_WITH_ZONE.parse(scheduleModel.getEndDate())));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                list.add(scheduleModel);
            }
            return list;
        }
    };

    /**
     * Declared after PARSER_OF_ARRAY, which works because PARSER_OF_ARRAY reads it only when parse
     * runs, after class initialisation.
     */
    public static final APIParsingModule<ScheduleModel> PARSER = new APIParsingModule<ScheduleModel>() {
        public ScheduleModel parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ScheduleModel.class);
        }
    };
}
