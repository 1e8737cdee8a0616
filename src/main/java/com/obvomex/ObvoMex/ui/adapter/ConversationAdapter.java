/*
 * Binds direct messages to inbox rows through a ConversationItem holder kept in each row's tag, so
 * a recycled row skips the view lookups. For each message the row treats the message's owner as
 * the other party and prefixes the text when the signed-in user wrote it. It then sets read or
 * unread styling, the avatar, an optional badge and a lock icon. Taps on the avatar and the more
 * button go to the base class's sub-item click route.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * The inbox: one row per conversation showing its latest message, the other user and when. An
 * unread conversation's name is bold. Taps on the avatar and the "more" button go to the sub-item
 * listener.
 */
public class ConversationAdapter extends BaseListAdapter<DirectMessage> {

    /**
     * Set once at construction and never changed by this class; callers read it back through
     * isVisibleToUser.
     */
    private final boolean visibleToUser;

    /**
     * visibleToUser: the list is on screen (its page is the one shown) when made.
     */
    public ConversationAdapter(Context context, boolean visibleToUser) {
        super(context);
        this.visibleToUser = visibleToUser;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ConversationItem item;
        // A fresh row inflates the layout and stores its holder as the tag, so a recycled row is
        // expected to carry a ConversationItem tag.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_conversation, null);
            item = new ConversationItem(view);
            view.setTag(item);
        } else {
            item = (ConversationItem) view.getTag();
        }
        final DirectMessage message = getItem(position);
        User other = message.getOwner();
        MainUser me = AppSession.getInstance().getMainUser();
        // The prefix appears only when a user is signed in, that user has an id, and the id equals
        // the message's creator id. Otherwise the prefix is the empty string.
        boolean sentByMe = me != null && me.getId() != null && me.getId().equals(message.getCreatedById());
        String prefix = sentByMe ? getContext().getString(R.string.text_you) : "";
        item.paintViewMessage(prefix, message.getCreatedDate(), message.getText(), other.getDisplayName());
        // One of the two branches runs on every bind, so a recycled row never keeps the previous
        // conversation's read or unread style.
        if (message.getHasRead()) item.markRead(getContext());
        else item.markUnread(getContext());
        ImageHelper.displayAvatarImage(other.getPhotoThumbUrl(), item.getMessageImage());
        Badge badge = other.getBadge();
        if (badge != null) {
            item.getBadge().setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(badge.getImageThumbUrl(), item.getBadge());
        } else {
            item.getBadge().setVisibility(View.GONE);
        }
        GuestUser otherUser = GuestUser.from(other);
        if (otherUser != null) item.handleLockIcon(otherUser);
        item.getMoreButton().setVisibility(View.VISIBLE);
        item.getMoreButton().setOnClickListener(v -> redirectToSubItemClick(v, message, position));
        item.getMessageImage().setOnClickListener(v -> redirectToSubItemClick(v, message, position));
        return view;
    }
}
