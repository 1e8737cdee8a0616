package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The group drawer's rows: a tick per group and, when doAddAll, a "select all" row first. A tap
 * ticks or unticks the group on screen; the drawer saves the ticked groups when the user applies.
 * An untick takes the group out of the saved selection at once, and unticking "select all"
 * clears it.
 */
public class GroupNavigationAdapter extends RecyclerView.Adapter<GroupNavigationAdapter.GroupViewHolder> {

    private final Context context;
    private final SharedPref prefs;
    private final boolean showOnlyForumEnabled;
    private final List<GroupItem> items = new ArrayList<>();
    /** Ticked rows, the "select all" row included when it is ticked. */
    private int totalSelectedItems;
    private boolean doAddAll;

    public GroupNavigationAdapter(Context context, SharedPref prefs, boolean showOnlyForumEnabled, int totalSelectedItems, boolean doAddAll) {
        this.context = context;
        this.prefs = prefs;
        this.showOnlyForumEnabled = showOnlyForumEnabled;
        this.totalSelectedItems = totalSelectedItems;
        this.doAddAll = doAddAll;
    }

    public void addAll(List<GroupItem> groups) {
        if (groups != null) items.addAll(groups);
    }

    public void clear() {
        items.clear();
    }

    public List<GroupItem> getItems() {
        return items;
    }

    public void setDoAddAll(boolean doAddAll) {
        this.doAddAll = doAddAll;
    }

    public void setTotalSelectedItems(int totalSelectedItems) {
        this.totalSelectedItems = totalSelectedItems;
    }

    /** Unticks every row (the saved selection is the drawer's to clear). */
    public void resetGroupFilter() {
        for (GroupItem item : items) item.setLocallySelected(false);
        totalSelectedItems = 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupViewHolder holder, int position) {
        GroupItem item = items.get(position);
        holder.name.setText(item.getTitle());
        if (item.isLocallySelected()) {
            holder.tick.setImageResource(R.drawable.check);
            AppUtils.changeImageViewTintColor(context, holder.tick);
        } else {
            holder.tick.setImageResource(R.drawable.uncheck);
            AppUtils.changeImageViewTintColor(context, holder.tick, Color.BLACK);
        }
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            if (doAddAll && at == 0) {
                toggleAll();
            } else {
                toggle(items.get(at));
            }
            notifyDataSetChanged();
        });
    }

    private void toggleAll() {
        boolean select = !items.get(0).isLocallySelected();
        for (GroupItem item : items) item.setLocallySelected(select);
        totalSelectedItems = select ? items.size() : 0;
        if (!select) prefs.clearGroupList(showOnlyForumEnabled);
    }

    private void toggle(GroupItem item) {
        boolean select = !item.isLocallySelected();
        item.setLocallySelected(select);
        totalSelectedItems += select ? 1 : -1;
        if (!select) prefs.removeItemIfExist(idOf(item), showOnlyForumEnabled);
        if (doAddAll) {
            // "select all" is ticked exactly while every group is
            GroupItem all = items.get(0);
            boolean allTicked = true;
            for (int i = 1; i < items.size(); i++) {
                if (!items.get(i).isLocallySelected()) {
                    allTicked = false;
                    break;
                }
            }
            if (all.isLocallySelected() != allTicked) {
                all.setLocallySelected(allTicked);
                totalSelectedItems += allTicked ? 1 : -1;
            }
        }
    }

    /** The forum keys its groups by _id, the feed by cms_id. */
    private String idOf(GroupItem item) {
        return String.valueOf(showOnlyForumEnabled ? item.get_id() : item.getCms_id());
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView tick;

        GroupViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_group_name);
            tick = view.findViewById(R.id.iv_selected);
        }
    }
}
