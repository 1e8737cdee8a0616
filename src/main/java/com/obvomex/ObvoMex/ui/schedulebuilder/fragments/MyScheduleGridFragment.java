package com.obvomex.ObvoMex.ui.schedulebuilder.fragments;

import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own schedule as a venue grid: only the sessions they added, each with its Join
 * button (the grid in view-schedule mode draws no others); a day without any shows the empty
 * message.
 */
public class MyScheduleGridFragment extends GridBuildScheduleFragment {

    @Override
    protected boolean isViewSchedule() {
        return true;
    }

    @Override
    protected void setGridViewData(List<ScheduleVenueModel> list) {
        for (ScheduleVenueModel venue : list) {
            for (ScheduleItemModel item : venue.getSchedules()) {
                if (item.isScheduleAdded()) {
                    super.setGridViewData(list);
                    return;
                }
            }
        }
        super.setGridViewData(new ArrayList<>());
    }
}
