/*
 * Shows and sends chat for one live video's discussion group, as a scrolling overlay list.
 * onCreate resolves the group from intent extras or from the group JSON stored in SharedPref, and
 * onActivityCreated builds the adapter and list. onStart registers a receiver and connects the
 * socket; incoming messages from other users go into a queue that a Handler drains one item every
 * 300 ms. History pages come from MessagesLoader, which reads the local data context when a
 * DISCUSSION_MESSAGES broadcast names this group. A chat ends when the MESSAGE_ENDCHAT marker text
 * arrives, and onResume also asks the server for the chat status.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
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
import com.obvomex.ObvoMex.ui.adapter.LiveVideoChatAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's item-click listener and as the listener for its own button dialogs;
 * onDialogAction reacts to the action strings those dialogs return.
 */
public class LiveVideoCommentListFragmet extends BaseChatFragment<DiscussionMessage> implements LiveVideoChatAdapter.ItemClickListener, IDialogListener {
    /**
     * Marker text that ends the chat: it is sent as an ordinary message and compared against
     * incoming message text, exactly for other senders and by containment for the user's own
     * messages.
     */
    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";
    private LiveVideoChatAdapter adapter;
    private UserDiscussionGroup mGroup;
    private Activity mActivity;
    /**
     * Makes the local user-message table clear only on the first fetchData call for this fragment
     * instance, not on later refreshes.
     */
    private boolean isFetchDataMethodCalled;
    private boolean isInGroup;
    private NewsFeedItem newsFeedItem;
    private boolean isValidated;
    private boolean isVerified;
    private boolean endChatCalled;
    private boolean isChatOwner;
    /**
     * Set while a finger is down on the list, so queued messages are added without the auto-scroll
     * animation while the user is dragging.
     */
    private boolean isListTouched;
    /**
     * Holds the lastSyncDate of the previous loadMore request, so the same page is not requested
     * twice in a row.
     */
    private String lastSyncMessageId;
    private Group group;
    /**
     * Incoming messages from other users wait here in arrival order and are removed from index 0
     * by mesgQueueRunnable.
     */
    private ArrayList<DiscussionMessage> messageQueue = new ArrayList<>();
    private Handler msgQueueHandler = new Handler();
    /**
     * Delay in milliseconds between two queued messages; with three queued, they are shown at
     * about 0, 300 and 600 ms, and the run at 900 ms finds the queue empty and clears
     * isMsgQueueActive.
     */
    private static final long MESSAGE_SCROLL_TIME = 300;
    /**
     * True while a drain of the queue is in progress, so startMessageQueue does not post a second,
     * parallel run.
     */
    private boolean isMsgQueueActive;
    /**
     * Starts true so that only the first loader result scrolls the list; onLoadFinished then sets
     * it to false.
     */
    private boolean isListAtLastPosition = true;
    /**
     * Posting any value here triggers startListenGroupChat through the observer set in onCreate;
     * the observer is tied to this fragment's lifecycle, so it runs only while the fragment is at
     * least started.
     */
    private MutableLiveData<Object> connectSocketLiveData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity's extras carry the group, the news feed item and the owner flag; b
        // can be null, and every later read checks for that.
        Bundle b = getLifecycleActivity().getIntent().getExtras();
        if (b != null && b.getBundle("group") != null) {
            mGroup = UserDiscussionGroup.formBundle(b.getBundle("group"));
        } else {

            // Without a group bundle, the group comes from the JSON stored under "group_key"; it
            // is also kept in the group field for the owner check below.
            Gson gson = new Gson();
            String str = SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", "");
            group = gson.fromJson(str, Group.class);

            // A failure while parsing or converting the stored group is only printed, which leaves
            // mGroup null so the fallback below runs.
            try {
                mGroup = UserDiscussionGroup.formBundle(gson.fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The news feed item supplies the live chat's content id and status flag used by loadMore,
        // onActivityCreated and checkLiveChatStatus.
        newsFeedItem = b != null ? (NewsFeedItem) ConversionHelper.objectFromBundle(b.getBundle("newsfeeditem")) : null;
        // Second attempt: builds a UserDiscussionGroup by hand from a DiscussionGroup, and falls
        // back to fromRestObject when that also yields null.
        if (mGroup == null) {
            DiscussionGroup discussionGroup = null;
            if (b != null && b.getBundle("group") != null) {
                discussionGroup = DiscussionGroup.formBundle(b.getBundle("group"));
            } else {
                discussionGroup = DiscussionGroup.formBundle(new Gson().fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
            }
            if (discussionGroup != null) {
                mGroup = new UserDiscussionGroup();
                mGroup.setCreatedDate(discussionGroup.getCreatedDate());
                mGroup.setName(discussionGroup.getName());
                mGroup.setObjectId(discussionGroup.getObjectId());
                mGroup.setCreatedBy(discussionGroup.getCreatedById());
            } else fromRestObject(b);

        }
        // The local user's verified flag is stored as the string "true", compared without regard
        // to case.
        isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        // The user owns the chat when they are the verified creator of the stored group, or when
        // the extras set is_live_chat_owner to true.
        isChatOwner = (AppUtils.isSameUser(group) && isVerified) || (b != null && b.containsKey("is_live_chat_owner") && b.getBoolean("is_live_chat_owner"));
        // Created here rather than in onStart so that one observer stays registered for the
        // fragment's whole lifecycle.
        connectSocketLiveData = new MutableLiveData<>();
        connectSocketLiveData.observe(this, new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object ob) {
                startListenGroupChat();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The server's chat status is checked again every time the fragment resumes, so a
        // broadcast that ended while the app was in the background is caught.
        checkLiveChatStatus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getLifecycleActivity();
        adapter = new LiveVideoChatAdapter(getLifecycleActivity(), mGroup, this);
        adapter.setOnItemClickListener(this);
        setListBg();
        setAdapter(adapter);
        // Stacking from the bottom keeps the newest messages next to the input area, as a live
        // chat overlay needs.
        mListView.setStackFromBottom(true);
        mListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        setScrollListener();
        setTouchListener();
        mListView.setVerticalFadingEdgeEnabled(true);
        mListView.setFadingEdgeLength(100);
        if (mListView instanceof OverScrollListView) {
            ((OverScrollListView) mListView).setShowBottomFadeEdge(false);
        }
        mListView.invalidate();
        getNoTextField().setVisibility(View.GONE);
        // The load-more progress view is a non-selectable header at index 0, so every message's
        // list position is its adapter index plus one.
        mListView.addHeaderView(mLoadMoreProgress, null, false);
        isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");

        mLoadMoreProgress.setBackgroundColor(0);
        // Owners, and viewers of content whose status flag is false, get no input bar; the
        // floating preview view is then pinned to the bottom of its RelativeLayout.
        if (isChatOwner || !newsFeedItem.getContent().isStatus()) {
            removeChatLayout();
            ViewGroup.LayoutParams layoutParams = mCustomView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }

        // A user who is not yet a member of the group is added on a background thread, because
        // RestContext makes a blocking network call.
        isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());
        if (!isInGroup) addUserToGroup();
    }

    /**
     * Shows the jump-to-bottom arrow whenever the last message row is not visible, and hides it
     * with the new-message preview once it is.
     */
    private void setScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Because of the header at index 0, the last message sits at position getCount();
                // with 10 messages, the list is at the bottom when the last visible position is
                // 10.
                if (mListView.getLastVisiblePosition() == adapter.getCount()) {
                    mCustomView.setVisibility(View.GONE);
                    rlMoveToBottomArrow.setVisibility(View.GONE);
                } else {
                    rlMoveToBottomArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Transcript mode is turned off so the list does not jump to new rows by itself;
     * mesgQueueRunnable decides when to scroll.
     */
    private void setTouchListener() {
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        // Only tracks whether a finger is down; returning false lets the list handle the touch as
        // usual.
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

    /**
     * Runs the membership request off the UI thread; its result is not read here, and isInGroup is
     * refreshed later by the USER_DISCUSSION_GROUPS broadcast.
     */
    private void addUserToGroup() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RestContext.addUserGroup(mGroup.getObjectId());
            }
        });
        thread.start();

    }

    /**
     * Removes the camera option from the chat input each time the base class refreshes the UI.
     */
    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        removeCamera();
    }

    /**
     * The list background fades from fully transparent at the top to nearly opaque black (alpha
     * 0xf0) at the bottom, so text stays readable over the video.
     */
    private void setListBg() {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xf0000000});
        drawable.setCornerRadius(0);
        swipeView.setBackgroundDrawable(drawable);
    }

    /**
     * The offset passed to the loader is the number of messages the adapter already holds, or 0
     * before the adapter exists, so each page follows the ones already shown.
     */
    @Override
    public androidx.loader.content.Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle args) {
        return new MessagesLoader(getLifecycleActivity(), mGroup.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return adapter == null ? 0 : adapter.getCount();
            }
        });
    }

    /**
     * Hides the empty-state text once the adapter holds at least one message.
     */
    public void notifyDataSetChanged() {
        if (!adapter.isEmpty() && adapter.getCount() > 0 && getNoTextField() != null)
            getNoTextField().setVisibility(View.GONE);

    }

    @Override
    public void onItenClick(View view, DiscussionMessage item, int position) {
        switch (view.getId()) {
            case R.id.tvUserName:
                // Owners neither add mentions nor open profiles from a username tap.
                if (isChatOwner) {
                    return;
                }
                // The mention is appended to the MakeMoji input when that is enabled, otherwise to
                // the plain input; the cursor goes to the end and the soft keyboard opens.
                if (MakeMojiProxy.isEnabled() && getMakeMojiMessageText() != null) {
                    getMakeMojiMessageText().setText(getMakeMojiMessageText().getText().append("@" + item.getCreatedByUsername() + " "));
                    getMakeMojiMessageText().requestFocus();
                    int pos = getMakeMojiMessageText().getText().length();
                    getMakeMojiMessageText().setSelection(pos, pos);
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getMakeMojiMessageText(), 0);
                } else {
                    if (getMessageText() != null) {
                        getMessageText().setText(getMessageText().getText().append("@" + item.getCreatedByUsername() + " "));
                        getMessageText().requestFocus();
                        int pos = getMessageText().getText().length();
                        getMessageText().setSelection(pos, pos);
                        InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(getMessageText(), 0);
                    }
                }
                // falls through to open the profile
            case com.obvomex.GoodIsTheNewCool.R.id.user_avatar:
                // Moderators, meaning verified users who own the chat, never open profiles from
                // the list; guests are stopped after the check shows its warning.
                if (!isModeratorScreen()) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // When profiles are restricted to VIP members and the user is not one, a VIP
                    // upsell dialog is shown instead; the new subscription flag picks which popup
                    // fragment it uses.
                    if (AppUtils.isAccessToUserProfileToVip() && mainUser != null && !mainUser.isObvoMexVip()) {
                        new DialogActivity.Builder(getLifecycleActivity())
                                .fragmentClass(
                                        AppUtils.isNewSubscriptionEnable()
                                                ? NewVipPopupFragment.class
                                                : BecomeVIPFragment.class)
                                .dimBackground(true)
                                .enableCloseButton(true)
                                .show();
                    } else {
                        // The profile bundle is marked as coming from a live video so that the
                        // profile screen can tell where it was opened from.
                        Bundle b = GuestUser.from(item.getCreatedByUser()).toBundle();
                        b.putBoolean("isItCalledFromLiveVideo", true);

                        ApplicationPager.openProfile(getLifecycleActivity(), b);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A verified main user who also owns this chat is treated as a moderator.
     */
    private boolean isModeratorScreen() {
        return AppSession.getInstance().getMainUser().isVarifieduser() && isChatOwner;
    }

    /**
     * The first call clears the local message store, so earlier sessions do not show up in this
     * chat; then the latest page is requested for this group.
     */
    @Override
    protected void fetchData() {
        if (!isFetchDataMethodCalled) {
            AppDelegate.getDataContext().clearUserMessageDataBase();
            isFetchDataMethodCalled = true;
        }
        startRefreshing();
        RestContext.getUserGroupMessages(mGroup.getObjectId(), null, false);
    }

    /**
     * Returns true only when a request for older messages was sent; returns false when there is
     * nothing to page from or when the same page was the last one asked for.
     */
    @Override
    protected boolean loadMore() {
        // Verified users get no paging while the content's status flag is true.
        if (isVerified && newsFeedItem.getContent().isStatus()) {
            return false;
        }
        if (adapter != null && (!adapter.isEmpty())) {
            DiscussionMessageAdapter.LastSyncMessageDetail lastSyncId = adapter.getLastSyncedId();
            // The adapter's oldest sync date is compared with the previous request; when they
            // match, no request is sent, which stops repeated requests for the same page.
            if (lastSyncMessageId != null && lastSyncId != null && lastSyncId.lastSyncDate != null && lastSyncId.lastSyncDate.equals(lastSyncMessageId))
                return false;
            lastSyncMessageId = lastSyncId.lastSyncDate;
            RestContext.getUserGroupMessages(mGroup.getObjectId(), lastSyncId, null);
            startRefreshing();
            return true;
        } else return false;
    }

    /**
     * The message shows at once as a local row whose generated id is passed to the sender, so the
     * MESSAGE_SENT and DISCUSSION_MESSAGE_ADDED broadcasts can match it later.
     */
    @Override
    public void onSendMessage(String msg, String mentionIds, String imagePath, Bitmap bmp) {
        String localId = adapter.addLocalMessage(msg, bmp, isVerified, isValidated);
        MessagesService.sendDiscussionMessage(getLifecycleActivity(), mGroup.getObjectId(), msg, mentionIds, imagePath, localId);
        // When a verified user sends the end-chat marker, the screen closes right away and the
        // list is not scrolled.
        if (isVerified && msg != null && msg.contains(MESSAGE_ENDCHAT)) {
            try {
                getLifecycleActivity().finish();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            scrollListToBottom();
        }
    }

    /**
     * Last fallback for resolving the group: reads a Group from the bundle or from the stored JSON
     * and copies its creation date, name, id and creator id into mGroup.
     */
    @Deprecated
    private void fromRestObject(Bundle b) {
        Group group = null;
        if (b.getBundle("group") != null)
            group = (Group) ConversionHelper.objectFromBundle(b.getBundle("group"));
        else {
            group = new Gson().fromJson(SharedPref.getInstance(getLifecycleActivity()).getValueByKey("group_key", ""), Group.class);
        }
        mGroup = new UserDiscussionGroup();
        mGroup.setCreatedDate(group.getCreateDate());
        mGroup.setName(group.getName());
        mGroup.setObjectId(group.getId());
        mGroup.setCreatedBy(group.getCreatedBy().getId());
    }


    /**
     * The receiver and the socket listener are set up here and removed in onStop, so broadcasts
     * are only handled while the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.MESSAGE_SENT");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app.
        ContextCompat.registerReceiver(getLifecycleActivity(), mNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Triggers the LiveData observer, which connects the socket if needed and joins this
        // group's chat channel.
        connectSocketLiveData.setValue(new Object());
        // Messages left in the queue when onStop removed the pending runnable are drained again on
        // return.
        if (!messageQueue.isEmpty()) startMessageQueue();
    }

    /**
     * Sorts app broadcasts by action; each message branch acts only when the message's group id
     * matches mGroup's id.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction())) {
                isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());

            } else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED".equals(intent.getAction())) {
                String modelId = intent.getStringExtra("localId");
                DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                // Another sender's message whose whole text equals the marker, ignoring case, ends
                // the chat for this screen.
                if (message != null && (message.getGroupId() != null) && message.getGroupId().equals(mGroup.getObjectId()) && message.getText() != null && message.getText().equalsIgnoreCase(MESSAGE_ENDCHAT)) {
                    showEndChatMessage();
                } else if (message != null && (message.getGroupId() != null) && message.getGroupId().equals(mGroup.getObjectId())) {
                    // The message is the user's own when its creator's object id matches the main
                    // user's id.
                    boolean isOwnMessage = message.getCreatedByUser() != null && message.getCreatedByUser().getObjectId().equals(AppSession.getInstance().getMainUser().getId());
                    // A verified user's own message that contains the marker leads to
                    // showSuccessEndDialog, which for a verified user returns to the feed.
                    if (isVerified && isOwnMessage && message.getText() != null && message.getText().contains(MESSAGE_ENDCHAT)) {
                        showSuccessEndDialog("");
                    } else if (isOwnMessage) {
                        // The echo of the user's own message replaces the local row's temporary id
                        // with the server message, so the row is not added a second time.
                        if (!StringUtils.isBlank(modelId))
                            adapter.updateItemId(modelId, message);

                        if (!isInGroup)
                            RestContext.addUserGroup(mGroup.getObjectId());
                    } else {
                        // Messages from others are only queued here; the runnable adds them to the
                        // adapter at a paced rate.
                        messageQueue.add(message);
                        startMessageQueue();
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("com.obvomex.ObvoMex.intent.action.MESSAGE_SENT")) {
                // MESSAGE_SENT carries the local id and the final text, which replaces the text of
                // the matching local row.
                String itemId = intent.getStringExtra("localId");
                String msg = intent.getStringExtra("message");
                updateLocalMesssage(msg, itemId);
            } else if ("action_network_change".equals(intent.getAction()) && (AppDelegate.getInstance().isOnline())) {
                connectSocketLiveData.setValue(new Object());
            } else if ("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED".equals(intent.getAction())) {
                // The end-of-chat action is answered by sending the marker text as an ordinary
                // message, so other viewers receive the end of the chat.
                send(MESSAGE_ENDCHAT);
            }
        }
    };

    /**
     * Verified users go straight back to the feed; others see an OK dialog whose "success" action
     * is handled in onDialogAction.
     */
    public void showSuccessEndDialog(String message) {
        if (isVerified) {
            refreshFeedActivity();
        } else {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
            builder.addButton("success", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog(getLifecycleActivity());
        }
        // Set whether or not the dialog was shown, to record that ending was started here.
        endChatCalled = true;
    }

    /**
     * CLEAR_TASK together with CLEAR_TOP opens the feed as the only activity in a new task, and
     * this screen closes.
     */
    private void refreshFeedActivity() {
        Intent intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getLifecycleActivity().finish();
    }

    /**
     * "ok" closes the screen; "success" sends the chat-ended broadcast with the feed item id and
     * closes, but only for a live video chat item while the fragment is alive; "cancel" does
     * nothing.
     */
    @Override
    public void onDialogAction(String tag, String action) {
        if (!StringUtils.isBlank(action)) {
            if (action.equals("cancel")) {
            } else if (action.equals("ok")) {
                getLifecycleActivity().finish();
            } else if (action.equals("success")) {
                if (newsFeedItem != null && newsFeedItem.getContent().isLiveVideoChat() && isAlive()) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
                    intent.putExtra("item", newsFeedItem.getId());
                    getLifecycleActivity().sendBroadcast(intent);
                    getLifecycleActivity().finish();
                }
            }
        }
    }

    /**
     * Non-owners are told that broadcasting ended and leave when they tap the button; owners
     * instead get a LiveChatFailure local broadcast.
     */
    private void showEndChatMessage() {
        if (!isChatOwner && mActivity != null) {
            // Posted to the UI thread, since this can be reached from a background status check as
            // well as from the receiver.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ParentBaseActivity) mActivity).showDialogWithOneButton(mActivity.getString(R.string.msg_broadcasting_end), getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String item) {
                            mActivity.finish();
                        }
                    });
                }
            });
        } else {
            // Errors from the local broadcast are logged and swallowed, so ending the chat never
            // crashes the screen.
            try {
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("LiveChatFailure"));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Linear search by object id; only the first match gets the new text, and nothing changes when
     * no row has that id.
     */
    private void updateLocalMesssage(String msg, String localId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            DiscussionMessage item = adapter.getItem(i);
            if (item.getObjectId().equals(localId)) {
                item.setText(msg);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Posting with no delay starts the drain on the next pass of the main looper; while a drain is
     * active the call does nothing, because the runnable reposts itself.
     */
    private void startMessageQueue() {
        if (isMsgQueueActive) return;
        msgQueueHandler.postDelayed(mesgQueueRunnable, 0);
    }

    // Adds queued incoming messages one by one; animates only when the list is at the bottom and not touched.
    private Runnable mesgQueueRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty queue ends the drain; the next startMessageQueue call starts a new one.
            if (messageQueue.size() == 0) {
                isMsgQueueActive = false;
            } else {
                try {
                    isMsgQueueActive = true;
                    DiscussionMessage msg = messageQueue.remove(0);
                    // At the bottom (last visible position equals the count because of the header)
                    // and with no finger down, the message is animated in and the list follows it.
                    if (mListView.getLastVisiblePosition() == adapter.getCount() && !isListTouched) {
                        adapter.addItemWithAnimation(msg);
                        mCustomView.setVisibility(View.GONE);
                        scrollListToBottom();
                    } else {
                        // Otherwise the message is added without animation and the preview bar
                        // shows its text, so the user's reading position is kept.
                        adapter.stopAnimation();
                        adapter.addItem(msg);
                        updateCustomWidget();
                    }
                    // The next message is scheduled 300 ms later; the runnable keeps posting
                    // itself until a run finds the queue empty.
                    msgQueueHandler.postDelayed(mesgQueueRunnable, MESSAGE_SCROLL_TIME);
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                    msgQueueHandler.postDelayed(mesgQueueRunnable, MESSAGE_SCROLL_TIME);
                }
            }
        }
    };


    /**
     * Shows the text of the newest message in the floating preview bar; tapping the bar scrolls to
     * the bottom.
     */
    private void updateCustomWidget() {
        mCustomView.setVisibility(View.VISIBLE);
        // The newest message is the adapter's last item, the one added just before this call.
        String txt = adapter.getItem(adapter.getCount() - 1).getText();
        String plainText = truncateMessage(txt);
        if (MakeMojiProxy.isEnabled())
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(plainText), mCustomView);
        else mCustomView.setText(plainText);
        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListTobottom();
            }
        });
    }

    /**
     * Returns the text as given; the preview bar shows the full message.
     */
    private String truncateMessage(String message) {
        return message;
    }

    /**
     * Undoes onStart: the receiver is unregistered, the socket stops listening to this group, the
     * message service stops, and the pending queue run is cancelled.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            // An exception on unregistering, for example when the receiver is not registered, is
            // only printed.
            getLifecycleActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SocketIOService.Launcher.stopListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());
        MessagesService.stop(getLifecycleActivity());
        // Removing the callback leaves the queue as it is, and clearing the flag lets onStart
        // start a new drain.
        msgQueueHandler.removeCallbacks(mesgQueueRunnable);
        isMsgQueueActive = false;

    }

    @Override
    protected void setRootMessageIdNull() {

    }

    /**
     * Connects the socket first when it is down, then subscribes to this group's chat by its id
     * and name.
     */
    private void startListenGroupChat() {
        if (!SocketIOService.isSocketConnected())
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        SocketIOService.Launcher.startListenGroupChat(getLifecycleActivity(), mGroup.getObjectId(), mGroup.getName());

    }

    /**
     * Reloads messages for one group from the local data context; loads are triggered by
     * DISCUSSION_MESSAGES broadcasts through the observer from createObserver.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {

        /**
         * Set once when the loader is created; each load passes this same date to the data
         * context.
         */
        private Date lastSyncDate = new Date();
        /**
         * Holds the item ids carried by the latest broadcast, copied into this fixed array of 10
         * slots.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * -1 until the first broadcast arrives; loadInBackground returns an empty list while it is
         * 0 or less.
         */
        private int lastSyncItemsCount = -1;

        private final String mConversationId;
        private final OffsetCounter offset;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // Each broadcast's items are saved before the group check, so a broadcast for another
            // group also replaces them.
            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {

                @Override
                protected boolean isChanged(Intent intent) {
                    String groupId = intent.getStringExtra("groupID");
                    String[] lastSyncA = intent.getStringArrayExtra("items");
                    // Clearing first keeps no ids from a longer earlier broadcast: after 5 ids
                    // following 8, slots 5 to 7 become null.
                    Arrays.fill(lastSyncItems, null);
                    lastSyncItemsCount = lastSyncA.length;
                    if (lastSyncItemsCount > 0) {
                        System.arraycopy(lastSyncA, 0, lastSyncItems, 0, lastSyncA.length);
                    }
                    // The loader reloads only when the broadcast's groupID equals this loader's
                    // conversation id.
                    return mConversationId.equals(groupId);
                }

            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // With no synced ids there is no query, and the list stays as it is.
            if (lastSyncItemsCount <= 0) return new ArrayList<>();
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            // Marks the group as read, then reads messages using the adapter's current count as
            // offset along with the stored sync date and ids.
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }

    /**
     * Lets the static loader read the adapter's count without holding a reference to the fragment.
     */
    private interface OffsetCounter {
        int getOffset();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> data) {
        // The selected position is read before the base class adds the rows; when nothing is
        // selected, ListView reports -1.
        int lastItemVisibleFlag = mListView.getSelectedItemPosition();
        super.onLoadFinished(loader, data);
        startScrollListener.setIsListenToBottomScrollOver(false);
        dismissProgressDialog();
        // Only the first load scrolls; with -1 and 20 rows it goes to position -1 + 20 + 3 = 22,
        // past the end, so the list lands at the bottom.
        if (isListAtLastPosition) {
            scrollListToPosition(lastItemVisibleFlag + data.size() + 3);
            isListAtLastPosition = false;
        }
    }

    /**
     * Runs the network check on a new thread; the UI work is posted back through runOnUiThread.
     */
    private void checkLiveChatStatus() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a news feed item there is no content id to check, so nothing happens.
                if (newsFeedItem == null) {
                    return;
                }
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                // A missing access token hides the progress dialog and shows a warning instead of
                // checking.
                if (accessToken == null) {
                    dismissProgressDialog();
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                Response chatStatus = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), newsFeedItem.getContent().getId() + "");
                // A failed status request is treated as an ended chat and goes through
                // showSuccessEndDialog with an error message.
                if (!chatStatus.isSuccess()) {
                    showSuccessEndDialog(getString(R.string.error_status_onresume));
                    return;
                }
                LiveChatStatusResponse liveChatStatusResponse = (LiveChatStatusResponse) chatStatus;
                // A successful response whose status is false means the broadcast has ended; the
                // dialog is shown only while the fragment is alive.
                if (liveChatStatusResponse != null && !liveChatStatusResponse.getStatus()) {
                    if (isAlive())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSuccessEndDialog(getString(R.string.msg_broadcasting_end));
                            }
                        });
                }

            }
        });
        thread.start();
    }
}
