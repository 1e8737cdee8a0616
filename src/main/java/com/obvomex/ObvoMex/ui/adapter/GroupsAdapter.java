/*
 * Flattens two lists of groups into one row list, with a header string before each non-empty
 * section, and binds by each row's runtime type. Taps on a group's button, row and member count go
 * to a listener supplied at construction; which method the button calls depends on the membership
 * state. setBusy marks one group so its button is disabled, and setGroups clears that mark. Both
 * methods redraw every row.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups screen's list: a "your groups" section and a "more groups" section, each group with
 * its member count and a join, leave or "requested" button. The group being changed shows its
 * button disabled until the change is back.
 */
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told about taps on a group, its button and its member count.
     */
    public interface Listener {
        /**
         * Called for a group that is not joined and has no pending request.
         */
        void onJoinClick(GroupItem group);

        /**
         * Called for joined groups and for groups with a pending request alike.
         */
        void onLeaveClick(GroupItem group);

        void onGroupClick(GroupItem group);

        void onMembersClick(GroupItem group);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;

    private final Context context;
    private final Listener listener;
    /**
     * Mixed rows: String section headers and GroupItem groups, in display order.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Compared by identity, so a new GroupItem object with the same data does not count as busy.
     */
    private GroupItem busy;

    public GroupsAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setGroups(List<GroupItem> joined, List<GroupItem> available) {
        // Both lists must be non-null; an empty one adds neither its header nor rows, e.g. no
        // joined groups and three available ones give four rows.
        rows.clear();
        // The busy mark is dropped on reload, so every button starts enabled.
        busy = null;
        if (!joined.isEmpty()) {
            rows.add(context.getString(R.string.title_joined_groups));
            rows.addAll(joined);
        }
        if (!available.isEmpty()) {
            rows.add(context.getString(R.string.title_available_groups));
            rows.addAll(available);
        }
        notifyDataSetChanged();
    }

    /**
     * The group whose join or leave is under way (null: none).
     */
    public void setBusy(GroupItem group) {
        busy = group;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a GroupItem is drawn as a header.
        return rows.get(position) instanceof GroupItem ? TYPE_GROUP : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            // A header needs no view references, so an empty anonymous holder is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_groups_header, parent, false)) {
            };
        }
        return new GroupHolder(inflater.inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof GroupItem)) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        final GroupItem group = (GroupItem) row;
        GroupHolder h = (GroupHolder) holder;
        h.title.setText(group.getTitle());
        // The count both picks the plural form and fills the number into the text.
        h.members.setText(context.getResources().getQuantityString(R.plurals.group_members_count,
                group.getTotalMembersCount(), group.getTotalMembersCount()));
        h.members.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        h.locked.setVisibility(group.isLocked() ? View.VISIBLE : View.GONE);
        GroupItem.GroupState state = group.getMembership_status();
        switch (state) {
            case JOINED:
                h.button.setText(R.string.button_leave_group);
                h.button.setOnClickListener(v -> listener.onLeaveClick(group));
                break;
            case REQUESTED:
                h.button.setText(R.string.button_group_requested);
                // A pending request shows its own label but taps go to onLeaveClick, as for a
                // joined group.
                h.button.setOnClickListener(v -> listener.onLeaveClick(group));
                break;
            default:
                h.button.setText(R.string.button_join_group);
                h.button.setOnClickListener(v -> listener.onJoinClick(group));
                break;
        }
        // Disabled only for the very object passed to setBusy.
        h.button.setEnabled(busy == null || busy != group);
        h.itemView.setOnClickListener(v -> listener.onGroupClick(group));
        // The member count has its own click listener, so a tap on it goes to onMembersClick and
        // not to onGroupClick.
        h.members.setOnClickListener(v -> listener.onMembersClick(group));
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView members;
        final View locked;
        final Button button;

        GroupHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvGroupTitle);
            members = view.findViewById(R.id.tvGroupMembers);
            locked = view.findViewById(R.id.ivGroupLocked);
            button = view.findViewById(R.id.btnGroupMembership);
        }
    }
}
