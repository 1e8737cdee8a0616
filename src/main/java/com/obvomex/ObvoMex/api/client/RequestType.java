package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.ForceUpdateResponse;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.ImageUploadResponse;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;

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

    // forum
    GetAllGroups("GET", "discussions", Group.PARSER_OF_ARRAY_OWNGROUP),
    GetAllPapularGroups("GET", "discussions/popular", Group.PARSER_OF_ARRAY_OWNGROUP),
    GetFollowingGroups("GET", "discussions/following", Group.PARSER_OF_ARRAY_OWNGROUP),
    GetNearMeGroups("GET", "discussions/near_me", Group.PARSER_OF_ARRAY_OWNGROUP),
    GetSerchedGroups("GET", "discussions/search", Group.PARSER_OF_ARRAY_OWNGROUP),
    CreateGroup("POST", "discussions", Group.PARSER),
    GetGroup("GET", "discussions/{}", Group.PARSER),
    UpdateGroup("PUT", "discussions/{}", Group.PARSER),
    DeleteGroup("DELETE", "discussions/{}", Response.PARSER),
    LikeGroup("POST", "discussions/{}/like", Group.PARSER),
    UnlikeGroup("DELETE", "discussions/{}/like", Group.PARSER),
    FavoritePost("POST", "discussions/{}/favorite", Group.PARSER),
    UnFavoritePost("DELETE", "discussions/{}/favorite", Group.PARSER),
    AddUserGroup("POST", "discussions/{}/follow", Group.PARSER),
    RemoveUserGroup("DELETE", "discussions/{}/follow", Group.PARSER),
    IgnoreGroup("POST", "discussions/{}/ignore", Group.PARSER),
    ReportGroup("POST", "discussions/{}/report", Response.PARSER),
    GetLikeUsers("GET", "likes", LikeUser.PARSER_OF_ARRAY),
    GetGroupMessages("GET", "discussions/{}/messages", Message.PARSER_OF_ARRAY),
    SendGroupMessage("POST", "discussions/{}/messages", Message.PARSER),
    UpdateGroupMessage("PUT", "messages/{}", Message.PARSER),
    DeleteGroupMessage("DELETE", "messages/{}", Response.PARSER),
    VoteGroupMessage("POST", "messages/{}/vote", Message.PARSER),
    GetForumGroups("GET", "groups", GroupItem.PARSER_OF_ARRAY),
    GetForumGroup("GET", "groups/{}", GroupItem.PARSER),
    JoinForumGroup("POST", "groups/{}/join", GroupItem.PARSER),
    JoinForumGroups("POST", "groups/join", GroupItem.PARSER_OF_ARRAY),
    LeaveForumGroup("DELETE", "groups/{}/join", GroupItem.PARSER),
    GetForumGroupMembers("GET", "groups/{}/members", GuestUser.PARSER_OF_ARRAY),
    GetDirectMessages("GET", "direct_messages", Directmessage.PARSER_OF_ARRAY),
    GetUserDirectMessages("GET", "direct_messages/{}", Directmessage.PARSER_OF_ARRAY),
    SendDirectMessage("POST", "direct_messages/{}", Directmessage.PARSER),
    ReadConversation("PUT", "direct_messages/{}/read", Response.PARSER),
    ReadAllConversations("PUT", "direct_messages/read", Response.PARSER),
    RemoveDirectMessage("DELETE", "direct_messages/message/{}", Response.PARSER),
    GetInteractions("GET", "interactions", Interaction.PARSER_OF_ARRAY),
    ReadInteraction("PUT", "interactions/{}/read", Interaction.PARSER),
    ReadAllInteractions("PUT", "interactions/read", Response.PARSER),
    GetMentionSuggestions("GET", "mentions/suggestions", MentionSuggestionResponse.PARSER_OF_ARRAY),
    IgnoreUser("POST", "users/{}/ignore", Response.PARSER),
    StopIgnoreUser("DELETE", "users/{}/ignore", Response.PARSER),
    ReportUser("POST", "users/{}/report", Response.PARSER),
    GetWallMessages("GET", "wall_messages", WallMessage.PARSER_OF_ARRAY),
    GetUserWallMessage("GET", "wall_messages/user/{}", WallMessage.PARSER),
    CreateWallMessage("POST", "wall_messages", WallMessage.PARSER),
    UpdateWallMessage("PUT", "wall_messages/{}", WallMessage.PARSER),
    // feed: topics and groups
    GetFeedTopics("GET", "feed_topics", FeedTopicResponse.PARSER),
    SelectUserFeedTopics("PUT", "users/me/feed_topics", Response.PARSER),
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
    UpdateUser("PUT", "users/{}", MainUser.PARSER),
    FollowUser("POST", "users/{}/follow", Response.PARSER),
    UnfollowUser("POST", "users/{}/unfollow", Response.PARSER),
    GetUserFriends("GET", "users/{}/following", GuestUser.PARSER_OF_ARRAY),
    GetUserFollowers("GET", "users/{}/followers", GuestUser.PARSER_OF_ARRAY),
    GetMatchedUsers("GET", "people/suggestions", MainUserList.PARSER),
    SearchUsers("GET", "people/search", MainUserList.PARSER),
    GetStorePOIInfo("GET", "people/{}/store", StorePOIInfo.PARSER),
    UpdateUserNamePOI("POST", "people/{}/rename", Response.PARSER),
    GetSelfPublishDetail("GET", "users/{}/self_publish", VerifyDetailBean.PARSER),
    UploadImage("POST", "images", ImageUploadResponse.PARSER),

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
