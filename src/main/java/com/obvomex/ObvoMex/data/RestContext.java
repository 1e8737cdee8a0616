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

    // merch: products, categories, holds, the cart, the shout-out form and subscription shipping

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

    /** Where the merchandise of a subscription is to be sent. */
    public static void saveSubscriptionShipping(String subscriptionId, String name, String address, String city,
                                                String state, String country, String zipCode,
                                                OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(subscriptionId);
        builder.setKeyValue("name", name);
        builder.setKeyValue("shipping_address", address);
        builder.setKeyValue("city", city);
        builder.setKeyValue("state", state);
        builder.setKeyValue("country", country);
        builder.setKeyValue("zip_code", zipCode);
        callAsync(RequestType.SaveSubscriptionShipping, builder.build(), listener);
    }
}
