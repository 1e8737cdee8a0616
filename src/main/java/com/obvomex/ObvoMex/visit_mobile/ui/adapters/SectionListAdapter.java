/*
 * Shows a list of section entries in rows built from item_section_list. The adapter keeps its own
 * list, which setSectionList replaces whole. onBindViewHolder fills each row from its entry and
 * wires the tap. The placeholder address is read at bind time and the click listener at tap time,
 * so set both before rows appear.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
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
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.visit_mobile.models.ListSectionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a section's points of interest: picture (the section's icon when the entry has
 * none), name, address and distance. A tap on a row goes to the click listener with the entry.
 */
public class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Holds its own copy, so later changes to a caller's list do not reach the rows.
     */
    private final List<ListSectionEntry> sectionList = new ArrayList<>();
    private OnSubItemClickListener<ListSectionEntry> onSubItemClickListener;
    private String placeHolderUrl;

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<ListSectionEntry> listener) {
        this.onSubItemClickListener = listener;
    }

    /** The picture of rows whose entry has none of its own. */
    public void setPlaceHolderUrl(String placeHolderUrl) {
        this.placeHolderUrl = placeHolderUrl;
    }

    /**
     * A null list gives an empty list; every row is redrawn because the whole list may differ.
     */
    public void setSectionList(List<ListSectionEntry> list) {
        sectionList.clear();
        if (list != null) sectionList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ListSectionEntry entry = sectionList.get(position);
        holder.tvTitle.setText(entry.getTitle());
        holder.tvAddress.setText(entry.getAddress());
        // A row without an address hides that line instead of leaving a blank gap.
        holder.tvAddress.setVisibility(TextUtils.isEmpty(entry.getAddress()) ? View.GONE : View.VISIBLE);
        // AppUtils.getConcertPrice formats the distance number, which is then placed into the
        // text_poi_distance string.
        holder.tvDistance.setText(context.getString(R.string.text_poi_distance, AppUtils.getConcertPrice(entry.getDistanceFromCurrentLocation())));
        // An entry without its own image falls back to the section's icon; the thumb drawable
        // shows while the image loads and when the load fails.
        String image = TextUtils.isEmpty(entry.getImagePath()) ? placeHolderUrl : entry.getImagePath();
        Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb).error(R.drawable.thumb).into(holder.ivImage);
        holder.root.setOnClickListener(v -> {
            // The position is read when the row is tapped, because rows can move after binding.
            // NO_POSITION (a row being removed or not yet laid out) and a missing listener both
            // make the tap do nothing.
            int at = holder.getAdapterPosition();
            if (onSubItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onSubItemClickListener.onClick(v, sectionList.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView ivImage;
        final TextView tvTitle;
        final TextView tvAddress;
        final TextView tvDistance;

        /**
         * Each holder looks up its row views once and reuses them on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_section_root);
            ivImage = itemView.findViewById(R.id.iv_poi_image);
            tvTitle = itemView.findViewById(R.id.tv_poi_title);
            tvAddress = itemView.findViewById(R.id.tv_poi_address);
            tvDistance = itemView.findViewById(R.id.tv_poi_distance);
        }
    }
}
