/*
 * Shows a one-to-one direct-message thread with another user, backed by a local store that a
 * loader reads and a REST call that syncs server messages. onCreate resolves the other party from
 * the arguments, and onActivityCreated builds the adapter. fetchData then both broadcasts the
 * action the loader observes, so it reloads local rows, and asks the server for messages after the
 * last synced id. While the fragment is started, a broadcast receiver merges pushed messages into
 * the adapter, reacts to report and ignore results, and reconnects the socket when the network
 * returns. Sending first adds a local placeholder row and passes its local id to MessagesService;
 * the receiver hands the same id back to addOrUpdateRemoteItem.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DirectMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ConversationChatFragment extends BaseChatFragment<DirectMessage> {
    /**
     * Reads the cached messages of one conversation and marks it read, using a BaseObserver on the
     * same DIRECT_MESSAGES action that fetchData broadcasts.
     */
    private static class MessagesLoader extends BaseLoader<DirectMessage> {

        private String mConversationId;
        /**
         * Supplied by the fragment so the offset is read when each load runs, not fixed when the
         * loader is created.
         */
        private final OffsetCounter offset;

        public MessagesLoader(Context context, String conversationId, OffsetCounter counter) {
            super(context);
            mConversationId = conversationId;
            this.offset = counter;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<>(this, "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES");
        }

        @Override
        public List<DirectMessage> loadInBackground() {
            // Runs on the loader's background thread, so both the local mark-as-read and the query
            // stay off the main thread; the offset is sampled at this moment.
            AppDelegate.getDataContext().markAsReadConversation(mConversationId);
            return AppDelegate.getDataContext().getDirectMessages(mConversationId, offset.getOffset());
        }
    }

    private DirectMessageAdapter mAdapter;
    private String               mConversationId;
    private User                 mConversation;

    /**
     * Cursor passed to the server fetch; null means a fetch with no cursor. loadMore compares
     * against it so the same page is not requested twice.
     */
    private String lastSyncMessageId = null;
    /**
     * Socket connects are posted through this LiveData, which is observed with the fragment as
     * owner, so connectSocket runs only while the fragment is at least started.
     */
    private MutableLiveData<Object> connectSocketLiveData;


    public ConversationChatFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The report menu appears unless the other user is verified; "true" or "1" in any case
        // hides it, while a missing user or a null flag shows it.
        if (mConversation == null
                || mConversation.getIsVerified() == null
                || (!mConversation.getIsVerified().equalsIgnoreCase("true")
                && !mConversation.getIsVerified().equalsIgnoreCase("1"))) {
            menuInflater.inflate(R.menu.conversation_chat_popupmenu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_user) {
            showReportUserConfermationDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conversation id used for server sync comes from the host activity's intent, while
        // the loader is keyed by the other user's object id from the arguments.
        mConversationId = getLifecycleActivity().getIntent().getStringExtra("conversation_id");
        mConversation = User.formBundle(getArguments());
        // Fall back to a GuestUser bundle when the arguments don't hold a User
        if (mConversation == null) {
            // When no User is found, the arguments must hold a GuestUser; only id, username,
            // verification, validation and names are copied, so other User fields keep their
            // defaults.
            GuestUser guestUser = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
            mConversation = new User();
            mConversation.setObjectId(guestUser.getId());
            mConversation.setUsername(guestUser.getUsername());
            mConversation.setIsVerified(guestUser.getVerified());
            mConversation.setIs_validated(guestUser.getIsValidated());
            mConversation.setFirst_name(guestUser.getFirstName());
            mConversation.setLast_name(guestUser.getLastName());
        }
        setShowLockonComment(false);

        // Created before any onStart can call setValue on it.
        connectSocketLiveData = new MutableLiveData<>();
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object s) {
                connectSocket();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText messagEdittext = view.findViewById(R.id.message_edittext);
        messagEdittext.setHint(getString(R.string.direct_message_hint));
        setSendButtonText(R.string.send);
        // Mention suggestions are enabled only when the client's registration controls ask for
        // them.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            setMentionEnabled();
        }
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.text_start_convo_with, mConversation.getDisplayName());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        User localUser = AppDelegate.getDataContext().getLocalUser();
        // Built here and not in onCreate, and given both the local user and the other party of the
        // conversation.
        mAdapter = new DirectMessageAdapter(getLifecycleActivity(), mConversation, localUser);
        mAdapter.setOnSubItemClickListener(mMessageClickListener);
        setAdapter(mAdapter);
    }


    @Override
    protected boolean loadMore() {
        boolean loadMore = false;
        if (mAdapter != null && !mAdapter.isEmpty()) {
            String lastDBSyncedId = mAdapter.getLastSyncedId();
            if ((lastDBSyncedId != null && lastDBSyncedId.equals(lastSyncMessageId)))
                return false;
            lastSyncMessageId = lastDBSyncedId;
            fetchData();
            loadMore = true;
        }
        return loadMore;
    }


    /**
     * Left empty because this fragment keeps no root message id.
     */
    @Override
    protected void setRootMessageIdNull() {

    }

    @Override
    public void onSendMessage(String text, String photoUri, String youtubeLink, Bitmap newMessageImage) {
        // The placeholder is added and the list scrolled before the send, so the message appears
        // at once; localId links the service call to that row.
        String localId = mAdapter.addLocalMessage(text, newMessageImage);
        scrollListToBottom();
        MessagesService.sendDirectMessage(getLifecycleActivity(), mConversation.getObjectId(), text, photoUri, youtubeLink, localId);
        // The event is recorded with an empty attribute map, and the same string serves as the
        // category, action and label.
        HashMap<String, Object> attribsResources = new HashMap<>();
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Direct Messages", attribsResources);
        String categoryName = "Direct Messages";
        String event = "Direct Messages";
        String label = "Direct Messages";
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(categoryName, event, label);

        TammAnalyticsManager.callNewTammAnalytics("post_gift_directmsg", "DirectMsg", false, null, false, null, null, null, null, null);

    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.direct_message_title);
    }

    @Override
    public void onStart() {
        super.onStart();

        // These actions are received only between onStart and onStop. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        filter.addAction("action_network_change");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_IGNORED_FROM_DIRECT_MESSAGE");
        filter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL");
        ContextCompat.registerReceiver(getLifecycleActivity(), mNotificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Any value triggers the observer; this requests a socket connect on each start.
        connectSocketLiveData.setValue(new Object());
    }

    private void connectSocket() {
        // Connects only when the socket is down, so repeated starts and network events do not
        // reconnect a live socket.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // and ignored.
        try {
            getLifecycleActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void fetchData() {
        // The broadcast makes the loader reread local rows. The server fetch runs only for a
        // non-blank conversation id and uses lastSyncMessageId as its cursor.
        getBaseActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES"));
        if (!StringUtils.isBlank(mConversationId)) {
            startRefreshing();
            RestContext.getUserDirectMessages(AppDelegate.getUserManager().getUser().getId(), mConversationId, lastSyncMessageId);
        }
    }

    private void requestReportUser(String text) {
        RestContext.reportUser(mConversation.getObjectId(), text);
    }

    @NonNull
    @Override
    public Loader<List<DirectMessage>> onCreateLoader(int id, @Nullable Bundle args) {
        // The offset is the adapter's row count at load time, or 0 before the adapter exists. For
        // example, with 20 rows shown the loader reads from offset 20.
        return new MessagesLoader(getLifecycleActivity(), mConversation.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return mAdapter == null ? 0 : mAdapter.getCount();
            }
        });
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<DirectMessage>> loader, List<DirectMessage> data) {
        // After the base class applies the data, a load that fills the whole adapter scrolls to
        // the bottom. For example, 15 rows loaded into an adapter of 15 go to the end. Otherwise
        // it scrolls to position data.size(): when 10 rows arrive and the adapter holds 30, it
        // goes to position 10. An empty result does not scroll.
        super.onLoadFinished(loader, data);
        mAdapter.notifyDataSetChanged();
        if (!mAdapter.isEmpty() && mAdapter.getCount() == data.size()) {
            scrollListToBottom();
        } else {
            if (!data.isEmpty()) {
                scrollListToPosition(data.size());
            }
        }
    }

    private void markMessageRead(@NonNull DirectMessage message) {
        // Sends the creator id and the message's object id to the server read call, marks that
        // same id read locally, and then broadcasts DIRECT_MESSAGE_UPDATED.
        String myUserId = message.getCreatedById();
        String text = message.getObjectId();
        RestContext.readMyActivityConversation(myUserId, text);
        AppDelegate.getDataContext().markAsReadConversation(text);
        // The activity can be gone by the time this runs from the receiver, so the broadcast is
        // skipped then.
        if (getLifecycleActivity() != null) {
            getLifecycleActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED"));
        }
    }

    private void openProfile(@NonNull GuestUser guestUser) {
        // Does nothing when the base activity reports the profile as attached to a feed topic.
        // When profile access is VIP-only and the main user is not VIP, a subscription popup opens
        // instead, either the new or the old one depending on a flag.
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
                new DialogActivity.Builder(getLifecycleActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
            } else {
                ApplicationPager.openProfile(getLifecycleActivity(), guestUser.toBundle());
            }
        }
    }

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // Only one branch runs for each intent; the actions match those registered in onStart.
            if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(intent.getAction())) {
                PopupUtils.showPopup(getLifecycleActivity(), R.string.user_reported);
            } else if ("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED".equals(intent.getAction())) {
                String errorMessage = intent.getStringExtra(SocketIOService.KEY_ERROR);
                getBaseActivity().showMsgServerError(errorMessage, true);
            } else if ("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED".equals(intent.getAction())) {
                // The message arrives as a bundle, and the local id, when present, lets the
                // adapter match it to the placeholder made in onSendMessage.
                String localId = intent.getStringExtra("localId");
                Bundle bundle = intent.getBundleExtra("message");
                DirectMessage message = DirectMessage.formBundle(bundle);
                User createdByUser = message.getCreatedByUser();
                // The sender's thumbnail updates the self avatar when the sender is the logged-in
                // user, and the other avatar otherwise; a message with no creator changes neither.
                if (createdByUser != null && createdByUser.getObjectId().equals(AppDelegate.getUserManager().getUser().getId()))
                    mAdapter.setAvtar_self_user(createdByUser.getPhotoThumbUrl());
                else if (createdByUser != null)
                    mAdapter.setAvtar_other_user(createdByUser.getPhotoThumbUrl());
                // After merging, the message is marked read on the server and locally, and the
                // list scrolls to the new row.
                mAdapter.addOrUpdateRemoteItem(message, localId);
                markMessageRead(message);
                animateScrollListToBottom();
            } else if ("action_network_change".equals(intent.getAction()) && AppDelegate.getInstance().isOnline()) {
                connectSocketLiveData.setValue(new Object());
            } else if ("com.obvomex.ObvoMex.intent.action.USER_IGNORED_FROM_DIRECT_MESSAGE".equals(intent.getAction())) {
                // Input is disabled and the ignore flag is saved to shared preferences before the
                // confirmation alert names the other user.
                disableChatLayout();
                SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(true);
                showUserRemoveSuccessfullAlert(getString(R.string.ignore_user_successfull_msg, mConversation.getDisplayName()));
            } else if ("com.obvomex.ObvoMex.intent.action.ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL".equals(intent.getAction())) {
                // requireNonNull throws if the intent has no extras; the server's error text is
                // shown as is.
                String errorMessage = Objects.requireNonNull(intent.getExtras()).getString("error_msg");
                showUserRemoveSuccessfullAlert(errorMessage);
            }
        }
    };

    /**
     * Callback that's called when the attachment or the avatar of a message is clicked
     */
    private final OnSubItemClickListener<DirectMessage> mMessageClickListener = new OnSubItemClickListener<DirectMessage>() {
        @Override
        public void onClick(View v, DirectMessage item, int l) {
            int viewId = v.getId();
            if (viewId == R.id.attachment) {
                showImage(item);
            } else if (viewId == com.obvomex.GoodIsTheNewCool.R.id.user_avatar) {
                if (item.getCreatedByUser() != null)
                    openProfile(GuestUser.from(item.getCreatedByUser()));
            }
        }
    };

    private void showImage(DirectMessage directMessage) {
        // A photo takes precedence over a YouTube link. A link is opened with ACTION_VIEW by any
        // app that handles it, and a message with neither does nothing.
        String photoUrl = directMessage.getPhotoUrl();
        if (photoUrl != null) {
            Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(photoUrl));
            startActivity(intent);
        } else {
            String youtubeLink = directMessage.getYoutubeLink();
            if (youtubeLink != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(youtubeLink));
                startActivity(intent);
            }
        }
    }

    /**
     * Supplies the loader's paging offset on demand.
     */
    private interface OffsetCounter {
        int getOffset();
    }

    private void showUserRemoveSuccessfullAlert(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The button color is set after show(), because AlertDialog's getButton returns null until
        // the dialog has been shown.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }

    public void showReportUserConfermationDialog() {

        // Builds a full-screen, non-cancelable dialog. requestFeature must come before
        // setContentView, and views are looked up only after show().
        final Dialog dialog = new Dialog(getLifecycleActivity());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_report_user_confermation);
        dialog.show();
        final EditText etCauseText = dialog.findViewById(R.id.d_report_cause);
        final int obvomexPrimaryColorCms = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
        int colorRGBAString = Color.parseColor("#E6E8EA");

        // Layer 0 in the primary color stops 4px short of the right edge. Grey layers 1 and 2,
        // both inset 10px from the left, together cover from x=10 to the right edge at full
        // height, so only a 10px primary strip on the left stays visible. Insets are raw pixels,
        // not dp.
        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(obvomexPrimaryColorCms);
        layers[1] = new ColorDrawable(colorRGBAString);
        layers[2] = new ColorDrawable(colorRGBAString);
        layers[3] = new ColorDrawable(colorRGBAString);
        layers[4] = new ColorDrawable(colorRGBAString);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 4, 0);
        layerDrawable.setLayerInset(1, 10, 0, 0, 10);
        layerDrawable.setLayerInset(2, 10, 10, 0, 0);
        layerDrawable.setLayerInset(3, 10, 10, 10, 0);
        layerDrawable.setLayerInset(4, 10, 10, 10, 10);
        etCauseText.setBackground(layerDrawable);
        // The left padding of 20 keeps the text clear of the 10px strip.
        etCauseText.setPadding(20, 15, 15, 15);
        AppUtils.setProgressColor(getContext(), dialog, com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        final TextView cancelButton = dialog.findViewById(R.id.d_cancel_button);
        final TextView reportButton = dialog.findViewById(R.id.d_report_button);
        cancelButton.setBackgroundColor(obvomexPrimaryColorCms);
        cancelButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        // The cast depends on the rounded-corner drawable being a GradientDrawable; it is then
        // tinted with the primary color.
        GradientDrawable drawable = (GradientDrawable) cancelButton.getBackground();
        drawable.setColor(obvomexPrimaryColorCms);
        reportButton.setBackgroundColor(obvomexPrimaryColorCms);
        reportButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);

        GradientDrawable drawable2 = (GradientDrawable) reportButton.getBackground();
        drawable2.setColor(obvomexPrimaryColorCms);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank cause shows a warning and leaves the dialog open; otherwise the dialog
                // closes and the report is sent with the text.
                String text = etCauseText.getText().toString();
                if (!StringUtils.isBlank(text)) {
                    dialog.dismiss();
                    requestReportUser(text);
                } else {
                    showWarning(R.string.warning_please_mention_reprting_cause);
                }
            }
        });
    }
}
