package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.utils.OnResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend calls the screens make, by name. The plain methods block (call them off the main
 * thread); the ones taking an OnResultListener run in the background and answer on the main
 * thread.
 */
public class RestContext {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "rest-context");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static Response call(RequestType type, APIRequest request) {
        return AppDelegate.getAPIClient().requestSync(type, request);
    }

    static void callAsync(final RequestType type, final APIRequest request, final OnResultListener<Response> listener) {
        EXECUTOR.execute(() -> {
            final Response response = call(type, request);
            if (listener != null) MAIN.post(() -> listener.onResult(response));
        });
    }

    public static Response getUser(String userId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        return call(RequestType.GetUser, builder.build());
    }

    /**
     * Signs in a new guest; the answer is the guest user with its guest_uuid.
     */
    public static Response createTammGuestUser() {
        return call(RequestType.CreateGuestUser, RequestBuilder.getBuilder().build());
    }

    // ---------------------------------------------------------------- analytics

    public static Response tammNewAnalyticsSessionStart(String entityName, String eventName, String startDate, String lastActive, MainUser mainUser) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("entity_name", entityName);
        builder.setKeyValue("event_name", eventName);
        builder.setKeyValue("start_date", startDate);
        builder.setKeyValue("last_active", lastActive);
        builder.setKeyValue("user_id", mainUser == null ? null : mainUser.getId());
        builder.setKeyValue("guest_id", mainUser == null ? null : mainUser.getGuest_uuid());
        return call(RequestType.TammSessionStart, builder.build());
    }

    public static Response tammNewAnalyticsSessionEnd(String entityName, String eventName, String lastActive) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(AppDelegate.getInstance().getTassSessionID());
        builder.setKeyValue("entity_name", entityName);
        builder.setKeyValue("event_name", eventName);
        builder.setKeyValue("last_active", lastActive);
        return call(RequestType.TammSessionEnd, builder.build());
    }

    public static Response tammNewAnalytics(String entityName, String eventName, boolean isUser, String packageType, boolean isGift,
                                            String amount, String rewardableType, String guestId, String startDate, String lastActive,
                                            String impressionCount) {
        APIRequest.Builder builder = event("event");
        builder.setKeyValue("entity_name", entityName);
        builder.setKeyValue("event_name", eventName);
        builder.setKeyValue("whether_or_not_user", isUser);
        builder.setKeyValue("package_type", packageType);
        builder.setKeyValue("is_gift", isGift);
        builder.setKeyValue("amount", amount);
        builder.setKeyValue("rewardable_type", rewardableType);
        builder.setKeyValue("guest_id", guestId);
        builder.setKeyValue("start_date", startDate);
        builder.setKeyValue("last_active", lastActive);
        builder.setKeyValue("impression_count", impressionCount);
        return call(RequestType.TammEvent, builder.build());
    }

    public static Response feedInteractionAnalytics(String feedId, String contentType) {
        APIRequest.Builder builder = event("feed_interaction");
        builder.setKeyValue("feed_id", feedId);
        builder.setKeyValue("content_type", contentType);
        return call(RequestType.TammEvent, builder.build());
    }

    public static Response tammScreenImpressionAnalytics(String screen) {
        APIRequest.Builder builder = event("screen_impression");
        builder.setKeyValue("screen", screen);
        return call(RequestType.TammEvent, builder.build());
    }

    public static Response tammCardImpressionAnalytics(List<IdTypePair> feedItems) {
        JSONArray items = new JSONArray();
        try {
            for (IdTypePair pair : feedItems) {
                items.put(new JSONObject().put("id", pair.getId()).put("type", pair.getType()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        APIRequest.Builder builder = event("card_impression");
        builder.setKeyValue("feed_items", items);
        return call(RequestType.TammEvent, builder.build());
    }

    public static Response tammCtaInteractionAnalytics(String ctaId) {
        APIRequest.Builder builder = event("cta_interaction");
        builder.setKeyValue("cta_id", ctaId);
        return call(RequestType.TammEvent, builder.build());
    }

    private static APIRequest.Builder event(String kind) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("kind", kind);
        builder.setKeyValue("tass_id", AppDelegate.getInstance().getTassSessionID());
        return builder;
    }

    // feed: topics and groups

    public static Response getFeedTopics() {
        return call(RequestType.GetFeedTopics, RequestBuilder.getBuilder().build());
    }

    /** Saves the signed-in user's feed topics (ids). */
    public static Response selectUserFeedTopics(List<String> feedTopicIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("feed_topics", new JSONArray(feedTopicIds));
        return call(RequestType.SelectUserFeedTopics, builder.build());
    }

    /** The community's groups, with the signed-in user's membership of each. */
    public static Response getAllForumGroups() {
        return call(RequestType.GetAllGroups, RequestBuilder.getBuilder().build());
    }

    /** The main feed's filters (its tabs). */
    public static void getMainFeedFiltersAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetObvoMexFeedFilters, RequestBuilder.getBuilder().build(), listener);
    }

    /** The oldest app version the community still serves. */
    public static Response getForceUpdateData() {
        return call(RequestType.GetForceUpdateData, RequestBuilder.getBuilder().build());
    }

    // ---------------------------------------------------------------- profile

    public static void getUserAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.GetUser, builder.build(), listener);
    }

    /**
     * All the users userId follows, in one list.
     */
    public static void getFriendsAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.GetUserFriends, builder.build(), listener);
    }

    /**
     * Reports a user to the community's moderators with the reason given; when the server took
     * the report the app hears USER_REPORTED.
     */
    public static void reportUser(String userId, String reason) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        builder.setKeyValue("reason", reason);
        callAsync(RequestType.ReportUser, builder.build(), response -> {
            if (response.isSuccess()) {
                Context context = AppDelegate.getAppContext();
                context.sendBroadcast(new Intent(ACTION_USER_REPORTED).setPackage(context.getPackageName()));
            }
        });
    }

    public static final String ACTION_USER_REPORTED = "com.obvomex.ObvoMex.intent.action.USER_REPORTED";

    /**
     * The store a user runs in the visit-mobile directory (StorePOIInfo).
     */
    public static void getPOIInfoAsync(String username, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(username);
        callAsync(RequestType.GetStorePOIInfo, builder.build(), listener);
    }

    /**
     * After a username change: the directory's store entries of oldName move to newName.
     */
    public static void updateUserNamePOIAsync(String oldName, String newName, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(oldName);
        builder.setKeyValue("username", newName);
        callAsync(RequestType.UpdateUserNamePOI, builder.build(), listener);
    }

    /**
     * What the verified user userId may publish themselves (VerifyDetailBean).
     */
    public static void requestSelfPublishVerifiedUSerdDetail(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.GetSelfPublishDetail, builder.build(), listener);
    }

    /**
     * Saves fields of the signed-in user's profile (the request's body).
     */
    public static void updateUserAsync(APIRequest request, OnResultListener<Response> listener) {
        callAsync(RequestType.UpdateUser, request, listener);
    }
}
