/*
 * Binds forum posts to cards. Only items that are Groups get a card; any other Response becomes a
 * hidden blank view with its own view type, so the two kinds never swap recycled views. For each
 * post, getView fills in the author, time, verified label, text, photo, translate link, group
 * tags, and the like, comment and favourite state, then applies the optional theme colours and
 * routes taps. updateItem and updateLikeAndComment change the stored Groups and call
 * notifyDataSetChanged, and the next getView reads them back, so the cards follow edits and counts
 * made on other screens.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;

/**
 * The forum's posts as cards: the author and when, the text (translatable) and photo, the forum
 * groups it is in as tags, and the like, comment and favourite buttons with their counts. Taps on
 * those go to the sub-item listener (long presses to the long-click listener); a tap on a group
 * tag goes to the tag listener.
 */
public class DiscussionAdapter extends BaseListAdapter<Response> {

    /**
     * A tap on one of a post's group tags.
     */
    public interface OnTagClickListener {
        void onTagClick(GroupItem item, int position);
    }

    private OnTagClickListener onTagClickListener;
    private OnSubItemLongClickListener<Response> onSubItemLongClickListener;
    private NewsFeedThemeInfo themeInfo;
    private ListView listView;
    private GuestUser user;

    public DiscussionAdapter(Context context) {
        super(context);
    }

    public DiscussionAdapter(Context context, boolean showOnlyUsersPosts) {
        super(context);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setmOnSubItemLongClickListener(OnSubItemLongClickListener<Response> listener) {
        this.onSubItemLongClickListener = listener;
    }

    /**
     * The feed theme the cards take their colours from (a NewsFeedThemeInfo); others are ignored.
     */
    public void setThemeObject(Object theme) {
        // Any other object, null included, leaves the current theme as it is.
        if (theme instanceof NewsFeedThemeInfo) themeInfo = (NewsFeedThemeInfo) theme;
    }

    public void setmListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The user whose posts the list shows (a profile's posts), or null for everyone's.
     */
    public void setUser(GuestUser user) {
        this.user = user;
    }

    /**
     * The post with this id, or null.
     */
    public Response getItem(String id) {
        // A linear scan over every item. Only a Group with a non-null id equal to the given id is
        // returned, so a null id never matches, and the first such Group wins.
        for (Response item : getAllItems()) {
            if (item instanceof Group && ((Group) item).getId() != null && ((Group) item).getId().equals(id)) return item;
        }
        return null;
    }

    /**
     * Puts a changed post (an edit) in place of its row.
     */
    public void updateItem(Group group) {
        // Matches by id in the same way as getItem(String). Only the first matching row is
        // replaced, written back at the same index through getAllItems(); an unknown id changes
        // nothing and skips the redraw.
        for (int i = 0; i < getCount(); i++) {
            Response item = getItem(i);
            if (item instanceof Group && ((Group) item).getId() != null && ((Group) item).getId().equals(group.getId())) {
                getAllItems().set(i, group);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Takes the like and comment counts the post screens left in the tracker.
     */
    public void updateLikeAndComment() {
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        boolean changed = false;
        for (Response item : getAllItems()) {
            if (!(item instanceof Group)) continue;
            Group group = (Group) item;
            // A post with no tracker entry keeps its current counts.
            LikeAndCommentTracker.LikeAndComments counts = tracker.getItem(group.getId());
            if (counts == null) continue;
            group.setLikes_count(counts.likes);
            group.setMessages_count(counts.comments);
            // The tracker stores the own-like flag as a number, and only the value 1 means liked.
            group.setLikedBy(counts.likedByMe == 1);
            group.setIs_favorite(counts.favorite);
            changed = true;
        }
        // The list is redrawn only when at least one post took new values.
        if (changed) notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a Group card and type 1 is the hidden blank view; getViewTypeCount has to stay
        // at 2 to cover both.
        return getItem(position) instanceof Group ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Response item = getItem(position);
        if (!(item instanceof Group)) {
            // A recycled type-1 view is always such a blank View, so it is reused as it is.
            View empty = convertView != null ? convertView : new View(getContext());
            empty.setVisibility(View.GONE);
            return empty;
        }
        final Group group = (Group) item;
        View view = convertView;
        if (view == null) view = View.inflate(getContext(), R.layout.item_discussion, null);
        // The holder is built again from the row on every bind, not kept in a tag.
        DiscussionItemViewHolder holder = new DiscussionItemViewHolder(view);
        int primary = AppUtils.getObvomexPrimaryColorCms(getContext());

        GuestUser author = group.getCreatedBy();
        holder.getUserName().setText(author == null ? "" : author.getDisplayName());
        ImageHelper.displayAvatarImage(author == null ? null : author.getThumbImgUrl(), holder.getUserPicture());
        holder.getTime().setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));
        TextView verified = view.findViewById(R.id.tvVerified);
        // The label shows for an author flagged as verified or tagged. A null author shows no
        // label and an empty name.
        boolean isVerified = author != null && (author.isVarifieduser() || author.isTaggedUser());
        verified.setVisibility(isVerified ? View.VISIBLE : View.GONE);
        if (isVerified) {
            verified.setText(author.getVerified_user_label(getContext()));
            verified.setTextColor(primary);
        }

        holder.getDiscussionTitle().setText(group.getName());
        // Taps on mentions in the post text are turned off in this list.
        if (holder.getDiscussionTitle() instanceof MentionTextView) {
            ((MentionTextView) holder.getDiscussionTitle()).setOnMentionNameClickListener(null);
        }
        if (group.hasPhoto()) {
            holder.getDiscussionImage().setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(group.getImgThumbUrl(group.hasVideo()), holder.getDiscussionImage());
        } else {
            holder.getDiscussionImage().setVisibility(View.GONE);
        }

        TextView translate = view.findViewById(R.id.tv_translate);
        View translating = view.findViewById(R.id.progressbar_translate);
        // Translation is offered when the post has a language code that differs, ignoring case,
        // from the device's default language. For example, code "es" on an "en" device shows the
        // link, while "EN" on an "en" device does not.
        boolean translatable = !StringUtils.isBlank(group.getLanguageCode())
                && !group.getLanguageCode().equalsIgnoreCase(java.util.Locale.getDefault().getLanguage());
        // While the translation model downloads, the link hides and the progress bar shows in its
        // place. The link's text switches between see original and see translation according to
        // the post's translated flag.
        translate.setVisibility(translatable && !group.isTranslationModelDownloading() ? View.VISIBLE : View.GONE);
        translate.setText(group.isTranslated() ? R.string.txt_see_original : R.string.txt_see_translation);
        translate.setTextColor(primary);
        translating.setVisibility(group.isTranslationModelDownloading() ? View.VISIBLE : View.GONE);

        ViewGroup tags = view.findViewById(R.id.llGroupTags);
        // Row views are recycled, so the previous post's tags are removed before this post's tags
        // are added.
        tags.removeAllViews();
        if (group.getForum_groups() != null) {
            for (final GroupItem groupItem : group.getForum_groups()) {
                TextView tag = (TextView) View.inflate(getContext(), R.layout.item_group_tag, null);
                tag.setText(groupItem.getTitle());
                tag.setTextColor(primary);
                tag.setOnClickListener(v -> {
                    if (onTagClickListener != null) onTagClickListener.onTagClick(groupItem, position);
                });
                tags.addView(tag);
            }
        }
        // A post with no forum groups, or with a null list, hides the tag strip.
        tags.setVisibility(tags.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        ImageView like = holder.getLike();
        // A liked post shows its like type's icon with any colour filter removed; an unliked post
        // shows the stroke icon.
        like.setImageResource(group.isLikedBy() ? group.getLikeType().getIconRes() : R.drawable.ic_like_stroke);
        if (group.isLikedBy()) like.clearColorFilter();
        TextView likeCount = view.findViewById(R.id.tvLikeCount);
        // The count first picks the plural form and then fills in the number, so in English 1
        // gives the singular text and 0 or 2 the plural.
        likeCount.setText(getContext().getResources().getQuantityString(R.plurals.likes_count, group.getLikes_count(), group.getLikes_count()));
        likeCount.setTextColor(primary);
        // The like count bar shows only when the post has at least one like.
        view.findViewById(R.id.like_count_bar_layout).setVisibility(group.getLikes_count() > 0 ? View.VISIBLE : View.GONE);
        TextView comments = view.findViewById(R.id.tv_comment);
        comments.setText(getContext().getResources().getQuantityString(R.plurals.comments_count, group.getMessagesCount(), group.getMessagesCount()));
        ImageView favorite = view.findViewById(R.id.ivFavorite);
        favorite.setImageResource(group.isIs_favorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);

        // Each colour is parsed in its own try block, so one missing or unparsable value skips
        // only that view's colour.
        if (themeInfo != null) {
            try {
                view.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // a colour the theme does not set keeps the card's own
            }
            try {
                holder.getDiscussionTitle().setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // a colour the theme does not set keeps the card's own
            }
            try {
                holder.getUserName().setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // a colour the theme does not set keeps the card's own
            }
            try {
                holder.getTime().setTextColor(Color.parseColor(themeInfo.getCard_sub_text_color()));
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // a colour the theme does not set keeps the card's own
            }
        }

        // Each of these views sends the tapped view itself to the sub-item route, so the listener
        // tells them apart by view id. An id this layout lacks gives null from findViewById and is
        // skipped.
        int[] clickable = {R.id.tvUserName, R.id.ivUserPicture, R.id.ivCardActionMenu, R.id.tv_comment, R.id.ivComment,
                R.id.ivLike, R.id.ivFavorite, R.id.iv_more_options, R.id.like_count_bar_layout, R.id.ivDiscussionImage,
                R.id.tv_translate};
        for (int id : clickable) {
            View target = view.findViewById(id);
            if (target != null) target.setOnClickListener(v -> redirectToSubItemClick(v, group, position));
        }
        // The long press is consumed only when a long-click listener is set and that listener
        // returns true.
        like.setOnLongClickListener(v -> onSubItemLongClickListener != null && onSubItemLongClickListener.onLongClick(v, group, position));
        MainUser me = AppSession.getInstance().getMainUser();
        // The action menu shows only on posts whose author id equals the signed-in user's id,
        // while the more-options button always shows.
        boolean mine = me != null && author != null && me.getId() != null && me.getId().equals(author.getId());
        view.findViewById(R.id.iv_more_options).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ivCardActionMenu).setVisibility(mine ? View.VISIBLE : View.GONE);
        return view;
    }
}
