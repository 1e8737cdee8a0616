package com.obvomex.ObvoMex.ui.schedulebuilder.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.ui.schedulebuilder.listeners.OnDateSelectedListener;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The days of a schedule, from its first to its last, as a row of tappable days. One day is
 * selected at a time: the one restored with setSelectedPositions, else today when the schedule
 * runs today, else the first. Each selection (the first one included) is told to the
 * OnDateSelectedListener as "yyyy-MM-dd".
 */
public class ScheduleCalenderWidget extends HorizontalScrollView {
    private final LinearLayout days;
    private final List<String> dates = new ArrayList<>();
    private OnDateSelectedListener onDateSelectedListener;
    private int selectedPosition = -1;

    public ScheduleCalenderWidget(Context context) {
        this(context, null);
    }

    public ScheduleCalenderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        days = new LinearLayout(context);
        days.setOrientation(LinearLayout.HORIZONTAL);
        addView(days);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /** The day to select when the days are set (a position kept from before), -1 for none. */
    public void setSelectedPositions(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The selected day, "yyyy-MM-dd", or null before any day is set. */
    public String getSelectedDate() {
        return selectedPosition >= 0 && selectedPosition < dates.size() ? dates.get(selectedPosition) : null;
    }

    /** Shows the days from start to end (both "yyyy-MM-dd"; an end before the start shows the start) and selects one. */
    public void setDate(String startDate, String endDate) {
        dates.clear();
        days.removeAllViews();
        Calendar day = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        try {
            day.setTime(DateUtils.DOB_DATE_FORMAT.parse(startDate));
            last.setTime(DateUtils.DOB_DATE_FORMAT.parse(endDate));
        } catch (ParseException | NullPointerException e) {
            return;
        }
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        SimpleDateFormat dayOfMonth = new SimpleDateFormat("d MMM", Locale.getDefault());
        do {
            Date date = day.getTime();
            final int position = dates.size();
            dates.add(DateUtils.DOB_DATE_FORMAT.format(date));
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setText(weekday.format(date) + "\n" + dayOfMonth.format(date));
            cell.setOnClickListener(v -> select(position));
            days.addView(cell, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.schedule_day_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (!day.after(last));

        int position = selectedPosition;
        if (position < 0 || position >= dates.size()) {
            position = dates.indexOf(DateUtils.DOB_DATE_FORMAT.format(new Date()));
        }
        select(Math.max(position, 0));
    }

    private void select(int position) {
        selectedPosition = position;
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        int selectedColor = TextUtils.isEmpty(theme.getSelectionColor()) ? Color.BLACK : Color.parseColor(theme.getSelectionColor());
        int textColor = TextUtils.isEmpty(theme.getTextColor()) ? Color.DKGRAY : Color.parseColor(theme.getTextColor());
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView cell = (TextView) days.getChildAt(i);
            cell.setSelected(i == position);
            cell.setTextColor(i == position ? selectedColor : textColor);
            cell.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(dates.get(position));
    }
}
