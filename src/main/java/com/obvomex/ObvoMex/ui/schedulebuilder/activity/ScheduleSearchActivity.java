/*
 * onCreate parses the schedule, sets up the result list and its adapter, and wires the keyboard's
 * search action to search. search clears the old results, shows progress, and sends the text to
 * searchSchedulesAsync. The callback drops any answer whose text is no longer queried. Otherwise
 * it keeps all found sessions, or in view-schedule mode only those marked as added, and shows the
 * empty message when none remain.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.ScheduleItemAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds sessions of one schedule (extra "schedule_model", JSON) by title, venue or presenter, on
 * any of its days. From the user's own schedule ("is_view_schedile") only the sessions they added
 * are found, with their Join buttons.
 */
public class ScheduleSearchActivity extends BaseActivity {
    private ScheduleModel scheduleModel;
    private boolean viewSchedule;
    private ScheduleItemAdapter adapter;
    private TextView tvMessage;
    private View progressBar;
    /** The text of the latest search; answers to older ones are dropped. */
    private String queried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);
        scheduleModel = ConversionHelper.objectFromJson(getIntent().getStringExtra("schedule_model"), ScheduleModel.class);
        viewSchedule = getIntent().getBooleanExtra("is_view_schedile", false);
        if (scheduleModel == null) {
            finish();
            return;
        }
        setTitle(scheduleModel.getTitle());
        tvMessage = findViewById(R.id.tv_message);
        progressBar = findViewById(R.id.progressbar);
        RecyclerView list = findViewById(R.id.rv_schedules);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleItemAdapter(this);
        // The adapter gets the mode so its rows match the user's own schedule.
        adapter.setViewSchedule(viewSchedule);
        list.setAdapter(adapter);

        EditText search = findViewById(R.id.et_search);
        search.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // IME_NULL also covers the Enter key; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    private void search(final String text) {
        // A blank query does nothing, and the previous results stay.
        if (StringUtils.isBlank(text)) return;
        // Set before the request, so the callback can tell whether its text is still the latest
        // one.
        queried = text;
        adapter.clearData();
        tvMessage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RestContext.searchSchedulesAsync(scheduleModel.getId(), text, response -> {
            // For example, the user searches "keynote", then "panel". A late answer for "keynote"
            // then finds queried equal to "panel" and is dropped; the answer for "panel" hides the
            // progress bar.
            if (isFinishing() || !text.equals(queried)) return;
            progressBar.setVisibility(View.GONE);
            // After an error, the list stays cleared and the empty message stays hidden.
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            List<ScheduleItemModel> found = new ArrayList<>();
            for (Object o : (List<?>) response) {
                ScheduleItemModel item = (ScheduleItemModel) o;
                // In view-schedule mode, sessions not added by the user are left out, even though
                // the server returned them.
                if (!viewSchedule || item.isScheduleAdded()) found.add(item);
            }
            adapter.addAll(found);
            // The message shows when nothing is left after filtering, whether or not the server
            // found anything.
            tvMessage.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
