/*
 * Holds an in-memory list of Interaction records and binds each into a notification row. A row
 * shows a sentence built by describe from the declared type, the creator's name and the group
 * name, plus a relative time and the creator's avatar; while unread it also has bold text, a
 * tinted background and a dot. Items arrive one at a time through add, which keys them by object
 * id, and clearData drops them all. Taps on the row and on the picture both pass the view, the
 * item and the holder's current adapter position to the optional sub-item listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications list: who did what ("Tom liked your post ..."), when, with their picture;
 * unread ones stand out. A tap on the row or the picture goes to the sub-item listener.
 */
public class InteractionAdapter extends RecyclerView.Adapter<InteractionAdapter.ViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter: only add and clearData change it, and each follows with the matching
     * notify call so RecyclerView stays in step.
     */
    private final List<Interaction> items = new ArrayList<>();
    private OnSubItemClickListener<Interaction> onSubItemClickListener;

    public InteractionAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<Interaction> listener) {
        this.onSubItemClickListener = listener;
    }

    /**
     * Adds a notification at the end; one already listed (same id) is replaced in its place.
     */
    public void add(Interaction interaction) {
        // The search is linear. An entry whose id is null never matches, so an interaction with a
        // null id is always appended and never replaces anything.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getObjectId() != null && items.get(i).getObjectId().equals(interaction.getObjectId())) {
                items.set(i, interaction);
                notifyItemChanged(i);
                return;
            }
        }
        items.add(interaction);
        notifyItemInserted(items.size() - 1);
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public Interaction getItem(int position) {
        // Out-of-range positions, such as the -1 RecyclerView reports for a row that is no longer
        // bound, return null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Interaction item = items.get(position);
        holder.text.setText(describe(item));
        holder.time.setText(DateUtils.timeDiffBetweenNow(item.getCreateDate(), context, false));
        User by = item.getCreatedByUser();
        ImageHelper.displayAvatarImage(by == null ? null : by.getPhotoThumbUrl(), holder.picture);
        boolean unread = !item.getHasRead();
        // Typeface, background and dot are set both ways on every bind because rows are recycled;
        // otherwise a read row could keep an unread row's bold text or tint. A background of 0 is
        // fully transparent.
        holder.text.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.itemView.setBackgroundColor(unread ? ContextCompat.getColor(context, R.color.unread_notification_bg) : 0);
        // INVISIBLE rather than GONE keeps the space the dot takes.
        holder.unreadDot.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        AppUtils.changeImageViewTintColor(context, holder.unreadDot);
        // The position is read at tap time rather than captured at bind, so it stays right after
        // items before it change.
        holder.itemView.setOnClickListener(v -> click(v, item, holder.getBindingAdapterPosition()));
        holder.picture.setOnClickListener(v -> click(v, item, holder.getBindingAdapterPosition()));
    }

    private void click(View view, Interaction item, int position) {
        if (onSubItemClickListener != null) onSubItemClickListener.onClick(view, item, position);
    }

    /**
     * The sentence a notification reads as, e.g. "Tom replied to your comment".
     */
    String describe(Interaction item) {
        User by = item.getCreatedByUser();
        String who = by == null ? "" : by.getDisplayName();
        // who and post fall back to empty strings, so a missing creator or group still gives a
        // sentence rather than a null format argument.
        String post = StringUtils.isBlank(item.getGroupName()) ? "" : item.getGroupName();
        InteractionType type = item.getDeclaredType();
        // When the type is unknown, the interaction's own text is shown, or the creator's name if
        // that text is blank.
        if (type == null) return StringUtils.isBlank(item.getText()) ? who : item.getText();
        switch (type) {
            case InteractionTypeFollow:
                return context.getString(R.string.notification_follow, who);
            case InteractionTypeFollowBack:
                return context.getString(R.string.notification_follow_back, who);
            case InteractionTypeLikeMessage:
                return context.getString(R.string.notification_like_message, who);
            case InteractionTypeGroupLike:
                return context.getString(R.string.notification_group_like, who, post);
            case InteractionGroupComment:
                return context.getString(R.string.notification_group_comment, who, post);
            case InteractionTypeReplied:
                return context.getString(R.string.notification_replied, who);
            case InteractionTypeMention:
                return context.getString(R.string.notification_mention, who);
            case InteractionTypeMentionPost:
                return context.getString(R.string.notification_mention_post, who);
            case InteractionTypeNewFriendGroup:
                return context.getString(R.string.notification_new_friend_group, who, post);
            case InteractionTypeNewOwnedGroup:
                // Only the group name is passed; the creator is not used in this sentence.
                return context.getString(R.string.notification_new_owned_group, post);
            case InteractionTypeGift:
                return context.getString(R.string.notification_gift, who);
            case InteractionTypeFanwallExpire:
                return context.getString(R.string.notification_fanwall_expire);
            // Types without a sentence of their own show just the creator's name.
            default:
                return who;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView text;
        final TextView time;
        final ImageView unreadDot;

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.ivNotification);
            text = view.findViewById(R.id.tvNotificationText);
            time = view.findViewById(R.id.tvNotificationTime);
            unreadDot = view.findViewById(R.id.ivUnreadDot);
        }
    }
}
