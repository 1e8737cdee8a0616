/*
 * Shows one schedule as a grid of venues for a date picked on a calendar. onViewCreated reads the
 * schedule (JSON) and optional map list from the arguments, colours the header from the session's
 * schedule builder theme, and gives the calendar widget the schedule's start and end dates. The
 * calendar reports picks through onDateSelected, which calls getScheduleDetail. That method
 * renders from the host ScheduleDetailActivity's venueScheduleMap cache, or requests the date over
 * REST, sorts the result by venue, caches it and renders it through setGridViewData. The field
 * queriedDate marks the date whose result may still be drawn, so a late response for an older date
 * only fills the cache.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.MapsListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleSearchActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.listeners.OnDateSelectedListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.GridViewWidget;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.ScheduleCalenderWidget;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GridBuildScheduleFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener {
    private ScheduleModel scheduleModel;
    private ScheduleCalenderWidget calenderWidget;
    private GridViewWidget gridViewWidget;
    private ProgressBar progressBar;
    private TextView tvGridMessage;
    private ArrayList<MapModel> mapList;

    /**
     * Calendar position of the last picked date, or -1 before any pick; onViewCreated passes it
     * back to the calendar so a recreated view keeps the same selection while this fragment
     * instance lives.
     */
    private int selectedCalPosition = -1;
    /**
     * Date the screen is waiting for or showing; the empty string means none, so the first pick of
     * any date always loads and callbacks for other dates never draw.
     */
    private String queriedDate;


    /**
     * The bundle must carry "schedule_model" as a JSON string; "maps" is optional and decides
     * whether the map link is shown.
     */
    public static GridBuildScheduleFragment getInstance(Bundle bundle) {
        GridBuildScheduleFragment fragment = new GridBuildScheduleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected ScheduleModel getScheduleModel() {
        return scheduleModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_build_schedule, container, false);
        // The background is only recoloured when the theme gives a non-empty colour; the string
        // goes straight to Color.parseColor, which reads forms such as #RRGGBB.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().
                getScheduleBuilderTheme().getBgColor())) {
            view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root).setBackgroundColor(Color.parseColor(AppSession.getInstance().
                    getObvoMexClient().
                    getScheduleBuilderTheme().getBgColor()));
        }
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //get Arguments data
        scheduleModel = ConversionHelper.objectFromJson(getArguments().getString("schedule_model"), ScheduleModel.class);
        mapList = getArguments().getParcelableArrayList("maps");

        TextView tvTitle = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_title);
        TextView tvCity = view.findViewById(R.id.tv_city);
        TextView tvSearch = view.findViewById(R.id.tv_search);
        TextView tvViewMap = view.findViewById(R.id.tv_view_maps);
        TextView tvLearnMore = view.findViewById(R.id.tv_learn_more);
        calenderWidget = view.findViewById(R.id.schedule_calender);
        gridViewWidget = view.findViewById(R.id.grid_view);
        progressBar = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        tvGridMessage = view.findViewById(R.id.tv_grid_message);

        // This class returns false here; a subclass that overrides isViewSchedule switches the
        // grid and the search screen into view mode together.
        gridViewWidget.setViewScheduleMode(isViewSchedule());
        tvSearch.setOnClickListener(this);

        // The map link is hidden and gets no listener when there are no maps, so openMapActivity
        // only runs with a non-empty list.
        if (mapList != null && !mapList.isEmpty()) {
            tvViewMap.setVisibility(View.VISIBLE);
            tvViewMap.setOnClickListener(this);
        } else {
            tvViewMap.setVisibility(View.GONE);
        }

        // The learn-more link exists only when the schedule enables its landing page; its colour
        // comes from the theme's selection colour below.
        if (scheduleModel.isEnableLandingPage()) {
            tvLearnMore.setVisibility(View.VISIBLE);
            tvLearnMore.setOnClickListener(this);
        } else {
            tvLearnMore.setVisibility(View.GONE);
        }

        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        if (!TextUtils.isEmpty(theme.getHeaderColor())) {
            int color = Color.parseColor(theme.getHeaderColor());
            tvTitle.setTextColor(color);
            tvCity.setTextColor(color);
            tvViewMap.setTextColor(color);
            AppUtils.setTextViewDrawableColor(tvViewMap, color);
        }

        if (!TextUtils.isEmpty(theme.getSelectionColor())) {
            int color = Color.parseColor(theme.getSelectionColor());
            tvLearnMore.setTextColor(color);
        }

        // Reset before the calendar is set up so that the equality check in getScheduleDetail does
        // not skip the first selection after the view is rebuilt.
        queriedDate = "";
        tvTitle.setText(scheduleModel.getTitle());

        if (!TextUtils.isEmpty(scheduleModel.getLocation())) {
            tvCity.setText(scheduleModel.getLocation());
        } else {
            tvCity.setVisibility(View.GONE);
        }


        calenderWidget.setOnDateSelectedListener(this);

        // The stored position is handed over before setDate so the calendar can restore the
        // earlier pick when it builds its dates.
        calenderWidget.setSelectedPositions(selectedCalPosition);
        calenderWidget.setDate(scheduleModel.getStartDate(), scheduleModel.getEndDate());


    }

    protected void getScheduleDetail(String selectedDate) {
        // Picking the date already shown or already loading does nothing, which keeps repeated
        // taps from sending duplicate requests.
        if (selectedDate.equals(queriedDate)) {
            return;
        }
        queriedDate = selectedDate;

        // The cache lives on the host activity, so it outlives this view, and only a
        // ScheduleDetailActivity host can serve a date without a network call.
        if (getLifecycleActivity() instanceof ScheduleDetailActivity &&
                ((ScheduleDetailActivity) getLifecycleActivity()).
                        venueScheduleMap.containsKey(selectedDate)) {
            progressBar.setVisibility(View.GONE);
            setGridViewData(((ScheduleDetailActivity) getLifecycleActivity()).
                    venueScheduleMap.get(selectedDate));


        } else {
            progressBar.setVisibility(View.VISIBLE);
            gridViewWidget.setVisibility(View.GONE);
            tvGridMessage.setVisibility(View.GONE);
            // The calendar date is parsed with DOB_DATE_FORMAT and written as a UTC ISO-8601
            // timestamp with milliseconds; if parsing fails the stack trace is printed and the
            // request is still sent with a null date.
            String searchDate = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = DateUtils.DOB_DATE_FORMAT.parse(selectedDate);
                searchDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            RestContext.getGridScheduleDetailsAsync(scheduleModel.getId(), searchDate, new OnResultListener<Response>() {
                @Override
                public void onResult(@NonNull Response response) {
                    // The response may arrive after the fragment is detached or its view is gone;
                    // touching the views then would fail, so the result is dropped.
                    if (getLifecycleActivity() == null || !isAlive()) {
                        return;
                    }
                    if (!response.isSuccess()) {
                        // Errors for a date the user has left are ignored; for the current date,
                        // queriedDate is cleared so picking the same date again retries.
                        if (selectedDate.equals(queriedDate)) {
                            queriedDate = "";
                            progressBar.setVisibility(View.GONE);
                            showResponseError(response);
                        }
                    } else {
                        Bundle bundle = response.getExtraResponseData();
                        // The server can send a venue type in the extra data; it is kept on the
                        // host activity and later read back as the grid's venue label in
                        // setGridViewData.
                        if (bundle != null && bundle.containsKey("venue_type")) {
                            if (getLifecycleActivity() != null) {
                                ((ScheduleDetailActivity) getLifecycleActivity()).setVenueType(bundle.getString("venue_type"));
                            }
                        }
                        ResponseList<ScheduleVenueModel> list = (ResponseList<ScheduleVenueModel>) response;
                        // Venues are sorted by name without regard to case, so "alpha" comes
                        // before "Beta" even though 'B' sorts before 'a' in plain string order.
                        Collections.sort(list, new Comparator<ScheduleVenueModel>() {
                            @Override
                            public int compare(ScheduleVenueModel o1, ScheduleVenueModel o2) {
                                return o1.getVenue().compareToIgnoreCase(o2.getVenue());
                            }
                        });
                        // The result is cached even when the user has moved to another date, so
                        // returning to this date later is served from the cache.
                        if (getLifecycleActivity() instanceof ScheduleDetailActivity) {
                            ((ScheduleDetailActivity) getLifecycleActivity()).venueScheduleMap.put(selectedDate, list);

                        }

                        // Only the response for the date still awaited hides the spinner and
                        // draws; an older response that arrives late leaves the current screen
                        // alone.
                        if (queriedDate.equals(selectedDate)) {
                            progressBar.setVisibility(View.GONE);

                            setGridViewData(list);

                        }
                    }
                }
            });

        }
    }

    /**
     * An empty list shows the message view instead of the grid; a non-empty one sets the venue
     * label from the host activity, which must be a ScheduleDetailActivity, and passes queriedDate
     * so the grid knows which date it shows.
     */
    protected void setGridViewData(List<ScheduleVenueModel> list) {
        if (list.isEmpty()) {
            tvGridMessage.setVisibility(View.VISIBLE);
            gridViewWidget.setVisibility(View.GONE);
        } else {
            gridViewWidget.setVenueTypeText(((ScheduleDetailActivity) getLifecycleActivity()).getVenueType());
            gridViewWidget.setData(list, queriedDate);
            gridViewWidget.setVisibility(View.VISIBLE);
            tvGridMessage.setVisibility(View.GONE);
        }
    }


    public String getSelectedDate() {
        return calenderWidget.getSelectedDate();
    }

    @Override
    public void onDateSelected(String date) {
        // The position is saved before loading so that a rebuilt view can restore this pick.
        selectedCalPosition = calenderWidget.getSelectedPosition();
        getScheduleDetail(date);
    }

    /**
     * Redraws the calendar's current date from the activity cache without a network call; if that
     * date is not cached yet, nothing changes.
     */
    public void redrawGrid() {
        String date = calenderWidget.getSelectedDate();
        if (getLifecycleActivity() instanceof ScheduleDetailActivity) {
            List<ScheduleVenueModel> list = ((ScheduleDetailActivity) getLifecycleActivity())
                    .venueScheduleMap.get(date);
            if (list != null) {
                setGridViewData(list);
            }
        }
    }

    protected boolean isViewSchedule() {
        return false;
    }


    @Override
    public void onClick(View v) {
        // One listener serves all three links and tells them apart by view id.
        int id = v.getId();
        if (id == R.id.tv_learn_more) {
            ApplicationPager.openScheduleEventActivity(getContext(), scheduleModel.getId());
        } else if (id == R.id.tv_view_maps) {
            openMapActivity();
        } else if (id == R.id.tv_search) {
            openSearchActivity();
        }

    }

    private void openMapActivity() {
        Intent mapIntent = new Intent(getContext(), MapsListActivity.class);
        mapIntent.putExtra("title", scheduleModel.getTitle());
        // The title and the same map list received in the arguments go to the maps screen.
        mapIntent.putExtra("maps", mapList);
        startActivity(mapIntent);
    }

    protected void openSearchActivity() {
        Intent searchIntent = new Intent(getContext(), ScheduleSearchActivity.class);
        // The schedule goes back out as JSON together with the view-mode flag, so the search
        // screen gets the same data this fragment was built from.
        searchIntent.putExtra("schedule_model", ConversionHelper.objectToJson(scheduleModel));
        searchIntent.putExtra("is_view_schedile", isViewSchedule());
        startActivity(searchIntent);
    }
}
