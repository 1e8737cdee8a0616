package com.obvomex.ObvoMex.data;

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

    // schedule

    public static void getScheduleBuilderTypeAsync(int page, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("page", String.valueOf(page));
        callAsync(RequestType.GetScheduleBuilderTypes, builder.build(), listener);
    }

    public static void getSchedulesAsync(int scheduleTypeId, int page, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleTypeId));
        builder.setQueryParameter("page", String.valueOf(page));
        callAsync(RequestType.GetSchedules, builder.build(), listener);
    }

    /**
     * One schedule, with its dates as the schedule lists give them; null when it could not be
     * read.
     */
    public static com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel getScheduleEvent(String scheduleBuilderId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(scheduleBuilderId);
        Response response = call(RequestType.GetScheduleEvent, builder.build());
        if (response.isSuccess() && response instanceof List && !((List<?>) response).isEmpty()) {
            return (com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel) ((List<?>) response).get(0);
        }
        return null;
    }

    /** A schedule's venues with their sessions on the day that starts at the instant date (ISO, UTC). */
    public static void getGridScheduleDetailsAsync(int scheduleBuilderId, String date, OnResultListener<Response> listener) {
        callAsync(RequestType.GetScheduleGrid, dayRequest(scheduleBuilderId, date).build(), listener);
    }

    /** A schedule's sessions on the day that starts at the instant date (ISO, UTC), in time order. */
    public static void getNameDateScheduleDetailsAsync(int scheduleBuilderId, String date, OnResultListener<Response> listener) {
        callAsync(RequestType.GetScheduleItems, dayRequest(scheduleBuilderId, date).build(), listener);
    }

    /** A schedule's sessions whose title, venue or presenters hold the text, on any day. */
    public static void searchSchedulesAsync(int scheduleBuilderId, String text, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        builder.setQueryParameter("search", text);
        callAsync(RequestType.GetScheduleItems, builder.build(), listener);
    }

    public static void getScheduleMapsAsync(int scheduleBuilderId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        callAsync(RequestType.GetScheduleMaps, builder.build(), listener);
    }

    private static APIRequest.Builder dayRequest(int scheduleBuilderId, String date) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        builder.setQueryParameter("date", date);
        builder.setQueryParameter("time_zone", java.util.TimeZone.getDefault().getID());
        return builder;
    }

    public static Response addUserSchedule(int scheduleBuilderId, int itemId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        builder.setKeyValue("item_id", itemId);
        return call(RequestType.AddUserSchedule, builder.build());
    }

    public static void addUserSchedule(final int scheduleBuilderId, final int itemId, final OnResultListener<Response> listener) {
        EXECUTOR.execute(() -> {
            final Response response = addUserSchedule(scheduleBuilderId, itemId);
            if (listener != null) MAIN.post(() -> listener.onResult(response));
        });
    }

    public static Response removeUserSchedule(int scheduleBuilderId, int itemId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId), String.valueOf(itemId));
        return call(RequestType.RemoveUserSchedule, builder.build());
    }

    public static void removeUserSchedule(final int scheduleBuilderId, final int itemId, final OnResultListener<Response> listener) {
        EXECUTOR.execute(() -> {
            final Response response = removeUserSchedule(scheduleBuilderId, itemId);
            if (listener != null) MAIN.post(() -> listener.onResult(response));
        });
    }

    /** The ids, among itemIds, of the sessions the user has in their schedule (none when the call fails). */
    public static java.util.Set<Integer> getUserSchedule(int scheduleBuilderId, List<String> itemIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        builder.setQueryParameter("item_ids", android.text.TextUtils.join(",", itemIds));
        Response response = call(RequestType.GetUserSchedule, builder.build());
        if (response instanceof com.obvomex.ObvoMex.ui.schedulebuilder.models.UserScheduleResponse && response.isSuccess()) {
            return ((com.obvomex.ObvoMex.ui.schedulebuilder.models.UserScheduleResponse) response).getItemIds();
        }
        return new java.util.HashSet<>();
    }

    /** Records, in the background, that the user joined (or left) the session now. */
    public static void updateScheduleEventJoinTime(int itemId, boolean joined) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(itemId));
        builder.setKeyValue("joined", joined);
        callAsync(RequestType.UpdateScheduleJoinTime, builder.build(), null);
    }

    public static Response getScheduleLandingPageData(int scheduleBuilderId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        return call(RequestType.GetScheduleLandingPage, builder.build());
    }

    public static Response getEventRegistrationStatus(int scheduleBuilderId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        return call(RequestType.GetEventRegistrationStatus, builder.build());
    }

    public static Response postScheduleEventRegistration(int scheduleBuilderId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        return call(RequestType.PostEventRegistration, builder.build());
    }

    /** An event's speakers and sessions, each list sorted by name in the given order. */
    public static Response getSpeakerSessionData(int scheduleBuilderId, com.obvomex.ObvoMex.enums.ScheduleViewTypeEnum viewType,
                                                 com.obvomex.ObvoMex.enums.OrderTypeEnum orderType) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(scheduleBuilderId));
        builder.setQueryParameter("view_type", viewType.getValue());
        builder.setQueryParameter("order", orderType.getValue());
        return call(RequestType.GetSpeakerSessions, builder.build());
    }

    /** The signed-in user's subscriptions. */
    public static Response getSubscription() {
        return call(RequestType.GetSubscriptions, RequestBuilder.getBuilder().build());
    }

    /** The community's itinerary of events. */
    public static void getHomeScreenEventsDataAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetItineraryEvents, RequestBuilder.getBuilder().build(), listener);
    }
}
