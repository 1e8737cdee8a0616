/*
 * onCreate parses the schedule, registers scheduleChangeReceiver, and, on first creation only,
 * loads the schedule's maps and then opens the matching fragment. The public day maps are filled
 * from outside this class. Here they are only read and updated. A broadcast goes to
 * onScheduleChanged, which flips the session's added flag in both maps and redraws the fragment
 * shown. onDestroy unregisters the receiver only when onCreate got far enough to register it.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.ScheduleBuilderType;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.GridBuildScheduleFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.MyScheduleGridFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.MyScheduleNameDateFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.NameDateBuildScheduleFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One schedule: its sessions by day as a list, or its venues by day as a grid, as the schedule's
 * view type says. With IS_VIEW_SCHEDULE it shows the user's own schedule. The days already loaded
 * are kept here, so the fragments show a day again without asking the server, and a session added
 * or removed on another screen ("schedule_added"/"schedule_removed") is updated in them.
 */
public class ScheduleDetailActivity extends BaseActivity {
    /**
     * Intent extra key, also used as the fragment's argument key for the schedule JSON.
     */
    public static final String SCHEDULE_MODEL = "schedule_model";
    public static final String IS_VIEW_SCHEDULE = "is_view_schedule";

    /** The grid of each day loaded, by day ("yyyy-MM-dd"). */
    public final Map<String, List<ScheduleVenueModel>> venueScheduleMap = new HashMap<>();
    /** The sessions of each day loaded, by day ("yyyy-MM-dd"). */
    public final Map<String, List<ScheduleItemModel>> dateScheduleMap = new HashMap<>();

    /**
     * Stored and returned through its getter and setter; this class itself never reads it.
     */
    private String venueType;
    private ScheduleModel scheduleModel;
    private boolean viewSchedule;

    private final BroadcastReceiver scheduleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than "schedule_added" counts as a removal; only the two actions in
            // the filter arrive. A missing itemID reads as 0.
            onScheduleChanged(intent.getIntExtra("itemID", 0), "schedule_added".equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        scheduleModel = ConversionHelper.objectFromJson(getIntent().getStringExtra(SCHEDULE_MODEL), ScheduleModel.class);
        viewSchedule = getIntent().getBooleanExtra(IS_VIEW_SCHEDULE, false);
        // finish happens before the receiver is registered, which is why onDestroy checks
        // scheduleModel.
        if (scheduleModel == null) {
            finish();
            return;
        }
        setTitle(scheduleModel.getTitle());

        IntentFilter filter = new IntentFilter();
        filter.addAction("schedule_added");
        filter.addAction("schedule_removed");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, scheduleChangeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // On recreation the fragment manager restores the shown fragment, so the maps are not
        // fetched again.
        if (savedInstanceState == null) loadMapsAndShowSchedule();
    }

    /** The schedule's maps come first, so the fragment can offer them; without them it shows all the same. */
    private void loadMapsAndShowSchedule() {
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        RestContext.getScheduleMapsAsync(scheduleModel.getId(), response -> {
            // The activity may be closing when the answer arrives; then nothing is shown.
            if (isFinishing() || isDestroyed()) return;
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            ArrayList<MapModel> maps = new ArrayList<>();
            // A failed or non-list answer leaves maps empty, and the schedule still opens.
            if (response.isSuccess() && response instanceof List) {
                for (Object map : (List<?>) response) maps.add((MapModel) map);
            }
            showSchedule(maps);
        });
    }

    private void showSchedule(ArrayList<MapModel> maps) {
        Bundle args = new Bundle();
        // The schedule goes to the fragment as JSON, like the intent extra it came from.
        args.putString(SCHEDULE_MODEL, ConversionHelper.objectToJson(scheduleModel));
        args.putParcelableArrayList("maps", maps);
        Class<? extends Fragment> fragment;
        // Four cases: a grid schedule opens MyScheduleGridFragment when viewing one's own
        // schedule, else GridBuildScheduleFragment. Any other builder type opens
        // MyScheduleNameDateFragment or NameDateBuildScheduleFragment the same way.
        if (scheduleModel.getBuilderType() == ScheduleBuilderType.GRID) {
            fragment = viewSchedule ? MyScheduleGridFragment.class : GridBuildScheduleFragment.class;
        } else {
            fragment = viewSchedule ? MyScheduleNameDateFragment.class : NameDateBuildScheduleFragment.class;
        }
        getSegueBuilderTo(fragment).withArgs(args).segueTo();
    }

    public String getVenueType() {
        return venueType;
    }

    public void setVenueType(String venueType) {
        this.venueType = venueType;
    }

    /** Marks the session in every loaded day and redraws the day shown. */
    private void onScheduleChanged(int itemId, boolean added) {
        // Every loaded day is searched, and every item with the id is updated, not just the first.
        for (List<ScheduleItemModel> day : dateScheduleMap.values()) {
            for (ScheduleItemModel item : day) {
                if (item.getId() == itemId) item.setScheduleAdded(added);
            }
        }
        // Grid days nest sessions under venues, so each venue's list is checked too.
        for (List<ScheduleVenueModel> day : venueScheduleMap.values()) {
            for (ScheduleVenueModel venue : day) {
                for (ScheduleItemModel item : venue.getSchedules()) {
                    if (item.getId() == itemId) item.setScheduleAdded(added);
                }
            }
        }
        // Only the two build fragments are refreshed here. Another fragment in the frame gets the
        // updated data the next time it reads the maps.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment without a view has nothing to redraw, so it is skipped.
        if (shown instanceof NameDateBuildScheduleFragment && shown.getView() != null) {
            ((NameDateBuildScheduleFragment) shown).notifyDataSetChanged();
        } else if (shown instanceof GridBuildScheduleFragment && shown.getView() != null) {
            ((GridBuildScheduleFragment) shown).redrawGrid();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when scheduleModel is set matches the registration in onCreate, which
        // happens only then.
        if (scheduleModel != null) unregisterReceiver(scheduleChangeReceiver);
        super.onDestroy();
    }
}
