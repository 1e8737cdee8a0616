/*
 * Backs a ListView of live-video comments with one in-memory list that grows at both ends. Server
 * pages enter through addOrUpdateItems, which places the page above the current rows and records
 * its first comment's date and score in lastSyncMessageDetail. Single comments enter through
 * addItem at the bottom. The user's own comment appears at once through addLocalMessage under a
 * local id, and updateItemId later renames or drops it when the server replies. Every add path
 * checks alreadyContains first, and every change ends in notifyDataSetChanged, which also tells
 * the owning fragment.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoCommentListFragmet;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The comments streaming over a live video: pages from the server go above the rows shown, new
 * comments (the user's own, sent from here, and others' as they arrive) at the bottom, a new row
 * sliding in while animation is on. A comment is listed once, by id; the chat's end marker is
 * never listed.
 */
public class LiveVideoChatAdapter extends BaseAdapter implements RefreshableListAdapter<DiscussionMessage> {

    /** A tap on a row's avatar or name. */
    public interface ItemClickListener {
        void onItenClick(View view, DiscussionMessage item, int position);
    }

    private final Context context;
    private final UserDiscussionGroup group;
    private final LiveVideoCommentListFragmet fragment;
    private final List<DiscussionMessage> messages = new ArrayList<>();
    /**
     * Overwritten by each non-empty page in addOrUpdateItems; nothing else changes it.
     */
    private final DiscussionMessageAdapter.LastSyncMessageDetail lastSyncMessageDetail = new DiscussionMessageAdapter.LastSyncMessageDetail();
    /**
     * Taken around each write to messages in the add and update methods.
     */
    private final Object lock = new Object();
    private ItemClickListener itemClickListener;
    private boolean animate;
    /**
     * The highest position bound so far. A row slides in only when it is bound at a position above
     * this one, so scrolling back up never replays the animation.
     */
    private int lastAnimatedPosition;
    /**
     * The counter behind the local ids is never reset, so each local id from this adapter is
     * distinct.
     */
    private int localCount;

    public LiveVideoChatAdapter(Context context, UserDiscussionGroup group, LiveVideoCommentListFragmet fragment) {
        this.context = context;
        this.group = group;
        this.fragment = fragment;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public DiscussionMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not message ids, so they shift when a page is added above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The reused view is refilled in full below, so nothing from an earlier message carries
        // over.
        if (convertView == null) convertView = View.inflate(context, R.layout.item_live_video_chat, null);
        final DiscussionMessage message = getItem(position);
        final ImageView avatar = convertView.findViewById(R.id.user_avatar);
        final TextView name = convertView.findViewById(R.id.tvUserName);
        MentionTextView text = convertView.findViewById(R.id.message_text);
        TextView time = convertView.findViewById(R.id.message_time);
        TextView verifiedLabel = convertView.findViewById(R.id.tvVerified);
        ImageView verifiedIcon = convertView.findViewById(R.id.ivVerified);

        User author = message.getCreatedByUser();
        ImageHelper.displayAvatarImage(author == null ? null : author.getPhotoThumbUrl(), avatar);
        name.setText(message.getCreatedByUsername());
        // Emoji markup is rendered through MakeMojiProxy when it is enabled; otherwise the raw
        // text is shown.
        if (MakeMojiProxy.isEnabled()) MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(message.getText()), text);
        else text.setText(message.getText());
        // LinkMovementMethod makes link spans in the text respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        time.setText(DateUtils.timeDiffBetweenNow(message.getCreatedDate(), context, false));

        // Both badges start hidden on each bind, so a reused row never keeps a previous author's
        // badge. The label needs the author to be verified or tagged; an author who is only
        // validated gets the icon without the label.
        verifiedLabel.setVisibility(View.INVISIBLE);
        verifiedIcon.setVisibility(View.INVISIBLE);
        if (message.isUserVerified() || message.getTagged() || message.isValidatedUser()) {
            if (message.isUserVerified() || message.getTagged()) {
                verifiedLabel.setText(message.getVerified_user_label(context));
                verifiedLabel.setVisibility(View.VISIBLE);
            }
            AppUtils.setVerifiedDrawable(context, message.getVerified_user_icon(), verifiedIcon);
            verifiedIcon.setVisibility(View.VISIBLE);
        }
        convertView.findViewById(R.id.chatBubbleLayout).setBackgroundResource(R.drawable.bg_rounded_corner_white);

        avatar.setOnClickListener(v -> onItemClick(avatar, message, position));
        name.setOnClickListener(v -> onItemClick(name, message, position));

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            if (animate) convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom));
        }
        return convertView;
    }

    private void onItemClick(View view, DiscussionMessage message, int position) {
        if (itemClickListener != null) itemClickListener.onItenClick(view, message, position);
    }

    /** Where the rows shown start: the created date of the oldest page loaded. */
    public DiscussionMessageAdapter.LastSyncMessageDetail getLastSyncedId() {
        return lastSyncMessageDetail;
    }

    @Override
    public void addItems(List<DiscussionMessage> items) {
        addOrUpdateItems(items);
    }

    /** A page from the store (oldest first) goes above the rows shown, in its order. */
    @Override
    public void addOrUpdateItems(List<DiscussionMessage> items) {
        if (items == null || items.isEmpty()) return;
        // Recorded from the page's first entry, whose date is converted by DateUtils.formatToUTC,
        // before duplicates are filtered. So even a page made only of comments already shown still
        // moves it.
        lastSyncMessageDetail.setData(DateUtils.formatToUTC(items.get(0).getCreatedDate()), items.get(0).getCached_votes_score());
        List<DiscussionMessage> page = new ArrayList<>();
        for (DiscussionMessage item : items) {
            // Drops comments already shown, the end marker, and repeats within the page itself (by
            // equals), while keeping the page's order.
            if (!alreadyContains(item) && !page.contains(item)) page.add(item);
        }
        synchronized (lock) {
            // Inserting at index 0 keeps the page's order and puts the whole page above the rows
            // shown: rows C, D plus page A, B give A, B, C, D.
            messages.addAll(0, page);
        }
        notifyDataSetChanged();
    }

    /** Adds a comment at the bottom, unless it is listed already or is the end marker. */
    public void addItem(DiscussionMessage item) {
        synchronized (lock) {
            if (!alreadyContains(item)) messages.add(item);
        }
        notifyDataSetChanged();
    }

    /** As addItem, the new row sliding in (and later ones too, until stopAnimation). */
    public void addItemWithAnimation(DiscussionMessage item) {
        animate = true;
        addItem(item);
    }

    public void stopAnimation() {
        animate = false;
    }

    /**
     * Shows the user's comment being sent, under a temporary id ("local_0", "local_1" ...) that
     * updateItemId later swaps for the server's.
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerifiedUser, boolean isValidatedUser) {
        // Requires the data context to hold a local user, and group to be non-null.
        User me = AppDelegate.getInstance().getDataContext().getLocalUser();
        DiscussionMessage message = new DiscussionMessage();
        // Post-increment: the first call yields local_0 and leaves the counter at 1.
        String localId = "local_" + localCount++;
        message.setObjectId(localId);
        message.setCreatedById(me.getObjectId());
        message.setCreatedByUsername(me.getUsername());
        message.setGroupId(group.getObjectId());
        message.setHasRead(true);
        message.setCreatedDate(ConversionHelper.formatAffinityDate(new Date()));
        message.setText(text);
        message.setIsVerified(isVerifiedUser ? "true" : "false");
        message.setIs_validated(isValidatedUser ? "true" : "false");
        message.setTagged(me.getTagged());
        // Copied as an immutable bitmap, so later changes to the caller's bitmap do not reach the
        // row.
        if (bitmap != null) message.setBitmap(bitmap.copy(bitmap.getConfig(), false));
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        if (mainUser != null) {
            message.setUserImage(mainUser.getImgUrl());
            message.setUserImageThumb(mainUser.getThumbImgUrl());
        }
        addItem(message);
        return localId;
    }

    /**
     * The comment sent under localId came back from the server: it takes the server's id, or
     * goes when the server's copy is listed already.
     */
    public void updateItemId(String localId, DiscussionMessage sent) {
        synchronized (lock) {
            for (int i = 0; i < messages.size(); i++) {
                DiscussionMessage item = messages.get(i);
                // Every listed message must carry an id, since equals is called on it. Only the
                // first row with localId is handled.
                if (!item.getObjectId().equals(localId)) continue;
                // If the server's copy is already listed, keeping the local row would show the
                // comment twice, so the local row is removed. Otherwise the row takes the server
                // id, so a later copy from the server is recognised as a duplicate.
                if (alreadyContains(sent)) messages.remove(i);
                else item.setObjectId(sent.getObjectId());
                break;
            }
        }
        notifyDataSetChanged();
    }

    private boolean alreadyContains(DiscussionMessage message) {
        // The end marker counts as already listed in every case, matched ignoring case, which
        // keeps it out of the list on both add paths.
        if (LiveVideoCommentListFragmet.MESSAGE_ENDCHAT.equalsIgnoreCase(message.getText())) return true;
        for (DiscussionMessage item : messages) {
            if (item.getObjectId().equals(message.getObjectId())) return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The fragment is told of each change too, so anything it draws from this list stays in
        // step.
        if (fragment != null) fragment.notifyDataSetChanged();
    }
}
