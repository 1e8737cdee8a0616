/*
 * Fills a RecyclerView with ScheduleListWidget rows, one per ScheduleTypeModel; each widget
 * receives the whole type on bind and draws that type's schedules itself.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.ScheduleListWidget;

/**
 * The schedule builder's home: one row per schedule type, each a horizontal list of its schedules.
 */
public class ScheduleTypeAdapter extends BaseRecyclerViewAdapter<ScheduleTypeModel, ScheduleTypeAdapter.TypeViewHolder> {

    public ScheduleTypeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One new widget per holder; RecyclerView reuses it for whichever type is bound to that
        // row later.
        ScheduleListWidget widget = new ScheduleListWidget(getContext());
        // Created in code, so the row gets RecyclerView layout params here: parent width and
        // content height.
        widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TypeViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        ScheduleTypeModel type = getItem(position);
        // A null item is skipped, leaving a recycled widget showing its previous type.
        if (type != null) holder.widget.setData(type);
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder {
        final ScheduleListWidget widget;

        TypeViewHolder(ScheduleListWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
