/*
 * Keeps its own list of LikeUser entries, grown only by addAll, and binds each into a row with
 * avatar, name, an optional reaction icon and a follow button. The button reads Following or
 * Follow from the user's followed flag. It is hidden when the row's id equals the signed-in user's
 * id from AppSession. Both the row root and the button call the same optional sub-item listener
 * with the tapped view, so the listener has to tell the two apart by that view.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who reacted: picture, name, the reaction (when shown) and a follow button (not on the
 * signed-in user's own row). Taps on the row and the button go to the sub-item listener.
 */
public class LikeUserAdapter extends RecyclerView.Adapter<LikeUserAdapter.ViewHolder> {

    private final Context context;
    private final boolean showEmojiIcons;
    private final List<LikeUser> items = new ArrayList<>();
    private OnSubItemClickListener<LikeUser> onSubItemClickListener;

    public LikeUserAdapter(Context context, boolean showEmojiIcons) {
        this.context = context;
        this.showEmojiIcons = showEmojiIcons;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<LikeUser> listener) {
        this.onSubItemClickListener = listener;
    }

    /**
     * Adds users after the ones shown (a user already listed is not added twice).
     */
    public void addAll(List<LikeUser> users) {
        // A null batch is ignored without a redraw.
        if (users == null) return;
        for (LikeUser user : users) {
            boolean listed = false;
            for (LikeUser existing : items) {
                // Entries with a null id never match, so users without an id are always added.
                // Because items grows inside the loop, a user repeated within one batch is added
                // only once: ids 7, 7, 9 on an empty list add two rows.
                if (existing.getId() != null && existing.getId().equals(user.getId())) {
                    listed = true;
                    break;
                }
            }
            if (!listed) items.add(user);
        }
        // Redraws the whole list even when nothing new was added.
        notifyDataSetChanged();
    }

    /**
     * The users shown (the adapter's own list).
     */
    public List<LikeUser> getAllItems() {
        // Changes a caller makes to this list reach the screen only after a notify call on the
        // adapter.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_like_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LikeUser user = items.get(position);
        holder.name.setText(user.getDisplayName());
        ImageHelper.displayAvatarImage(user.getThumbImgUrl(), holder.avatar);
        if (showEmojiIcons) {
            holder.reaction.setVisibility(View.VISIBLE);
            holder.reaction.setImageResource(user.getLikeType().getIconRes());
        } else {
            holder.reaction.setVisibility(View.GONE);
        }
        MainUser me = AppSession.getInstance().getMainUser();
        // Checked on every bind, so the button hides or shows correctly as holders are reused.
        // With no signed-in user, every row shows the button.
        boolean self = me != null && me.getId() != null && me.getId().equals(user.getId());
        holder.follow.setVisibility(self ? View.GONE : View.VISIBLE);
        holder.follow.setText(user.isFollowed() ? R.string.text_following_button : R.string.text_follow_button);
        holder.follow.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        // The position is read at tap time, so it is -1 if the row is no longer bound.
        holder.follow.setOnClickListener(v -> click(v, user, holder.getBindingAdapterPosition()));
        holder.root.setOnClickListener(v -> click(v, user, holder.getBindingAdapterPosition()));
    }

    private void click(View view, LikeUser user, int position) {
        if (onSubItemClickListener != null) onSubItemClickListener.onClick(view, user, position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView avatar;
        final TextView name;
        final ImageView reaction;
        final Button follow;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rl_root);
            avatar = view.findViewById(R.id.ivLikeUserAvatar);
            name = view.findViewById(R.id.tvLikeUserName);
            reaction = view.findViewById(R.id.ivLikeUserReaction);
            follow = view.findViewById(R.id.btnFollow);
        }
    }
}
