package com.obvomex.ObvoMex.ui.schedulebuilder.fragments;

import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own schedule as a list: of each day, only the sessions they added, each with its
 * Join button.
 */
public class MyScheduleNameDateFragment extends NameDateBuildScheduleFragment {

    @Override
    protected boolean getIsViewSchedule() {
        return true;
    }

    @Override
    protected void setListData(List<ScheduleItemModel> list) {
        List<ScheduleItemModel> added = new ArrayList<>();
        for (ScheduleItemModel item : list) {
            if (item.isScheduleAdded()) added.add(item);
        }
        super.setListData(added);
    }

    /** A session added or removed elsewhere joins or leaves the day shown. */
    @Override
    public void notifyDataSetChanged() {
        if (getLifecycleActivity() instanceof ScheduleDetailActivity) {
            List<ScheduleItemModel> day = ((ScheduleDetailActivity) getLifecycleActivity()).dateScheduleMap.get(getSelectedDate());
            if (day != null) setListData(day);
        }
    }
}
