package com.obvomex.ObvoMex.data;

import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.AppSession;
import android.content.Intent;
import android.content.Context;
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


    // ---------------------------------------------------------------- splash: sign-in and registration

    /**
     * Username or email with password. A request that names its device goes to the device-aware
     * sign-in (UserLoginV2), which may refuse with 422 {"user_id", "status"} when the user is
     * signed in on too many devices.
     */
    public static void loginUserAsync(Context context, APIRequest request, OnResultListener<Response> listener) {
        boolean withDevice = request.getBody().has("device_id") && !request.getBody().isNull("device_id");
        callAsync(withDevice ? RequestType.UserLoginV2 : RequestType.UserLogin, request, listener);
    }

    /** Creates the account the registration form describes; the answer is the new user. */
    public static void registerUserAsync(Context context, RequestBuilder.UserBuilder builder, OnResultListener<Response> listener) throws ErrorFilling {
        callAsync(RequestType.RegisterUser, builder.build(), listener);
    }

    /** Signs in with a Facebook access token ({"provider": {"token_secret", "provider_name"}}). */
    public static void loginUserWithFBAsync(APIRequest request, OnResultListener<Response> listener) {
        callAsync(RequestType.UserLoginFacebook, request, listener);
    }

    /** Signs in with what the web Facebook page handed back. */
    public static void loginUserAsyncFsdFacebook(Context context, RequestBuilder.UserBuilderFsdFacebook builder, OnResultListener<Response> listener) throws ErrorFilling {
        callAsync(RequestType.UserLoginFacebookWeb, builder.build(), listener);
    }

    /** Signs in with an OpenID provider's authorization code ("authorization_code", "provider_name"). */
    public static void loginUserWithOpenIdAsync(APIRequest request, OnResultListener<Response> listener) {
        callAsync(RequestType.UserLoginOpenId, request, listener);
    }

    /** Signs in with what Sign in with Apple returned. */
    public static void loginUserWithAppleAsync(String code, String idToken, String state, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("code", code);
        builder.setKeyValue("id_token", idToken);
        builder.setKeyValue("state", state);
        builder.setKeyValue("device_id", AppDelegate.getUserManager().getUDID());
        builder.setKeyValue("device_type", "android");
        callAsync(RequestType.UserLoginApple, builder.build(), listener);
    }

    /** Signs the user (by the number a refused sign-in named) out of all devices. */
    public static void removeLoginTokens(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.RemoveLoginTokens, builder.build(), listener);
    }

    /** Changes the signed-in user's password (current password, new one and its repetition). */
    public static void resetPasswordAsync(Context context, RequestBuilder.ResetPasswordBuilder builder, OnResultListener<Response> listener) throws ErrorFilling {
        callAsync(RequestType.ResetPassword, builder.build(), listener);
    }

    /** Sends the email-verification link again to the signed-in user. */
    public static void resendVerifyLinkAsynk(OnResultListener<Response> listener) {
        callAsync(RequestType.ResendVerifyLink, RequestBuilder.getBuilder().build(), listener);
    }

    /** Asks to move the signed-in user to a new email address (confirmed by its link). */
    public static void updateEmailAsynk(String email, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("email", email);
        callAsync(RequestType.UpdateEmail, builder.build(), listener);
    }

    /** Ties the signed-in user to a store (point of interest) under the given account name. */
    public static void updateUserNamePOIAsync(String poiId, String accountName, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("poi_id", poiId);
        builder.setKeyValue("account_name", accountName);
        callAsync(RequestType.UpdateUserNamePOI, builder.build(), listener);
    }

    /** Deletes the account (a just-made account whose profile the user would not complete). */
    public static void deleteUserAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.DeleteUser, builder.build(), listener);
    }

    // ---------------------------------------------------------------- splash: communities (umbrella app)

    public static Response getCommunityCategories() {
        return call(RequestType.GetCommunityCategories, RequestBuilder.getBuilder().build());
    }

    /** Follows the community; the session user gets the server's subscriptions, then COMMUNITY_SUBSCRIPTIONS is broadcast. */
    public static void addUserCommunity(Community community) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("community_id", community.getId());
        callAsync(RequestType.AddUserCommunity, builder.build(), RestContext::onSubscriptionsChanged);
    }

    /** Stops following the community; as addUserCommunity. */
    public static void removeUserCommunity(Community community) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(community.getId());
        callAsync(RequestType.RemoveUserCommunity, builder.build(), RestContext::onSubscriptionsChanged);
    }

    /** Loads the community and makes it the session's community (COMMUNITY_CHANGED is broadcast). */
    public static void requestCommunity(String communityId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(communityId);
        callAsync(RequestType.GetCommunityById, builder.build(), response -> {
            if (!response.isSuccess()) return;
            AppSession.getInstance().setCommunity((Community) response);
            AppDelegate.getAppContext().sendBroadcast(new Intent(ACTION_COMMUNITY_CHANGED)
                    .setPackage(AppDelegate.getAppContext().getPackageName()));
        });
    }

    public static final String ACTION_COMMUNITY_SUBSCRIPTIONS = "com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS";
    public static final String ACTION_COMMUNITY_CHANGED = "com.obvomex.ObvoMex.intent.action.COMMUNITY_CHANGED";

    /** The broadcast goes out also when the call failed, so a waiting screen stops waiting. */
    private static void onSubscriptionsChanged(Response response) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (response.isSuccess() && user != null) {
            user.setCommunitySubscriptions(((MainUser) response).getCommunitySubscriptions());
            AppSession.getInstance().setMainUser(user);
        }
        AppDelegate.getAppContext().sendBroadcast(new Intent(ACTION_COMMUNITY_SUBSCRIPTIONS)
                .setPackage(AppDelegate.getAppContext().getPackageName()));
    }

    // ---------------------------------------------------------------- purchase (copied from the purchase area: a sign-in reports the store's subscription)

    /**
     * Registers a Play subscription purchase with the server, which answers with the user's
     * subscription state (UserSubscription).
     *
     * @param subscriptionType 0 monthly, 1 yearly, 3 fixed period
     * @param subsName         the Play product id
     * @param packageId        the package the product belongs to, or null
     * @param startDate        the fixed period's start (fixed-price subscriptions), else ""
     * @param endDate          the fixed period's end, else ""
     */
    public static void sendingPurchaseDetails(String purchaseToken, int subscriptionType, String subsName, String packageId,
                                              String startDate, String endDate, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("purchase_token", purchaseToken);
        builder.setKeyValue("subscription_type", subscriptionType);
        builder.setKeyValue("subs_name", subsName);
        builder.setKeyValue("package_id", packageId);
        builder.setKeyValue("fixed_start_date", startDate);
        builder.setKeyValue("fixed_end_date", endDate);
        builder.setKeyValue("device_type", "android");
        callAsync(RequestType.SendPurchaseDetails, builder.build(), listener);
    }

    // ---------------------------------------------------------------- splash: the new user's groups

    /** Joins the signed-in user to the groups; the answer lists the groups joined. */
    public static Response joinForumGroups(List<Long> groupIds) {
        JSONArray ids = new JSONArray();
        for (Long id : groupIds) ids.put(id);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("group_ids", ids);
        return call(RequestType.JoinForumGroups, builder.build());
    }
}
