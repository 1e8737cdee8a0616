package com.obvomex.ObvoMex.ui.schedulebuilder.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A day of a schedule as a grid: a row per venue, its sessions laid out along one time line
 * shared by all rows (one screen width is an hour, as in ScheduleItemWidget), so sessions at the
 * same time sit above each other. In view-schedule mode only the sessions the user added are
 * drawn, with their Join buttons.
 */
public class GridViewWidget extends LinearLayout {
    private final TextView venueTypeText;
    private final LinearLayout rows;
    private boolean viewScheduleMode;

    public GridViewWidget(Context context) {
        this(context, null);
    }

    public GridViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        venueTypeText = new TextView(context);
        venueTypeText.setPadding(32, 16, 32, 8);
        venueTypeText.setTypeface(null, Typeface.BOLD);
        addView(venueTypeText);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll);
    }

    public void setViewScheduleMode(boolean viewScheduleMode) {
        this.viewScheduleMode = viewScheduleMode;
    }

    /** What the schedule calls a venue (e.g. "Stage"), shown above the rows; hidden when empty. */
    public void setVenueTypeText(String venueType) {
        venueTypeText.setText(venueType);
        venueTypeText.setVisibility(TextUtils.isEmpty(venueType) ? GONE : VISIBLE);
    }

    /** Draws the venues of the day (date, "yyyy-MM-dd", is the day shown). */
    public void setData(List<ScheduleVenueModel> venues, String date) {
        rows.removeAllViews();
        int pixelPerMinute = Math.max(1, getResources().getDisplayMetrics().widthPixels / 60);
        Date dayStart = null;
        for (ScheduleVenueModel venue : venues) {
            for (ScheduleItemModel item : venue.getSchedules()) {
                Date start = item.getStartTimeDate();
                if (start != null && (dayStart == null || start.before(dayStart))) dayStart = start;
            }
        }
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        for (ScheduleVenueModel venue : venues) {
            TextView name = new TextView(getContext());
            name.setText(venue.getVenue());
            name.setPadding(32, 16, 32, 4);
            if (!TextUtils.isEmpty(theme.getHeaderColor())) name.setTextColor(Color.parseColor(theme.getHeaderColor()));
            rows.addView(name);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            Date lineEnd = dayStart;
            for (ScheduleItemModel item : venue.getSchedules()) {
                if (viewScheduleMode && !item.isScheduleAdded()) continue;
                Date start = item.getStartTimeDate();
                Date end = item.getEndTimeDate();
                if (start != null && lineEnd != null && start.after(lineEnd)) {
                    row.addView(new Space(getContext()), new LayoutParams(minutes(lineEnd, start) * pixelPerMinute, 1));
                }
                int length = start != null && end != null ? Math.max(15, minutes(start, end)) : 60;
                ScheduleItemWidget widget = new ScheduleItemWidget(getContext());
                widget.setViewScheduleMode(viewScheduleMode);
                widget.setData(item);
                row.addView(widget, new LayoutParams(length * pixelPerMinute, LayoutParams.WRAP_CONTENT));
                if (end != null) lineEnd = end;
            }
            rows.addView(row);
        }
    }

    private static int minutes(Date from, Date to) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
    }
}
