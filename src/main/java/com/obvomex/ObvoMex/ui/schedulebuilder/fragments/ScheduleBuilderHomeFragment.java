/*
 * Shows schedule types in a vertical list, fetching them a page at a time from
 * RestContext.getScheduleBuilderTypeAsync. onViewCreated requests page 1 with a progress dialog.
 * Each later page is requested by the endless scroll listener, which bumps the shared page counter
 * first and shows no dialog. Every successful page is appended to the adapter, and a page shorter
 * than PAGE_SIZE stops further loading. The same callback also decides whether the empty message
 * shows and whether a lone schedule opens directly.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.ScheduleTypeAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.List;

/**
 * Lists schedule types one page at a time. If the first page holds exactly one type with
 * exactly one schedule, that schedule's details open straight away.
 */
public class ScheduleBuilderHomeFragment extends BaseFragment {

    /**
     * Number of the last page requested; onLoadMore increments it before each request and
     * onViewCreated sets it back to 1.
     */
    private int page = 1;
    /**
     * A page with fewer items than this counts as the last one: a page of 3 ends paging, while a
     * page of 5 lets the next scroll request page n+1, which may then come back empty.
     */
    private static final int PAGE_SIZE = 5;

    private ScheduleTypeAdapter adapter;
    private RecyclerViewEndlessScrollListener endlessScrollListener;
    private TextView tvMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_view, container, false);
        initRecyclerView(view);

        FrameLayout flRoot = view.findViewById(R.id.fl_root);
        tvMessage = view.findViewById(R.id.tv_message);

        // The theme color is applied only when the string is non-empty, and it must be in a form
        // Color.parseColor accepts, such as #RRGGBB.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getBgColor()))
            flRoot.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getBgColor()));

        return view;
    }

    /**
     * Wires a vertical LinearLayoutManager, a new ScheduleTypeAdapter and the paging listener to
     * the list. The adapter and the listener are kept in fields because the response callback
     * appends to the adapter and ends paging on the listener.
     */
    private void initRecyclerView(View parent) {
        RecyclerView recyclerView = parent.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ScheduleTypeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored and the fragment's counter is
                // pre-incremented, so after page 1 the first call requests page 2.
                getScheduleData(++ScheduleBuilderHomeFragment.this.page, false);
            }

            @Override
            public void onLoadFromTop() {

            }

            @Override
            public void onScroll(int velocity) {

            }

            @Override
            public void onScrolledRecyclerView() {

            }
        };

        endlessScrollListener.setVisibleThreshold(1);
        recyclerView.addOnScrollListener(endlessScrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // A touch-down during a fling stops the scroll at once. Returning false means the
                // touch is not intercepted and still goes on to the list's children.
                if (e.getAction() == MotionEvent.ACTION_DOWN && rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    rv.stopScroll();
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting to 1 matches the new, empty adapter created in onCreateView, so a recreated
        // view starts paging over.
        page = 1;
        getScheduleData(page, true);
    }

    /**
     * The page parameter shadows the field. showProgress is true only for the first load, so the
     * dialog is shown and dismissed only in that case.
     */
    private void getScheduleData(int page, final boolean showProgress) {
        if (showProgress)
            showProgressDialog(R.string.dialog_msg_wait);

        RestContext.getScheduleBuilderTypeAsync(page, new OnResultListener<Response>() {

            @Override
            public void onResult(final Response response) {
                // The callback can arrive after the fragment has gone, so it returns before
                // touching any view.
                if (!isAlive() || getLifecycleActivity() == null) {
                    return;
                }

                if (showProgress)
                    dismissProgressDialog();

                if (!response.isSuccess()) {
                    // On failure nothing is appended and paging is not marked finished.
                    showResponseError(response);
                    return;
                }

                // Only a ResponseList changes the list; any other successful response is ignored.
                if (response instanceof ResponseList) {
                    ResponseList<ScheduleTypeModel> responseList = (ResponseList<ScheduleTypeModel>) response;
                    // The message shows only when no types have been loaded at all.
                    if (responseList.isEmpty() && adapter.getItemCount() == 0)
                        tvMessage.setVisibility(View.VISIBLE);
                    else
                        tvMessage.setVisibility(View.GONE);

                    // Items go after those from earlier pages, in the order the response holds
                    // them.
                    adapter.addAll(responseList);
                    if (responseList.size() < PAGE_SIZE) {
                        endlessScrollListener.pagesFinished();

                        // A single type holding a single schedule opens its details directly
                        if (page == 1 && responseList.size() == 1) {

                            // page here is the request's parameter, so this runs only for the
                            // first page. One type with one schedule opens it, while one type with
                            // two schedules, or with a null list, leaves the list on screen.
                            ScheduleTypeModel scheduleTypeModel = responseList.get(0);
                            List<ScheduleModel> scheduleList = scheduleTypeModel.getScheduleBuilderList();

                            if (scheduleList != null && scheduleList.size() == 1) {
                                ApplicationPager.openScheduleDetailActivity(getLifecycleActivity(), scheduleList.get(0), false);
                            }
                        }
                    }
                }
            }
        });
    }
}
