/*
 * Keeps mention suggestions in the adapter's own list and binds each to a row showing the full
 * name and "@" plus the username. addItems replaces the list and rebinds everything, while
 * appendList adds a page at the end and notifies only the inserted range. A tap passes the
 * suggestion bound to that row to the mention listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.ui.widget.socialview.OnMentionNameSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The users suggested for an @mention: full name and "@username" per row; a tap picks the user.
 */
public class UserNameSuggestionAdapter extends RecyclerView.Adapter<UserNameSuggestionAdapter.ViewHolder> {

    private final Context context;
    private final OnMentionNameSelectedListener listener;
    private final List<MentionSuggestionResponse> items = new ArrayList<>();

    public UserNameSuggestionAdapter(Context context, OnMentionNameSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows these suggestions instead of the ones shown.
     */
    public void addItems(List<MentionSuggestionResponse> suggestions) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if (suggestions != null) items.addAll(suggestions);
        notifyDataSetChanged();
    }

    /**
     * Adds a further page of suggestions after the ones shown.
     */
    public void appendList(List<MentionSuggestionResponse> suggestions) {
        // A null or empty page returns before any notification.
        if (suggestions == null || suggestions.isEmpty()) return;
        int start = items.size();
        items.addAll(suggestions);
        // Example: with 10 rows shown and 5 appended, start is 10 and rows 10 to 14 are announced
        // as inserted.
        notifyItemRangeInserted(start, suggestions.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mention_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MentionSuggestionResponse item = items.get(position);
        holder.fullName.setText(item.getFullName());
        holder.userName.setText("@" + item.getUserName());
        holder.itemView.setOnClickListener(v -> {
            // The suggestion is captured when the row is bound. Rebinding after a replace or on
            // reuse sets a new handler with the new suggestion.
            if (listener != null) listener.onMentionNameSelected(item);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fullName;
        final TextView userName;

        ViewHolder(View view) {
            super(view);
            fullName = view.findViewById(R.id.tvSuggestionFullName);
            userName = view.findViewById(R.id.tvSuggestionUserName);
        }
    }
}
