/*
 * The adapter builds on BaseRecyclerViewAdapter, which holds the items and the sub-item listener.
 * onCreateViewHolder inflates item_presenter into a PresenterViewHolder that caches the row's
 * three views. onBindViewHolder fills them, applies the schedule builder theme's text colour when
 * it is set, loads the picture with Glide, and routes a row tap to redirectToSubItemClick.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;

/**
 * A session's presenters: picture, name and title; a tap on a row goes to the
 * OnSubItemClickListener with the row (ll_root).
 */
public class PresentersAdapter extends BaseRecyclerViewAdapter<PresenterModel, PresentersAdapter.PresenterViewHolder> {

    public PresentersAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public PresenterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PresenterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_presenter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PresenterViewHolder holder, int position) {
        PresenterModel presenter = getItem(position);
        // A null item leaves the recycled row showing its previous content.
        if (presenter == null) return;
        holder.name.setText(presenter.getName());
        holder.designation.setText(presenter.getDesignation());
        // An empty title hides its line.
        holder.designation.setVisibility(TextUtils.isEmpty(presenter.getDesignation()) ? View.GONE : View.VISIBLE);
        // The theme is read from the session on every bind; this expects the client and its theme
        // to be present.
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        // Without a theme colour, the layout's colours stay. parseColor accepts forms such as
        // "#RRGGBB" and "#AARRGGBB".
        if (!TextUtils.isEmpty(theme.getTextColor())) {
            holder.name.setTextColor(Color.parseColor(theme.getTextColor()));
            holder.designation.setTextColor(Color.parseColor(theme.getTextColor()));
        }
        Glide.with(getContext()).load(presenter.getProfilePicture()).placeholder(R.drawable.stub_avatar)
                .error(R.drawable.stub_avatar).into(holder.picture);
        // getAdapterPosition is read at tap time, so it reflects moves since binding; it is
        // NO_POSITION (-1) once the row has been removed.
        holder.itemView.setOnClickListener(v -> redirectToSubItemClick(v, presenter, holder.getAdapterPosition()));
    }

    /**
     * The three views are found once per row view and reused on every rebind.
     */
    static class PresenterViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView designation;

        PresenterViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_presenter);
            name = itemView.findViewById(R.id.tv_presenter_name);
            designation = itemView.findViewById(R.id.tv_presenter_designation);
        }
    }
}
