package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How a schedule is browsed ("user_view_type"): a list of sessions by name and date, or a grid of
 * venues.
 */
public enum ScheduleBuilderType {
    @SerializedName("name_only")
    NAME_ONLY,
    @SerializedName("grid")
    GRID
}
