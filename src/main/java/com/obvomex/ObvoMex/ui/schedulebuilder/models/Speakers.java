/*
 * Holds a speaker read by Gson, with the speaker's sessions as ScheduleItemModel objects.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A speaker of an event with the sessions they present.
 */
public class Speakers {

    @SerializedName("speaker_name")
    private String speakerName;
    @SerializedName("speaker_image")
    private String speakerImage;
    @SerializedName("schedules")
    private ArrayList<ScheduleItemModel> schedules;

    public String getSpeakerName() {
        return speakerName;
    }

    public String getSpeakerImage() {
        return speakerImage;
    }

    public ArrayList<ScheduleItemModel> getSchedules() {
        // Creates and keeps an empty list when the JSON had none, so the result is never null and
        // additions to it stay with this object.
        if (schedules == null) schedules = new ArrayList<>();
        return schedules;
    }
}
