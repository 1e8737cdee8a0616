package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * A session of an event schedule: its title, date and times, whether the user added it to their
 * schedule, and the digital purchase that unlocks it.
 */
public class ScheduleItemModel extends Response {

    @SerializedName(value = "_id", alternate = "id")
    private long id;
    private String title;
    private String description;
    private String date;
    private String start_time;
    private String end_time;
    private String start_time_date;
    private String end_time_date;
    private long schedule_builder_id;
    private boolean schedule_added;
    private boolean locked_by_digital_purchase;
    private boolean purchased;
    private DigitalPurchase digital_purchase_data;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getEndTime() {
        return end_time;
    }

    public Date getStartTimeDate() {
        return ConversionHelper.parseAffinityDate(start_time_date);
    }

    public Date getEndTimeDate() {
        return ConversionHelper.parseAffinityDate(end_time_date);
    }

    public long getScheduleBuilderId() {
        return schedule_builder_id;
    }

    public boolean isScheduleAdded() {
        return schedule_added;
    }

    public void setScheduleAdded(boolean scheduleAdded) {
        this.schedule_added = scheduleAdded;
    }

    public boolean isLockedByDigitalPurchase() {
        return locked_by_digital_purchase;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public DigitalPurchase getDigitalPurchaseData() {
        return digital_purchase_data;
    }
}
