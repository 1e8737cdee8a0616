/*
 * Draws the genre picker's tick rows from a list of genres and a set of selected ids kept as
 * strings. The caller owns that set and changes it, typically from its row tap handler, which gets
 * only the view and a position. It then refreshes the adapter itself, because setting the set does
 * not redraw. Each bind works out the ticks again from the set, so a row never keeps a stale
 * state.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The genre picker's rows: each genre with a tick when it is among the selected ids; the "select
 * all" row (id 1001) is ticked when every genre is.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    /** Told which row was tapped. */
    public interface OnItemClickListner {
        /**
         * Only the view and position are passed; the caller looks the genre up through getItems.
         */
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final List<GenreItem> items = new ArrayList<>();
    /**
     * Holds ids as strings, so a genre with id 7 matches the entry "7".
     */
    private Set<String> selected = new HashSet<>();
    private OnItemClickListner listener;

    public GenreAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<GenreItem> genres) {
        if (genres != null) items.addAll(genres);
        // Appends to the list rather than replacing it, and redraws at once.
        notifyDataSetChanged();
    }

    /** The selected genre ids; the adapter reads this same set when it draws. */
    public void addSetSelectedList(Set<String> selectedIds) {
        // Stored without copying and without a redraw; a null set becomes empty, which leaves
        // every ordinary row unticked.
        selected = selectedIds == null ? new HashSet<>() : selectedIds;
    }

    public List<GenreItem> getItems() {
        // The live list, not a copy; changes made through it are seen on the next bind.
        return items;
    }

    public void setOnItemClickListener(OnItemClickListner listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GenreViewHolder holder, int position) {
        GenreItem genre = items.get(position);
        holder.name.setText(genre.getName());
        // The all-genres row's tick comes from AppUtils.isAllSelected over the whole list and the
        // set, not from its own id being in the set.
        boolean ticked = genre.getId() == AppDelegate.ALL_GENRES_ID
                ? AppUtils.isAllSelected(items, selected)
                : selected.contains(String.valueOf(genre.getId()));
        holder.check.setImageResource(ticked ? R.drawable.check : R.drawable.uncheck);
        // The selected state is set alongside the image, so selector drawables and state checks
        // agree with the tick.
        holder.check.setSelected(ticked);
        holder.itemView.setOnClickListener(v -> {
            // The position at tap time is used; NO_POSITION while the row is leaving the list
            // skips the callback.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView check;

        GenreViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_genre_name);
            check = itemView.findViewById(R.id.iv_genre_check);
        }
    }
}
