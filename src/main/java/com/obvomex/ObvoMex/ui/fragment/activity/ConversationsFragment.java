/*
 * Shows the user's direct-message conversations in a list that MessagesLoader fills from the local
 * data context, reloading whenever one of four direct-message broadcasts arrives. fetchData only
 * asks RestContext for a server refresh, while marking read, clearing and ignoring change the
 * adapter, the data context and the server in turn. Each row's more button opens a popup menu.
 * From it, ignoring a user runs a blocking request on a worker thread, and stopping an ignore goes
 * through the API client's asynchronous path and returns in mApiListaner. That listener is
 * registered only between onStart and onStop and reads the shared ignoreUserId field set when the
 * popup was built.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.loader.content.Loader;

import com.obvomex.GoodIsTheNewCool.R;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.ConversationAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This fragment shows list of conversations between the user and the other users.
 */
public class ConversationsFragment extends BaseListFragment<DirectMessage> {

    /**
     * Tag passed with asynchronous requests and subscribed to by mApiListaner. Appending this
     * instance's hash code means separate fragment instances normally use separate tags.
     */
    private final String TAG_API_LISTENER = "ConversationsFragment" + this.hashCode();
    /**
     * Built in onCreate and attached to the list in onActivityCreated, so methods that touch it
     * depend on onCreate having run.
     */
    private ConversationAdapter mAdapter;
    /**
     * Recipient id from the most recent popup opened for a non-verified owner. mApiListaner reads
     * it when a StopIgnoreUser response arrives, so it holds whichever popup was built last.
     */
    private String ignoreUserId = null;
    /**
     * Dispatches clicks on a row's sub-views by view id. The more button opens the popup menu, and
     * the avatar opens the owner's profile.
     */
    private OnSubItemClickListener<DirectMessage> onMoreClickListener =
            new OnSubItemClickListener<DirectMessage>() {

                @Override
                public void onClick(View v, DirectMessage item, int position) {
                    int id = v.getId();
                    if (id == R.id.message_more) {
                        showPopupMenu(v,item);

                    } else if (id == R.id.user_avatar) {
                        // A message without an owner leaves the avatar click with no effect.
                        if (item.getOwner() != null)
                            openUserProfile(GuestUser.from(item.getOwner()));
                    }
                }
            };


    /**
     * Does nothing if the activity already shows this user's profile attached to a feed topic.
     * When profile access is limited to VIP members and the current user is not one, it shows the
     * upgrade dialog instead. The new or old upgrade fragment is picked by
     * isNewSubscriptionEnable.
     */
    private void openUserProfile(GuestUser user) {
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(user)) {
            MainUser currentUser = AppSession.getInstance().getMainUser();
            if (AppUtils.isAccessToUserProfileToVip() && !currentUser.isObvoMexVip()) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle());
            }
        }
    }

    private void showConversationChat(Bundle user, String conversationId) {
        ApplicationPager.openConversationChat(getLifecycleActivity(), user, conversationId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the mark-all-as-read item never
        // appears.
        this.setHasOptionsMenu(true);

        // The adapter receives the visibility hint as it is at creation, and the overridden
        // setUserVisibleHint does not pass later changes on to it.
        mAdapter = new ConversationAdapter(getLifecycleActivity(), getUserVisibleHint());
        mAdapter.setOnSubItemClickListener(onMoreClickListener);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(com.obvomex.ObvoMex.R.menu.directmessages_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.obvomex.ObvoMex.R.id.mark_all_as_read) {
            markAllRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the read-all request to the server first, then flags every conversation currently in
     * the adapter as read and stores them in the data context. The broadcast sent afterwards is
     * one MessagesLoader observes, so the list reloads from local data. With an empty adapter the
     * server call is still made, but nothing is saved and no broadcast is sent.
     */
    public void markAllRead() {
        RestContext.readAllMyActivityConversations();

        List<DirectMessage> updatedList = new ArrayList<>();
        int count = mAdapter.getCount();
        for(int i=0; i<count; i++){
            DirectMessage conv = mAdapter.getItem(i);
            conv.setHasRead(true);
            updatedList.add(conv);
        }

        // Skipped when the adapter held no items, which avoids a redundant save and reload.
        if (updatedList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            AppDelegate.getDataContext().updateDirectMessages(updatedList);
            getLifecycleActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getNoContentText() {
        return getString(com.obvomex.ObvoMex.R.string.text_no_direct_messages);
    }


    @Override
    protected void fetchData() {
        // Only starts the server request. The rows shown come from MessagesLoader reading the data
        // context.
        RestContext.getDirectMessages();
    }

    private void removeMessage(String messageId) {
        RestContext.removeMessage(messageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.obvomex.ObvoMex.R.layout.fragment_list_view, container, false);
        // The CMS primary color tints both header areas and the progress bar, so the list matches
        // the configured brand color.
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        rootView.findViewById(com.obvomex.ObvoMex.R.id.relative_distance).setBackgroundColor(color);
        rootView.findViewById(com.obvomex.ObvoMex.R.id.linear_distance).setBackgroundColor(color);
        AppUtils.setProgressColor(getContext(), rootView, R.id.progressbar);
        // Applied on every view creation, so ids marked read from push notifications reach the
        // local data each time the list is rebuilt.
        updateListWithPushNotificationReads();
        return rootView;
    }

    /**
     * Applies message ids stored as read from push notifications. Each id the data context reports
     * as matched is dropped, and the rest stay stored for a later attempt. For example, if the
     * stored ids are {a, b} and only a matches, {b} is written back.
     */
    private void updateListWithPushNotificationReads() {
        Set<String> readDirectMessges = SharedPref.getInstance(getLifecycleActivity()).getReadDirectMessges();
        if(readDirectMessges != null) {
            // An explicit iterator is used so matched ids can be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<String> it = readDirectMessges.iterator(); it.hasNext(); ) {
                String messageId = it.next();
                if (AppDelegate.getDataContext().markAsReadConversationPushNotification(messageId)) {
                    it.remove();
                }
            }
            SharedPref.getInstance(getLifecycleActivity()).setReadDirectMessges(readDirectMessges);
        }
    }

    /**
     * Drops one conversation's id from the pending push-read set once the user has opened it and
     * it has been marked read directly.
     */
    private void updateSharedPrefNotification(String objectId) {
        Set<String> readDirectMessges = SharedPref.getInstance(getLifecycleActivity()).getReadDirectMessges();
        if(readDirectMessges != null) {
            readDirectMessges.remove(objectId);
        }
        SharedPref.getInstance(getLifecycleActivity()).setReadDirectMessges(readDirectMessges);
    }


    /**
     * Opening a row marks the conversation read on the server (by creator and object id) and in
     * the data context, then redraws the row. The chat opens only when the message has an owner.
     * The pending push-read id is cleared either way.
     */
    @Override
    public void onListItemClick(AdapterView<?> listView, View view, int position, long id) {
        DirectMessage conversation = mAdapter.getItem(position);
        RestContext.readMyActivityConversation(
                conversation.getCreatedById(), conversation.getObjectId());
        AppDelegate.getDataContext().markAsReadConversation(conversation.getObjectId());
        mAdapter.notifyDataSetChanged();
        if (conversation.getOwner() != null)
            showConversationChat(conversation.getOwner().toBundle(), conversation.getConversationId());
        updateSharedPrefNotification(conversation.getObjectId());
    }

    /**
     * Shows the row's popup menu. For a verified owner ("true" or "1", case-insensitive) both
     * ignore items are hidden. Otherwise exactly one of ignore or stop-ignore is shown, depending
     * on whether the recipient id is already in the current user's ignored list.
     */
    public void showPopupMenu(View mView, DirectMessage directMessage) {

        PopupMenu popup = new PopupMenu(getContext(), mView);
        //inflate menu set menu item for verified and notverified menu
        popup.inflate(com.obvomex.ObvoMex.R.menu.conversation_popupmenu);
        GuestUser user=GuestUser.from(directMessage.getOwner());
        if (user != null && !StringUtils.isBlank(user.getVerified()) && (user.getVerified().equalsIgnoreCase("true") || user.getVerified().equalsIgnoreCase("1"))) {
            AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user,popup);
            AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user,popup);
        }else{
            MainUser mUser;
            // Stored for mApiListaner, which needs this id when the StopIgnoreUser response
            // arrives.
            ignoreUserId = directMessage.getRecipientId();
            mUser = AppDelegate.getUserManager().getUser();
            if (mUser.getIgnoredUsers() != null && mUser.getIgnoredUsers().contains(directMessage.getRecipientId())) {
                AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user,popup);
                AppUtils.showFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user,popup);
            }else{
                AppUtils.showFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user,popup);
                AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user,popup);
            }
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == com.obvomex.ObvoMex.R.id.menu_ignore_user) {
                    showIgnoreUserDialog(directMessage);
                    popup.dismiss();
                    return true;

                } else if (itemId == com.obvomex.ObvoMex.R.id.menu_stop_ignore_user) {
                    // The request is sent only for a non-empty recipient id, because that id
                    // becomes the request's path id.
                    if (!TextUtils.isEmpty(directMessage.getRecipientId()))
                        requestStopIgnoreUser(directMessage.getRecipientId());
                    return true;

                } else if (itemId == com.obvomex.ObvoMex.R.id.menu_clear) {
                    removeConversation(directMessage);
                    popup.dismiss();
                    return true;
                } else if (itemId == com.obvomex.ObvoMex.R.id.menu_show_profile) {
                    MainUser currentUser = AppSession.getInstance().getMainUser();
                    // Same VIP gate as openUserProfile, but a null current user is let through to
                    // the profile here.
                    if (AppUtils.isAccessToUserProfileToVip() && currentUser!=null &&  !currentUser.isObvoMexVip()) {
                        new DialogActivity.Builder(getLifecycleActivity())
                                .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                .dimBackground(true)
                                .enableCloseButton(true)
                                .show();
                    } else {
                        GuestUser user=GuestUser.from(directMessage.getOwner());
                        ApplicationPager.openProfile(getLifecycleActivity(),user.toBundle());
                        popup.dismiss();
                    }
                    return true;
                } else {
                    // Any other item is reported as unhandled so the menu's default handling
                    // applies.
                    return false;

                }
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popup.show();
    }

    /**
     * Sends the request asynchronously with this fragment's tag. The progress dialog stays up
     * until mApiListaner receives a response.
     */
    private void requestStopIgnoreUser(String userId) {
        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        AppDelegate.getAPIClient().request(RequestType.StopIgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    /**
     * Removes the row from the adapter, then deletes the conversation from the data context. Each
     * message the data context reports as removed is then deleted on the server by its object id.
     */
    private void removeConversation(DirectMessage m) {
        mAdapter.remove(m);

        mAdapter.isEmpty();
        List<DirectMessage> removedMessages = AppDelegate.getDataContext().deleteConversation(m);
        for (DirectMessage message :
                removedMessages) {
            removeMessage(message.getObjectId());
        }
    }


    @Override
    public Loader<List<DirectMessage>> onCreateLoader(int id, Bundle args) {
        // Every loader id gets a MessagesLoader, because this fragment runs a single loader.
        return new MessagesLoader(getLifecycleActivity());
    }

    /**
     * Loader whose observer reloads the list when any direct-message list, add, remove or update
     * broadcast arrives. Those broadcasts include the one sent by markAllRead.
     */
    private static class MessagesLoader extends BaseLoader<DirectMessage> {

        public MessagesLoader(Context context) {
            super(context);
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<>
                    (this,
                            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES",
                            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED",
                            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED",
                            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        }

        @Override
        public List<DirectMessage> loadInBackground() {
            // Reads only local data and makes no network call. Server results appear here after
            // RestContext has stored them.
            return AppDelegate.getDataContext().getConversations();
        }

    }

    /**
     * Asks for confirmation using the owner's display name, and only the positive button starts
     * requestIgnoreUser. Button colors are set after show() because AlertDialog creates its
     * buttons only when shown, so getButton can return null earlier.
     */
    private void showIgnoreUserDialog(DirectMessage directMessage) {

        GuestUser guest = GuestUser.from(directMessage.getOwner());
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(com.obvomex.ObvoMex.R.string.label_confer_ignore_user)
                .setMessage(getString(com.obvomex.ObvoMex.R.string.ignore_user_confirmation_msg, guest.getDisplayName()));

        builder.setPositiveButton(getString(com.obvomex.ObvoMex.R.string.menu_ignore_user), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
            }
        });

        builder.setNegativeButton(com.obvomex.ObvoMex.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button dButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(dButton != null) {
            dButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            dButton.setAllCaps(false);
        }
        Button dButtonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(dButtonNegative != null) {
            dButtonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            dButtonNegative.setAllCaps(false);
        }
    }

    /**
     * The IgnoreUser request runs synchronously, so it goes on a new thread to keep the UI thread
     * free. Both outcomes are then posted back to the UI thread before touching views or shared
     * state.
     */
    private void requestIgnoreUser(final DirectMessage directMessage) {


        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {

                APIRequest.Builder builder1 = RequestBuilder.getBuilder();
                final GuestUser user = GuestUser.from(directMessage.getOwner());
                builder1.setPathIds(user.getId());
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder1.build());
                // On failure, nothing local changes. The user only sees a warning that the change
                // did not take effect.
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(com.obvomex.ObvoMex.R.string.warning_msg_change_not_effected));
                        }

                    });
                    return;
                } else {
                    // disable conversations with user
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the owner's id is added to the ignored list and saved,
                            // that user's discussion messages are removed, and the row is dropped.
                            // A refresh starts once the adapter is empty. The conversation is then
                            // deleted locally and a confirmation shown.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(user.getId());
                            AppDelegate.getUserManager().save();
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(user.getId());
                            mAdapter.remove(directMessage);
                            dismissProgressDialog();
                            if (mAdapter.isEmpty()) {
                                startRefreshing();
                            }
                            AppDelegate.getDataContext().deleteConversation(directMessage);
                            showAlert(getString(com.obvomex.ObvoMex.R.string.message_user_has_been_ignored));

                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Shows a single-button alert titled with the client name. The button is styled like the other
     * dialogs in this class.
     */
    private void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(com.obvomex.ObvoMex.R.string.client_name)
                .setMessage(message);

        builder.setPositiveButton(getString(com.obvomex.ObvoMex.R.string.button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button dButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(dButton != null) {
            dButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            dButton.setAllCaps(false);
        }

    }

    /**
     * Receives responses for requests sent with TAG_API_LISTENER. Any such response closes the
     * progress dialog, but only StopIgnoreUser results change data.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_API_LISTENER);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            if (isShowingProgress()) {
                dismissProgressDialog();
            }
            RequestType type = response.getRequestType();
            switch (type) {

                case StopIgnoreUser:
                    // On success, the stored ignoreUserId is removed from the ignored list and
                    // saved. The options menu is invalidated and the ignore-action flag is
                    // recorded, and that user's direct messages are kept in the data context
                    // again.
                    if (response.isSuccess() && !TextUtils.isEmpty(ignoreUserId)) {
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(ignoreUserId);
                        AppDelegate.getUserManager().save();
                        getLifecycleActivity().invalidateOptionsMenu();
                        SharedPref.getInstance(getLifecycleActivity()).setUserIgnorAction(true);
                        AppDelegate.getDataContext().retainDirectMessageByUserId(ignoreUserId);
                    }
                    break;
            }
        }

    };


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so responses arriving after onStop are
        // not handled by this fragment.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);

    }
}
