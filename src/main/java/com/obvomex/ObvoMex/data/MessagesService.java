package com.obvomex.ObvoMex.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the messages the user writes, one at a time in the order written. A message shows at once
 * under a local id; when the server has it, it is stored and the chat hears
 * DIRECT_MESSAGE_ADDED / DISCUSSION_MESSAGE_ADDED with the stored message and that local id, so
 * the chat replaces its local row. When the server refuses it the chat hears why.
 */
public class MessagesService {

    public static final String ACTION_DIRECT_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED";
    public static final String ACTION_DISCUSSION_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED";
    public static final String ACTION_MESSAGE_SENT = "com.obvomex.ObvoMex.intent.action.MESSAGE_SENT";
    /**
     * A message was refused: "localId" names it, SocketIOService.KEY_ERROR says why.
     */
    public static final String ACTION_MESSAGE_FAILED = "com.obvomex.ObvoMex.intent.action.MESSAGE_FAILED";
    /**
     * The server refused a message because of what the sender did (blocked, reported, ignored).
     */
    public static final String ACTION_COMENTED_AFTER_REPORTED = "com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED";

    private static ExecutorService executor = newExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessagesService() {
    }

    private static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "messages-service");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Sends a direct message to userId: text, and a photo by its address (photoUri) or a YouTube
     * link, which goes out as the message's link.
     */
    public static void sendDirectMessage(Activity activity, String userId, String text, String photoUri,
                                         String youtubeLink, String localId) {
        final String body = StringUtils.isBlank(youtubeLink) ? text
                : (StringUtils.isBlank(text) ? youtubeLink : text + " " + youtubeLink);
        executor.execute(() -> {
            Response response = RestContext.sendDirectMessage(userId, body, remotePhoto(photoUri), localId);
            MAIN.post(() -> onDirectMessageSent(response, localId));
        });
    }

    private static void onDirectMessageSent(Response response, String localId) {
        MainUser me = AppSession.getInstance().getMainUser();
        if (!response.isSuccess() || !(response instanceof Directmessage) || me == null) {
            failed(response, localId);
            return;
        }
        DirectMessage message = DaoConverter.convert(DirectMessage.class, response, me);
        AppDelegate.getDataContext().saveDirectMessages(Collections.singletonList(message));
        RestContext.broadcast(new Intent(ACTION_DIRECT_MESSAGE_ADDED)
                .putExtra("localId", localId)
                .putExtra("message", message.toBundle()));
    }

    /**
     * Posts a comment in groupId (a post): text and a photo by its address. The mentions travel
     * coded in the text, so the server finds the mentioned users there (mentionIds is not sent).
     */
    public static void sendDiscussionMessage(Activity activity, String groupId, String text, String mentionIds,
                                             String imagePath, String localId) {
        sendDiscussionReply(groupId, text, text, imagePath, null, localId);
    }

    /**
     * Posts a comment in groupId, or with rootMessageId a reply to that comment. text carries the
     * mentions in their coded form; actualText is what the user saw while writing.
     */
    public static void sendDiscussionReply(String groupId, String text, String actualText, String imagePath,
                                           String rootMessageId, String localId) {
        executor.execute(() -> {
            Response response = RestContext.sendDiscussionMessage(groupId, text, actualText, remotePhoto(imagePath),
                    rootMessageId, localId);
            MAIN.post(() -> onDiscussionMessageSent(response, localId));
        });
    }

    private static void onDiscussionMessageSent(Response response, String localId) {
        MainUser me = AppSession.getInstance().getMainUser();
        if (!response.isSuccess() || !(response instanceof Message) || me == null) {
            failed(response, localId);
            return;
        }
        DiscussionMessage message = DaoConverter.convert(DiscussionMessage.class, response, me);
        AppDelegate.getDataContext().saveDiscussionMessages(Collections.singletonList(message));
        RestContext.broadcast(new Intent(ACTION_DISCUSSION_MESSAGE_ADDED)
                .putExtra("localId", localId)
                .putExtra("message", message.toBundle()));
        RestContext.broadcast(new Intent(ACTION_MESSAGE_SENT)
                .putExtra("localId", localId)
                .putExtra("message", message.getText()));
    }

    private static void failed(Response response, String localId) {
        RestError error = response.getRestError();
        String reason = error == null ? null : error.getErrorText();
        boolean refused = error != null && error.getErrorCode() == 403;
        RestContext.broadcast(new Intent(refused ? ACTION_COMENTED_AFTER_REPORTED : ACTION_MESSAGE_FAILED)
                .putExtra("localId", localId)
                .putExtra(SocketIOService.KEY_ERROR, reason));
    }

    /**
     * Only an address the server can fetch goes with a message; a picture still on the device has
     * no upload service here.
     */
    private static String remotePhoto(String photo) {
        return photo != null && (photo.startsWith("http://") || photo.startsWith("https://")) ? photo : null;
    }

    /**
     * Drops the messages not sent yet (the chat that wrote them is closing).
     */
    public static void stop(Context context) {
        ExecutorService old = executor;
        executor = newExecutor();
        old.shutdownNow();
    }
}
