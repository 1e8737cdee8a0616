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
