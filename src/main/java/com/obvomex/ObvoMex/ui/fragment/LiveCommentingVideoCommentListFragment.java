/*
 * Shows the live comment thread for one discussion group on a video screen, and sends and receives
 * its messages. The group comes from the launching intent or from a JSON copy in shared
 * preferences. Messages from other users arrive as broadcasts and go into a queue, which is
 * drained one item every 300 ms so the list can animate and auto-scroll only when the user is at
 * the bottom and not touching it. Own messages are added locally at once and later matched to the
 * server copy by a local id. Socket listening, the broadcast receiver and the queue are started in
 * onStart and torn down in onStop.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.LiveCommentingVideoAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Chat fragment for a live video's comments, handling item taps in the list and the buttons of the
 * dialogs it shows.
 */
public class LiveCommentingVideoCommentListFragment extends BaseChatFragment<DiscussionMessage> implements LiveCommentingVideoAdapter.ItemClickListener, IDialogListener {
    /**
     * Marker text: a verified user who sends a message containing it closes the screen, and
     * receiving it in this group triggers the end-of-broadcast handling.
     */
    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";
    /**
     * Delay in milliseconds between showing two queued incoming messages.
     */
    private static final long MESSAGE_SCROLL_TIME = 300;
    private LiveCommentingVideoAdapter adapter;
    private Activity mActivity;
    private Group group;
    private UserDiscussionGroup mGroup;
    private NewsFeedItem newsFeedItem;
    private boolean isVerified;
    private boolean isValidated;
    private boolean isInGroup;
    private boolean isMsgQueueActive;
    private boolean isListTouched;
    /**
     * Starts true so the first load scrolls to the newest messages; onPause updates it.
     */
    private boolean isListAtLastPosition = true;
    /**
     * Any value set here makes the observer reconnect the socket; LiveData delivers it only while
     * this fragment is at least started.
     */
    private MutableLiveData<Object> connectSocketLiveData;
    /**
     * Sync date of the last page requested by loadMore, used to skip asking for the same page
     * twice.
     */
    private String lastSyncMessageId;
    /**
     * Makes fetchData clear the local message table only on its first call for this fragment
     * instance.
     */
    private boolean isFetchDataMethodCalled;
    private boolean isCommentingEnabled;
    /**
     * Incoming messages from other users waiting to be shown; drained by mesgQueueRunnable.
     */
    private ArrayList<DiscussionMessage> messageQueue = new ArrayList<>();
    private Handler msgQueueHandler = new Handler();

    /**
     * Only turning commenting off has an immediate effect; turning it on just sets the flag read
     * by notifyDataSetChanged.
     */
    public void setCommentingEnabled(boolean isCommentingEnabled) {
        this.isCommentingEnabled = isCommentingEnabled;
        if (!isCommentingEnabled) {
            disableCommenting();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFromCommentScreen(true);
        // Intent extras win; without a "group" bundle the group is parsed from the JSON stored
        // under "group_key". The field group is set only in that fallback branch.
        Bundle args = getLifecycleActivity().getIntent().getExtras();
        if (args != null && args.getBundle("group") != null) {
            mGroup = UserDiscussionGroup.formBundle(args.getBundle("group"));
        } else {
            Gson gson = new Gson();
            group = gson.fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class);
            mGroup = UserDiscussionGroup.formBundle(gson.fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
        }
        // The news feed item supplies the theme and comment-count updates; it stays null without
        // extras.
        newsFeedItem = args != null ? (NewsFeedItem)
                ConversionHelper.objectFromBundle(args.getBundle("newsfeeditem")) : null;

        // If the bundle could not be turned into a UserDiscussionGroup, fall back to a
        // DiscussionGroup and copy its fields, and finally to the Group-based fromRestObject.
        if (mGroup == null) {
            DiscussionGroup g;
            if (args != null && args.getBundle("group") != null) {
                g = DiscussionGroup.formBundle(args.getBundle("group"));
            } else {
                Gson gson = new Gson();
                g = DiscussionGroup.formBundle(gson.fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
            }
            if (g != null) {
                mGroup = new UserDiscussionGroup();
                mGroup.setCreatedDate(g.getCreatedDate());
                mGroup.setName(g.getName());
                mGroup.setObjectId(g.getObjectId());
                mGroup.setCreatedBy(g.getCreatedById());
            } else {
                fromRestObject(args);
            }
        }
        // Created here and observed with this fragment as lifecycle owner, so startListenGroupChat
        // runs once the fragment is started.
        connectSocketLiveData = new MutableLiveData<>();
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object s) {
                startListenGroupChat();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mention suggestions depend on a client-wide registration setting.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            setMentionEnabled();
        }
    }

    public void updateViewOnConfigrationChanged(boolean toggleFullScreen) {
        adapter.updateViewOnConfigrationChanged(toggleFullScreen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the item's theme on each resume; a null theme is passed when there is no feed
        // item.
        adapter.setThemeObject(newsFeedItem != null ? newsFeedItem.getThemeInfo() : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A header view sits at position 0, so the last message is at index getCount(); with 5
        // messages the list is at the bottom when the last visible position is 5.
        if (mListView.getLastVisiblePosition() == adapter.getCount()) {
            isListAtLastPosition = true;
        } else {
            isListAtLastPosition = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getLifecycleActivity();
        // The adapter must exist before setAdapter and before any loader callback, since getOffset
        // and onPause read its count.
        adapter = new LiveCommentingVideoAdapter(getLifecycleActivity(), mGroup, this);
        adapter.setOnItemClickListener(this);

        setListBg();

        setAdapter(adapter);

        // Stack from bottom keeps the newest messages at the bottom edge like a chat.
        mListView.setStackFromBottom(true);

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        setScrollListener();
        setTouchListener();

        // Fades the list's edges, but OverScrollListView is told not to draw the bottom fade.
        mListView.setFadingEdgeLength(100);
        if (mListView instanceof OverScrollListView) {
            ((OverScrollListView) mListView).setShowBottomFadeEdge(false);
        }
        mListView.invalidate();

        getNoTextField().setVisibility(View.GONE);
        // The load-more progress view becomes a non-selectable header; this is why list positions
        // are one ahead of adapter positions.
        mListView.addHeaderView(mLoadMoreProgress, null, false);

        // The local user's flags are stored as strings and count as set only for "true", ignoring
        // case.
        isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");

        mLoadMoreProgress.setBackgroundColor(Color.TRANSPARENT);
        // Joins the group in the background when the user is not yet a member.
        isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());
        if (!isInGroup) {
            addUserToGroup();
        }
        hideCommentLoadMoreLoader();
        // Lets over-scrolling at the top trigger loading of older messages through the base class
        // listener.
        listView.setOnOverScrollListener(startScrollListener);
    }

    private void setScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll: at the bottom the new-message preview and the
                // jump-to-bottom arrow are hidden, otherwise the arrow is shown.
                if (mListView.getLastVisiblePosition() == adapter.getCount()) {
                    mCustomView.setVisibility(View.GONE);
                    rlMoveToBottomArrow.setVisibility(View.GONE);
                } else {
                    rlMoveToBottomArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setTouchListener() {
        // Transcript mode is off so the list never jumps to the bottom by itself; the message
        // queue decides when to scroll.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        // Only records whether a finger is down, for the message queue; returning false leaves
        // scrolling to the list.
        mListView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isListTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isListTouched = false;
                    break;
            }
            return false;
        });
    }

    private void addUserToGroup() {
        // Runs the join request on a new thread instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestContext.addUserGroup(mGroup.getObjectId());
            }
        }).start();
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        removeCamera();
    }

    private void setListBg() {
        // Vertical gradient behind the list, from fully transparent at the top to almost opaque
        // black at the bottom.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xf0000000});
        gradient.setCornerRadius(0);
        swipeView.setBackgroundDrawable(gradient);
    }

    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle args) {
        // The offset is read when each load runs, so it reflects the messages already in the
        // adapter; it is 0 before the adapter exists.
        return new MessagesLoader(getLifecycleActivity(), mGroup.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return adapter == null ? 0 : adapter.getCount();
            }
        });
    }

    public void notifyDataSetChanged() {
        // Hides the empty-state text once there are messages, or always when commenting is
        // disabled.
        if ((!adapter.isEmpty() && adapter.getCount() > 0) || !isCommentingEnabled) {
            if (getNoTextField() != null)
                getNoTextField().setVisibility(View.GONE);
        }
    }

    @Override
    public void onItenClick(View view, DiscussionMessage obj, int position) {
        switch (view.getId()) {

            // Avatar tap: guests get a warning and nothing else; otherwise the author's profile
            // opens when the message has one.
            case com.obvomex.GoodIsTheNewCool.R.id.user_avatar:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }

                if (obj.getCreatedByUser() != null) {
                    openUserProfile(GuestUser.from(obj.getCreatedByUser()));
                }
                break;

            case com.obvomex.ObvoMex.R.id.tvUserName:
                // Username tap inserts a mention unless the group check reports the same user.
                if (AppUtils.isSameUser(group)) return;
                // Appends "@username " to whichever input is active, MakeMoji or plain, moves the
                // cursor to the end and shows the keyboard.
                if (MakeMojiProxy.isEnabled() && getMakeMojiMessageText() != null) {
                    getMakeMojiMessageText().setText(getMakeMojiMessageText().getText().append("@" + obj.getCreatedByUsername() + " "));
                    getMakeMojiMessageText().requestFocus();
                    int pos = getMakeMojiMessageText().getText().length();
                    getMakeMojiMessageText().setSelection(pos, pos);
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getMakeMojiMessageText(), 0);
                } else if (getMessageText() != null) {
                    getMessageText().setText(getMessageText().getText().append("@" + obj.getCreatedByUsername() +" "));
                    getMessageText().requestFocus();
                    int pos = getMessageText().getText().length();
                    getMessageText().setSelection(pos, pos);
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getMessageText(), 0);

                }
                break;
        }
    }

    private void openUserProfile(GuestUser user) {
        // Does nothing without a signed-in main user, or when the tapped profile is already the
        // one attached to the feed topic.
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser == null)
            return;
        if (!(getBaseActivity().isUserProfileAttachedToFeedTopic(user))) {

            // profiles are VIP only and the current user is not a VIP
            if (AppUtils.isAccessToUserProfileToVip() && !mainUser.isObvoMexVip()) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true).show();
                return;
            } else {
                // Marks the profile as opened from a live video before handing it to the pager.
                Bundle args = user.toBundle();
                args.putBoolean("isItCalledFromLiveVideo", true);
                ApplicationPager.openProfile(getLifecycleActivity(), args);
            }
        }
    }

    @Override
    protected void fetchData() {
        // The first call wipes stored user messages so the thread starts from server data; later
        // refreshes keep them.
        if (!isFetchDataMethodCalled) {
            AppDelegate.getDataContext().clearUserMessageDataBase();
            isFetchDataMethodCalled = true;
        }
        startRefreshing();
        RestContext.getUserGroupMessages(mGroup.getObjectId(), null, false);
    }

    @Override
    protected boolean loadMore() {
        if (adapter != null && !adapter.isEmpty()) {
            // Older messages are paged by the sync date of the oldest loaded message, in
            // chronological order.
            DiscussionMessageAdapter.LastSyncMessageDetail syncId = adapter.getLastSyncedId();

            // Returns false when the current sync date equals the one requested last time, so
            // repeated over-scrolls do not send the same request.
            if (lastSyncMessageId != null) {
                if (syncId != null && syncId.lastSyncDate != null && syncId.lastSyncDate.equals(lastSyncMessageId)) {
                    return false;
                }
            }
            lastSyncMessageId = syncId.lastSyncDate;

            RestContext.getUserGroupMessages(mGroup.getObjectId(), syncId, "chronological");

            startRefreshing();
            return true;
        }

        // With an empty adapter there is nothing to page from, so initial data must come from
        // fetchData.
        return false;
    }

    @Override
    public void onSendMessage(String body, String eventBody, String eventType, Bitmap bitmap) {

        // The message is shown at once with a local id; the same id goes to the service so the
        // server copy can later replace this entry.
        String id = adapter.addLocalMessage(body, bitmap, isVerified, isValidated);
        MessagesService.sendDiscussionMessage(getLifecycleActivity(), mGroup.getObjectId(), body, eventBody, eventType, id);

        // A verified user sending the end marker closes the screen instead of scrolling; a failure
        // to finish is only logged.
        if (isVerified && body != null && body.contains(MESSAGE_ENDCHAT)) {
            try {
                getLifecycleActivity().finish();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            return;
        }

        scrollListToBottom();
    }

    @Deprecated
    private void fromRestObject(Bundle args) {
        Group g;
        // Builds mGroup from a Group object taken from the intent bundle, or from the JSON in
        // shared preferences when there is no bundle.
        if (args.getBundle("group") != null) {
            g = (Group) ConversionHelper.objectFromBundle(
                    args.getBundle("group"));
        } else {
            Gson gson = new Gson();
            g = gson.fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class);
        }

        mGroup = new UserDiscussionGroup();
        mGroup.setCreatedDate(g.getCreateDate());
        mGroup.setName(g.getName());
        mGroup.setObjectId(g.getId());
        mGroup.setCreatedBy(g.getCreatedBy().getId());
    }

    /* Observe message broadcasts */
    @Override
    public void onStart() {
        super.onStart();

        // The receiver handles group membership, new and sent messages, network changes, chat end,
        // comment disable and comment counts; it is not exported and is unregistered in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.MESSAGE_SENT");
        filter.addAction("action_network_change");
        filter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        filter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED");
        ContextCompat.registerReceiver(getLifecycleActivity(), mNotificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Triggers the socket connection and group listening through the LiveData observer.
        connectSocketLiveData.setValue(new Object());
        // Resumes showing messages that were queued before the fragment stopped.
        if (!messageQueue.isEmpty()) startMessageQueue();
    }

    private boolean endChatCalled;

    public void showSuccessEndDialog(String text) {
        // Verified users go straight back to a fresh feed; others get a one-button dialog whose
        // "success" action is handled in onDialogAction.
        if (isVerified) {
            refreshFeedActivity();
        } else {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                    getString(com.obvomex.ObvoMex.R.string.client_name),
                    text,
                    "ButtonDialogFragment");

            builder.addButton("success", getString(com.obvomex.ObvoMex.R.string.button_ok));

            builder.setListener(this);
            builder.showDialog(getLifecycleActivity());
        }
        endChatCalled = true;
    }

    private void refreshFeedActivity() {
        Intent in = new Intent(getLifecycleActivity(), FeedActivity.class);
        // Clearing the task makes FeedActivity the only activity left.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        getLifecycleActivity().finish();
    }

    @Override
    public void onDialogAction(String tag, String action) {
        // Blank and "cancel" actions are ignored; "ok" closes the screen.
        if (!StringUtils.isBlank(action)) {
            if (!action.equals("cancel")) {
                if (action.equals("ok")) {
                    getLifecycleActivity().finish();
                } else if (action.equals("success")) {
                    // For a live video chat, announces the end with the item id and then closes;
                    // without such an item the "success" button does nothing.
                    if (newsFeedItem != null && newsFeedItem.getContent().isLiveVideoChat() && isAlive()) {
                        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
                        intent.putExtra("item", newsFeedItem.getId());
                        getLifecycleActivity().sendBroadcast(intent);
                        getLifecycleActivity().finish();
                    }
                }
            }
        }
    }

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Membership may change after a group sync, so the flag is refreshed.
            if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction())) {
                isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());

            } else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED".equals(intent.getAction())) {

                String id = intent.getStringExtra("localId");
                Bundle bundle = intent.getBundleExtra("message");
                DiscussionMessage msg = DiscussionMessage.formBundle(bundle);

                // The end marker in this group ends the broadcast on the viewer's side before any
                // other handling.
                if (msg != null && msg.getGroupId() != null
                        && msg.getGroupId().equals(mGroup.getObjectId()) && msg.getText() != null
                        && msg.getText().equalsIgnoreCase(MESSAGE_ENDCHAT)) {
                    showEndChatMessage();
                    return;
                }

                if (msg != null && msg.getGroupId() != null
                        && msg.getGroupId().equals(mGroup.getObjectId())) {

                    // A message is the user's own when its author id matches the main user's id.
                    boolean isSelfMessage = msg.getCreatedByUser() != null && msg.getCreatedByUser().getObjectId().equals(AppSession.getInstance().getMainUser().getId());

                    // A verified user's own message with the marker shows the end flow.
                    if (isVerified && isSelfMessage) {
                        if (isVerified && msg.getText() != null && msg.getText().contains(MESSAGE_ENDCHAT)) {
                            showSuccessEndDialog("");
                            return;
                        }
                    }

                    // Own messages are already shown, so only the local entry's id is updated and
                    // membership is ensured; others go through the animated queue.
                    if (isSelfMessage) {
                        if (!StringUtils.isBlank(id)) {
                            adapter.updateItemId(id, msg);
                        }

                        if (!isInGroup) {
                            RestContext.addUserGroup(mGroup.getObjectId());
                        }
                    } else {
                        messageQueue.add(msg);
                        startMessageQueue();
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("com.obvomex.ObvoMex.intent.action.MESSAGE_SENT")) {

                // The "message" extra is passed as the new text and "localId" as the id of the
                // entry to update.
                String localId = intent.getStringExtra("message");
                String id = intent.getStringExtra("localId");
                updateLocalMesssage(localId, id);
            } else if (intent.getAction().equalsIgnoreCase("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED")) {
                // Comment disable also removes the rejected local message and shows the server's
                // error text when present.
                disableCommenting();
                if (getNoTextField() != null)
                    getNoTextField().setVisibility(View.GONE);
                String id = intent.getStringExtra("localId");
                if (!TextUtils.isEmpty(id)) {
                    adapter.removeItem(id);
                }
                String msg = intent.getStringExtra("error_msg");
                if (!TextUtils.isEmpty(msg)) {
                    getBaseActivity().showWarningDialog(msg);
                }

            } else if ("action_network_change".equals(intent.getAction())) {

                // Reconnects only once the device is back online.
                if (AppDelegate.getInstance().isOnline()) {
                    connectSocketLiveData.setValue(new Object());
                }
            } else if ("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED".equals(intent.getAction())) {

                // Sends the end marker into the group through the base class send.
                send(MESSAGE_ENDCHAT);

            } else if ("com.obvomex.ObvoMex.intent.action.message_count_recieved".equals(intent.getAction())) {

                // -1 marks a missing count; a count is applied only when it is zero or more and
                // there is a feed item.
                int count = intent.getIntExtra("totalmessageCount", -1);
                if (count >= 0 && newsFeedItem != null) {

                    LikeAndCommentTracker instance = LikeAndCommentTracker.getInstance();
                    // Keeps the shared like and comment tracker in step: updates an existing entry
                    // or adds one with the item's current likes and favorite state.
                    LikeAndCommentTracker.LikeAndComments likeAndComment = instance.getItem(newsFeedItem.getId());
                    if (likeAndComment != null) {
                        likeAndComment.comments = count;
                    } else {
                        instance.addItem(newsFeedItem.getId(), newsFeedItem.getLikes_count(), count, newsFeedItem.getHas_liked(), newsFeedItem.is_favorite());
                    }

                    newsFeedItem.setTotalComments(count);
                }
            }
        }
    };

    public NewsFeedItem getNewsFeedItem() {
        return newsFeedItem;
    }

    private void showEndChatMessage() {
        // Viewers get a dialog on the UI thread that closes the screen; otherwise a local
        // "LiveChatFailure" broadcast is sent.
        if (!AppUtils.isSameUser(group) && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ParentBaseActivity) mActivity).showDialogWithOneButton(mActivity.getString(com.obvomex.ObvoMex.R.string.msg_broadcasting_end),
                            getString(com.obvomex.ObvoMex.R.string.button_ok), new IDialogListener(){
                                @Override
                                public void onDialogAction(String tag, String dialogActionId) {
                                    mActivity.finish();
                                }
                            });
                }
            });
            return;
        }
        try {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("LiveChatFailure"));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void updateLocalMesssage(String text, String id) {
        // Linear search over the adapter; only the first entry with a matching object id is
        // updated.
        for (int i = 0; i < adapter.getCount(); i++) {
            DiscussionMessage temp = (DiscussionMessage) adapter.getItem(i);
            if (temp.getObjectId().equals(id)) {
                temp.setText(text);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Shows one queued message per run and reposts itself every MESSAGE_SCROLL_TIME until the
     * queue is empty.
     */
    private Runnable mesgQueueRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty queue ends the loop and clears the flag, so the next incoming message
            // restarts it.
            if (messageQueue.size() == 0) {
                isMsgQueueActive = false;
                return;
            }
            try {
                isMsgQueueActive = true;

                DiscussionMessage msg = messageQueue.remove(0);

                // At the bottom with no finger down, the message is animated in and the list
                // scrolls; otherwise it is added quietly and previewed in the custom view.
                if (mListView.getLastVisiblePosition() == adapter.getCount() && !isListTouched) {
                    adapter.addItemWithAnimation(msg);

                    mCustomView.setVisibility(View.GONE);
                    scrollListToBottom();
                } else {
                    adapter.stopAnimation();
                    adapter.addItem(msg);
                    updateCustomWidget();
                }

                msgQueueHandler.postDelayed(mesgQueueRunnable, MESSAGE_SCROLL_TIME);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
                // A failed item is dropped and the loop continues after the same delay.
                msgQueueHandler.postDelayed(mesgQueueRunnable, MESSAGE_SCROLL_TIME);
            }
        }
    };

    /**
     * The flag keeps two loops from running; it is set by the runnable and cleared when the queue
     * empties or in onStop.
     */
    private void startMessageQueue() {
        if (isMsgQueueActive)
            return;

        msgQueueHandler.postDelayed(mesgQueueRunnable, 0);
    }

    @Override
    protected void setRootMessageIdNull(){}

    private void updateCustomWidget() {
        mCustomView.setVisibility(View.VISIBLE);

        // Previews the newest adapter item; tapping the preview jumps to the bottom.
        String msg = truncateMessage(adapter.getItem(adapter.getCount() - 1).getText());

        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(msg), mCustomView);
        } else {
            mCustomView.setText(msg);
        }

        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListTobottom();
            }
        });
    }

    /**
     * Returns the message unchanged.
     */
    private String truncateMessage(String message) {
        return message;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering can throw if the receiver is not registered; that is only printed.
        try {
            getLifecycleActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops group socket listening, the message service and the queue loop; queued messages
        // are kept for onStart.
        SocketIOService.Launcher.stopListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());
        MessagesService.stop(getLifecycleActivity());
        msgQueueHandler.removeCallbacks(mesgQueueRunnable);
        isMsgQueueActive = false;
    }

    private void startListenGroupChat() {
        // Connects the socket first when it is not connected, then subscribes to this group.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    public void onLoadFinished(Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> data) {
        // Reads the selected position before the base class adds the new data, then scrolls past
        // the loaded items when the user was at the bottom.
        int totalItemsCount = mListView.getSelectedItemPosition();
        super.onLoadFinished(loader, data);
        startScrollListener.setIsListenToBottomScrollOver(false);
        dismissProgressDialog();
        if (isListAtLastPosition)
            scrollListToPosition(totalItemsCount + data.size() + 3);
    }

    /**
     * Loads stored messages for one group, reloading when a DISCUSSION_MESSAGES broadcast for that
     * group arrives.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {
        private final String mConversationId;
        private final OffsetCounter offset;
        private Date lastSyncDate = new Date();
        /**
         * Ids from the most recent broadcast, cleared and refilled on each broadcast.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * -1 until the first broadcast, so loadInBackground returns an empty list until messages
         * have synced.
         */
        private int lastSyncItemsCount = -1;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offsetCounter) {
            super(context);
            mConversationId = conversationId;
            offset = offsetCounter;
        }

        @Override
        protected BroadcastReceiver createObserver() {

            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {

                @Override
                protected boolean isChanged(Intent intent) {
                    // The id array is copied for every broadcast, but only a matching group id
                    // marks the loader as changed.
                    String groupId = intent.getStringExtra("groupID");
                    String[] ids = intent.getStringArrayExtra("items");
                    Arrays.fill(lastSyncItems, null);
                    lastSyncItemsCount = ids.length;
                    if (lastSyncItemsCount > 0) {
                        System.arraycopy(ids, 0, lastSyncItems, 0, ids.length);
                    }
                    return mConversationId.equals(groupId);
                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // Zero or no synced ids gives an empty list without touching the database.
            if (lastSyncItemsCount <= 0)
                return new ArrayList<>();

            // Marks the group as read, then queries from the current adapter offset using the
            // synced ids.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);

            return AppDelegate.getDataContext().getDiscussionMessages(
                    mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }

    /**
     * Gives the loader the number of messages already shown, read when the load runs.
     */
    private interface OffsetCounter {
        int getOffset();
    }
}
