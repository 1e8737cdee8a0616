/*
 * Binds feed items to card rows of a ListView, using one inflated layout for all kinds, with
 * product rows held by a MerchandiseViewHolder so the sale clock can be reached. Each bind resets
 * every part of the row for the card's type: text, picture, tags, poll choices, the one action
 * button that type shows, audio download state, like, favourite and comment counts, and theme
 * colours. The theme applies only when the feed type is FEATURED_FEED and a ThemeInfo has been
 * set; resetAdapterToNormalViews drops both. Clicks on the holder's clickable views go through
 * dispatchClick with the card and its position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The card list of a feed or a feed topic: per card its title, caption, picture and group tags,
 * the button its kind needs (vote, start quiz, view deal, redeem, buy, read) and its like,
 * favourite, comment and menu buttons. Taps and long presses go to the fragment's listeners with
 * the view, the card and its position.
 */
public class NewsFeedAdapter extends FeedForumParentAdapter<NewsFeedItem> {

    /** Where the list shows: the main feed, or a feed topic (coloured with the topic's theme). */
    public enum FeedType {
        NEWS_FEED, FEATURED_FEED
    }

    /** What the list tells the fragment while an audio card plays. */
    public interface SongChangeProgress {
        void onSongChangeProgress(View view);

        void onSongProgressSetZero(View view);

        void onShowProgress();

        void onDissmissProgress();

        void onPlayingNextSong(int newPlayingTrackIndex);

        void onSongPause();

        void onSongResume();

        void onTimeChange(long time);
    }

    /** The title views of themed rows, recoloured together when a topic theme applies. */
    public static final Set<TextView> textviews = Collections.newSetFromMap(new WeakHashMap<TextView, Boolean>());

    private final SongChangeProgress songChangeProgress;
    /**
     * Handed to each row's TagView during bind, so a listener set later reaches only rows bound
     * after it.
     */
    private TagView.OnTagClickListener onTagClickListener;
    /**
     * Together with themeInfo this picks the look in applyTheme: both FEATURED_FEED and a non-null
     * theme are needed.
     */
    private FeedType feedType = FeedType.NEWS_FEED;
    private FeaturedFeeds.ThemeInfo themeInfo;

    public NewsFeedAdapter(Activity activity, SongChangeProgress songChangeProgress, ListView listView) {
        // The list view goes to the parent adapter, which keeps it for setListViewDivider.
        super(activity, listView);
        this.songChangeProgress = songChangeProgress;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setFeedType(FeedType feedType) {
        // No rebind here; the new type shows when rows are next bound, as after setThemeAttr or a
        // data change.
        this.feedType = feedType;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    /** Colours the cards with a feed topic's theme. */
    public void setThemeAttr(FeaturedFeeds.ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
        notifyDataSetChanged();
    }

    /** Back to the plain look of the main feed. */
    public void resetAdapterToNormalViews() {
        themeInfo = null;
        feedType = FeedType.NEWS_FEED;
        // The registered titles are forgotten, since the rows go back to the plain look.
        textviews.clear();
        notifyDataSetChanged();
    }

    /** The space between the cards. */
    public void setListViewDivider(Drawable divider) {
        // Without a list view there is nothing to set.
        if (listView == null) return;
        listView.setDivider(divider);
        // 8 dp in pixels, truncated: at density 2.0 this is 16 px, at 1.5 it is 12; no divider
        // means height 0.
        listView.setDividerHeight(divider == null ? 0 : (int) (8 * activity.getResources().getDisplayMetrics().density));
    }

    /** The card with this id, or null. */
    public NewsFeedItem getItem(String id) {
        // A linear scan returning the first card whose id equals the one given; a null id matches
        // nothing.
        if (id == null) return null;
        for (NewsFeedItem item : items) {
            if (id.equals(item.getId())) return item;
        }
        return null;
    }

    /** Where the card (matched by id) is in the list, or -1. */
    public int getItemPosition(NewsFeedItem item) {
        if (item == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            // Cards match by id, not by reference, so a fresh copy of a card from a new response
            // still finds its row.
            if (items.get(i).getId().equals(item.getId())) return i;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1.
        return 2;
    }

    /** Product cards (1) keep a sale clock; every other card is 0. */
    @Override
    public int getItemViewType(int position) {
        // The type compare ignores case, as bind does by lowercasing, so "Product" and "product"
        // both give 1.
        return "product".equalsIgnoreCase(getItem(position).getType()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CardViewHolder holder;
        // ListView hands back only views of the same view type, so a recycled row's holder is
        // already the right class for this card.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_news_feed_card, parent, false);
            holder = getItemViewType(position) == 1 ? new MerchandiseViewHolder(convertView) : new CardViewHolder(convertView);
            // The holder rides on the view's tag so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        final NewsFeedItem item = getItem(position);
        // The holder records which card and position it shows now.
        holder.item = item;
        holder.position = position;
        bind(holder, item, position);
        return convertView;
    }

    private void bind(final CardViewHolder holder, final NewsFeedItem item, final int position) {
        NewsFeedItemContent content = item.getContent();
        // A null type becomes empty, which matches no kind below, so every kind-specific button
        // and the poll are hidden.
        String type = item.getType() == null ? "" : item.getType().toLowerCase();
        holder.title.setText(item.getDisplayTitle(activity));
        holder.caption.setText(content == null ? null : content.getCaption());
        // An empty or blank caption takes no space.
        holder.caption.setVisibility(content == null || StringUtils.isBlank(content.getCaption()) ? View.GONE : View.VISIBLE);

        // The large photo address wins; the content's card image is the fallback, and with neither
        // the picture is hidden.
        String picture = item.getAftyDiscussionImageUrlForLargePhoto();
        if (StringUtils.isBlank(picture) && content != null) picture = content.getCard_image();
        if (StringUtils.isBlank(picture)) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(picture, holder.image);
        }
        holder.lockLayout.checkLockCondition(item);
        holder.tags.setTags(groupsOf(item));
        holder.tags.setOnTagClickListener(onTagClickListener);

        bindPoll(holder, item, type);
        // Every kind button is set each time, shown or hidden, because a recycled row may have
        // shown another kind: a row that held a quiz and now binds a deal hides Start quiz and
        // shows View deal.
        show(holder.btnStartQuiz, "quiz".equals(type));
        show(holder.btnViewDetail, "deal".equals(type));
        show(holder.btnReward, "reward".equals(type));
        show(holder.btnBuy, "product".equals(type));
        show(holder.btnCallToAction, "article".equals(type) || "clientchallenge".equals(type));
        // A custom redeem label replaces the text only when given; otherwise the button keeps the
        // text it has.
        if ("reward".equals(type) && content != null && !StringUtils.isBlank(content.getRedeem_button_text())) {
            holder.btnReward.setText(content.getRedeem_button_text());
        }
        // Only product cards touch the buy button's enabled state; a product without content stays
        // buyable.
        if ("product".equals(type)) holder.btnBuy.setEnabled(content == null || !content.isIs_sold_out());
        // music: an audio card plays in the player, or is downloaded (its progress shown) to play offline
        boolean audio = "audiotrack".equals(type);
        boolean kept = audio && com.obvomex.ObvoMex.audioplayer.AudioDownloads.isDownloaded(activity, item);
        show(holder.btnPlayNow, audio);
        // At most one of the download button and the progress bar shows: a kept track shows
        // neither, a running download shows the bar, otherwise the button.
        show(holder.btnDownload, audio && !kept && !item.isDownloading());
        show(holder.progressDownload, audio && item.isDownloading() && !kept);
        // The percent is set even when the bar is hidden.
        holder.progressDownload.setProgress(item.getPercent());

        // A missing like type falls back to LIKE, and only has_liked equal to 1 shows the type's
        // icon; any other value shows the outline.
        LikeType likeType = item.getLikeType() == null ? LikeType.LIKE : item.getLikeType();
        holder.ivLike.setImageResource(item.getHas_liked() == 1 ? likeType.getIconRes() : R.drawable.ic_like_stroke);
        holder.likeCount.setText(String.valueOf(item.getLikes_count()));
        holder.ivFavorite.setImageResource(item.is_favorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        holder.commentCount.setText(String.valueOf(item.getTotalComments()));

        applyTheme(holder);

        for (View view : holder.clickable) {
            // Each bind replaces the listeners with ones holding this card and position, so a
            // recycled row never reports the card it showed before; hidden views get them too.
            view.setOnClickListener(v -> dispatchClick(v, item, position));
        }
        // Only the like icon reacts to a long press.
        holder.ivLike.setOnLongClickListener(v -> dispatchLongClick(v, item, position));
    }

    /** A poll's answers as choices (with their shares once the user has voted) and its vote button. */
    private void bindPoll(CardViewHolder holder, final NewsFeedItem item, String type) {
        // The old listener still holds the previous card; detaching it first keeps the removals
        // and the checks made while rebuilding from writing into that card.
        holder.pollOptions.setOnCheckedChangeListener(null);
        holder.pollOptions.removeAllViews();
        // A poll needs both content and an options list; otherwise the emptied group and the vote
        // button are hidden.
        boolean poll = "poll".equals(type) && item.getContent() != null && item.getContent().getOptions() != null;
        show(holder.pollOptions, poll);
        show(holder.btnVote, poll);
        if (!poll) return;
        List<PollsOptionContent> options = item.getContent().getOptions();
        long chosen = item.getContent().getChoosen_poll_option_id();
        // Shares are shown only when the user has a choice (not -1) and at least one option
        // carries a percentage.
        boolean voted = item.getContent().getChoosen_poll_option_id() != -1 && hasShares(options);
        for (int i = 0; i < options.size(); i++) {
            PollsOptionContent option = options.get(i);
            RadioButton button = new RadioButton(activity);
            // Each button needs its own id so RadioGroup can keep one checked and report which.
            button.setId(View.generateViewId());
            // The option id goes on the tag as a string and is parsed back to a long when picked.
            button.setTag(option.get_id());
            String text = option.getTitle();
            if (voted && option.getPercentage() != null) {
                text = activity.getString(R.string.poll_option_share, option.getTitle(), option.getPercentage());
            }
            button.setText(text);
            holder.pollOptions.addView(button);
            // The stored choice is compared as text: a chosen id of 42 checks the option whose id
            // is "42".
            if (String.valueOf(chosen).equals(option.get_id())) button.setChecked(true);
        }
        // Set after the buttons exist so only the user's picks reach it; the pick is stored in the
        // card's content, which later binds read.
        holder.pollOptions.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            if (checked != null) item.getContent().setChoosen_poll_option_id(Long.parseLong((String) checked.getTag()));
        });
    }

    /**
     * True once any option has a percentage; an empty list gives false.
     */
    private static boolean hasShares(List<PollsOptionContent> options) {
        for (PollsOptionContent option : options) {
            if (option.getPercentage() != null) return true;
        }
        return false;
    }

    /** The groups (known to the session) the card is limited to. */
    private List<GroupItem> groupsOf(NewsFeedItem item) {
        // The result follows the session's group order, keeping each known group whose cms id, as
        // text, is among the card's group ids; it is empty when either list is missing.
        List<GroupItem> groups = new ArrayList<>();
        ResponseList<GroupItem> known = AppSession.getInstance().getGroupItemListResponse();
        if (item.getGroups() == null || known == null) return groups;
        for (GroupItem group : known) {
            if (item.getGroups().contains(String.valueOf(group.getCms_id()))) groups.add(group);
        }
        return groups;
    }

    private void applyTheme(CardViewHolder holder) {
        // Unthemed rows are reset to white and the layout's own text colours, because a recycled
        // row may still carry a theme.
        if (feedType != FeedType.FEATURED_FEED || themeInfo == null) {
            holder.root.setBackgroundColor(Color.WHITE);
            holder.title.setTextColor(holder.defaultTitleColors);
            holder.caption.setTextColor(holder.defaultCaptionColors);
            return;
        }
        try {
            // Colours are applied in the order background, title, caption; a value parseColor
            // can't read stops the rest, keeping any set before it.
            if (!StringUtils.isBlank(themeInfo.getCard_bg_color())) holder.root.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            if (!StringUtils.isBlank(themeInfo.getTitle_color())) holder.title.setTextColor(Color.parseColor(themeInfo.getTitle_color()));
            if (!StringUtils.isBlank(themeInfo.getText_color())) holder.caption.setTextColor(Color.parseColor(themeInfo.getText_color()));
        } catch (IllegalArgumentException ignored) {
            // a colour that can't be read leaves the card's plain look
        }
        // Only themed rows register their title; the set holds views weakly, so rows the list
        // drops can be collected.
        textviews.add(holder.title);
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The views of one card row. */
    public class CardViewHolder extends BaseViewHolder {
        final TextView title;
        final TextView caption;
        final ImageView image;
        final LockLayout lockLayout;
        final TagView tags;
        final RadioGroup pollOptions;
        final Button btnVote;
        final Button btnStartQuiz;
        final Button btnViewDetail;
        final Button btnReward;
        final Button btnBuy;
        final Button btnCallToAction;
        final ImageView ivLike;
        final TextView likeCount;
        final ImageView ivFavorite;
        final TextView commentCount;
        /**
         * Every view here gets the card's click listener in bind; dispatchClick tells them apart
         * by the view.
         */
        final List<View> clickable = new ArrayList<>();
        final Button btnPlayNow;
        final Button btnDownload;
        final android.widget.ProgressBar progressDownload;
        /**
         * Captured from the inflated layout before any theme, so applyTheme can restore them.
         */
        final android.content.res.ColorStateList defaultTitleColors;
        final android.content.res.ColorStateList defaultCaptionColors;

        CardViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitleArticle);
            caption = view.findViewById(R.id.tvCaptionArticle);
            image = view.findViewById(R.id.ivImage);
            lockLayout = view.findViewById(R.id.locked_layout);
            tags = view.findViewById(R.id.card_tags);
            pollOptions = view.findViewById(R.id.poll_options);
            btnVote = view.findViewById(R.id.btnvote);
            btnStartQuiz = view.findViewById(R.id.btnStartQuiz);
            btnViewDetail = view.findViewById(R.id.btnviewDetail);
            btnReward = view.findViewById(R.id.btnReward);
            btnBuy = view.findViewById(R.id.btnBuy);
            btnCallToAction = view.findViewById(R.id.btnCallToAction);
            ivLike = view.findViewById(R.id.ivLike);
            likeCount = view.findViewById(R.id.tvLikeCount);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            commentCount = view.findViewById(R.id.tv_comment);
            defaultTitleColors = title.getTextColors();
            defaultCaptionColors = caption.getTextColors();
            // The card, its texts and picture, the action buttons, like, favourite, comment and
            // the menu icon all report taps.
            for (int id : new int[]{R.id.cardLayout, R.id.tvTitleArticle, R.id.tvCaptionArticle, R.id.ivImage, R.id.btnvote,
                    R.id.btnStartQuiz, R.id.btnviewDetail, R.id.btnReward, R.id.btnBuy, R.id.btnCallToAction, R.id.ivLike,
                    R.id.ivFavorite, R.id.ivComment, R.id.tv_comment, R.id.ivCardActionMenu}) {
                clickable.add(view.findViewById(id));
            }
            btnPlayNow = view.findViewById(R.id.btnPlayNow);
            btnDownload = view.findViewById(R.id.btn_download);
            progressDownload = view.findViewById(R.id.progress_download);
            // The audio buttons report taps the same way.
            clickable.add(btnPlayNow);
            clickable.add(btnDownload);
        }
    }

    /** The row of a product card, whose sale clock the sale timer updates. */
    public class MerchandiseViewHolder extends CardViewHolder {
        /**
         * Present in product rows only, for the sale timer to write into.
         */
        public final TextView saleTimer;

        MerchandiseViewHolder(View view) {
            super(view);
            saleTimer = view.findViewById(R.id.merchandise_sale_timer);
        }

        public Button getBuyButton() {
            // Gives code outside the adapter the buy button of this product row.
            return btnBuy;
        }
    }
}
