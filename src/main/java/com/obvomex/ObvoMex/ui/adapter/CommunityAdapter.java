package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * Communities in a list with a Join / Joined button (the community browser), or, for the user's
 * own communities, as tiles whose tap selects (or, in edit mode, removes) the community. The
 * button's and the tile's taps go to the OnSubItemClickListener.
 */
public class CommunityAdapter extends ArrayAdapter<Community> {
    private final boolean tiles;
    private boolean editMode;
    private OnSubItemClickListener<Community> listener;

    public CommunityAdapter(Context context) {
        this(context, false);
    }

    /** @param tiles the user's own communities, as tiles (MyCommunitiesFragment) */
    public CommunityAdapter(Context context, boolean tiles) {
        super(context, tiles ? R.layout.item_my_community : R.layout.item_community);
        this.tiles = tiles;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<Community> listener) {
        this.listener = listener;
    }

    public boolean contains(Community community) {
        return getPosition(community) >= 0;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** In edit mode a tile shows its remove mark and a tap removes the community. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(tiles ? R.layout.item_my_community : R.layout.item_community, parent, false);
        final Community community = getItem(position);
        ((TextView) view.findViewById(R.id.tv_community_name)).setText(community.getName());
        ImageHelper.displayDefaultImage(community.getIconUrl(), (ImageView) view.findViewById(R.id.iv_community));
        if (tiles) {
            view.findViewById(R.id.iv_community_remove).setVisibility(editMode ? View.VISIBLE : View.GONE);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v, community, position);
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_community_description)).setText(community.getDescription());
            Button join = view.findViewById(R.id.btnJoin);
            MainUser user = AppSession.getInstance().getMainUser();
            boolean joined = user != null && user.isSubscribed(community.getId());
            join.setText(joined ? R.string.text_joined : R.string.text_join);
            join.setSelected(joined);
            join.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v, community, position);
            });
        }
        return view;
    }
}
