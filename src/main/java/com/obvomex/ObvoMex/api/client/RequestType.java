package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.ForceUpdateResponse;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

/**
 * Every call the app makes to its backend: HTTP method, path under the API base address ("{}"
 * takes the request's path ids in order) and the parser of the answer.
 */
public enum RequestType {
    // session
    GetObvoMexClient("GET", "client", ObvoMexClient.PARSER),
    GetCommunity("GET", "community", Community.PARSER),
    GetStaticPages("GET", "static_pages", StaticPagesResponse.PARSER),
    GetUser("GET", "users/{}", MainUser.PARSER),
    CreateGuestUser("POST", "users/guest", MainUser.PARSER),

    // analytics
    TammSessionStart("POST", "analytics/sessions", TammSessionResponse.PARSER),
    TammSessionEnd("POST", "analytics/sessions/{}/end", Response.PARSER),
    TammEvent("POST", "analytics/events", Response.PARSER),

    // feed: topics and groups
    GetFeedTopics("GET", "feed_topics", FeedTopicResponse.PARSER),
    SelectUserFeedTopics("PUT", "users/me/feed_topics", Response.PARSER),
    GetAllGroups("GET", "groups", GroupItem.PARSER_OF_ARRAY),
    GetObvoMexFeedFilters("GET", "feed_filters", FeedFilterObject.PARSER),
    GetForceUpdateData("GET", "app_version", ForceUpdateResponse.PARSER),

    // purchase: coins and score, unlocking content, VIP and packages, cards, purchase history
    GetUserSwags("GET", "users/{}/swags", com.obvomex.ObvoMex.api.model.response.UserSwagContent.PARSER_OF_ARRAY),
    AddUserSwag("POST", "users/{}/swags", com.obvomex.ObvoMex.api.model.response.UserSwagContent.PARSER),
    UpdateUserSwag("POST", "users/{}/coins", com.obvomex.ObvoMex.api.model.response.UserSwagContent.PARSER),
    UpdateUserScore("POST", "users/{}/score", com.obvomex.ObvoMex.api.model.response.UserSwagContent.PARSER),
    GetUserScore("GET", "users/{}/score", com.obvomex.ObvoMex.api.model.response.UserSwagContent.PARSER),
    UnlockContent("POST", "users/{}/unlocked_content/{}", Response.PARSER),
    GetUsersVIPDetail("GET", "users/me/vip_detail", com.obvomex.ObvoMex.api.model.response.UserVipDetailBean.PARSER),
    GetAlternateSubscriptionInfo("GET", "users/me/alternate_subscription", com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject.PARSER),
    SendPurchaseDetails("POST", "purchases/play", com.obvomex.ObvoMex.api.model.response.UserSubscription.PARSER),
    GetPackagePlans("GET", "subscriptions/packages", com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan.PARSER_OF_ARRAY),
    MakeSubscriptionPayment("POST", "subscriptions/payments", com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPaymentResponse.PARSER),
    GetCreditCards("GET", "users/me/cards", com.obvomex.ObvoMex.api.model.response.ListCardResponse.PARSER),
    SavePaymentCard("POST", "users/me/cards", com.obvomex.ObvoMex.api.model.response.AddCardResponse.PARSER),
    GetPurchaseHistory("GET", "users/me/purchases", com.obvomex.ObvoMex.ui.digitalReceipt.model.response.PurchaseItemResponse.PARSER),
    PayDigitalPurchase("POST", "purchases/digital", Response.PARSER),
    SaveSubscriptionShipping("POST", "subscriptions/{}/shipping", Response.PARSER),

    // merch: products, categories, holds, the cart, the shout-out form, orders, card removal, discount codes
    GetMerchandise("GET", "merchandise/{}", com.obvomex.ObvoMex.cart.model.Merchandise.PARSER),
    GetMerchandiseCategories("GET", "merchandise_categories", com.obvomex.ObvoMex.api.model.response.MerchandiseCategories.PARSER_OF_ARRAY),
    BlockMerchandise("POST", "merchandise/{}/block", com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean.PARSER),
    UnBlockMerchandise("POST", "merchandise_blocks/release", Response.PARSER),
    GetCart("GET", "cart", com.obvomex.ObvoMex.cart.CartItem.PARSER_OF_ARRAY),
    AddToCart("POST", "cart", com.obvomex.ObvoMex.cart.CartItem.PARSER),
    UpdateCartItem("PUT", "cart/{}", com.obvomex.ObvoMex.cart.CartItem.PARSER),
    RemoveCartItem("POST", "cart/{}/remove", Response.PARSER),
    PostMerchandiseShoutOutForm("POST", "merchandise/shout_outs", com.obvomex.ObvoMex.api.model.response.MerchandiseShoutOutResponse.PARSER),
    MakeMerchandisePayment("POST", "orders", Response.PARSER),
    RemovePaymentCard("POST", "users/me/cards/{}/remove", Response.PARSER),
    ApplyDiscountCode("POST", "discount_codes/apply", com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse.PARSER),

    ;

    private final String method;
    private final String path;
    private final APIParsingModule<? extends Response> parser;

    RequestType(String method, String path, APIParsingModule<? extends Response> parser) {
        this.method = method;
        this.path = path;
        this.parser = parser;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public APIParsingModule<? extends Response> getParser() {
        return parser;
    }
}
