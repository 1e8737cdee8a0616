/*
 * Feeds a discussion or chat list: it merges server batches, messages the user has just sent and
 * server confirmations of those messages into one list of DiscussionMessage rows, and binds each
 * row to a root-message, reply or "view more replies" layout. A batch passed to addOrUpdateItems
 * is sorted by the host fragment's order ("chronological" or "upvoting"). End-of-chat and
 * unapproved messages are then filtered out, the batch may be trimmed to the fixed count, nested
 * replies and placeholder rows are added, and the rows are inserted at the top or the bottom. Sent
 * messages get "local_N" ids and wait in localCache until addOrUpdateRemoteItem copies the server
 * copy over them or the next batch removes them. Unapproved messages collect in unApprovedList. A
 * message whose text embeds another message's id between the delimiter markers promotes that
 * message to approved in the data context. Colors come from whichever theme object setThemeObject
 * stored, with the app primary color as the fallback.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.TextMessageBean;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.enums.CommentUpvotingType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Rows are DiscussionMessage items held by BaseSubListAdapter. Message ordering, refreshes of the
 * unapproved panel and end-of-chat dialogs only take effect when the host fragment is a
 * DiscussionChatFragment or a DiscussionChatFragmentwithCardUi. With any other fragment, ordering
 * stays "chronological" and those fragment callbacks are skipped.
 */
public class DiscussionMessageAdapter extends BaseSubListAdapter<DiscussionMessage> {

    /**
     * Picked once in the constructor from the IS_CARD_LAYOUT_NEW boolean resource. NEW_CARD
     * switches row texts and the view-more text to Roboto fonts in getView.
     */
    public enum CardLayout {OLD_CARD, NEW_CARD}

    public CardLayout cardLayoutView;
    /**
     * Holds messages added by addLocalMessage that the server has not confirmed yet. The next
     * non-empty batch in addOrUpdateItems removes all of them from the rows and empties this list.
     * addOrUpdateRemoteItem drops a single entry when the server copy for its local id arrives.
     */
    private List<DiscussionMessage> localCache = new ArrayList<>();
    /**
     * Feeds the local id sequence. Each addLocalMessage call takes the next value, so ids run
     * "local_0", "local_1", "local_2" and so on for the lifetime of this adapter, and they are
     * never reused.
     */
    private int cachedCount = 0;
    /**
     * View types returned by getItemViewType. They must stay within 0 to getViewTypeCount() minus
     * one, that is 0 to 2, because ListView indexes its recycler by these values.
     */
    private final int TYPE_MESSAGE_REPLY = 0;
    private final int TYPE_MESSAGE_ROOT = 1;
    private final int TYPE_MESSAGE_MORE = 2;
    /**
     * Set through setIsLiveChat. When true, getItemViewType first tries to read each row's text as
     * TextMessageBean JSON, and getView hides the reply action when commenting is disabled. This
     * flag is separate from isLiveChat, which setLiveChat controls.
     */
    private boolean is_live_chat_enabled;
    /**
     * Records the date and vote score of the boundary message of the last accepted batch. The
     * object is handed out by getLastSyncedId and reset by setLastSyncMessageDetail.
     */
    private LastSyncMessageDetail lastSyncMessageDetail = new LastSyncMessageDetail();
    /**
     * Loading header row of the list. The first real row bound in getView collapses it and removes
     * it from the list.
     */
    private LinearLayout loader_view;
    private AbsListView mlistView;
    /**
     * Theme sources stored by setThemeObject. Every color lookup checks newsFeedThemeInfo first,
     * then galleryDetailTheme, then mainThemeObject, and falls back to app colors when all three
     * are null.
     */
    NewsFeedThemeInfo newsFeedThemeInfo;
    GalleryDetailTheme galleryDetailTheme;
    FeaturedFeeds mainThemeObject;
    /**
     * Messages whose text carries the unapproved marker. They are kept out of the list rows, are
     * exposed to the fragment through getUnApprovedList, and are removed again when a later
     * message references them by id.
     */
    List<DiscussionMessage> unApprovedList = new ArrayList<>();
    Fragment fragment;

    /**
     * Set through setLiveChat. When true, batches are always ordered chronologically, the like and
     * context-menu controls are hidden, and populateTheme is skipped.
     */
    private boolean isLiveChat;
    /**
     * Defaults to true. setCommentingEnabled redraws the rows, but getView decides whether the
     * reply action is visible only when it inflates a new row view, so a recycled view keeps the
     * visibility it was created with.
     */
    private boolean isCommentingEnabled = true;

    /**
     * Each call stores only the field that matches the object's type and never clears the other
     * two, so an earlier theme of a higher-priority type still wins. Objects of any other type,
     * and null, are ignored.
     */
    public void setThemeObject(Object object) {
        if (object instanceof NewsFeedThemeInfo) {
            newsFeedThemeInfo = (NewsFeedThemeInfo) object;
        } else if (object instanceof GalleryDetailTheme) {
            galleryDetailTheme = (GalleryDetailTheme) object;
        } else if (object instanceof FeaturedFeeds) {
            mainThemeObject = (FeaturedFeeds) object;
        }
    }

    public void setCommentingEnabled(boolean commentingEnabled) {
        this.isCommentingEnabled = commentingEnabled;
        notifyDataSetChanged();
    }

    public void setLiveChat(boolean isLiveChat) {
        this.isLiveChat = isLiveChat;
    }

    /**
     * Mention taps open the tapped user's profile by mention name. When profiles are limited to
     * VIP users and the signed-in user is not VIP, a dimmed VIP upsell dialog opens instead; it
     * uses the new or the old fragment depending on whether new subscriptions are enabled. Nothing
     * happens while the adapter has no context.
     */
    private final ClickableSpanListener clickableSpanListener = new ClickableSpanListener() {
        @Override
        public void onMentionNameClicked(String mentionName) {
            if (getContext() != null) {
                if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
                    new DialogActivity.Builder(getContext())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true).show();
                } else
                    ApplicationPager.openUserProfile(getContext(), mentionName);
            }
        }
    };
    /**
     * Used by the base class when an incoming item matches one already listed. The existing
     * instance takes the new fields through copyFrom, so the object the list already holds is
     * updated in place rather than replaced.
     */
    private final OnItemSwapListener<DiscussionMessage> dataSwapListener = new OnItemSwapListener<DiscussionMessage>() {
        @Override
        public void swap(DiscussionMessage prev, DiscussionMessage current) {
            prev.copyFrom(current);
        }
    };

    /**
     * fixedCount and maxItem go to the base class. loader_view is expected to be a header of
     * mlistView, which getView removes. fragment receives ordering queries and panel or dialog
     * callbacks.
     */
    public DiscussionMessageAdapter(Context context, UserDiscussionGroup group,
                                    Fragment fragment, boolean fixedCount, int maxItem,
                                    LinearLayout loader_view, AbsListView mlistView) {
        super(context, fixedCount, maxItem);
        this.to = group;
        this.loader_view = loader_view;
        this.fragment = fragment;
        this.mlistView = mlistView;

        // The list view and the swap listener are registered with the base class before any data
        // can arrive, so the first batch already merges through dataSwapListener.
        setListViewObject(mlistView);
        setOnItemSwapListener(dataSwapListener);
        cardLayoutView = context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? CardLayout.NEW_CARD : CardLayout.OLD_CARD;

    }

    /**
     * Target discussion group. Local messages take its object id as their group id, so the group
     * must be non-null before addLocalMessage is called.
     */
    private UserDiscussionGroup to;

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The row layout is chosen from the message itself, with no separate type field.
        DiscussionMessage model = getItem(position);

        // In live chat, text is parsed as TextMessageBean JSON: MESSAGE_ANSWER messages use the
        // reply layout and all other types use the root layout. If parsing throws, the stack trace
        // is printed and the plain rules below decide.
        if (is_live_chat_enabled)
            try {
                TextMessageBean messageBean = ConversionHelper
                        .objectFromJson(model.getText(), TextMessageBean.class);
                return messageBean.getType() == TextMessageBean.MessageType.MESSAGE_ANSWER
                        ? TYPE_MESSAGE_REPLY : TYPE_MESSAGE_ROOT;

            } catch (Exception e) {
                e.printStackTrace();
            }

        // A row with non-blank text or with a photo uses the reply or root layout depending on
        // isReply. Any other row gets the view-more layout. The placeholder rows built in
        // addOrUpdateItems set only button text and ids.
        if (model != null && !(StringUtils.isBlank(model.getText())) || model.hasPhoto())
            return model.isReply() ? TYPE_MESSAGE_REPLY : TYPE_MESSAGE_ROOT;
        else
            return TYPE_MESSAGE_MORE;
    }


    /**
     * Runs one batch through the whole pipeline: sort, filter markers, reorder referenced
     * messages, record the sync boundary, drop local echoes, reverse or trim, expand nested
     * replies, then insert. The order matters because the sync boundary is read from the sorted
     * and filtered list, before any reversal or trimming.
     */
    @Override
    public void addOrUpdateItems(List<DiscussionMessage> items) {
        // A null or empty batch changes nothing unless a reply refresh is pending, in which case
        // the old rows are cleared and the shared static flag is reset.
        if (items == null || items.isEmpty()) {
            if (DiscussionChatFragmentwithCardUi.isreplyRefresh) {
                clear();
                DiscussionChatFragmentwithCardUi.isreplyRefresh = false;
            }
            return;
        }
        // A first batch that is a single end-of-chat message means there is nothing to load. The
        // dialog is posted through runOnUiThread so it is shown on the main thread, and the batch
        // is still processed afterwards.
        if (getCount() == 0 && items.size() == 1 && items.get(0).getText().contains("kMessage#End$#Chat$=Key")) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment instanceof DiscussionChatFragmentwithCardUi)
                        ((DiscussionChatFragmentwithCardUi) fragment).showEndChatDialog(fragment.getString(R.string.no_msg_to_load));
                    else if (fragment instanceof DiscussionChatFragment)
                        ((DiscussionChatFragment) fragment).showEndChatDialog(fragment.getString(R.string.no_msg_to_load));
                }
            });

        }
        // "chronological" is the default. A known host fragment may supply its own order type, and
        // live chat always forces chronological.
        String orderBy = "chronological";
        if (fragment instanceof DiscussionChatFragment)
            orderBy = ((DiscussionChatFragment) fragment).getMessageOrderType();
        else if (fragment instanceof DiscussionChatFragmentwithCardUi)
            orderBy = ((DiscussionChatFragmentwithCardUi) fragment).getMessageOrderType();

        if (isLiveChat)
            orderBy = "chronological";

        // Sorts the caller's list in place: descending by score for upvoting, ascending by
        // creation time otherwise.
        sortList(items, orderBy);

        // filterUnApprovedMessages drops end-of-chat messages, moves unapproved ones into
        // unApprovedList and adds any message promoted by a reference. updateOrder then places
        // each referenced message just before the message that references it.
        List upDatedd = updateOrder(filterUnApprovedMessages(items, false));

        // The unapproved panel is refreshed here because the filter above may have added entries
        // to unApprovedList.
        if (fragment instanceof DiscussionChatFragment)
            ((DiscussionChatFragment) fragment).updateUnapprovedLay();
        else if (fragment instanceof DiscussionChatFragmentwithCardUi)
            ((DiscussionChatFragmentwithCardUi) fragment).updateUnapprovedLay();


        // A batch in which nothing survives filtering returns before the sync boundary, the local
        // cache or the rows are touched.
        if (upDatedd == null || upDatedd.isEmpty()) {
            return;
        }
        // For upvoting, the sync boundary is the last row, which has the lowest score after the
        // descending sort. For chronological order it is the first row, which is the oldest after
        // the ascending sort. Any other order leaves the boundary unchanged.
        if (orderBy.equals("upvoting")) {
            DiscussionMessage lastReply = (DiscussionMessage) upDatedd.get(upDatedd.size() - 1);
            lastSyncMessageDetail.setData(lastReply.getFromattedCreatedDate(), lastReply.getCached_votes_score());
        } else if (orderBy.equals("chronological"))
            lastSyncMessageDetail.setData(((DiscussionMessage) upDatedd.get(0)).getFromattedCreatedDate(), ((DiscussionMessage) upDatedd.get(0)).getCached_votes_score());

        // A server batch replaces local echoes: every cached local row is removed from the list
        // before new rows go in.
        if (!localCache.isEmpty()) {
            removeAll(localCache);
            localCache.clear();
        }

        // When rows are already shown and no reply refresh is pending, the batch order is reversed
        // before insertion. A first load, or a reply refresh, keeps the sorted order.
        if (getCount() > 0 && !DiscussionChatFragmentwithCardUi.isreplyRefresh)
            Collections.reverse(upDatedd);

        // orderFixedCountItem keeps at most getFixedCount() rows. See that method for which ones
        // survive in each order.
        if (isFixedCount())
            upDatedd = orderFixedCountItem(upDatedd, orderBy);

        List<DiscussionMessage> arrayList = new ArrayList<>();

        // With nested comments, each root expands into its replies plus at most one placeholder
        // row. In chronological order on an empty list the root comes first; on a populated list
        // it comes after its replies; with upvoting it always comes first. getAllItems() stays the
        // same throughout this loop, because rows are only inserted after it.
        if (AppUtils.isNestedCommentsEnabled())
            for (DiscussionMessage discussionMessage : ((List<DiscussionMessage>) upDatedd)) {

                if ((getAllItems().isEmpty() && orderBy.equals("chronological")) || orderBy.equals("upvoting")) {
                    arrayList.add(discussionMessage);
                }

                // replies_list holds a JSON array of reply messages. A root with an empty string
                // gets no reply rows and no placeholder.
                if (!TextUtils.isEmpty(discussionMessage.getReplies_list())) {
                    String replyList = discussionMessage.getReplies_list();
                    Type type = new TypeToken<List<DiscussionMessage>>() {
                    }.getType();
                    List<DiscussionMessage> reply = ConversionHelper.objectFromJson(replyList, type);
                    if (reply != null) {
                        // Removes replies written by users the signed-in user ignores. i is
                        // decremented so the element that shifts into the removed slot is still
                        // checked.
                        for (int i = 0; i < reply.size(); i++) {
                            DiscussionMessage discussionMessages = reply.get(i);
                            if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(discussionMessages.getCreatedById())) {
                                reply.remove(discussionMessages);
                                i--;
                            }
                        }
                    }
                    // lastId is set only when two or more replies survive. It is then the id of
                    // the last reply in server order, taken before the sort below, and with zero
                    // or one reply it stays null. Example: replies a, b, c gives "c".
                    String lastId = null;
                    if (reply != null && reply.size() != 0 && reply.size() != 1)
                        lastId = reply.get(reply.size() - 1).getObjectId();

                    // An unparseable reply list is treated as empty, so a root whose total reply
                    // count is above zero still gets a placeholder.
                    if (reply == null)
                        reply = new ArrayList<>();

                    sortList(reply, orderBy);

                    // Chronological: a "view previous replies" placeholder goes above the replies.
                    // Example: total_reply_messages 5 with 2 replies kept gives the placeholder
                    // followed by the two replies. Upvoting appends a "view more replies"
                    // placeholder below them instead.
                    if (orderBy.equals("chronological")) {
                        if (discussionMessage.getTotal_reply_messages() > reply.size()) {
                            // placeholder row that loads the remaining replies
                            DiscussionMessage mDiscussionMessage = new DiscussionMessage();
                            mDiscussionMessage.setMoreButtonText(getContext().getString(R.string.view_previous_replies));
                            // An empty object id makes getItemId return 0 for every placeholder,
                            // since "".hashCode() is 0. The root id and lastReplyMessageId are
                            // what the click handler receives to load the rest of that thread.
                            mDiscussionMessage.setObjectId("");
                            mDiscussionMessage.setRootMessageId(discussionMessage.getObjectId());
                            mDiscussionMessage.setLastReplyMessageId(lastId);
                            arrayList.add(mDiscussionMessage);
                        }
                        arrayList.addAll(reply);
                    } else {
                        arrayList.addAll(reply);

                        if (discussionMessage.getTotal_reply_messages() > reply.size()) {
                            // placeholder row that loads the remaining replies
                            DiscussionMessage mDiscussionMessage = new DiscussionMessage();
                            mDiscussionMessage.setMoreButtonText(getContext().getString(R.string.view_more_replies));
                            mDiscussionMessage.setObjectId("");
                            mDiscussionMessage.setRootMessageId(discussionMessage.getObjectId());
                            mDiscussionMessage.setLastReplyMessageId(lastId);
                            arrayList.add(mDiscussionMessage);
                        }
                    }
                }

                // Appending the root last on a populated list puts it after its replies in the
                // batch.
                if (!getAllItems().isEmpty() && orderBy.equals("chronological")) {
                    arrayList.add(discussionMessage);
                }
            }
        else
            arrayList = (ArrayList<DiscussionMessage>) upDatedd;

        // The flag is a static field on the fragment class and is shared by every adapter
        // instance. It is cleared right after the old rows are dropped, so only one batch performs
        // the refresh.
        if (DiscussionChatFragmentwithCardUi.isreplyRefresh) {
            clear();
            DiscussionChatFragmentwithCardUi.isreplyRefresh = false;

        }

        // Upvoting batches are appended after the existing rows. Every other order inserts at
        // position 0.
        if (orderBy.equals("upvoting"))
            super.insertOrUpdateItems(getCount(), arrayList);
        else
            super.insertOrUpdateItems(0, arrayList);

    }

    /**
     * Keeps count = min(getFixedCount(), size) rows. For chronological order these are the last
     * count rows in their original order; otherwise they are the first count rows. Example:
     * [1,2,3,4,5] with a fixed count of 2 gives [4,5] chronologically and [1,2] otherwise. The
     * chronological branch also reverses the passed list in place.
     */
    private List<DiscussionMessage> orderFixedCountItem(List<DiscussionMessage> order, String orderBy) {
        int count = getFixedCount() > order.size() ? order.size() : getFixedCount();
        if (orderBy.equals("chronological")) {
            Collections.reverse(order);
            ArrayList<DiscussionMessage> arrayList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                arrayList.add(order.get(i));
            }
            Collections.reverse(arrayList);
            return arrayList;
        } else {
            ArrayList<DiscussionMessage> arrayList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                arrayList.add(order.get(i));
            }
            return arrayList;
        }
    }

    /**
     * Walks the messages in order. When a message embeds another message's id, that referenced
     * message is moved or added just before it. Example: [A, B referencing X, X] becomes [A, X,
     * B], and X is skipped when reached later because it is already present. The returned list
     * never holds the same message twice.
     */
    private ArrayList<DiscussionMessage> updateOrder(List<DiscussionMessage> unApproved) {
        ArrayList<DiscussionMessage> arrayList = new ArrayList<>();
        for (int m = 0; m < unApproved.size(); m++) {
            DiscussionMessage message = unApproved.get(m);
            if (message.getText().contains("<!<@aam<#<")) {
                // 10 is the length of the opening delimiter "<!<@aam<#<", so the extracted id
                // starts right after it and ends before the closing delimiter.
                int start = 10;
                String objectId = message.getText();
                objectId = objectId.substring(objectId.indexOf("<!<@aam<#<") + start, objectId.indexOf(">!>@aam>#>"));

                // The referenced message is looked up only within this batch. A reference to a
                // message outside the batch leaves the order unchanged.
                DiscussionMessage discussionMessage = getDiscussionMessage(objectId, unApproved);

                if (discussionMessage != null) {
                    if (arrayList.contains(discussionMessage)) {
                        arrayList.remove(discussionMessage);
                    }
                    arrayList.add(discussionMessage);
                }
            }
            if (!arrayList.contains(message))
                arrayList.add(message);

        }
        return arrayList;
    }

    /**
     * Linear search that returns the first message whose object id matches ignoring case, or null
     * when none does.
     */
    public DiscussionMessage getDiscussionMessage(String objectId, List<DiscussionMessage> unApproved) {
        for (int i = 0; i < unApproved.size(); i++) {
            if (unApproved.get(i).getObjectId().equalsIgnoreCase(objectId))
                return unApproved.get(i);
        }
        return null;
    }

    /**
     * Applies an edit to the first row whose id matches exactly: text, actual text, photo url
     * (taken from updation) and edit time, which makes the edited marker appear. For the signed-in
     * user's own messages, the verified label and icon are refreshed from the session user.
     * Nothing happens when no row matches.
     */
    public void updateMessage(String objectId, String message, String actualMessage, String updation, String lastUpdateTime) {
        for (int i = 0; i < getCount(); i++) {
            final DiscussionMessage m = getItem(i);
            if (m.getObjectId().equals(objectId)) {
                m.setText(message);
                m.setActualText(actualMessage);
                m.setPhotoUrl(updation);
                m.setLastUpdateTime(lastUpdateTime);
                if (m.getCreatedByUsername().equals(AppSession.getInstance().getMainUser().getUsername())) {
                    m.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
                    m.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same as the full overload, without a batch cache.
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerifiedUser, boolean
            isValidatedUser, String newId, String extraId) {
        return addLocalMessage(text, bitmap, isVerifiedUser, isValidatedUser, null, newId, extraId);
    }


    /**
     * Builds a message authored by the local user and stamped with the current time. It returns
     * the new "local_N" id, which the caller later passes to addOrUpdateRemoteItem to swap in the
     * server copy.
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerifiedUser, boolean
            isValidatedUser, List<DiscussionMessage> batchInsertCache, String newId, String extraId) {
        AppDelegate appDel = AppDelegate.getInstance();
        User currentUser = appDel.getDataContext().getLocalUser();
        DiscussionMessage message = new DiscussionMessage();

        // cachedCount is incremented even when the message ends up as an unlisted nested reply, so
        // ids stay unique across all calls. Example: the third call returns "local_2".
        String objectId = String.format("local_%d", cachedCount++);
        message.setObjectId(objectId);
        message.setCreatedById(currentUser.getObjectId());
        message.setCreatedByUsername(currentUser.getUsername());
        message.setFirstName(currentUser.getFirst_name());
        message.setLastName(currentUser.getLast_name());
        message.setGroupId(to.getObjectId());
        message.setHasRead(true);
        message.setCreatedDate(ConversionHelper.formatAffinityDate(new Date()));
        message.setText(text);
        message.setActualText(text);
        message.setIsVerified(isVerifiedUser ? "true" : "false");
        message.setIs_validated(isValidatedUser ? "true" : "false");
        message.setTagged(currentUser.getTagged());

        // Bitmap.copy makes a separate immutable bitmap, so later changes to the caller's bitmap
        // do not reach the row preview.
        if (bitmap != null) {
            message.setBitmap(bitmap.copy(bitmap.getConfig(), false));
        }
        MainUser user = AppDelegate.getInstance().getMainUser();
        if (user != null) {
            message.setUserImage(user.getImgUrl());
            message.setUserImageThumb(user.getThumbImgUrl());

            // The verified label is copied only for verified users, while the icon is copied for
            // verified or validated users. Both need a non-null main user.
            if (user != null && (isVerifiedUser || isValidatedUser)) {
                if (isVerifiedUser) {
                    message.setVerified_user_label(user.getVerified_user_label());
                }
                message.setVerified_user_icon(user.getVerified_user_icon());
            }
        }

        // A nested reply is built and its id returned, but it is not added to localCache, the rows
        // or the unapproved list.
        if (AppUtils.isNestedCommentsEnabled() && !StringUtils.isBlank(newId)) {
            message.setRootMessageId(newId);
            message.setReply(true);
            return objectId;
        }
        localCache.add(message);

        // When the caller passes a list, the new message is appended to it as well.
        final List<DiscussionMessage> reconcileCache = batchInsertCache == null
                ? new ArrayList<DiscussionMessage>() : batchInsertCache;
        reconcileCache.add(message);

        // Sorts the local cache by DiscussionMessage's natural ordering.
        Collections.sort(localCache);

        // Routing by marker: an unapproved message goes only to unApprovedList, and an end-of-chat
        // message stays in localCache without a row. Any other message first promotes the message
        // it references, if any, and is then listed.
        if (message.getText().contains("kMessage#UnApproved$=Key")) {
            unApprovedList.add(message);

            if (fragment instanceof DiscussionChatFragment)
                ((DiscussionChatFragment) fragment).updateUnapprovedLay();
            else if (fragment instanceof DiscussionChatFragmentwithCardUi)
                ((DiscussionChatFragmentwithCardUi) fragment).updateUnapprovedLay();
        } else if (!message.getText().contains("kMessage#End$#Chat$=Key")) {
            unApprovedToApprovedMessages(message, true);
            addOrUpdateItem(message);
        }
        return objectId;
    }

    /**
     * Removes the first row whose id matches exactly and redraws the list. An unknown id is a
     * no-op.
     */
    public void removeItem(String objectId) {
        DiscussionMessage item = null;
        for (int i = 0; i < getCount(); i++) {
            final DiscussionMessage m = getItem(i);
            if (m.getObjectId().equals(objectId)) {
                item = m;
                break;
            }
        }
        if (item != null) {
            remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * An empty objectId means the message is not a confirmation of a local send, so it is routed
     * like a new message. Otherwise the matching local echo, if it is still cached, takes the
     * server fields in place: the row stays where it is, now carrying the server id, and it leaves
     * localCache so later batches do not remove it.
     */
    public void addOrUpdateRemoteItem(DiscussionMessage remoteMessage, String objectId) {

        if (TextUtils.isEmpty(objectId)) {
            if (remoteMessage.getText().contains("kMessage#UnApproved$=Key")) {
                unApprovedList.add(remoteMessage);

                if (fragment instanceof DiscussionChatFragment)
                    ((DiscussionChatFragment) fragment).updateUnapprovedLay();
                else if (fragment instanceof DiscussionChatFragmentwithCardUi)
                    ((DiscussionChatFragmentwithCardUi) fragment).updateUnapprovedLay();
            } else if (!remoteMessage.getText().contains("kMessage#End$#Chat$=Key")) {
                unApprovedToApprovedMessages(remoteMessage, true);
                addOrUpdateItem(remoteMessage);
            }
        } else {
            DiscussionMessage localMessage = null;
            for (DiscussionMessage message : localCache) {
                if (message.getObjectId().equals(objectId)) {
                    localMessage = message;
                    break;
                }
            }
            if (localMessage != null) {
                localCache.remove(localMessage);
                // No redraw is requested here. The updated fields appear when the list next
                // redraws.
                localMessage.copyFrom(remoteMessage);
            } else {
                if (remoteMessage.getText().contains("kMessage#UnApproved$=Key")) {
                    unApprovedList.add(remoteMessage);

                    if (fragment instanceof DiscussionChatFragment)
                        ((DiscussionChatFragment) fragment).updateUnapprovedLay();
                    else if (fragment instanceof DiscussionChatFragmentwithCardUi)
                        ((DiscussionChatFragmentwithCardUi) fragment).updateUnapprovedLay();
                } else if (remoteMessage.getText().contains("kMessage#End$#Chat$=Key")) {

                    // An end-of-chat message that does not match a cached local echo shows the
                    // chat-ended dialog and adds no row.
                    if (fragment instanceof DiscussionChatFragment)
                        ((DiscussionChatFragment) fragment).showSuccessEndDialog(getContext().getString(R.string.live_chat_ended_for_card));
                    else if (fragment instanceof DiscussionChatFragmentwithCardUi)
                        ((DiscussionChatFragmentwithCardUi) fragment).showSuccessEndDialog(getContext().getString(R.string.live_chat_ended_for_card));

                } else {
                    unApprovedToApprovedMessages(remoteMessage, true);
                    addOrUpdateItem(remoteMessage);
                }

            }
        }
    }

    /**
     * Stable ids come from the hash of the object id. Placeholder rows all share id 0 because
     * their object id is "".
     */
    @Override
    public long getItemId(int i) {
        DiscussionMessage item = super.getItem(i);
        return item.getObjectId().hashCode();
    }


    /**
     * Searches getAllItems() ignoring case and returns the first match, or null.
     */
    public DiscussionMessage getItemById(String itemId) {

        for (DiscussionMessage msg : getAllItems()) {
            if (msg.getObjectId().equalsIgnoreCase(itemId)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Binds one row. Views are inflated and configured per type only on first use; after that the
     * holder is reused through the view tag. View-more rows return early. Other rows bind avatar,
     * time, name, text with translation controls, verification, preview image, badge, edited
     * marker, like controls for the community's upvoting type, lock icon and theme colors. Every
     * clickable part forwards to redirectToSubItemClick with the message and its position.
     */
    @Override
    public final View getView(final int location, View v, ViewGroup parent) {

        ViewHolder holder;
        int type = getItemViewType(location);
        // Setup inside this branch runs only for newly inflated views, so settings that change
        // later, such as isCommentingEnabled, do not reach recycled views.
        if (v == null) {
            switch (type) {
                case TYPE_MESSAGE_REPLY:
                    v = View.inflate(getContext(), R.layout.item_chat_message_reply, null);
                    break;
                case TYPE_MESSAGE_ROOT:
                    v = View.inflate(getContext(), R.layout.item_chat_message, null);
                    break;
                case TYPE_MESSAGE_MORE:
                    v = View.inflate(getContext(), R.layout.item_message_view_more, null);
                    break;
            }

            holder = new ViewHolder(v);
            // The reply action is shown only with nested comments enabled and commenting allowed.
            // In live chat with commenting disabled it is hidden.
            if (AppUtils.isNestedCommentsEnabled() && holder.replyText != null
                    && isCommentingEnabled) {
                holder.replyText.setVisibility(View.VISIBLE);
            }

            if (holder.replyText != null && is_live_chat_enabled && !isCommentingEnabled) {
                holder.replyText.setVisibility(View.GONE);
            }

            // The like-count and verified colors are skipped for the view-more layout, which uses
            // only messageText.
            if (type != TYPE_MESSAGE_MORE) {
                holder.tvLikeCount.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }

            // Mention spans are clickable and route to clickableSpanListener; hashtags are not
            // linked.
            holder.messageText.setMentionTagEnabled(true);
            holder.messageText.setHashTagEnabled(false);
            holder.messageText.setOnMentionNameClickListener(clickableSpanListener);
            holder.messageText.setLinksClickable(true);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Placeholder rows show only their button text, colored and fonted by theme. A tap
        // forwards the placeholder item itself, which carries the root id and lastReplyMessageId.
        if (type == TYPE_MESSAGE_MORE) {
            holder.messageText.setText(getItem(location).getMoreButtonText());
            if (cardLayoutView == CardLayout.NEW_CARD)
                FontManager.setFont(getContext(), "Roboto-Medium.ttf", holder.messageText);
            setColorOnViewMorereplyText(holder);
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, getItem(location), location);
                }
            });
            return v;
        }

        // The first real row bound removes the loading header. It is collapsed to 0x0 and hidden
        // at once, and removed from the list in a runnable posted to the current looper, so the
        // removal runs after this getView call returns. A list that is not an OverScrollListView
        // throws on the cast; the exception is caught and logged.
        try {
            final OverScrollListView listview = (OverScrollListView) mlistView;
            if (listview.getHeaderViewsCount() > 0 && loader_view != null) {

                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(0, 0);
                loader_view.setLayoutParams(params);
                loader_view.setVisibility(View.GONE);

                if (mlistView != null) {
                    final Handler timerHandler = new Handler();
                    timerHandler.removeCallbacks(null);
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listview.removeHeaderView(loader_view);
                            timerHandler.removeCallbacks(null);
                        }
                    }, 0);
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // Fonts are set on every bind in the new card layout. applyFontNewCard skips views missing
        // from the layout.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            applyFontNewCard(holder.messageText, holder.tvLikeCount, holder.timeText, holder.username, holder.tvVerified, holder.replyText);
        }

        // Only the row at position 0 shows the top margin view. Every other row hides it, so
        // recycled views do not carry it.
        if (location == 0) {
            if (holder.first_item_margin_view != null)
                holder.first_item_margin_view.setVisibility(View.VISIBLE);
        } else {
            if (holder.first_item_margin_view != null)
                holder.first_item_margin_view.setVisibility(View.GONE);
        }

        // Links default to the primary color; a news feed theme may override them just below.
        holder.messageText.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        // The context menu tint follows the first theme that is set, and uses the primary color
        // when none is.
        if (newsFeedThemeInfo != null) {
            if (newsFeedThemeInfo.getCard_sub_text_color() != null)
                holder.contextMenu.setColorFilter(Color
                        .parseColor(newsFeedThemeInfo.getCard_sub_text_color()));
            if (newsFeedThemeInfo.getCard_link_color() != null)
                holder.messageText.setLinkTextColor(Color.parseColor(newsFeedThemeInfo.getCard_link_color()));

        } else if (galleryDetailTheme != null) {

            holder.contextMenu.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
        } else if (mainThemeObject != null) {
            if (holder.contextMenu != null)
                holder.contextMenu.setColorFilter(Color
                        .parseColor(mainThemeObject.getCard_sub_text_color()));
        } else {
            if (holder.contextMenu != null)
                holder.contextMenu.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        if (holder.info != null)
            holder.info.setVisibility(View.VISIBLE);
        final DiscussionMessage message = getItem(location);
        // When the creator has a username but no thumbnail and is the signed-in user, the session
        // user's thumbnail is shown. In every other case the creator's thumbnail is passed on,
        // blank or not, and null is passed when there is no creator.
        User user = message.getCreatedByUser();
        if (user != null && !StringUtils.isBlank(user.getUsername()) &&
                StringUtils.isBlank(user.getPhotoThumbUrl())) {
            if (AppSession.getInstance().getMainUser() != null && user.getUsername().
                    equals(AppSession.getInstance().getMainUser().getUsername())) {
                String userImage = AppSession.getInstance().getMainUser().getThumbImgUrl();
                ImageHelper.displayAvatarImage(userImage, holder.authorImage);
            } else {
                ImageHelper.displayAvatarImage(user.getPhotoThumbUrl(), holder.authorImage);
            }
        } else {
            ImageHelper.displayAvatarImage(user != null ? user.getPhotoThumbUrl() : null, holder.authorImage);
        }

        // Relative time text. The last two arguments tell DateUtils whether the row is a root
        // message or a reply.
        if (holder.timeText != null) {
            final String dateBeautified = DateUtils.timeDiffBetweenNow(
                    message.getCreatedDate(), getContext(), !message.isReply(), message.isReply());
            holder.timeText.setText(dateBeautified);
        }

        if (holder.username != null) {
            String displayName = message.getDisplayName();
            holder.username.setText(displayName);
            holder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, message, location);
                }
            });
        }

        // The translation frame starts hidden on every bind and is shown only by
        // setTranslateTextVisibility.
        holder.flTranslate.setVisibility(View.GONE);
        // With MakeMoji the stripped text goes through its emoji renderer, falling back to plain
        // stripped text if that throws. This path never shows translation controls.
        if (MakeMojiProxy.isEnabled()) {
            try {
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(setMessageText(message.getText())), holder.messageText);
            } catch (Exception e) {
                holder.messageText.setText(setMessageText(message.getText()));
            }
        } else {
            if (TextUtils.isEmpty(message.getText())) {
                holder.flTranslate.setVisibility(View.GONE);
            } else {
                // Language identification runs only once per message: ML Kit works asynchronously
                // on the actual text, and the detected code is stored on the message. When that
                // language is translatable, the translation controls are shown and the list is
                // redrawn, so later binds take the stored-code branch.
                if (TextUtils.isEmpty(message.getLanguageCode())) {
                    LanguageIdentification.getClient().identifyLanguage(message.getActualText())
                            .addOnSuccessListener(languageCode -> {
                                message.setLanguageCode(languageCode);
                                if (AppUtils.isTranslatorForLanguage(languageCode)) {
                                    setTranslateTextVisibility(message, holder, location);
                                    notifyDataSetChanged();
                                }
                            });
                } else {
                    if (AppUtils.isTranslatorForLanguage(message.getLanguageCode())) {
                        setTranslateTextVisibility(message, holder, location);
                    }
                }
            }
        }
        // LinkMovementMethod makes link and mention spans in the message respond to taps.
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The bubble and text colors are reset on every bind because views are recycled.
        // populateTheme may replace them later.
        holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);

        holder.messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        holder.tvTranslateText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));

        holder.likeLayout.setVisibility(View.VISIBLE);

        // Both verification views start hidden. The label shows for verified or tagged authors,
        // and the tinted icon also shows for validated authors.
        holder.ivVerfied.setVisibility(View.INVISIBLE);
        holder.tvVerified.setVisibility(View.INVISIBLE);
        if (message.isUserVerified() || message.getTagged() || message.isValidatedUser()) {
            if (message.isUserVerified() || message.getTagged()) {
                holder.tvVerified.setText(message.getVerified_user_label(getContext()));
                holder.tvVerified.setVisibility(View.VISIBLE);
            }
            String verified_user_icon = message.getVerified_user_icon();
            AppUtils.setVerifiedDrawable(getContext(), verified_user_icon,
                    holder.ivVerfied);
            holder.ivVerfied.setVisibility(View.VISIBLE);
            holder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // For a photo message with a server url, the thumbnail is loaded. Otherwise the bitmap
        // kept by addLocalMessage is shown, and the preview is hidden when there is neither.
        if (message.hasPhoto()) {
            String fullUrl = message.getPhotoUrl();
            holder.previewImage.setVisibility(View.VISIBLE);
            if (fullUrl != null) {
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), holder.previewImage);
            } else {
                final Bitmap bitmap = message.getBitmap();
                if (bitmap != null) {
                    holder.previewImage.setImageBitmap(bitmap);
                } else {
                    holder.previewImage.setVisibility(View.GONE);
                }
            }
        } else {
            holder.previewImage.setVisibility(View.GONE);
        }

        // Messages without a photo use the same preview view for a YouTube thumbnail when one
        // exists.
        if (!message.hasPhoto()) {
            String previewUrl = message.getYoutubePreview();
            if (previewUrl != null) {
                holder.previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(previewUrl, holder.previewImage);
            } else {
                holder.previewImage.setVisibility(View.GONE);
            }
        }

        //load badge
        AppDelegate appDel = AppDelegate.getInstance();
        User currentUser = appDel.getDataContext().getLocalUser();
        // The signed-in user's own rows use the local user's badge, and other rows use the
        // creator's badge. A creator that is missing or has no id leaves the badge view as it was.
        if (user != null && !StringUtils.isBlank(user.getObjectId())) {

            Badge badge = null;
            if (user.getObjectId().equals(currentUser.getObjectId())) {
                badge = currentUser.getBadge();
            } else {
                badge = user.getBadge();
            }

            if (badge != null) {
                holder.badge.setVisibility(View.VISIBLE);
                ImageHelper.displayDefaultImage(badge.getImageThumbUrl(), holder.badge);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }

        // The edited marker follows lastUpdateTime, which updateMessage sets.
        if (TextUtils.isEmpty(message.getLastUpdateTime())) {
            holder.ivEdited.setVisibility(View.GONE);
        } else {
            holder.ivEdited.setVisibility(View.VISIBLE);
        }
        holder.authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, location);
            }
        });

        holder.contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, location);
            }
        });

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, getItem(location), location);
            }
        });

        // Both like and dislike are disabled on the signed-in user's own messages, and disabled
        // controls are drawn at 0.6 alpha below.
        final boolean hasLiked = message.getLiked();
        final boolean likeEnabled = !message.getCreatedById().equals(currentUser.getObjectId());
        final boolean hasDisLiked = message.isDiliked();
        final boolean dislikeEnabled = !message.getCreatedById().equals(currentUser.getObjectId());

        // Sets the final message text, replacing what was set above. The translated text is used
        // when the message is flagged translated, and the link color comes only from the featured
        // feed theme. Any failure is printed and the earlier text stays.
        try {
            String link_color = "";
            if (mainThemeObject != null) {
                {
                    link_color = mainThemeObject.getCard_link_color();
                }
            }
            final String text = setMessageText(message.getText());

            AppUtils.makeTextViewResizable(message.isTranslated() ? setMessageText(message.getTranslatedText())
                            : text, getContext(), holder.messageText,
                    message.getIsViewMoreExpanded(), 6, link_color, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Like controls by mode: live chat hides the like area and the menu. NONE hides every vote
        // control but keeps the menu. UP_VOTING shows up and down arrows with a net count. Any
        // other type shows one like icon plus a count card that appears only when there is at
        // least one like.
        holder.likeLayout.setVisibility(View.VISIBLE);
        if (isLiveChat) {
            holder.likeLayout.setVisibility(View.GONE);
            holder.contextMenu.setVisibility(View.GONE);
        } else if (AppSession.getInstance().getCommunity().getCommentUpvotingType() == CommentUpvotingType.NONE) {
            holder.ivdisLike.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.GONE);
            holder.tvLikeCount.setVisibility(View.GONE);
            holder.likeCountCard.setVisibility(View.GONE);
            holder.contextMenu.setVisibility(View.VISIBLE);
        } else if (AppSession.getInstance().getCommunity().getCommentUpvotingType() == CommentUpvotingType.UP_VOTING) {
            holder.ivdisLike.setVisibility(View.VISIBLE);
            holder.ivLike.setVisibility(View.VISIBLE);
            holder.tvLikeCount.setVisibility(View.VISIBLE);
            holder.likeCountCard.setVisibility(View.GONE);

            holder.contextMenu.setVisibility(View.VISIBLE);

            holder.ivLike.setImageResource(R.drawable.uparrow);
            holder.ivLike.setEnabled(likeEnabled);
            holder.ivdisLike.setEnabled(dislikeEnabled);
            setLikeIconColor(holder.ivdisLike, hasDisLiked);
            setLikeIconColor(holder.ivLike, hasLiked);
            if (dislikeEnabled)
                holder.ivdisLike.setAlpha(1f);
            else
                holder.ivdisLike.setAlpha(0.6f);
            if (likeEnabled)
                holder.ivLike.setAlpha(1f);
            else
                holder.ivLike.setAlpha(0.6f);

            setLikeCount(message, holder.tvLikeCount);
        } else {
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.ivdisLike.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.VISIBLE);
            holder.tvLikeCount.setVisibility(View.GONE);
            holder.contextMenu.setVisibility(View.VISIBLE);
            holder.ivLike.setImageResource(R.drawable.ic_like_stroke);
            holder.ivLike.setEnabled(likeEnabled);
            setLikeIconColor(holder.ivLike, hasLiked);
            if (likeEnabled)
                holder.ivLike.setAlpha(1f);
            else
                holder.ivLike.setAlpha(0.6f);

            // The like count card appears only for a positive count. Its icon and text take the
            // theme's card title color, or the text color for galleries.
            if (message.getLikesCount() == 0) {
                holder.likeCountCard.setVisibility(View.GONE);
            } else {
                holder.likeCountCard.setVisibility(View.VISIBLE);

                if (newsFeedThemeInfo != null) {
                    holder.ivCardLikeImage.setColorFilter(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                    holder.tvCardLikeCount.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                } else if (galleryDetailTheme != null) {
                    holder.ivCardLikeImage.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                    holder.tvCardLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                } else if (mainThemeObject != null) {
                    holder.ivCardLikeImage.setColorFilter(Color.parseColor(mainThemeObject.getCard_title_color()));
                    holder.tvCardLikeCount.setTextColor(Color.parseColor(mainThemeObject.getCard_title_color()));
                } else {
                    holder.ivCardLikeImage.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    holder.tvCardLikeCount.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                }
                setLikeCount(message, holder.tvCardLikeCount);

                holder.likeCountCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToSubItemClick(v, message, location);
                    }
                });
            }
        }

        // Like, dislike and reply taps all go to redirectToSubItemClick, which tells them apart by
        // the view passed.
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, location);

            }
        });
        holder.ivdisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, location);

            }
        });

        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, location);

            }
        });

        // The lock icon shows only when all of these hold: the client enables it, the creator is
        // not the signed-in user, the creator navigates to a feed topic with a non-zero id, that
        // feed is known to the session, and its unlock type is non-zero. The icon comes from the
        // VIP access icon url, with ic_locked used when loading fails.
        if (message.getCreatedByUser() != null) {
            GuestUser guestUser = GuestUser.from(message.getCreatedByUser());
            if (AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon() && !guestUser.getId().equals(AppSession.getInstance().getMainUser().getId()) && guestUser.isNavigateToFeedTopic() && guestUser.getNavigationFeedTopicId() != 0 && AppSession.getInstance().getFeaturedFeedByID(guestUser.getNavigationFeedTopicId()) != null && AppSession.getInstance().getFeaturedFeedByID(guestUser.getNavigationFeedTopicId()).getUnlockType() != 0) {
                holder.flLocked.setVisibility(View.VISIBLE);
                AppUtils.changeImageViewTintColor(getContext(), holder.ivLocked);
                Glide.with(getContext())
                        .load(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_icon())
                        .error(R.drawable.ic_locked).into(holder.ivLocked);
            } else {
                holder.flLocked.setVisibility(View.GONE);
            }
        } else {
            holder.flLocked.setVisibility(View.GONE);
        }

        // Theme colors are applied last so they override the defaults set above. Live chat keeps
        // the defaults.
        try {
            if (!isLiveChat) {
                populateTheme(holder);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        return v;
    }

    /**
     * Three states: while the translation model downloads, only the progress bar shows. When the
     * message is already in the device language, the frame is hidden and has no click handler.
     * Otherwise the toggle reads "see original" or "see translation", the message text switches to
     * match, and taps are forwarded.
     */
    private void setTranslateTextVisibility(DiscussionMessage message, ViewHolder holder, int location) {
        if (message.isTranslationModelDownloading()) {
            holder.flTranslate.setVisibility(View.VISIBLE);
            holder.tvTranslateText.setVisibility(View.GONE);
            holder.translateProgress.setVisibility(View.VISIBLE);
        } else if (message.getLanguageCode().equalsIgnoreCase(ObvoMexAppDelegate.mDefSysLanguage)) {
            holder.flTranslate.setVisibility(View.GONE);
            holder.tvTranslateText.setOnClickListener(null);
        } else {
            holder.flTranslate.setVisibility(View.VISIBLE);
            holder.tvTranslateText.setVisibility(View.VISIBLE);
            holder.translateProgress.setVisibility(View.GONE);

            if (message.isTranslated()) {
                holder.tvTranslateText.setText(getContext().getText(R.string.txt_see_original));
                holder.messageText.setText(setMessageText(message.getTranslatedText()));
            } else {
                holder.tvTranslateText.setText(getContext().getText(R.string.txt_see_translation));
                holder.messageText.setText(setMessageText(message.getText()));
            }

            holder.tvTranslateText.setOnClickListener(v ->
                    redirectToSubItemClick(v, message, location));
        }
    }

    /**
     * Despite the parameter names, this colors whichever vote icon is passed. An active vote takes
     * the theme's button or pressed color, or the primary color; an inactive one takes the
     * sub-text or text color, or dark gray. A bad color string is logged and the previous tint
     * stays.
     */
    private void setLikeIconColor(ImageView ivdisLike, boolean hasDisLiked) {
        if (hasDisLiked) {
            try {
                if (newsFeedThemeInfo != null) {
                    ivdisLike.setColorFilter(Color.parseColor(newsFeedThemeInfo.getCard_abutton_color()));
                } else if (galleryDetailTheme != null) {
                    ivdisLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
                } else if (mainThemeObject != null) {
                    ivdisLike.setColorFilter(Color.parseColor(mainThemeObject.getCard_abutton_color()));
                } else {
                    ivdisLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            try {
                if (newsFeedThemeInfo != null) {
                    ivdisLike.setColorFilter(Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color()));
                } else if (galleryDetailTheme != null) {
                    ivdisLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                } else if (mainThemeObject != null) {
                    ivdisLike.setColorFilter(Color.parseColor(mainThemeObject.getCard_sub_text_color()));
                } else {
                    ivdisLike.setColorFilter(
                            getContext().getResources().getColor(android.R.color.darker_gray)
                    );
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Likes alone are shown, except in UP_VOTING mode where the net value is. Example: 7 likes and
     * 2 dislikes shows "5", and a net of -1 shows "-1".
     */
    private void setLikeCount(DiscussionMessage message, TextView tvLikeCount) {

        int count = message.getLikesCount();

        if (AppSession.getInstance().getCommunity().getCommentUpvotingType() ==
                CommentUpvotingType.UP_VOTING)
            count = message.getLikesCount() - message.getDisLikesCount();

        tvLikeCount.setText("" + count);
    }

    /**
     * The reply action and username use Roboto Medium, all other texts use Roboto Light, and null
     * views are skipped.
     */
    private void applyFontNewCard(TextView... textviews) {
        for (TextView x : textviews) {
            if (x == null) {
                continue;
            }
            if (x.getId() == R.id.message_reply || x.getId() == R.id.tvUserName) {
                FontManager.setFont(getContext(), "Roboto-Medium.ttf", x);
            } else {
                FontManager.setFont(getContext(), "Roboto-Light.ttf", x);
            }
        }
    }

    /**
     * Returns the live object, so later batches update what the caller holds.
     */
    public LastSyncMessageDetail getLastSyncedId() {
        return this.lastSyncMessageDetail;
    }

    public void setIsLiveChat(boolean value) {
        this.is_live_chat_enabled = value;
    }

    /**
     * For each item, any message it references is promoted first, which updates the data context,
     * removes it from unApprovedList and, when isupdate is true, lists it. The item is then
     * classified: end-of-chat items are dropped and unapproved items go to unApprovedList. In live
     * chat (the static flag) only items with the approved marker are kept, each preceded by its
     * promoted message; outside live chat every remaining item is kept the same way.
     */
    private List<DiscussionMessage> filterUnApprovedMessages(List<DiscussionMessage> items, boolean isupdate) {
        List<DiscussionMessage> grpMsg = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            DiscussionMessage approvedMessage = unApprovedToApprovedMessages(items.get(i), isupdate);

            if (items.get(i).getText().contains("kMessage#End$#Chat$=Key")) {
                // end-of-chat markers are not listed
            } else if (items.get(i).getText().contains("kMessage#UnApproved$=Key")) {
                unApprovedList.add(items.get(i));
            } else if (DiscussionChatFragment.IS_LIVE_CHAT_ENABLED && items.get(i).getText().contains("kMessage#Approved$=Key")) {
                if (approvedMessage != null) {
                    grpMsg.add(approvedMessage);
                }

                grpMsg.add(items.get(i));
            } else if (!DiscussionChatFragment.IS_LIVE_CHAT_ENABLED) {
                if (approvedMessage != null) {
                    grpMsg.add(approvedMessage);
                }

                grpMsg.add(items.get(i));
            }

        }

        return grpMsg;
    }

    /**
     * Returns the live list rather than a copy; callers see later additions and removals.
     */
    public List<DiscussionMessage> getUnApprovedList() {
        return unApprovedList;
    }


    /**
     * Switches the unapproved marker to the approved one and saves the message through the data
     * context. Every matching entry is removed from unApprovedList, and each removal also lists
     * the message when isUpdate is true. The unapproved panel is refreshed and the list redrawn
     * even when nothing matched.
     */
    private DiscussionMessage updateUnApprovedMessage(DiscussionMessage message, boolean isUpdate) {
        message.setText(message.getText().replace("kMessage#UnApproved$=Key", "kMessage#Approved$=Key"));

        AppDelegate.getDataContext().updateDiscussionMessage(message);

        if (unApprovedList.size() > 0) {
            for (int i = 0; i < unApprovedList.size(); i++) {
                if (unApprovedList.get(i).getObjectId().equalsIgnoreCase(message.getObjectId())) {
                    unApprovedList.remove(i);
                    if (isUpdate) {
                        addOrUpdateItem(message);
                    }
                }
            }
        }

        if (fragment instanceof DiscussionChatFragment)
            ((DiscussionChatFragment) fragment).updateUnapprovedLay();
        else if (fragment instanceof DiscussionChatFragmentwithCardUi)
            ((DiscussionChatFragmentwithCardUi) fragment).updateUnapprovedLay();

        notifyDataSetChanged();

        return message;
    }


    /**
     * Returns null unless the text holds the opening delimiter. The embedded id is looked up in
     * the data context, not among the adapter rows, so the referenced message does not need to be
     * listed.
     */
    private DiscussionMessage getUnApprovedMessage(String text) {

        DiscussionMessage message = null;
        if (text.contains("<!<@aam<#<")) {
            int start = 10;
            text = text.substring(text.indexOf("<!<@aam<#<") + start, text.indexOf(">!>@aam>#>"));
            message = AppDelegate.getDataContext().getDiscussionMessage(text);
        }
        return message;
    }

    /**
     * Returns the promoted message, or null when the text references none.
     */
    private DiscussionMessage unApprovedToApprovedMessages(DiscussionMessage message, boolean isUpdate) {

        DiscussionMessage msg = getUnApprovedMessage(message.getText());
        if (msg != null)
            return updateUnApprovedMessage(msg, isUpdate);
        return null;
    }

    public static String setMessageText(String actualText) {

        if (actualText.contains("<!<@aam<#<")) {
            actualText = actualText.replace(actualText.substring
                            (actualText.indexOf("kMessage#Approved$=Key"),
                                    actualText.indexOf(">!>@aam>#>") + 10),
                    "");
        } else if (actualText.contains("kMessage#UnApproved$=Key")) {
            actualText = actualText.replace("kMessage#UnApproved$=Key", "");
        } else if (actualText.contains("kMessage#Approved$=Key")) {
            actualText = actualText.replace("kMessage#Approved$=Key", "");
        }
        try {
            TextMessageBean messageBean = ConversionHelper
                    .objectFromJson(actualText, TextMessageBean.class);
            return messageBean.getText();
        } catch (Exception e) {
            return actualText;
        }
    }


    /**
     * Caches row view lookups. A field is null when the inflated layout has no view with that id,
     * which is why getView null-checks several of them.
     */
    private static class ViewHolder {
        private ImageView authorImage;
        private MentionTextView messageText;
        private ImageView previewImage;
        private View likeLayout;
        private TextView tvLikeCount;
        private ImageView ivLike;
        public ImageView ivdisLike;
        private ImageView contextMenu;
        private TextView timeText;
        private TextView replyText;
        private ImageView badge;
        private TextView username;
        private View chatBubbleLayout;
        private View ivEdited;
        private View info;
        private TextView tvVerified;
        private ImageView ivVerfied;
        private View first_item_margin_view;
        private FrameLayout flLocked;
        private ImageView ivLocked;
        private FrameLayout flTranslate;
        private TextView tvTranslateText;
        private ProgressBar translateProgress;

        private CardView likeCountCard;
        private ImageView ivCardLikeImage;
        private TextView tvCardLikeCount;

        public ViewHolder(View view) {
            this.authorImage = (ImageView) view.findViewById(R.id.user_avatar);
            this.messageText = (MentionTextView) view.findViewById(R.id.message_text);
            this.previewImage = (ImageView) view.findViewById(R.id.attachment);
            this.likeLayout = view.findViewById(R.id.likeLayout);
            this.tvLikeCount = view.findViewById(R.id.tvLikeCount);
            this.ivLike = view.findViewById(R.id.ivLike);
            this.ivdisLike = view.findViewById(R.id.ivdisLike);
            this.contextMenu = (ImageView) view.findViewById(R.id.message_more);
            this.timeText = (TextView) view.findViewById(R.id.message_time);
            this.replyText = view.findViewById(R.id.message_reply);
            this.badge = (ImageView) view.findViewById(R.id.user_badge);
            this.username = view.findViewById(R.id.tvUserName);
            this.chatBubbleLayout = view.findViewById(R.id.chatBubbleLayout);
            this.ivEdited = view.findViewById(R.id.iv_edited);
            this.info = view.findViewById(R.id.info);
            this.tvVerified = view.findViewById(R.id.tvVerified);
            this.ivVerfied = (ImageView) view.findViewById(R.id.ivVerified);
            this.first_item_margin_view = view.findViewById(R.id.chat_upper_marginview);
            this.flLocked = (FrameLayout) view.findViewById(R.id.fl_locked);
            this.ivLocked = (ImageView) view.findViewById(R.id.iv_locked);
            this.flTranslate = (FrameLayout) view.findViewById(R.id.fl_translate);
            this.tvTranslateText = view.findViewById(R.id.tv_translate);
            this.translateProgress = view.findViewById(R.id.progressbar_translate);
            this.likeCountCard = view.findViewById(R.id.cv_like_layout);
            this.ivCardLikeImage = view.findViewById(R.id.ivCardLikeImage);
            this.tvCardLikeCount = view.findViewById(R.id.tv_like_count);
        }

    }

    /**
     * Boundary of the last accepted batch: the formatted creation date and the cached vote score.
     * clear() resets them to null and 0.
     */
    public static class LastSyncMessageDetail {
        public String lastSyncDate;
        public int cachedVotesScore;

        public void setData(String lastSyncDate, int cachedVotesScore) {
            this.lastSyncDate = lastSyncDate;
            this.cachedVotesScore = cachedVotesScore;
        }

        public void clear() {
            this.lastSyncDate = null;
            this.cachedVotesScore = 0;
        }
    }

    /**
     * The bubble's shadow and body layers both take the theme's bubble color. Message and
     * translate texts take the message text color, and time, reply, like count and username take
     * the title or text color. Any exception, such as an unparseable color, falls back to the
     * plain received-message bubble.
     */
    private void populateTheme(ViewHolder holder) {
        try {
            if (newsFeedThemeInfo != null) {
                LayerDrawable drawable = (LayerDrawable) getContext().getResources()
                        .getDrawable(R.drawable.bg_received_message);
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_shadow))
                        .setColor(Color.parseColor(newsFeedThemeInfo.getMessage_bubble_color()));
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_body))
                        .setColor(Color.parseColor(newsFeedThemeInfo.getMessage_bubble_color()));
                holder.chatBubbleLayout.setBackgroundDrawable(drawable);
                holder.messageText
                        .setTextColor(Color.parseColor(newsFeedThemeInfo.getMessage_text_color()));

                setTranslateTextColor(holder.tvTranslateText, newsFeedThemeInfo.getMessage_text_color());

                holder.timeText.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                holder.replyText.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                holder.tvLikeCount.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                holder.username.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
            } else if (galleryDetailTheme != null) {
                LayerDrawable drawable = (LayerDrawable) getContext().getResources()
                        .getDrawable(R.drawable.bg_received_message);
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_shadow))
                        .setColor(Color.parseColor(galleryDetailTheme.getMessage_bubble_color()));
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_body))
                        .setColor(Color.parseColor(galleryDetailTheme.getMessage_bubble_color()));
                holder.chatBubbleLayout.setBackgroundDrawable(drawable);
                holder.messageText.setTextColor(Color.parseColor(galleryDetailTheme.getMessage_text_color()));

                setTranslateTextColor(holder.tvTranslateText, galleryDetailTheme.getMessage_text_color());

                holder.timeText.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                holder.replyText.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                holder.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                holder.username.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
            } else if (mainThemeObject != null) {
                LayerDrawable drawable = (LayerDrawable) getContext().getResources()
                        .getDrawable(R.drawable.bg_received_message);
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_shadow))
                        .setColor(Color.parseColor(mainThemeObject.getMessage_bubble_color()));
                ((GradientDrawable) drawable
                        .findDrawableByLayerId(R.id.bg_received_message_body))
                        .setColor(Color.parseColor(mainThemeObject.getMessage_bubble_color()));
                holder.chatBubbleLayout.setBackgroundDrawable(drawable);
                holder.messageText.setTextColor(Color.parseColor(mainThemeObject.getMessage_text_color()));

                setTranslateTextColor(holder.tvTranslateText, mainThemeObject.getMessage_text_color());

                holder.timeText.setTextColor(Color.parseColor(mainThemeObject.getCard_title_color()));
                holder.replyText.setTextColor(Color.parseColor(mainThemeObject.getCard_title_color()));
                holder.tvLikeCount.setTextColor(Color.parseColor(mainThemeObject.getCard_title_color()));
                holder.username.setTextColor(Color.parseColor(mainThemeObject.getCard_title_color()));
            } else {
                LayerDrawable drawable = (LayerDrawable) getContext().getResources()
                        .getDrawable(R.drawable.bg_received_message);
                holder.chatBubbleLayout.setBackgroundDrawable(drawable);
            }
        } catch (Exception e) {
            LayerDrawable drawable = (LayerDrawable) getContext().getResources()
                    .getDrawable(R.drawable.bg_received_message);
            holder.chatBubbleLayout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * View-more text takes the theme's card text color, or the text color for galleries. With no
     * theme, or when parsing fails, it uses the received-message color.
     */
    private void setColorOnViewMorereplyText(ViewHolder holder) {
        try {
            if (newsFeedThemeInfo != null) {
                holder.messageText
                        .setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
            } else if (galleryDetailTheme != null) {
                holder.messageText.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
            } else if (mainThemeObject != null) {
                holder.messageText.setTextColor(Color.parseColor(mainThemeObject.getCard_text_color()));
            } else {
                holder.messageText.setTextColor(getContext().getResources()
                        .getColor(R.color.received_message_color));
            }
        } catch (Exception e) {
            holder.messageText.setTextColor(getContext().getResources()
                    .getColor(R.color.received_message_color));

        }
    }


    /**
     * Takes no argument; it only resets the stored sync boundary.
     */
    public void setLastSyncMessageDetail() {
        this.lastSyncMessageDetail.clear();
    }

    /**
     * Upvoting sorts by descending score from getScore, breaking ties by reversed natural order.
     * Any other value sorts by ascending creation time. Example: scores 3, 5, 5 come out as 5, 5,
     * 3.
     */
    private void sortList(List<DiscussionMessage> response, String sortBy) {
        if (sortBy.equals("upvoting")) {

            Collections.sort(response, new Comparator<DiscussionMessage>() {
                @Override
                public int compare(DiscussionMessage firstObj, DiscussionMessage secondObj) {
                    int leftScore = getScore(firstObj.getLikesCount(), firstObj.getDisLikesCount()),
                            rightScore = getScore(secondObj.getLikesCount(), secondObj.getDisLikesCount());

                    if (leftScore > rightScore) {
                        return -1;
                    }
                    if (leftScore == rightScore)
                        return secondObj.compareTo(firstObj);
                    else
                        return 1;
                }
            });
        } else {
            Collections.sort(response, new Comparator<DiscussionMessage>() {
                @Override
                public int compare(DiscussionMessage firstObj, DiscussionMessage secondObj) {
                    return Long.compare(firstObj.getCreatedDate().getTime(), secondObj.getCreatedDate().getTime());
                }
            });
        }
    }

    /**
     * With a featured feed theme the translate toggle uses the primary color; otherwise it parses
     * the given message color.
     */
    private void setTranslateTextColor(TextView tvTranslateText, String messageColor) {
        if (mainThemeObject != null) {
            tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            tvTranslateText.setTextColor(Color.parseColor(messageColor));
        }
    }

    /**
     * Net votes when both counts are non-negative, for example (7, 2) gives 5. With a negative or
     * zero up count and a positive down count, the result is minus the down count, so (-1, 3)
     * gives -3. Every other case gives 0, for example (3, -1).
     */
    public int getScore(int upVotes, int downVotes) {
        return upVotes >= 0 && downVotes >= 0 ? (upVotes - downVotes) : (upVotes <= 0 && downVotes > 0 ? -downVotes : 0);
    }
}
