/*
 * Feeds ScheduleItemWidget rows to a RecyclerView. One adapter-wide flag chooses between the
 * add/remove mode and the view-schedule mode, and each bind pushes that flag and the row's session
 * into its widget.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.ScheduleItemWidget;

/**
 * A day's sessions, one ScheduleItemWidget each: with the add/remove toggle, or in view-schedule
 * mode (the user's own schedule) with the Join button.
 */
public class ScheduleItemAdapter extends BaseRecyclerViewAdapter<ScheduleItemModel, ScheduleItemAdapter.ItemViewHolder> {
    private boolean viewSchedule;

    public ScheduleItemAdapter(Context context) {
        super(context);
    }

    /**
     * Applies only to rows bound after the call; rows already on screen keep their mode until they
     * are bound again.
     */
    public void setViewSchedule(boolean viewSchedule) {
        this.viewSchedule = viewSchedule;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ScheduleItemWidget widget = new ScheduleItemWidget(getContext());
        // The widget is built in code, so it is given RecyclerView layout params here: full row
        // width and a height taken from its content.
        widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ScheduleItemModel item = getItem(position);
        if (item == null) return;
        // Mode and data are both set on every bind because a recycled widget still holds the mode
        // and data of its previous row.
        holder.widget.setViewScheduleMode(viewSchedule);
        holder.widget.setData(item);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ScheduleItemWidget widget;

        ItemViewHolder(ScheduleItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
