/*
 * Shows one schedule as a list of items for a date picked on a calendar, the list counterpart of
 * the grid fragment. onViewCreated reads the schedule JSON and optional map list from the
 * arguments, colours the header from the theme, builds the RecyclerView adapter and gives the
 * calendar the schedule's date range. Each pick goes through onDateSelected to getScheduleDetail,
 * which serves the date from the host ScheduleDetailActivity's dateScheduleMap or requests it over
 * REST, caches the response and renders it through setListData. queriedDate marks the date whose
 * result may still be drawn, so responses that arrive after the user has moved on only fill the
 * cache.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.MapsListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleSearchActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.ScheduleItemAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.listeners.OnDateSelectedListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.ScheduleCalenderWidget;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NameDateBuildScheduleFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener {
    private ScheduleModel scheduleModel;
    private ScheduleCalenderWidget calenderWidget;
    /**
     * Protected so that subclasses can reach the empty message and the list adapter directly.
     */
    protected TextView tvGridMessage;
    protected ScheduleItemAdapter adapter;
    private ProgressBar progressBar;
    private ArrayList<MapModel> mapList;
    /**
     * Calendar position of the last pick, -1 before any; restored into the calendar when the view
     * is rebuilt on the same instance.
     */
    private int selectedCalPosition = -1;
    /**
     * Date awaited or shown; the empty string means none, and callbacks compare against it before
     * drawing.
     */
    private String queriedDate;

    /**
     * The bundle must carry "schedule_model" as a JSON string and may carry "maps".
     */
    public static NameDateBuildScheduleFragment getInstance(Bundle bundle) {
        NameDateBuildScheduleFragment fragment = new NameDateBuildScheduleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_date_build_schedule, container, false);
        // The background is recoloured only when the theme supplies a non-empty colour string for
        // Color.parseColor.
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

        scheduleModel = ConversionHelper.objectFromJson(getArguments().getString("schedule_model"), ScheduleModel.class);
        mapList = getArguments().getParcelableArrayList("maps");

        TextView tvTitle = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_title);
        TextView tvCity = view.findViewById(R.id.tv_city);
        TextView tvSearch = view.findViewById(R.id.tv_search);
        TextView tvViewMap = view.findViewById(R.id.tv_view_maps);
        calenderWidget = view.findViewById(R.id.schedule_calender);
        progressBar = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        tvGridMessage = view.findViewById(R.id.tv_grid_message);

        tvSearch.setOnClickListener(this);

        // Without maps the link stays hidden and has no listener, so openMapActivity only runs
        // with a non-empty list.
        if (mapList != null && !mapList.isEmpty()) {
            tvViewMap.setVisibility(View.VISIBLE);
            tvViewMap.setOnClickListener(this);
        } else {
            tvViewMap.setVisibility(View.GONE);
        }

        // Only the header colour is applied here; there is no learn-more link to take the
        // selection colour.
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        if (!TextUtils.isEmpty(theme.getHeaderColor())) {
            int color = Color.parseColor(theme.getHeaderColor());
            tvTitle.setTextColor(color);
            tvCity.setTextColor(color);
            tvViewMap.setTextColor(color);
            AppUtils.setTextViewDrawableColor(tvViewMap, color);
        }


        // Cleared so that the first calendar pick after the view is rebuilt is not skipped as a
        // repeat.
        queriedDate = "";
        tvTitle.setText(scheduleModel.getTitle());

        if (!TextUtils.isEmpty(scheduleModel.getLocation())) {
            tvCity.setText(scheduleModel.getLocation());
        } else {
            tvCity.setVisibility(View.GONE);
        }

        //setup recycler view
        setupRecyclerView(view);


        // The adapter is built just above because getScheduleDetail and setListData use it as soon
        // as a date is picked.
        calenderWidget.setOnDateSelectedListener(this);

        calenderWidget.setSelectedPositions(selectedCalPosition);
        calenderWidget.setDate(scheduleModel.getStartDate(), scheduleModel.getEndDate());
    }

    /**
     * The adapter is told the view-schedule mode before it is attached, so the first rows already
     * use the right mode.
     */
    private void setupRecyclerView(@NonNull View view) {
        RecyclerView rvSchedules = view.findViewById(R.id.rv_schedules);
        rvSchedules.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new ScheduleItemAdapter(getContext());
        adapter.setViewSchedule(getIsViewSchedule());
        rvSchedules.setAdapter(adapter);
    }

    @Override
    public void onDateSelected(String date) {
        selectedCalPosition = calenderWidget.getSelectedPosition();
        getScheduleDetail(date);
    }

    protected void getScheduleDetail(String selectedDate) {
        // A repeat pick of the date already loading or shown is ignored.
        if (selectedDate.equals(queriedDate)) {
            return;
        }
        queriedDate = selectedDate;
        // Cached dates are drawn at once from the host activity's map; any other host always goes
        // to the network.
        if (getLifecycleActivity() instanceof ScheduleDetailActivity &&
                ((ScheduleDetailActivity) getLifecycleActivity()).
                        dateScheduleMap.containsKey(selectedDate)) {
            progressBar.setVisibility(View.GONE);
            setListData(((ScheduleDetailActivity) getLifecycleActivity()).
                    dateScheduleMap.get(selectedDate));

        } else {
            // Old rows are cleared and the spinner shown so the previous date's items are not
            // displayed while the new date loads.
            adapter.clearData();
            progressBar.setVisibility(View.VISIBLE);
            tvGridMessage.setVisibility(View.GONE);

            // The calendar string is parsed with DOB_DATE_FORMAT and formatted with
            // DateUtils.ISO_FORMAT; on a parse failure searchDate stays null and the request still
            // goes out.
            String searchDate = null;
            try {
                Date date = DateUtils.DOB_DATE_FORMAT.parse(selectedDate);
                searchDate = DateUtils.ISO_FORMAT.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            RestContext.getNameDateScheduleDetailsAsync(scheduleModel.getId(), searchDate, new OnResultListener<Response>() {
                @Override
                public void onResult(@NonNull Response response) {
                    // A response after detach or view teardown is dropped before any view is
                    // touched.
                    if (getLifecycleActivity() == null || !isAlive()) {
                        return;
                    }
                    if (!response.isSuccess()) {
                        // Only an error for the current date shows a message and clears
                        // queriedDate, so the same date can be retried by picking it again.
                        if (queriedDate.equals(selectedDate)) {
                            queriedDate = "";
                            progressBar.setVisibility(View.GONE);
                            showResponseError(response);
                        }

                    } else {
                        // Items are cached in server order, without sorting, and cached even if
                        // the user has already moved to another date.
                        ResponseList<ScheduleItemModel> list = (ResponseList<ScheduleItemModel>) response;
                        if (getLifecycleActivity() instanceof ScheduleDetailActivity) {
                            ((ScheduleDetailActivity) getLifecycleActivity()).
                                    dateScheduleMap.put(selectedDate, list);

                        }
                        // Only the response for the date still awaited draws; stale responses
                        // leave the screen unchanged.
                        if (queriedDate.equals(selectedDate)) {
                            progressBar.setVisibility(View.GONE);
                            setListData(list);
                        }
                    }
                }
            });

        }
    }

    /**
     * The adapter is cleared in both branches so rows from a previous date never remain; an empty
     * list shows only the message.
     */
    protected void setListData(List<ScheduleItemModel> list) {
        if (list.isEmpty()) {
            adapter.clearData();
            tvGridMessage.setVisibility(View.VISIBLE);
        } else {
            tvGridMessage.setVisibility(View.GONE);
            adapter.clearData();
            adapter.addAll(list);
        }
    }

    /**
     * Lets the host ask for the current rows to be redrawn without reloading any data.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * This class always returns false; subclasses can override it, which changes both the adapter
     * mode and the flag sent to search.
     */
    protected boolean getIsViewSchedule() {
        return false;
    }


    @Override
    public void onClick(View v) {
        // Search and maps share this listener and are told apart by view id.
        int id = v.getId();
        if (id == R.id.tv_search) {
            openSearchActivity();
        } else if (id == R.id.tv_view_maps) {
            openMapActivity();
        }

    }

    private void openMapActivity() {
        Intent mapIntent = new Intent(getContext(), MapsListActivity.class);
        // Only the map list is passed to the maps screen.
        mapIntent.putExtra("maps", mapList);
        startActivity(mapIntent);
    }

    public String getSelectedDate() {
        return calenderWidget.getSelectedDate();
    }

    protected void openSearchActivity() {
        Intent searchIntent = new Intent(getContext(), ScheduleSearchActivity.class);
        // The schedule is sent back out as JSON together with the view-mode flag.
        searchIntent.putExtra("schedule_model", ConversionHelper.objectToJson(scheduleModel));
        searchIntent.putExtra("is_view_schedile", getIsViewSchedule());
        startActivity(searchIntent);
    }
}
