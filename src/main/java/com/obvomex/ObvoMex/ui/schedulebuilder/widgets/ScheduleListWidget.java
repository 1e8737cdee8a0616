/*
 * Shows the schedules of one schedule type in a horizontal list that loads more pages as the user
 * scrolls. setData resets paging, clears the adapter and shows the first batch that comes inside
 * the type model; the scroll listener then asks the server for the next page by the type's id. A
 * batch smaller than PAGE_SIZE stops further loads. setData must run before any load, because
 * loadMoreData reads scheduleTypeModel. Tapping an item's root layout opens its detail screen.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.ScheduleAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.List;

public class ScheduleListWidget extends FrameLayout implements OnSubItemClickListener<ScheduleModel> {

    /**
     * A batch with fewer items than this counts as the last page: 3 items ends paging, 5 lets the
     * next page load.
     */
    private static final int PAGE_SIZE = 5;

    private TextView tvTitle;

    private ScheduleAdapter adapter;
    private RecyclerViewEndlessScrollListener endlessScrollListener;

    /**
     * Number of the last page added to the list; it moves forward only after a successful
     * response, so a failed load asks for the same page again.
     */
    private int page = 1;

    private ScheduleTypeModel scheduleTypeModel;

    public ScheduleListWidget(Context context) {
        super(context);
        init();
    }

    public ScheduleListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_schedule_events_list, this, true);

        tvTitle = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_title);
        // An empty header colour keeps the layout's colour for the title.
        String color = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor();

        if (!TextUtils.isEmpty(color)) {
            tvTitle.setTextColor(Color.parseColor(color));
        }

        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        RecyclerView rvList = findViewById(R.id.rvEvents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvList.setLayoutManager(layoutManager);

        adapter = new ScheduleAdapter(getContext());
        adapter.setOnSubItemClickListener(this);
        rvList.setAdapter(adapter);

        endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {

            @Override
            public void onLoadFromTop() {

            }

            @Override
            public void onLoadMore(int current_page, int direction) {
                // Uses the widget's own page counter and not the listener's current_page, so the
                // request always follows the last page that loaded.
                loadMoreData(page + 1);
            }

            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onScroll(int visibleItemCount) {

            }
        };
        endlessScrollListener.setVisibleThreshold(1);

        // Adding scroll listener to auto load more data
        rvList.addOnScrollListener(endlessScrollListener);
    }

    private void loadMoreData(int page) {
        RestContext.getSchedulesAsync(scheduleTypeModel.getId(), page, new OnResultListener<Response>() {
            @Override
            public void onResult(Response data) {
                if (data.isSuccess()) {
                    ScheduleListWidget.this.page = page;
                    // Assumes the successful response is a ResponseList of ScheduleModel items,
                    // which can be used directly as a List.
                    List<ScheduleModel> dataList = ((ResponseList<ScheduleModel>) data);

                    if (dataList.size() < PAGE_SIZE) {
                        endlessScrollListener.pagesFinished();
                    }

                    if (!dataList.isEmpty()) {
                        setScheduleData(dataList);
                    }
                }

                // Called on failure too, so the listener can trigger another load on a later
                // scroll.
                endlessScrollListener.loaded();
            }
        });

    }

    public void setData(ScheduleTypeModel data) {
        this.scheduleTypeModel = data;
        this.page = 1;
        // Resets the listener's stored item count together with the page number, because the
        // adapter is cleared and the new type starts its paging from the beginning.
        endlessScrollListener.setPreviousTotalItemCount(0);

        tvTitle.setText(data.getName());
        adapter.clearData();
        setScheduleData(data.getScheduleBuilderList());

        // The embedded first batch counts as page 1; if it is already short, no page 2 is ever
        // requested.
        if (data.getScheduleBuilderList().size() < PAGE_SIZE) {
            endlessScrollListener.pagesFinished();
        }
    }

    @Override
    public void onClick(View view, ScheduleModel data, int position) {
        // Only taps on an item's root layout open the detail screen; other sub-views of the item
        // are ignored here.
        if (view.getId() == R.id.fl_root_layout) {
            ApplicationPager.openScheduleDetailActivity(getContext(), data, false);
        }
    }

    private void setScheduleData(List<ScheduleModel> data) {
        adapter.addAll(data);
    }
}
