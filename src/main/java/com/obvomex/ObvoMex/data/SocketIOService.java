package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live channel: new direct messages, and new comments in the group chats being watched,
 * arrive while the app is open. The backend's live feed is read by polling it every few seconds;
 * each new message is stored and announced as DIRECT_MESSAGE_ADDED / DISCUSSION_MESSAGE_ADDED
 * (with the stored message in "message"), as a pushed one would be.
 */
public class SocketIOService {

    /**
     * Keys of an error the live channel (or the message it refused) reports.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_IS_BLOCKED = "is_blocked";

    static final long POLL_INTERVAL_MS = 3000;

    private static Handler handler;
    private static Context connectedContext;
    private static boolean connected;
    private static String lastDirectMessageDate;
    private static final Map<String, Set<String>> watchedGroups = new HashMap<>();
    private static final Runnable POLL = SocketIOService::poll;

    private SocketIOService() {
    }

    /**
     * Connected: polling runs for this app, and the last poll reached the server.
     */
    public static boolean isSocketConnected() {
        return connected && handler != null && handler.getLooper() == Looper.getMainLooper()
                && connectedContext == AppDelegate.getAppContext();
    }

    private static void poll() {
        MainUser me = AppSession.getInstance().getMainUser();
        if (me == null || me.isGuest()) {
            disconnect();
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("since", lastDirectMessageDate);
        RestContext.callAsync(RequestType.GetDirectMessages, builder.build(), SocketIOService::onDirectMessages);
        for (Map.Entry<String, Set<String>> group : new HashMap<>(watchedGroups).entrySet()) {
            APIRequest.Builder groupBuilder = RequestBuilder.getBuilder();
            groupBuilder.setPathIds(group.getKey());
            final String groupId = group.getKey();
            RestContext.callAsync(RequestType.GetGroupMessages, groupBuilder.build(), r -> onGroupMessages(groupId, r));
        }
        if (handler != null) handler.postDelayed(POLL, POLL_INTERVAL_MS);
    }

    private static void onDirectMessages(Response response) {
        connected = response.isSuccess();
        MainUser me = AppSession.getInstance().getMainUser();
        if (!response.isSuccess() || !(response instanceof List) || me == null) return;
        List<DirectMessage> messages = new ArrayList<>();
        for (Object item : (List<?>) response) {
            Directmessage api = (Directmessage) item;
            String date = ConversionHelper.formatAffinityDate(api.getCreateDate());
            if (date != null && (lastDirectMessageDate == null || date.compareTo(lastDirectMessageDate) > 0)) {
                lastDirectMessageDate = date;
            }
            messages.add(DaoConverter.convert(DirectMessage.class, api, me));
        }
        if (messages.isEmpty()) return;
        AppDelegate.getDataContext().saveDirectMessages(messages);
        for (DirectMessage message : messages) {
            RestContext.broadcast(new Intent(MessagesService.ACTION_DIRECT_MESSAGE_ADDED)
                    .putExtra("message", message.toBundle()));
        }
        RestContext.broadcast(new Intent(RestContext.ACTION_DIRECT_MESSAGES));
    }

    private static void onGroupMessages(String groupId, Response response) {
        Set<String> seen = watchedGroups.get(groupId);
        MainUser me = AppSession.getInstance().getMainUser();
        if (seen == null || !response.isSuccess() || !(response instanceof List) || me == null) return;
        boolean first = seen.add(null); // null marks that the initial snapshot has been taken
        List<DiscussionMessage> fresh = new ArrayList<>();
        for (Object item : (List<?>) response) {
            Message api = (Message) item;
            if (seen.add(api.getId()) && !first) {
                fresh.add(DaoConverter.convert(DiscussionMessage.class, api, me));
            }
        }
        if (fresh.isEmpty()) return;
        AppDelegate.getDataContext().saveDiscussionMessages(fresh);
        for (int i = fresh.size() - 1; i >= 0; i--) {
            RestContext.broadcast(new Intent(MessagesService.ACTION_DISCUSSION_MESSAGE_ADDED)
                    .putExtra("message", fresh.get(i).toBundle()));
        }
    }

    private static void disconnect() {
        if (handler != null) handler.removeCallbacks(POLL);
        handler = null;
        connected = false;
        connectedContext = null;
        watchedGroups.clear();
    }

    /**
     * Starts and stops the live channel and the group chats it watches.
     */
    public static class Launcher {

        /**
         * Connects for the signed-in user: direct messages newer than now arrive from here on.
         */
        public static void connect(Context context) {
            if (isSocketConnected()) return;
            SocketIOService.disconnect();
            handler = new Handler(Looper.getMainLooper());
            connectedContext = AppDelegate.getAppContext();
            connected = true;
            lastDirectMessageDate = ConversionHelper.formatAffinityDate(new Date());
            handler.post(POLL);
        }

        /**
         * New comments in the group (a post) arrive while it is watched.
         */
        public static void startListenGroupChat(Context context, String groupId, String groupName) {
            if (groupId != null && !watchedGroups.containsKey(groupId)) watchedGroups.put(groupId, new HashSet<>());
        }

        public static void stopListenGroupChat(Context context, String groupId, String groupName) {
            watchedGroups.remove(groupId);
        }

        public static void disconnect(Context context) {
            SocketIOService.disconnect();
        }
    }
}
