package com.obvomex.ObvoMex.ui.schedulebuilder.listeners;

/**
 * Told which day ("yyyy-MM-dd", DateUtils.DOB_DATE_FORMAT) the schedule calendar now shows.
 */
public interface OnDateSelectedListener {
    void onDateSelected(String date);
}
