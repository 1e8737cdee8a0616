/*
 * Builds the thread on BaseChatFragment. fetchData and loadMore ask RestContext to sync comments,
 * passing the set of expanded roots so their replies come along; the sync's broadcast wakes
 * MessagesLoader, which reads just the synced ids from the local store and passes them to
 * onLoadFinished. Sending goes through MessagesService with a local id, and a receiver held
 * between onStart and onStop replaces that placeholder with the server's copy or removes it on
 * failure. Over the same span the socket service listens to this post's room. rootMessageId holds
 * the comment being answered until a send or reset clears it, and votes, edits, deletes and
 * translations update the listed items in place.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.enums.CommentUpvotingType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A post's thread: its comments and their replies, newest at the bottom, with the box to write
 * one. The post comes as ARG_GROUP (a bundled Group) or, from a notification, as ARG_GROUP_ID.
 * Comments load page by page into the local store and the list; a sent comment shows at once and
 * is replaced by the server's copy. Comments can be liked (or voted up and down), answered,
 * translated, edited or deleted by their author, reported; a moderated live chat holds back the
 * comments waiting for approval.
 */
public class DiscussionChatFragment extends BaseChatFragment<DiscussionMessage> implements OnSubItemClickListener<DiscussionMessage> {

    /**
     * Argument keys: the post as a Group converted by ConversionHelper, its id alone, a comment to
     * scroll to, and whether to focus the box.
     */
    public static final String ARG_GROUP = "group";
    public static final String ARG_GROUP_ID = "group_id";
    public static final String ARG_COMMENT_ID = "comment_message_id";
    public static final String ARG_OPEN_KEYBOARD = "open_keyboard";

    /**
     * The thread is a moderated live chat: only approved comments are listed.
     */
    public static boolean IS_LIVE_CHAT_ENABLED = false;

    /**
     * Null until onActivityCreated; most callbacks below rely on it being set.
     */
    public DiscussionMessageAdapter mAdapter;
    /**
     * The full post; null until loadGroup returns when the screen was opened with only an id.
     */
    protected Group mGroupData;
    /**
     * Local-store form of the post; its object id keys every request, socket room and loader on
     * this screen.
     */
    protected UserDiscussionGroup mGroup;
    /**
     * Id of the top-level comment being answered; null means the next send is a new top-level
     * comment.
     */
    private String rootMessageId;
    /**
     * Sync date of the last page asked for; fetchData clears it, and loadMore uses it to avoid
     * asking for the same page twice.
     */
    private String lastSyncDate;
    /**
     * Root comments whose replies are opened, sent with every sync so they stay open after a
     * reload; the set drops duplicates and keeps the order they were added in.
     */
    private final Set<String> expandedRoots = new LinkedHashSet<>();
    /**
     * Count of comments waiting for approval, shown as a list header.
     */
    private TextView unapprovedLay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the post id stays null, and fetchData then requests nothing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Anything that does not convert to a Group falls back to the bare id.
        Object group = args.getBundle(ARG_GROUP) == null ? null : ConversionHelper.objectFromBundle(args.getBundle(ARG_GROUP));
        mGroup = new UserDiscussionGroup();
        if (group instanceof Group) {
            mGroupData = (Group) group;
            mGroup.setObjectId(mGroupData.getId());
            mGroup.setName(mGroupData.getName());
            // The creator may be missing, and then the local post has no creator id.
            if (mGroupData.getCreatedBy() != null) mGroup.setCreatedBy(mGroupData.getCreatedBy().getId());
            mGroup.setCreatedDate(mGroupData.getCreateDate());
        } else {
            mGroup.setObjectId(args.getString(ARG_GROUP_ID));
        }
        setShowLockonComment(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMessageText().setHint(R.string.hint_write_comment);
        setSendButtonText(R.string.send);
        // Mention suggestions are on when there is no client setting at all, or when the client
        // allows them.
        if (AppSession.getInstance().getObvoMexClient() == null
                || AppSession.getInstance().getObvoMexClient().isShowMentionSuggestion()) {
            setMentionEnabled();
        }
        // Built here and added as a header in onActivityCreated, so it exists before the adapter
        // can report waiting comments.
        unapprovedLay = new TextView(getContext());
        unapprovedLay.setPadding(24, 12, 24, 12);
        unapprovedLay.setVisibility(View.GONE);
        // Commenting is closed at once only when the post is already known; for an id-only start
        // onGroupLoaded does it later.
        if (mGroupData != null && !mGroupData.isCommentingOn()) disableCommenting();
        if (getArgument(ARG_OPEN_KEYBOARD, false)) getMessageText().requestFocus();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header order is load-more progress, waiting counter, then subclass headers; the header
        // count is added to adapter positions whenever the list scrolls to an item.
        mListView.addHeaderView(mLoadMoreProgress, null, false);
        mListView.addHeaderView(unapprovedLay, null, false);
        addListHeaders();
        mAdapter = new DiscussionMessageAdapter(getLifecycleActivity(), mGroup, this, false, 0,
                (LinearLayout) mLoadMoreProgress, mListView);
        mAdapter.setOnSubItemClickListener(this);
        setAdapter(mAdapter);
        // An id-only post is fetched after the adapter exists, so onGroupLoaded runs with the list
        // in place.
        if (mGroupData == null) loadGroup();
    }

    /**
     * More views above the comments (the post's card); none here.
     */
    protected void addListHeaders() {
    }

    /**
     * The post came as an id: it is fetched, then shown.
     */
    private void loadGroup() {
        RestContext.getGroupAsync(mGroup.getObjectId(), response -> {
            // Results that arrive after the fragment is gone are dropped.
            if (!isAlive()) return;
            if (response.isSuccess() && response instanceof Group) {
                onGroupLoaded((Group) response);
            } else {
                showResponseError(response);
            }
        });
    }

    /**
     * Subclasses may extend this; the base keeps the post, its name and the commenting switch.
     */
    protected void onGroupLoaded(Group group) {
        mGroupData = group;
        mGroup.setName(group.getName());
        if (!group.isCommentingOn()) disableCommenting();
    }

    /**
     * "chronological" (oldest first) or "upvoting" (best voted first), as the community orders
     * comments.
     */
    public String getMessageOrderType() {
        // A community set to UP_VOTING gives "upvoting"; no community or any other type gives
        // "chronological".
        if (AppSession.getInstance().getCommunity() != null
                && AppSession.getInstance().getCommunity().getCommentUpvotingType() == CommentUpvotingType.UP_VOTING) {
            return "upvoting";
        }
        return "chronological";
    }

    @Override
    protected void fetchData() {
        // Without a post id nothing is requested.
        if (mGroup.getObjectId() == null) return;
        startRefreshing();
        // Cleared so the first loadMore after a refresh is allowed even if it carries the same
        // date as before.
        lastSyncDate = null;
        // A null sync date asks for the first page; the comments arrive through the loader's
        // broadcast, not as a return value.
        RestContext.getUserGroupMessages(mGroup.getObjectId(), null, getMessageOrderType(), null, expandedRoots);
    }

    @Override
    protected boolean loadMore() {
        // No paging on an empty list.
        if (mAdapter == null || mAdapter.isEmpty()) return false;
        String syncDate = mAdapter.getLastSyncedId().lastSyncDate;
        // The same date as the last request returns false, so two scrolls to the top before the
        // page arrives send one request.
        if (syncDate == null || syncDate.equals(lastSyncDate)) return false;
        lastSyncDate = syncDate;
        startRefreshing();
        RestContext.getUserGroupMessages(mGroup.getObjectId(), syncDate, getMessageOrderType(), null, expandedRoots);
        return true;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.text_no_comments);
    }

    @Override
    protected void setRootMessageIdNull() {
        rootMessageId = null;
        // Back to the plain comment hint after a reply is sent or cancelled.
        getMessageText().setHint(R.string.hint_write_comment);
    }

    @Override
    public void onSendMessage(String text, String extra, String link, Bitmap image) {
        // Guests get a warning and cannot send.
        if (!getBaseActivity().checkGuestUserWithWarning()) return;
        if (mGroupData != null && !mGroupData.isCommentingOn()) {
            showWarning(R.string.text_commenting_off);
            return;
        }
        User me = AppDelegate.getDataContext().getLocalUser();
        boolean verified = me != null && me.isVarifieduser();
        // Copied onto the placeholder; the validated field counts as true for "true" in any case
        // or for "1".
        boolean validated = me != null && ("true".equalsIgnoreCase(me.getIs_validated()) || "1".equals(me.getIs_validated()));
        // Read before setRootMessageIdNull clears it.
        String replyTo = rootMessageId;
        // Shown at once; its local id travels with the send so the result broadcast can find the
        // placeholder again.
        String localId = mAdapter.addLocalMessage(text, image, verified, validated, replyTo, null);
        MessagesService.sendDiscussionReply(mGroup.getObjectId(), text, text, link, replyTo, localId);
        setRootMessageIdNull();
        // A top-level comment lands at the bottom and the list follows it; a reply leaves the
        // scroll where it is.
        if (replyTo == null) scrollListToBottom();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessagesService.ACTION_DISCUSSION_MESSAGE_ADDED);
        filter.addAction(MessagesService.ACTION_MESSAGE_FAILED);
        filter.addAction(MessagesService.ACTION_COMENTED_AFTER_REPORTED);
        // Not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Connects the socket when needed, then joins this post's room.
        if (!SocketIOService.isSocketConnected()) SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        if (mGroup.getObjectId() != null) {
            SocketIOService.Launcher.startListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            requireContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        // Leaves the room with the same id and name used to join it in onStart.
        SocketIOService.Launcher.stopListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the adapter exists are ignored.
            if (mAdapter == null) return;
            String localId = intent.getStringExtra("localId");
            if (MessagesService.ACTION_DISCUSSION_MESSAGE_ADDED.equals(intent.getAction())) {
                DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                // A message for another post, or one without a post id, is ignored.
                if (message == null || message.getGroupId() == null || !message.getGroupId().equals(mGroup.getObjectId())) return;
                onCommentAdded(message, localId);
            } else if (localId != null) {
                // A failed send removes its placeholder; a "commented after reported" error uses
                // the activity's server-error display, any other a warning with the error or a
                // default text.
                mAdapter.removeItem(localId);
                String error = intent.getStringExtra(SocketIOService.KEY_ERROR);
                if (MessagesService.ACTION_COMENTED_AFTER_REPORTED.equals(intent.getAction())) {
                    getBaseActivity().showMsgServerError(error, false);
                } else {
                    showWarning(StringUtils.isBlank(error) ? getString(R.string.warning_msg_comment_not_sent) : error);
                }
            }
        }
    };

    /**
     * A comment arrived (the server's copy of one sent from here, under its local id, or someone
     * else's). A reply is shown under its comment by reloading the thread.
     */
    protected void onCommentAdded(DiscussionMessage message, String localId) {
        // A reply is not inserted here: its root is opened and the whole thread fetched again so
        // it appears under its comment.
        if (message.isReply()) {
            if (message.getRootMessageId() != null) expandedRoots.add(message.getRootMessageId());
            DiscussionChatFragmentwithCardUi.isreplyRefresh = true;
            fetchData();
        } else {
            // A top-level comment replaces its placeholder, or is added when no local id matches,
            // and the list scrolls to it.
            mAdapter.addOrUpdateRemoteItem(message, localId);
            animateScrollListToBottom();
        }
        // Only comments sent from this device carry a local id, so only those raise the count
        // here.
        if (!StringUtils.isBlank(localId)) onCommentCountChanged(1);
        // The no-comments text is hidden as soon as any comment arrives.
        getNoTextField().setVisibility(View.GONE);
    }

    /**
     * The post's comment count moved by delta: kept on the post and for the lists it came from.
     */
    protected void onCommentCountChanged(int delta) {
        if (mGroupData == null) return;
        // A positive delta raises the count by one whatever its size; callers here pass only 1 or
        // -1.
        if (delta > 0) mGroupData.increaseMessages_countByone();
        else mGroupData.decreaseTotalComments(-delta);
        // Likes, comment count, liked flag as 1 or 0 and the favourite flag are recorded for the
        // lists that showed this post.
        LikeAndCommentTracker.getInstance().addItem(mGroupData.getId(), mGroupData.getLikes_count(),
                mGroupData.getMessagesCount(), mGroupData.isLikedBy() ? 1 : 0, mGroupData.isIs_favorite());
    }

    @NonNull
    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader serves only this post's comments.
        return new MessagesLoader(requireContext(), mGroup.getObjectId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> data) {
        // Read before super adds the data, to tell the first load from later ones.
        boolean first = mAdapter.isEmpty();
        super.onLoadFinished(loader, data);
        stopRefreshing();
        // The first non-empty load scrolls to the newest comment at the bottom.
        if (first && !data.isEmpty()) scrollListToBottom();
        String commentId = getArgument(ARG_COMMENT_ID, null);
        // A comment named in the arguments is scrolled to once; the argument is then removed so
        // later loads do not jump back to it.
        if (commentId != null && mAdapter.getItemById(commentId) != null) {
            DiscussionMessage target = mAdapter.getItemById(commentId);
            scrollListToPosition(mAdapter.getPosition(target) + mListView.getHeaderViewsCount());
            getArguments().remove(ARG_COMMENT_ID);
        }
    }

    /**
     * The comments of one sync, read from the local store when the sync's DISCUSSION_MESSAGES
     * broadcast arrives (other posts' broadcasts are ignored).
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {
        private final String groupId;
        /**
         * Ids of the latest sync; starts empty, so a load before any broadcast returns an empty
         * list.
         */
        private String[] lastSyncItems = new String[0];

        MessagesLoader(Context context, String groupId) {
            super(context);
            this.groupId = groupId;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<List<DiscussionMessage>>(this, RestContext.ACTION_DISCUSSION_MESSAGES) {
                @Override
                protected boolean isChanged(Intent intent) {
                    // Broadcasts for other posts do not trigger a reload.
                    if (groupId == null || !groupId.equals(intent.getStringExtra("groupID"))) return false;
                    String[] items = intent.getStringArrayExtra("items");
                    // A broadcast without items counts as a change but loads nothing.
                    lastSyncItems = items == null ? new String[0] : items;
                    return true;
                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            if (groupId == null || lastSyncItems.length == 0) return new ArrayList<>();
            // Opening the thread marks this post's discussion as read.
            AppDelegate.getDataContext().markAsReadDiscussion(groupId);
            // Reads exactly the synced ids, with their count as the limit.
            return AppDelegate.getDataContext().getDiscussionMessages(groupId, 0, null, lastSyncItems, lastSyncItems.length);
        }
    }

    @Override
    public void onClick(View view, DiscussionMessage message, int position) {
        // Actions are chosen by the id of the tapped view inside the row.
        int id = view.getId();
        if (id == R.id.ivLike) {
            vote(message, "like");
        } else if (id == R.id.ivdisLike) {
            vote(message, "dislike");
        } else if (id == R.id.message_reply) {
            startReply(message);
        } else if (id == R.id.user_avatar || id == R.id.tvUserName) {
            openProfile(GuestUser.from(message.getCreatedByUser()));
        } else if (id == R.id.message_more) {
            showMessageMenu(view, message);
        } else if (id == R.id.attachment) {
            if (message.getPhotoUrl() != null) {
                startActivity(new Intent(getLifecycleActivity(), ImageViewActivity.class).setData(Uri.parse(message.getPhotoUrl())));
            }
        } else if (id == R.id.message_text && StringUtils.isBlank(message.getObjectId())) {
            // a "view more replies" row: the comment's replies all
            if (message.getRootMessageId() != null) expandedRoots.add(message.getRootMessageId());
            DiscussionChatFragmentwithCardUi.isreplyRefresh = true;
            fetchData();
        } else if (id == R.id.tv_translate) {
            toggleTranslation(message);
        } else if (id == R.id.cv_like_layout) {
            // Shows who liked this comment.
            ApplicationPager.openLikeDetailScreen(requireContext(), message.getObjectId(), null, true);
        }
    }

    private void vote(final DiscussionMessage message, String vote) {
        if (!getBaseActivity().checkGuestUserWithWarning()) return;
        // Only the vote fields of the server's copy are put on the listed comment, which is then
        // stored and redrawn.
        RestContext.voteGroupMessageAsync(message.getObjectId(), vote, response -> {
            if (!isAlive()) return;
            if (response.isSuccess() && response instanceof Message) {
                MainUser me = AppSession.getInstance().getMainUser();
                DiscussionMessage voted = DaoConverter.convert(DiscussionMessage.class, response, me);
                message.setLikesCount(voted.getLikesCount());
                message.setLiked(voted.getLiked());
                message.setDisLikesCount(voted.getDisLikesCount());
                message.setDiliked(voted.isDiliked());
                message.setCached_votes_score(voted.getCached_votes_score());
                AppDelegate.getDataContext().updateDiscussionMessage(message);
                mAdapter.notifyDataSetChanged();
            } else {
                showResponseError(response);
            }
        });
    }

    /**
     * The next comment answers this one (or, for a reply, the comment it answers).
     */
    private void startReply(DiscussionMessage message) {
        // Replies stay one level deep: answering reply R of comment C sets rootMessageId to C's
        // id, not R's.
        rootMessageId = message.isReply() && message.getRootMessageId() != null ? message.getRootMessageId() : message.getObjectId();
        EditText box = getMessageText();
        // The hint names the person being answered until the reply is sent or reset.
        box.setHint(getString(R.string.hint_reply_to, message.getDisplayName()));
        box.requestFocus();
    }

    private void openProfile(GuestUser user) {
        // Nothing opens for a missing user or when the activity's isUserProfileAttachedToFeedTopic
        // returns true.
        if (user == null || getBaseActivity().isUserProfileAttachedToFeedTopic(user)) return;
        ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle());
    }

    private void showMessageMenu(View anchor, final DiscussionMessage message) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        MainUser me = AppSession.getInstance().getMainUser();
        // No signed-in user means nothing counts as the user's own.
        boolean mine = me != null && me.getId() != null && me.getId().equals(message.getCreatedById());
        // The post's author may delete any comment on the post.
        boolean postAuthor = me != null && mGroupData != null && mGroupData.getCreatedBy() != null
                && me.getId().equals(mGroupData.getCreatedBy().getId());
        // Edit only for one's own comments, delete for one's own or on one's own post, report only
        // for others.
        if (mine) popup.getMenu().add(0, R.id.menu_edit_comment, 0, R.string.menu_edit_comment);
        if (mine || postAuthor) popup.getMenu().add(0, R.id.menu_delete_comment, 1, R.string.menu_delete_comment);
        if (!mine) popup.getMenu().add(0, R.id.menu_report_user, 2, R.string.menu_report_user);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_edit_comment) {
                editComment(message);
            } else if (item.getItemId() == R.id.menu_delete_comment) {
                deleteComment(message);
            } else if (item.getItemId() == R.id.menu_report_user) {
                // The report carries the creator's id and a reason text that includes the comment.
                RestContext.reportUser(message.getCreatedById(), getString(R.string.report_reason_comment, message.getText()));
            }
            return true;
        });
        popup.show();
    }

    private void editComment(final DiscussionMessage message) {
        final EditText input = new EditText(getContext());
        // Editing starts from the actual text when there is one, else the shown text.
        input.setText(message.getActualText() == null ? message.getText() : message.getActualText());
        new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.menu_edit_comment)
                .setView(input)
                .setPositiveButton(R.string.button_save, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // An empty edit is refused before any request.
                    if (text.isEmpty()) {
                        showWarning(R.string.warning_msg_empty_message);
                        return;
                    }
                    RestContext.updateGroupMessageAsync(message.getObjectId(), text, response -> {
                        if (!isAlive()) return;
                        if (response.isSuccess() && response instanceof Message) {
                            Message edited = (Message) response;
                            // The listed comment takes the server's text, actual text, photo and
                            // time.
                            mAdapter.updateMessage(message.getObjectId(), edited.getText(), edited.getActualText(),
                                    edited.getPhotoUrl(), edited.getLastUpdateTime());
                            AppDelegate.getDataContext().updateDiscussionMessage(message);
                        } else {
                            showResponseError(response);
                        }
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteComment(final DiscussionMessage message) {
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(R.string.alert_msg_delete_comment)
                .setPositiveButton(R.string.button_yes, (dialog, which) ->
                        RestContext.deleteGroupMessageAsync(message.getObjectId(), response -> {
                            if (!isAlive()) return;
                            if (response.isSuccess()) {
                                // Removed from the list only after the server confirms; only a
                                // top-level comment lowers the post's count.
                                mAdapter.removeItem(message.getObjectId());
                                if (!message.isReply()) onCommentCountChanged(-1);
                            } else {
                                showResponseError(response);
                            }
                        }))
                .setNegativeButton(R.string.button_no, null)
                .show();
    }

    /**
     * Shows the comment in the app's language, or back in its own.
     */
    private void toggleTranslation(final DiscussionMessage message) {
        // Tapping again goes back to the original; a cached translation is shown without calling
        // the translator.
        if (message.isTranslated()) {
            message.setTranslated(false);
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (!StringUtils.isBlank(message.getTranslatedText())) {
            message.setTranslated(true);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Language tags are mapped to ML Kit codes; a missing or unsupported tag gives null and
        // nothing happens.
        String source = TranslateLanguage.fromLanguageTag(message.getLanguageCode());
        String target = TranslateLanguage.fromLanguageTag(ObvoMexAppDelegate.mDefSysLanguage);
        if (source == null || target == null) return;
        final Translator translator = Translation.getClient(new TranslatorOptions.Builder()
                .setSourceLanguage(source).setTargetLanguage(target).build());
        // Marked as downloading and redrawn while the model is fetched.
        message.setTranslationModelDownloading(true);
        mAdapter.notifyDataSetChanged();
        // Downloads the model if needed, with no download conditions, then translates; the
        // translator is closed on the failure path and after the translation completes either way.
        translator.downloadModelIfNeeded(new DownloadConditions.Builder().build())
                .addOnSuccessListener(unused -> translator.translate(message.getActualText() == null ? message.getText() : message.getActualText())
                        .addOnCompleteListener(task -> {
                            translator.close();
                            onMessageTranslated(message, task);
                        }))
                .addOnFailureListener(e -> {
                    translator.close();
                    message.setTranslationModelDownloading(false);
                    if (isAlive()) {
                        mAdapter.notifyDataSetChanged();
                        showWarning(R.string.warning_translation_unavailable);
                    }
                });
    }

    protected void onMessageTranslated(DiscussionMessage message, com.google.android.gms.tasks.Task<String> task) {
        // A failed translation leaves the comment untranslated; the downloading mark is cleared
        // either way.
        if (task.isSuccessful()) {
            message.setTranslatedText(task.getResult());
            message.setTranslated(true);
        }
        message.setTranslationModelDownloading(false);
        // The comment keeps its new state even when the screen is gone; only the redraw is
        // skipped.
        if (isAlive()) mAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the moderator how many comments wait for approval.
     */
    public void updateUnapprovedLay() {
        if (unapprovedLay == null || mAdapter == null) return;
        // The count is passed twice to the plural resource: once to pick the plural form, once as
        // the number shown.
        int waiting = mAdapter.getUnApprovedList().size();
        unapprovedLay.setText(getResources().getQuantityString(R.plurals.comments_waiting_approval, waiting, waiting));
        // Hidden when nothing is waiting.
        unapprovedLay.setVisibility(waiting > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The chat has nothing to show (message); the user stays.
     */
    public void showEndChatDialog(String message) {
        // No dialog once the fragment is gone.
        if (!isAlive()) return;
        new AlertDialog.Builder(getLifecycleActivity()).setTitle(R.string.client_name).setMessage(message)
                .setPositiveButton(R.string.button_ok, null).show();
    }

    /**
     * The live chat ended (message): the screen closes when the user has read it.
     */
    public void showSuccessEndDialog(String message) {
        if (!isAlive()) return;
        // Input is disabled first; the dialog cannot be cancelled, so OK, which closes the screen,
        // is the only way out.
        disableChatLayout();
        new AlertDialog.Builder(getLifecycleActivity()).setTitle(R.string.client_name).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> finishActivity()).show();
    }
}
