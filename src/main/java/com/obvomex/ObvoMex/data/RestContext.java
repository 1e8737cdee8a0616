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
import androidx.fragment.app.FragmentActivity;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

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
        callAsync(RequestType.GetFeaturedFeeds, audience(latitude, longitude, age, gender).build(), listener);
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

    /** The community's itinerary of events. */
    public static void getHomeScreenEventsDataAsync(OnResultListener<Response> listener) {
        callAsync(RequestType.GetItineraryEvents, RequestBuilder.getBuilder().build(), listener);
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

    /** Whether a live-chat card's chat is open (LiveChatStatusResponse). */
    public static Response checkLiveChatStatus(String accessToken, String contentId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setPathIds(contentId);
        return call(RequestType.CheckLiveChatStatus, builder.build());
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

    /** What the verified user userId may publish themselves (VerifyDetailBean). */
    public static void requestSelfPublishVerifiedUSerdDetail(String userId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        callAsync(RequestType.GetSelfPublishDetail, builder.build(), listener);
    }

    /** Signs in with an OpenID provider's authorization code ("authorization_code", "provider_name"). */
    public static void loginUserWithOpenIdAsync(APIRequest request, OnResultListener<Response> listener) {
        callAsync(RequestType.UserLoginOpenId, request, listener);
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
}
