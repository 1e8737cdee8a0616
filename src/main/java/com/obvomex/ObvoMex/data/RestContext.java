package com.obvomex.ObvoMex.data;

import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.utils.OnResultListener;
import androidx.fragment.app.FragmentActivity;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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

    // ---------------------------------------------------------------- forum

    public static final String ACTION_DIRECT_MESSAGES = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES";
    public static final String ACTION_DISCUSSION_MESSAGES = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES";
    public static final String ACTION_GROUP_REPORTED = "com.obvomex.ObvoMex.intent.action.GROUP_REPORTED";
    public static final String ACTION_INTERACTION_UPDATED = "com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED";

    /**
     * Sends an in-app broadcast (to this app's receivers only).
     */
    static void broadcast(Intent intent) {
        Context context = AppDelegate.getAppContext();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Converts direct messages from the server, stores them and tells the loaders
     * (DIRECT_MESSAGES, with the ids stored in "items"; a failed call stores none and says so in
     * "success").
     */
    static void storeDirectMessages(Response response) {
        MainUser me = AppSession.getInstance().getMainUser();
        List<DirectMessage> messages = new ArrayList<>();
        if (response.isSuccess() && response instanceof List && me != null) {
            for (Object item : (List<?>) response) {
                messages.add(DaoConverter.convert(DirectMessage.class, item, me));
            }
            AppDelegate.getDataContext().saveDirectMessages(messages);
        }
        String[] ids = new String[messages.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = messages.get(i).getObjectId();
        broadcast(new Intent(ACTION_DIRECT_MESSAGES).putExtra("items", ids).putExtra("success", response.isSuccess()));
    }

    /**
     * Fetches the signed-in user's latest direct messages into the local store; the inbox loader
     * hears DIRECT_MESSAGES when they are stored.
     */
    public static void getDirectMessages() {
        callAsync(RequestType.GetDirectMessages, RequestBuilder.getBuilder().build(), RestContext::storeDirectMessages);
    }

    /**
     * Fetches a page of the conversation with conversationId (the other user) into the local
     * store: the newest messages, or with lastSyncMessageId the ones before that message.
     */
    public static void getUserDirectMessages(String myUserId, String conversationId, String lastSyncMessageId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(conversationId);
        builder.setQueryParameter("before_id", lastSyncMessageId);
        callAsync(RequestType.GetUserDirectMessages, builder.build(), RestContext::storeDirectMessages);
    }

    /**
     * Sends a direct message to userId (blocking); localId travels with it and comes back in the
     * answer's "local_id".
     */
    public static Response sendDirectMessage(String userId, String text, String photoUrl, String localId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        builder.setKeyValue("text", text);
        builder.setKeyValue("photo_url", photoUrl);
        builder.setKeyValue("local_id", localId);
        return call(RequestType.SendDirectMessage, builder.build());
    }

    /**
     * Marks read, on the server, the conversation with userId up to messageId.
     */
    public static void readMyActivityConversation(String userId, String messageId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        builder.setKeyValue("message_id", messageId);
        callAsync(RequestType.ReadConversation, builder.build(), null);
    }

    public static void readAllMyActivityConversations() {
        callAsync(RequestType.ReadAllConversations, RequestBuilder.getBuilder().build(), null);
    }

    /**
     * Deletes a direct message on the server (from the signed-in user's side).
     */
    public static void removeMessage(String messageId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        callAsync(RequestType.RemoveDirectMessage, builder.build(), null);
    }

    /**
     * Asks for a page of notifications; the answer goes to the API client's listeners (the request
     * metadata carries the page).
     */
    public static void getInteractions(int page) {
        Bundle metadata = new Bundle();
        metadata.putInt("page", page);
        APIRequest.Builder builder = RequestBuilder.getPageBuilder().setPid(String.valueOf(page));
        builder.setMetadata(metadata);
        AppDelegate.getAPIClient().request(RequestType.GetInteractions, builder.build());
    }

    public static void readMyActivityNotification(String interactionId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(interactionId);
        callAsync(RequestType.ReadInteraction, builder.build(), null);
    }

    public static void readAllMyActivityNotifications() {
        callAsync(RequestType.ReadAllInteractions, RequestBuilder.getBuilder().build(), null);
    }

    /**
     * Usernames starting with constraint, one page; the request metadata carries the constraint.
     */
    public static void getMentionUsernameList(String constraint, OnResultListener<Response> listener, int page) {
        Bundle metadata = new Bundle();
        metadata.putString("constraint", constraint);
        APIRequest.Builder builder = RequestBuilder.getPageBuilder().setPid(String.valueOf(page)).setQ(constraint);
        builder.setMetadata(metadata);
        callAsync(RequestType.GetMentionSuggestions, builder.build(), listener);
    }

    /**
     * Reacts to a post (blocking): reaction is a LikeType name; a new reaction replaces the old.
     */
    public static Response likeGroupImprovised(String groupId, String reaction) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setKeyValue("reaction", reaction);
        return call(RequestType.LikeGroup, builder.build());
    }

    public static void likeGroupAsync(String groupId, String reaction, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setKeyValue("reaction", reaction);
        callAsync(RequestType.LikeGroup, builder.build(), listener);
    }

    /**
     * Makes the post one of the user's favourites, or no longer one.
     */
    public static void setFavoriteAsync(String groupId, boolean favorite, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        if (favorite) {
            builder.setQueryParameter("group_uuid", groupId);
        } else {
            builder.setPathIds(groupId);
        }
        callAsync(favorite ? RequestType.FavoritePost : RequestType.UnFavoritePost, builder.build(), listener);
    }

    public static void unlikeGroupAsync(String groupId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.UnlikeGroup, builder.build(), listener);
    }

    /**
     * Joins (follows) a discussion; the local store then counts it among the user's groups.
     */
    public static void addUserGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.AddUserGroup, builder.build(), response -> {
            if (!response.isSuccess() || !(response instanceof Group)) return;
            Group group = (Group) response;
            UserDiscussionGroup userGroup = new UserDiscussionGroup();
            userGroup.setObjectId(group.getId());
            userGroup.setName(group.getName());
            if (group.getCreatedBy() != null) userGroup.setCreatedBy(group.getCreatedBy().getId());
            userGroup.setCreatedDate(group.getCreateDate());
            AppDelegate.getDataContext().saveUserDiscussionGroup(userGroup);
        });
    }

    public static void removeUserGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.RemoveUserGroup, builder.build(), response -> {
            if (response.isSuccess()) AppDelegate.getDataContext().deleteUserDiscussionGroup(groupId);
        });
    }

    /**
     * Reports a post to the moderators; when the server took it the app hears GROUP_REPORTED.
     */
    public static void reportGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.ReportGroup, builder.build(), response -> {
            if (response.isSuccess()) broadcast(new Intent(ACTION_GROUP_REPORTED));
        });
    }

    /**
     * Deletes the signed-in user's own post.
     */
    public static void deleteSelfForumGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.DeleteGroup, builder.build(), response -> {
            if (response.isSuccess()) AppDelegate.getDataContext().deleteUserDiscussionGroup(groupId);
        });
    }

    /**
     * The forum group (GroupItem) with this CMS id.
     */
    public static void getForumGroupAsync(String cmsId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cmsId);
        callAsync(RequestType.GetForumGroup, builder.build(), listener);
    }

    /**
     * A page of the users who reacted to a post ("Group") or a comment ("Message") with reaction
     * ("all" for every reaction).
     */
    public static void getLikeUsersAsync(String id, String likeableType, String reaction, int page, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getPageBuilder().setPid(String.valueOf(page));
        builder.setQueryParameter("likeable_id", id);
        builder.setQueryParameter("likeable_type", likeableType);
        builder.setQueryParameter("reaction", reaction);
        callAsync(RequestType.GetLikeUsers, builder.build(), listener);
    }

    /**
     * Fetches a page of a post's comments into the local store and tells the chat's loader
     * (DISCUSSION_MESSAGES with "groupID" and the stored ids in "items"). Without rootMessageId
     * the top-level comments (each with its first replies), else that comment's replies; before
     * is the created date the page ends at (null: the newest).
     */
    public static void getUserGroupMessages(String groupId, String before, String order, String rootMessageId) {
        getUserGroupMessages(groupId, before, order, rootMessageId, null);
    }

    /**
     * As getUserGroupMessages(groupId, before, order, rootMessageId), with all the replies of the
     * comments named in expandedRootIds (the others come with their first replies).
     */
    public static void getUserGroupMessages(String groupId, String before, String order, String rootMessageId,
                                            java.util.Collection<String> expandedRootIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setQueryParameter("before", before);
        builder.setQueryParameter("order", order);
        builder.setQueryParameter("root_message_id", rootMessageId);
        if (expandedRootIds != null && !expandedRootIds.isEmpty()) {
            builder.setQueryParameter("expand", android.text.TextUtils.join(",", expandedRootIds));
        }
        callAsync(RequestType.GetGroupMessages, builder.build(), response -> storeDiscussionMessages(groupId, response));
    }

    static void storeDiscussionMessages(String groupId, Response response) {
        MainUser me = AppSession.getInstance().getMainUser();
        List<DiscussionMessage> messages = new ArrayList<>();
        if (response.isSuccess() && response instanceof List && me != null) {
            for (Object item : (List<?>) response) {
                messages.add(DaoConverter.convert(DiscussionMessage.class, item, me));
            }
            AppDelegate.getDataContext().saveDiscussionMessages(messages);
        }
        String[] ids = new String[messages.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = messages.get(i).getObjectId();
        broadcast(new Intent(ACTION_DISCUSSION_MESSAGES).putExtra("groupID", groupId).putExtra("items", ids)
                .putExtra("success", response.isSuccess()));
    }

    /**
     * Posts a comment on a post, or with rootMessageId a reply to that comment (blocking).
     */
    public static Response sendDiscussionMessage(String groupId, String text, String actualText, String photoUrl,
                                                 String rootMessageId, String localId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setKeyValue("text", text);
        builder.setKeyValue("actual_text", actualText);
        builder.setKeyValue("photo_url", photoUrl);
        builder.setKeyValue("root_message_id", rootMessageId);
        builder.setKeyValue("local_id", localId);
        return call(RequestType.SendGroupMessage, builder.build());
    }

    /**
     * Likes or dislikes a comment ("like" / "dislike"); the same vote again takes it back.
     */
    public static void voteGroupMessageAsync(String messageId, String vote, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        builder.setKeyValue("vote", vote);
        callAsync(RequestType.VoteGroupMessage, builder.build(), listener);
    }

    public static void updateGroupMessageAsync(String messageId, String text, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        builder.setKeyValue("text", text);
        callAsync(RequestType.UpdateGroupMessage, builder.build(), listener);
    }

    public static void deleteGroupMessageAsync(String messageId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        callAsync(RequestType.DeleteGroupMessage, builder.build(), listener);
    }

    /**
     * The post (Group) with this id.
     */
    public static void getGroupAsync(String groupId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        callAsync(RequestType.GetGroup, builder.build(), listener);
    }

    /**
     * Writes a new post (text, an optional photo) in a forum group, or in the general forum
     * without one.
     */
    public static void createGroupAsync(String text, String photoUrl, Long forumGroupId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("name", text);
        builder.setKeyValue("photo_url", photoUrl);
        builder.setKeyValue("forum_group_id", forumGroupId);
        callAsync(RequestType.CreateGroup, builder.build(), listener);
    }

    public static void updateGroupAsync(String groupId, String text, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setKeyValue("name", text);
        callAsync(RequestType.UpdateGroup, builder.build(), listener);
    }

    /**
     * All forum groups with the signed-in user's membership of each (blocking).
     */
    public static Response getAllForumGroups() {
        return call(RequestType.GetForumGroups, RequestBuilder.getBuilder().build());
    }

    /**
     * Joins a forum group (a locked one takes a join request) or leaves it (blocking); the answer
     * is the group with the new membership status.
     */
    public static Response joinForumGroup(long cmsId, boolean join) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(cmsId));
        return call(join ? RequestType.JoinForumGroup : RequestType.LeaveForumGroup, builder.build());
    }

    /**
     * Joins several open forum groups at once (blocking), by their ids.
     */
    public static Response joinForumGroups(List<Long> groupIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("group_ids", new JSONArray(groupIds));
        return call(RequestType.JoinForumGroups, builder.build());
    }

    /**
     * A page of a forum group's members (blocking).
     */
    public static Response getForumGroupMembers(String cmsId, int page, int pageSize) {
        APIRequest.Builder builder = RequestBuilder.getPageBuilder().setPid(String.valueOf(page)).setPageSize(pageSize);
        builder.setPathIds(cmsId);
        return call(RequestType.GetForumGroupMembers, builder.build());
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

    /** The main feed's filters (its tabs). */
    public static void getMainFeedFiltersAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetObvoMexFeedFilters, RequestBuilder.getBuilder().build(), listener);
    }

    /** The oldest app version the community still serves. */
    public static Response getForceUpdateData() {
        return call(RequestType.GetForceUpdateData, RequestBuilder.getBuilder().build());
    }

    // ---------------------------------------------------------------- purchase

    /**
     * Reads the user's score from the server into the session's user.
     */
    public static Response updateUserScore() {
        MainUser user = AppDelegate.getInstance().getMainUser();
        if (user == null) return null;
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        Response response = call(RequestType.GetUserScore, builder.build());
        if (response.isSuccess() && response instanceof com.obvomex.ObvoMex.api.model.response.UserSwagContent
                && AppDelegate.getInstance().getMainUser() != null) {
            AppDelegate.getInstance().getMainUser().setScore(((com.obvomex.ObvoMex.api.model.response.UserSwagContent) response).getScore());
        }
        return response;
    }

    /**
     * Whether the user became VIP through the alternative (web) subscription.
     */
    public static Response getAlternateSubscriptionInfo() {
        return call(RequestType.GetAlternateSubscriptionInfo, RequestBuilder.getBuilder().build());
    }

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

    /**
     * The package plans the community sells; they are also kept in AppDelegate.getPackageIds.
     */
    public static void getPackagePlansAsync(final OnResultListener<Response> listener) {
        callAsync(RequestType.GetPackagePlans, RequestBuilder.getBuilder().build(), response -> {
            if (response.isSuccess() && response instanceof List) {
                @SuppressWarnings("unchecked")
                List<com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan> plans =
                        (List<com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan>) response;
                AppDelegate.getInstance().setPackagePlans(plans);
            }
            if (listener != null) listener.onResult(response);
        });
    }

    /** The user's saved card (ListCardResponse). */
    public static void getCreditCardsAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetCreditCards, RequestBuilder.getBuilder().build(), listener);
    }

    /**
     * Adds the card a card processor token stands for; the answer (AddCardResponse) is the card to
     * charge. With permanent the card is kept as the user's saved card.
     */
    public static void savePaymentCardAsync(String token, boolean permanent, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("token", token);
        builder.setKeyValue("permanent", permanent);
        callAsync(RequestType.SavePaymentCard, builder.build(), listener);
    }

    /** Pays for a package plan (see RequestBuilder.PaymentRequestBuilder). */
    public static void makeSubscriptionPayment(APIRequest request, OnResultListener<Response> listener) {
        callAsync(RequestType.MakeSubscriptionPayment, request, listener);
    }

    /**
     * One page of the user's purchases of a type: "concert" (tickets), "package", "digital_purchase",
     * "merchandise" or "shopify".
     */
    public static Response getPurchaseHistory(String purchaseType, String page) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("purchase_type", purchaseType);
        builder.setQueryParameter("page", page);
        return call(RequestType.GetPurchaseHistory, builder.build());
    }

    /**
     * Charges a saved card for a digital purchase (its web price) and unlocks the content.
     */
    public static void payDigitalPurchaseAsync(String cardId, String contentId, com.obvomex.ObvoMex.api.model.response.DigitalPurchase digitalPurchase,
                                               OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("card_id", cardId);
        builder.setKeyValue("content_id", contentId);
        builder.setKeyValue("web_product_id", digitalPurchase.getWeb_product_id());
        builder.setKeyValue("package_plan_id", digitalPurchase.getPackage_plan_id());
        callAsync(RequestType.PayDigitalPurchase, builder.build(), listener);
    }

    /**
     * Where to ship a subscription's merchandise.
     */
    public static void saveSubscriptionShippingAsync(long subscriptionId, String name, String address, String city, String state,
                                                     String zip, String country, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(subscriptionId));
        builder.setKeyValue("name", name);
        builder.setKeyValue("shipping_address", address);
        builder.setKeyValue("city", city);
        builder.setKeyValue("state", state);
        builder.setKeyValue("zip_code", zip);
        builder.setKeyValue("country", country);
        callAsync(RequestType.SaveSubscriptionShipping, builder.build(), listener);
    }

    /**
     * Asks for the refund of one of the user's purchases.
     */
    public static void requestRefundAsync(String purchaseId, String reason, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(purchaseId);
        builder.setKeyValue("reason", reason);
        callAsync(RequestType.RequestRefund, builder.build(), listener);
    }

    // ---------------------------------------------------------------- forum: people; profile

    public static void getUserAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.GetUser, builder.build(), listener);
    }

    public static void followUserAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.FollowUser, builder.build(), listener);
    }

    public static void unfollowUserAsync(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.UnfollowUser, builder.build(), listener);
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

    // ---------------------------------------------------------------- forum: fan wall

    /**
     * Puts a message on the fan wall for durationMinutes; the server takes the coins it costs.
     */
    public static void createWallMessageAsync(String text, int durationMinutes, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("text", text);
        builder.setKeyValue("duration", durationMinutes * 60L);
        callAsync(RequestType.CreateWallMessage, builder.build(), listener);
    }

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

    // merch: products, categories, holds, the cart, and the shout-out form

    /** A product of the store with its variant types and what is left in stock. */
    public static void getMerchandise(String merchandiseId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(merchandiseId);
        callAsync(RequestType.GetMerchandise, builder.build(), listener);
    }

    public static void getMerchandiseCategories(OnResultListener<Response> listener) {
        callAsync(RequestType.GetMerchandiseCategories, RequestBuilder.getBuilder().build(), listener);
    }

    /**
     * Holds a quantity of a product (with the variant values chosen, as {title, name} pairs) for
     * the signed-in user while they check out; the answer is the hold with its purchase id.
     */
    public static void blockMerchandise(String merchandiseId, int quantity, JSONArray variantTypeValues,
                                        OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(merchandiseId);
        builder.setKeyValue("quantity", quantity);
        builder.setKeyValue("variant_type_values", variantTypeValues);
        callAsync(RequestType.BlockMerchandise, builder.build(), listener);
    }

    /** Releases the user's holds with these purchase ids. */
    public static Response unBlockMerchandise(List<String> purchaseIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("purchase_ids", new JSONArray(purchaseIds));
        return call(RequestType.UnBlockMerchandise, builder.build());
    }

    public static void getCart(OnResultListener<Response> listener) {
        callAsync(RequestType.GetCart, RequestBuilder.getBuilder().build(), listener);
    }

    /** Puts a product with the chosen variant values into the cart (or adds to its quantity). */
    public static void addToCart(String merchandiseId, int quantity, JSONArray variantTypeValues, boolean isGift,
                                 String giftMessage, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("merchandise_id", merchandiseId);
        builder.setKeyValue("quantity", quantity);
        builder.setKeyValue("variant_type_values", variantTypeValues);
        builder.setKeyValue("is_gifted", isGift);
        builder.setKeyValue("gift_msg", giftMessage);
        callAsync(RequestType.AddToCart, builder.build(), listener);
    }

    public static void updateCartItemQuantity(int cartItemId, int quantity, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(cartItemId));
        builder.setKeyValue("quantity", quantity);
        callAsync(RequestType.UpdateCartItem, builder.build(), listener);
    }

    public static void removeCartItem(int cartItemId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(cartItemId));
        callAsync(RequestType.RemoveCartItem, builder.build(), listener);
    }

    /** Sends a filled shout-out form (product_id and videoshoutout_info); blocking. */
    public static Response postMerchandiseShoutOutForm(APIRequest request) {
        return call(RequestType.PostMerchandiseShoutOutForm, request);
    }

    // forum: the comment pages of the live video chats
    /**
     * The newest page of a post's top-level comments; byVotes orders them by votes
     * ("upvoting"), else by time.
     */
    public static void getUserGroupMessages(String groupId, String before, boolean byVotes) {
        getUserGroupMessages(groupId, before, byVotes ? "upvoting" : "chronological", null);
    }

    /**
     * The page of a post's top-level comments older than the adapter's last synced one (null:
     * the newest page), in this order (null: the server's).
     */
    public static void getUserGroupMessages(String groupId,
                                            com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter.LastSyncMessageDetail lastSync,
                                            String order) {
        getUserGroupMessages(groupId, lastSync == null ? null : lastSync.lastSyncDate, order, null);
    }

    // music: the audio player's songs, genres and search

    /** The tracks of an album (AapSearchItem). */
    public static void getAlbumSongsAsync(String albumId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(albumId);
        callAsync(RequestType.GetAlbumSongs, builder.build(), listener);
    }

    /** The tracks of one of the community's playlists (AapSearchItem). */
    public static void getPlaylistSongsAsync(String playlistId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(playlistId);
        callAsync(RequestType.GetPlaylistSongs, builder.build(), listener);
    }

    /** The community's music genres (AapGenreResponse). */
    public static void getAapGenresAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetAapGenres, RequestBuilder.getBuilder().build(), listener);
    }

    /**
     * One page (1, 2, ...) of the audio tracks matching the query (AapSearchResponse). The user's
     * age, gender and place (any may be null) let the server leave out what is not meant for them.
     * The search is the audio player's own (isFeedSearch false); the context is the asking screen.
     */
    public static Response getAapSearchResult(String accessToken, String page, List<String> cardTypes, String query,
                                              String latitude, String longitude, String age, String gender,
                                              boolean isFeedSearch, android.content.Context context) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setQueryParameter("q", query == null ? "" : query);
        builder.setQueryParameter("page", page == null ? "1" : page);
        if (cardTypes != null && !cardTypes.isEmpty()) {
            builder.setQueryParameter("card_types", android.text.TextUtils.join(",", cardTypes));
        }
        builder.setQueryParameter("latitude", latitude);
        builder.setQueryParameter("longitude", longitude);
        builder.setQueryParameter("age", age);
        builder.setQueryParameter("gender", gender);
        return call(RequestType.GetAapSearchResult, builder.build());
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

    /** Loads the community and makes it the session's community (DEFAULT_COMMUNITY_CHANGED is broadcast). */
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

    public static final String ACTION_COMMUNITY_CHANGED = "com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED";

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

    // ---------------------------------------------------------------- misc

    /**
     * A section of the store directory (a city's or a store's points of interest); a filterId
     * above 0 keeps only the entries of that server-side filter.
     */
    public static void getVisitMobileStoreData(int cityId, int filterId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(String.valueOf(cityId));
        if (filterId > 0) builder.setQueryParameter("filter_id", String.valueOf(filterId));
        callAsync(RequestType.GetVisitMobileStoreData, builder.build(), listener);
    }

    /**
     * Asks whether the CloudFlare cache is serving the community and turns the optimised calls on
     * or off accordingly (AppDelegate.doUseCloudFlare); then tells the listener, on the main
     * thread, whatever the answer.
     */
    public static void checkForCloudFlare(final com.obvomex.ObvoMex.utils.ResultListener listener) {
        EXECUTOR.execute(() -> {
            AppDelegate.getInstance().setUseCloudFlare(false);
            Response response = call(RequestType.CheckCloudFlare, RequestBuilder.getBuilder().build());
            AppDelegate.getInstance().setUseCloudFlare(response.isSuccess());
            if (listener != null) MAIN.post(listener::onResult);
        });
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

    // live: live video chats, the phone's RTMP stream, shows and seasons

    /** Whether a live-chat card's chat is open (LiveChatStatusResponse). */
    public static Response checkLiveChatStatus(String accessToken, String contentId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setPathIds(contentId);
        return call(RequestType.CheckLiveChatStatus, builder.build());
    }

    /**
     * Starts a live video chat of the signed-in (verified) user with this title: the answer
     * (LiveChatStartResponse) holds its card, the RTMP address to stream to and the stream's job.
     */
    public static void startLiveVideoChatAsync(String title, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("title", title);
        builder.setKeyValue("broadcast_device", "Mobile");
        callAsync(RequestType.StartLiveVideoChat, builder.build(), listener);
    }

    /**
     * Tells the server the chat's video is being streamed, at this size (0 x 0 when the size is
     * the stream's own); feedItemId is the card's id.
     */
    public static void updateStatusOfVideoChatAsync(String accessToken, String feedItemId, int width, int height,
                                                    OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setPathIds(feedItemId);
        builder.setKeyValue("width", width);
        builder.setKeyValue("height", height);
        callAsync(RequestType.UpdateVideoChatStatus, builder.build(), listener);
    }

    /** The chat's owner is still live (sent every few seconds while broadcasting; no answer read). */
    public static void updateLiveChatStatus(String accessToken, String contentId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setPathIds(contentId);
        callAsync(RequestType.UpdateLiveChatStatus, builder.build(), null);
    }

    /** Ends the live chat of the card with this content id (chatType 4 text, 5 video). */
    public static void endLiveChatAsync(String contentId, int chatType, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(contentId);
        builder.setKeyValue("chat_type", chatType);
        callAsync(RequestType.EndLiveChat, builder.build(), listener);
    }

    /** Whether the stream of this job reached the server: {"state": true|false} (getResponse). */
    public static void getRtmpUrlState(OnResultListener<Response> listener, String jobId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(jobId);
        callAsync(RequestType.GetRtmpUrlState, builder.build(), listener);
    }

    /** Frees the signed-in user's RTMP address, so that a new broadcast gets a fresh one. */
    public static void clearRtmpUrl(OnResultListener<Response> listener) {
        callAsync(RequestType.ClearRtmpUrl, RequestBuilder.getBuilder().build(), listener);
    }

    /**
     * A page of movies (NewsFeedResponse), only of the genres given when there are any, for a
     * viewer of that place, age and gender (each may be null).
     */
    public static Response getMoviesListingWithFilter(String accessToken, String page, List<Integer> genreIds, String latitude,
                                                      String longitude, String age, String gender,
                                                      com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        return call(RequestType.GetMoviesListing, showsRequest(accessToken, page, genreIds, latitude, longitude, age, gender).build());
    }

    /** A page of series, as getMoviesListingWithFilter. */
    public static Response getSeriesListingWithFilter(String accessToken, String page, List<Integer> genreIds, String latitude,
                                                      String longitude, String age, String gender,
                                                      com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        return call(RequestType.GetSeriesListing, showsRequest(accessToken, page, genreIds, latitude, longitude, age, gender).build());
    }

    /** The genres movies and series are filed under (GenreResponse). */
    public static Response getMoviesSeriesGenresResult(String accessToken) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        return call(RequestType.GetMoviesSeriesGenres, builder.build());
    }

    /** A page of the seasons of series seriesId (NewsFeedResponse), for that viewer. */
    public static Response getSeasonsWithFilter(String accessToken, String seriesId, String page, String latitude,
                                                String longitude, String age, String gender,
                                                com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        APIRequest.Builder builder = showsRequest(accessToken, page, null, latitude, longitude, age, gender);
        builder.setPathIds(seriesId);
        return call(RequestType.GetSeasons, builder.build());
    }

    /** The episodes of a season, in order (NewsFeedResponse). */
    public static void getEpisodesAsync(String seasonId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(seasonId);
        callAsync(RequestType.GetSeasonEpisodes, builder.build(), listener);
    }

    /** The episodes of the first season of a series, in order (NewsFeedResponse). */
    public static void getFirstSeasonEpisodesAsync(String seriesId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(seriesId);
        callAsync(RequestType.GetSeriesEpisodes, builder.build(), listener);
    }

    private static APIRequest.Builder showsRequest(String accessToken, String page, List<Integer> genreIds, String latitude,
                                                   String longitude, String age, String gender) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setQueryParameter("page", page);
        if (genreIds != null && !genreIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (Integer id : genreIds) ids.append(ids.length() == 0 ? "" : ",").append(id);
            builder.setQueryParameter("genre_ids", ids.toString());
        }
        builder.setQueryParameter("latitude", latitude);
        builder.setQueryParameter("longitude", longitude);
        builder.setQueryParameter("age", age);
        builder.setQueryParameter("gender", gender);
        return builder;
    }

    // home: home screen, feed topics, cards and what users do with them

    /**
     * Who is asking, so the server can pick the content meant for them: where they are, their age
     * and gender (each left out when unknown).
     */
    private static APIRequest.Builder audience(String latitude, String longitude, String age, String gender) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("latitude", latitude);
        builder.setQueryParameter("longitude", longitude);
        builder.setQueryParameter("age", age);
        builder.setQueryParameter("gender", gender);
        return builder;
    }

    /** The home screen's carousel cards and how the carousel looks (NewsFeedResponse). */
    public static Response getHomeScreenFeeds(String accessToken, String latitude, String longitude, String age, String gender) {
        APIRequest.Builder builder = audience(latitude, longitude, age, gender);
        builder.setHeaderParameter("Authorization", accessToken);
        return call(RequestType.GetHomeScreenCarousel, builder.build());
    }

    /** The home screen's CTA buttons (ResponseList of CTAButtonBean). */
    public static void getCTAButtonDataAsync(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        callAsync(RequestType.GetCTAButtons, audience(latitude, longitude, age, gender).build(), listener);
    }

    /** The mosaic home screen's rows of CTA buttons (ResponseList of CTARowBean). */
    public static void getCTARowDataAsync(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        callAsync(RequestType.GetCTARows, audience(latitude, longitude, age, gender).build(), listener);
    }

    /** The community's feed topics (FeaturedFeedsMain). */
    public static void getFeaturedFeedListAsync(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        // The session keeps the topics by id (screens open a topic only while the session knows it).
        callAsync(RequestType.GetFeaturedFeeds, audience(latitude, longitude, age, gender).build(), response -> {
            if (response != null && response.isSuccess()) AppSession.getInstance().setFeaturedFeedsResponse(response);
            if (listener != null) listener.onResult(response);
        });
    }

    /** The home screen's HTML widget (HomeScreenHtmlWidget). */
    public static void getHtmlWidget(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        callAsync(RequestType.GetHomeScreenHtmlWidget, audience(latitude, longitude, age, gender).build(), listener);
    }

    /** The merchandise strip of the home screen (NewsFeedResponse of product cards). */
    public static void getHomeScreenProductDataAsync(BaseActivity activity, OnResultListener<Response> listener,
                                                     String latitude, String longitude, String age, String gender) {
        callAsync(RequestType.GetHomeScreenProducts, audience(latitude, longitude, age, gender).build(), listener);
    }

    /** One card by its id (SingleCard). */
    public static void getSingleCardAsync(String cardId, FragmentActivity activity, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        callAsync(RequestType.GetSingleCard, builder.build(), listener);
    }

    /**
     * A page of a feed topic's cards (NewsFeedResponse): of the given card types (all when null),
     * matching the search text when one is given.
     */
    public static Response getFeaturedFeedsWithFilter(String accessToken, String page, int featuredFeedId, List<String> cardTypes,
                                                      String searchQuery, String latitude, String longitude, String age, String gender,
                                                      boolean isAapEnabled, BaseActivity activity, boolean withLockedCards) {
        APIRequest.Builder builder = cardPage(accessToken, page, cardTypes, searchQuery, latitude, longitude, age, gender, isAapEnabled);
        builder.setPathIds(String.valueOf(featuredFeedId));
        builder.setQueryParameter("with_locked", String.valueOf(withLockedCards));
        return call(RequestType.GetFeaturedFeedCards, builder.build());
    }

    /**
     * A page of the main feed's cards (NewsFeedResponse), narrowed like a topic page and further by
     * feed topics, groups and an interaction (e.g. "liked") when given.
     */
    public static Response getNewsFeedWithFilter(String accessToken, String page, List<String> cardTypes, String searchQuery,
                                                 String latitude, String longitude, String age, String gender, boolean isAapEnabled,
                                                 BaseActivity activity, List<String> feedTopicIds, List<String> groupIds,
                                                 String interaction) {
        APIRequest.Builder builder = cardPage(accessToken, page, cardTypes, searchQuery, latitude, longitude, age, gender, isAapEnabled);
        if (feedTopicIds != null && !feedTopicIds.isEmpty()) builder.setQueryParameter("feed_topics", join(feedTopicIds));
        if (groupIds != null && !groupIds.isEmpty()) builder.setQueryParameter("groups", join(groupIds));
        builder.setQueryParameter("interaction", interaction);
        return call(RequestType.GetNewsFeed, builder.build());
    }

    private static APIRequest.Builder cardPage(String accessToken, String page, List<String> cardTypes, String searchQuery,
                                               String latitude, String longitude, String age, String gender, boolean isAapEnabled) {
        APIRequest.Builder builder = audience(latitude, longitude, age, gender);
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setQueryParameter("page", page == null ? "1" : page);
        if (cardTypes != null && !cardTypes.isEmpty()) builder.setQueryParameter("card_types", join(cardTypes));
        if (searchQuery != null && !searchQuery.trim().isEmpty()) builder.setQueryParameter("q", searchQuery.trim());
        builder.setQueryParameter("aap", String.valueOf(isAapEnabled));
        return builder;
    }

    private static String join(List<String> values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (value == null) continue;
            if (text.length() > 0) text.append(',');
            text.append(value);
        }
        return text.toString();
    }

    /**
     * Loads the main feed's first page in the background and keeps it in the session, so the feed
     * shows at once when it is opened.
     */
    public static void loadFeedFirstPageResponse(BaseActivity activity, List<String> cardTypes) {
        final MainUser user = AppSession.getInstance().getMainUser();
        final String token = user == null ? null : user.getAccess_token();
        EXECUTOR.execute(() -> {
            Response response = getNewsFeedWithFilter(token, "1", cardTypes, null, null, null, null, null,
                    false, activity, null, null, null);
            if (response.isSuccess()) MAIN.post(() -> AppSession.getInstance().setFeedFirstPageResponseList(response));
        });
    }

    /** Loads the forum's first page in the background and keeps it in the session. */
    public static void loadForumFirstPageResponse() {
        callAsync(RequestType.GetForumFirstPage, RequestBuilder.getBuilder().build(), response -> {
            if (response.isSuccess() && response instanceof ResponseList) {
                AppSession.getInstance().setForumFirstPageResponseList((ResponseList) response);
            }
        });
    }

    /**
     * A card limited to some groups opens only for members of one of them; a card for everyone
     * always does.
     */
    public static boolean isCardValidateAsGroups(NewsFeedItem card) {
        if (card == null) return false;
        List<String> groups = card.getGroups();
        if (groups == null || groups.isEmpty()) return true;
        ResponseList<GroupItem> known = AppSession.getInstance().getGroupItemListResponse();
        if (known == null) return false;
        for (GroupItem group : known) {
            if (group.getMembership_status() == GroupItem.GroupState.JOINED
                    && (groups.contains(String.valueOf(group.get_id())) || groups.contains(String.valueOf(group.getCms_id())))) {
                return true;
            }
        }
        return false;
    }

    /** The event a schedule card opens (ScheduleModel). */
    public static void getScheduleFromFeedId(String cardId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        callAsync(RequestType.GetCardSchedule, builder.build(), listener);
    }

    /** Likes the card with the given reaction ("like", "love", ...). */
    public static Response likeCard(String cardId, String likeType) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        builder.setKeyValue("like_type", likeType == null ? "like" : likeType);
        return call(RequestType.LikeCard, builder.build());
    }

    public static Response unlikeCard(String cardId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        return call(RequestType.UnlikeCard, builder.build());
    }

    public static Response favoriteCard(String cardId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        return call(RequestType.FavoriteCard, builder.build());
    }

    public static Response unFavoriteCard(String cardId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        return call(RequestType.UnFavoriteCard, builder.build());
    }

    /** A page of the user's favourite feed ("feed") or forum ("forum") posts (FavoriteResponse). */
    public static Response getFavorite(String accessToken, String type, String page) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setQueryParameter("type", type);
        builder.setQueryParameter("page", page);
        return call(RequestType.GetFavorites, builder.build());
    }

    /** The user's vote on a poll card; the answer is every option's new share (PollsOption). */
    public static void pollsVotyeAsync(long optionId, String userId, NewsFeedItem item, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(item.getId());
        builder.setKeyValue("option_id", String.valueOf(optionId));
        builder.setKeyValue("user_id", userId);
        callAsync(RequestType.PollVote, builder.build(), listener);
    }

    /** Marks a card (poll, quiz, challenge) completed by the user (FeedCompletionResponse). */
    public static void feedCompletionAsync(String cardId, String type, OnResultListener<Response> listener) {
        feedCompletionAsync(cardId, type, 0, 0, listener);
    }

    /** As feedCompletionAsync, with the points a quiz earned and its right answers. */
    public static void feedCompletionAsync(String cardId, String type, double points, int rightAnswers, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        builder.setKeyValue("type", type);
        builder.setKeyValue("points", points);
        builder.setKeyValue("right_answers", rightAnswers);
        callAsync(RequestType.FeedCompletion, builder.build(), listener);
    }

    /** Redeems a reward card for the user, paying its coin cost. */
    public static void redeemUserRewardAsync(String userId, NewsFeedItem item, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(item.getId());
        builder.setKeyValue("user_id", userId);
        callAsync(RequestType.RedeemReward, builder.build(), listener);
    }

    /** The live state of a deal (DealDetailBean); 406 when it has expired. */
    public static Response GetDealDetail(String dealId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(dealId);
        return call(RequestType.GetDealDetail, builder.build());
    }

    /**
     * Ends the user's part in a live chat: the chat, and what the user chose to keep of it (saved,
     * shared, recorded ...), its length and the kind of chat (4 text, 5 video).
     */
    public static Response endChat(String accessToken, String chatId, String contentId, boolean saved, boolean shared,
                                   boolean recorded, boolean reported, boolean blocked, boolean archived, int duration,
                                   int rating, int chatType) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setPathIds(contentId);
        builder.setKeyValue("chat_id", chatId);
        builder.setKeyValue("saved", saved);
        builder.setKeyValue("shared", shared);
        builder.setKeyValue("recorded", recorded);
        builder.setKeyValue("reported", reported);
        builder.setKeyValue("blocked", blocked);
        builder.setKeyValue("archived", archived);
        builder.setKeyValue("duration", duration);
        builder.setKeyValue("rating", rating);
        builder.setKeyValue("chat_type", chatType);
        return call(RequestType.EndLiveChat, builder.build());
    }

    /** The discussion (comments) of a card (Group). */
    public static Response getCardDiscussion(String discussionId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(discussionId);
        return call(RequestType.GetCardDiscussion, builder.build());
    }

    /**
     * Tells the server about a subscription plan bought in the store: the package, whether it
     * ships merchandise, the shipping address id, the store's purchase token, how it is paid, the
     * store product and a fixed-price plan's period.
     */
    public static void saveUserSubscriptionServerOneTimeAsync(String packageId, boolean merchandise, String addressId,
                                                              String purchaseToken, String type, String productId,
                                                              String startDate, String endDate, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("package_id", packageId);
        builder.setKeyValue("merchandise", merchandise);
        builder.setKeyValue("address_id", addressId);
        builder.setKeyValue("purchase_token", purchaseToken);
        builder.setKeyValue("type", type);
        builder.setKeyValue("product_id", productId);
        builder.setKeyValue("start_date", startDate);
        builder.setKeyValue("end_date", endDate);
        callAsync(RequestType.SaveUserSubscription, builder.build(), listener);
    }

    /** The pictures of the photo gallery with this content id (GalleryPhotos). */
    public static void getGalleryPhotosAsync(String galleryId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(galleryId);
        callAsync(RequestType.GetGalleryPhotos, builder.build(), listener);
    }

    // feed: the groups the feed's drawers and card tags read, the ad settings, package subscriptions

    /**
     * Loads the community's groups (with the user's membership of each) into the session, where
     * the group drawers and the cards' group tags read them; the listener hears the answer.
     */
    public static void loadGroupsAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetForumGroups, RequestBuilder.getBuilder().build(), response -> {
            if (response != null && response.isSuccess() && response instanceof ResponseList) {
                @SuppressWarnings("unchecked")
                ResponseList<GroupItem> groups = (ResponseList<GroupItem>) response;
                AppSession.getInstance().setGroupItemListResponse(groups);
            }
            if (listener != null) listener.onResult(response);
        });
    }

    /** The community's programmatic (AdMob) ad settings (ProgrammaticAdsSettingsResponse). */
    public static void fetchProgrammaticAdsSettings(String accessToken, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        callAsync(RequestType.GetProgrammaticAdsSettings, builder.build(), listener);
    }

    // feed: the activity item's badge
    /** How many of the user's notifications are unread (a NotificationCountResponse). */
    public static void getUnreadNotificationCount(OnResultListener<Response> listener) {
        callAsync(RequestType.GetUnreadNotificationCount, RequestBuilder.getBuilder().build(), listener);
    }

    /** The CTA buttons of the main feed's drawer, for any audience (ResponseList of CTAButtonBean). */
    public static void getMainFeedsCtaButtonsAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetCTAButtons, RequestBuilder.getBuilder().build(), listener);
    }

    // merch: the card step of the checkout

    /** The user's saved card ({"card": null} when none); blocking. */
    public static Response getCreditCards() {
        return call(RequestType.GetCreditCards, RequestBuilder.getBuilder().build());
    }

    public static void removePaymentCard(String cardId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        callAsync(RequestType.RemovePaymentCard, builder.build(), listener);
    }

    /** The price of a package plan (its type 0-3) with the code taken off. */
    public static void applyDiscountCode(String discountCode, long packagePlanId, int planType, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("discount_code", discountCode);
        builder.setKeyValue("package_plan_id", packagePlanId);
        builder.setKeyValue("plan_type", planType);
        callAsync(RequestType.ApplyDiscountCode, builder.build(), listener);
    }

    /**
     * Pays a held product (or the cart) with the card the request names, shipping to its address;
     * a shout-out product names its filled form. Blocking.
     */
    public static Response makePayment(com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest request, String shoutOutId) {
        return call(RequestType.MakeMerchandisePayment, paymentRequest(request, shoutOutId).build());
    }

    /** Pays a store (Shopify) product: the same order, naming the store's draft order. Blocking. */
    public static Response makePaymentForShopify(com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest request, String shoutOutId) {
        APIRequest.Builder builder = paymentRequest(request, shoutOutId);
        builder.setKeyValue("shopify_draft_order_id", com.obvomex.ObvoMex.dao.ShopifyDraftCreated.getInstance().getDraftOrderId());
        return call(RequestType.MakeMerchandisePayment, builder.build());
    }

    /** Pays a digital purchase (and the package it may include) with the request's card. Blocking. */
    public static Response makePaymentForDigitalPurchase(com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest request) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("card_id", request.getId());
        builder.setKeyValue("web_product_id", request.getDigitalPurchase().getWeb_product_id());
        builder.setKeyValue("package_plan_id", request.getDigitalPurchase().getPackage_plan_id());
        builder.setKeyValue("discount_code", request.getDiscount_code());
        return call(RequestType.PayDigitalPurchase, builder.build());
    }

    private static APIRequest.Builder paymentRequest(com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest request, String shoutOutId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setKeyValue("id", request.getId());
        builder.setKeyValue("email", request.getEmail());
        builder.setKeyValue("shipping_address", request.shipping_address);
        builder.setKeyValue("city", request.city);
        builder.setKeyValue("state", request.state);
        builder.setKeyValue("country", request.country);
        builder.setKeyValue("zip_code", request.zip_code);
        builder.setKeyValue("idempotency_key", request.getIdempotency_key());
        builder.setKeyValue("discount_code", request.getDiscount_code());
        if (request.getMerchandise_purchase_id() != null) builder.setKeyValue("merchandise_purchase_id", request.getMerchandise_purchase_id());
        if (request.isFrom_cart()) builder.setKeyValue("from_cart", true);
        if (shoutOutId != null) builder.setKeyValue("shout_out_id", shoutOutId);
        return builder;
    }
}
