/*
 * Binds schedule cards for a RecyclerView. Each row inflates item_schedule_card and fills it from
 * a ScheduleModel: the title, a date range and a picture loaded with Glide. Taps go to the base
 * adapter's sub-item click path with the item and its current position.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;

/**
 * The schedules of one type as cards (picture, title, dates); a tap on a card goes to the
 * OnSubItemClickListener with the card's root view (fl_root_layout).
 */
public class ScheduleAdapter extends BaseRecyclerViewAdapter<ScheduleModel, ScheduleAdapter.ScheduleViewHolder> {

    public ScheduleAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches the view
        // itself.
        return new ScheduleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {
        ScheduleModel schedule = getItem(position);
        // A null item leaves the recycled holder showing its previous row.
        if (schedule == null) return;
        holder.title.setText(schedule.getTitle());
        // Shows only the start date when either end is missing or both are equal; otherwise start
        // and end are joined by an en dash, e.g. start A and end B give "A – B".
        holder.dates.setText(schedule.getStartDate() == null || schedule.getEndDate() == null
                || schedule.getStartDate().equals(schedule.getEndDate())
                ? schedule.getStartDate() : schedule.getStartDate() + " – " + schedule.getEndDate());
        // The same drawable covers loading and a failed load, so a missing or failing image still
        // shows the placeholder.
        Glide.with(getContext()).load(schedule.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).into(holder.image);
        // The position is read when the tap happens, not when the row was bound, so it follows
        // moves made since binding.
        holder.itemView.setOnClickListener(v -> redirectToSubItemClick(v, schedule, holder.getAdapterPosition()));
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView dates;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_schedule_image);
            title = itemView.findViewById(R.id.tv_schedule_title);
            dates = itemView.findViewById(R.id.tv_schedule_dates);
        }
    }
}
