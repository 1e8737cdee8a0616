package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.PasswordCheckResponse;
import com.obvomex.ObvoMex.api.model.response.Category;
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
    RequestRefund("POST", "users/me/purchases/{}/refund", Response.PARSER),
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
    GetOwnUserGroup("GET", "users/{}/discussions", Group.PARSER_OF_ARRAY_OWNGROUP),

    // merch: products, categories, holds, the cart, the shout-out form
    GetMerchandise("GET", "merchandise/{}", com.obvomex.ObvoMex.cart.model.Merchandise.PARSER),
    GetMerchandiseCategories("GET", "merchandise_categories", com.obvomex.ObvoMex.api.model.response.MerchandiseCategories.PARSER_OF_ARRAY),
    BlockMerchandise("POST", "merchandise/{}/block", com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean.PARSER),
    UnBlockMerchandise("POST", "merchandise_blocks/release", Response.PARSER),
    GetCart("GET", "cart", com.obvomex.ObvoMex.cart.CartItem.PARSER_OF_ARRAY),
    AddToCart("POST", "cart", com.obvomex.ObvoMex.cart.CartItem.PARSER),
    UpdateCartItem("PUT", "cart/{}", com.obvomex.ObvoMex.cart.CartItem.PARSER),
    RemoveCartItem("POST", "cart/{}/remove", Response.PARSER),
    PostMerchandiseShoutOutForm("POST", "merchandise/shout_outs", com.obvomex.ObvoMex.api.model.response.MerchandiseShoutOutResponse.PARSER),

    // music
    GetAlbums("GET", "albums", com.obvomex.ObvoMex.api.model.response.Album.PARSER_OF_ARRAY),
    GetAapGenreListFromId("GET", "albums/favorites", com.obvomex.ObvoMex.api.model.response.Album.FAVOURITES_PARSER),
    GetAlbumSongs("GET", "albums/{}/songs", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem.PARSER),
    GetPlaylists("GET", "playlists", com.obvomex.ObvoMex.api.model.response.Playlist.PARSER_OF_ARRAY),
    GetPlaylistSongs("GET", "playlists/{}/songs", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem.PARSER),
    GetAapGenres("GET", "genres", com.obvomex.ObvoMex.api.model.response.obvomex.AapGenreResponse.PARSER),
    GetAapSearchResult("GET", "search/audio", com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse.PARSER),
    UserLogin("POST", "users/login", MainUser.PARSER),
    UserLoginV2("POST", "users/login/v2", MainUser.PARSER),
    RegisterUser("POST", "users", MainUser.PARSER),
    UserLoginFacebook("POST", "users/login/facebook", MainUser.PARSER),
    UserLoginFacebookWeb("POST", "users/login/facebook_web", MainUser.PARSER),
    UserLoginApple("POST", "users/login/apple", MainUser.PARSER),
    UserLoginOpenId("POST", "users/login/openid", MainUser.PARSER),
    RemoveLoginTokens("POST", "users/{}/login_tokens/remove", Response.PARSER),
    CheckNeedPasswordUpdate("GET", "users/me/password_check", PasswordCheckResponse.PARSER),
    ResetPassword("PUT", "users/me/password", Response.PARSER),
    DeleteUser("DELETE", "users/{}", Response.PARSER),
    ResendVerifyLink("POST", "users/me/verification_link", Response.PARSER),
    UpdateEmail("PUT", "users/me/email", Response.PARSER),
    GetCommunityCategories("GET", "communities/categories", Category.PARSER_OF_ARRAY),
    AddUserCommunity("POST", "users/me/communities", MainUser.PARSER),
    RemoveUserCommunity("DELETE", "users/me/communities/{}", MainUser.PARSER),
    GetCommunityById("GET", "communities/{}", Community.PARSER),
    // live
    CheckLiveChatStatus("GET", "cards/{}/live_chat", com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse.PARSER),
    EndLiveChat("POST", "cards/{}/live_chat/end", Response.PARSER),
    UpdateLiveChatStatus("POST", "cards/{}/live_chat/status", Response.PARSER),
    UpdateVideoChatStatus("PUT", "feed_items/{}/video_chat", Response.PARSER),
    StartLiveVideoChat("POST", "live_chats", com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStartResponse.PARSER),
    GetRtmpUrlState("GET", "live_streams/{}/state", Response.PARSER_OF_JSON),
    ClearRtmpUrl("POST", "live_streams/clear", Response.PARSER),
    GetMoviesListing("GET", "movies", com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse.PARSER),
    GetSeriesListing("GET", "series", com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse.PARSER),
    GetMoviesSeriesGenres("GET", "shows/genres", com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse.PARSER),
    GetSeasons("GET", "series/{}/seasons", com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse.PARSER),
    GetSeriesEpisodes("GET", "series/{}/episodes", com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse.PARSER),
    GetSeasonEpisodes("GET", "seasons/{}/episodes", com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse.PARSER),

    // misc: the store directory, and the CloudFlare cache of the start-up and feed calls
    // (OptimizationHelper sends a call to its ...Optimized twin while AppDelegate.doUseCloudFlare)
    GetVisitMobileStoreData("GET", "visit_mobile/list_sections/{}", com.obvomex.ObvoMex.visit_mobile.models.StoreData.PARSER),
    CheckCloudFlare("GET", "cdn/status", Response.PARSER),
    GetObvoMexClientOptimized("GET", "cdn/{}/client", ObvoMexClient.PARSER),
    GetCommunityOptimized("GET", "cdn/{}/community", Community.PARSER),
    GetStaticPagesOptimized("GET", "cdn/static_pages", StaticPagesResponse.PARSER),
    GetForceUpdateDataOptimized("GET", "cdn/app_version", ForceUpdateResponse.PARSER),
    GetObvoMexFeedFiltersOptimized("GET", "cdn/{}/feed_filters", FeedFilterObject.PARSER),
    GetAapGenresOptimized("GET", "cdn/{}/genres", com.obvomex.ObvoMex.api.model.response.obvomex.AapGenreResponse.PARSER),
    // named only by OptimizationHelper: no screen makes these calls under these names yet (home
    // loads the same things as GetFeaturedFeeds, GetNewsFeed and GetCTARows), so only their
    // outcome is parsed
    GetSwags("GET", "swags", Response.PARSER),
    GetSwagsOptimized("GET", "cdn/{}/swags", Response.PARSER),
    GetOverLays("GET", "overlays", Response.PARSER),
    GetOverLaysOptimized("GET", "cdn/{}/overlays", Response.PARSER),
    GetCTARowData("GET", "home/cta_rows", Response.PARSER),
    GetCTARowDataOptimized("GET", "cdn/home/cta_rows", Response.PARSER),
    GetObvoMexHomeScreenFeedList("GET", "home/feed_list", Response.PARSER),
    GetObvoMexHomeScreenFeedListOptimized("GET", "cdn/home/feed_list", Response.PARSER),
    GetObvoMexFeaturedFeedList("GET", "featured_feeds", Response.PARSER),
    GetObvoMexFeaturedFeedListOptimized("GET", "cdn/{}/featured_feeds", Response.PARSER),
    GetObvoMexNewsFeeds("GET", "feed/cards", Response.PARSER),
    GetObvoMexNewsFeedsOptimized("GET", "cdn/{}/feed/cards", Response.PARSER),
    GetScheduleBuilderTypes("GET", "schedule_builder_types", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel.PARSER_OF_ARRAY),
    GetSchedules("GET", "schedule_builder_types/{}/schedule_builders", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel.PARSER_OF_ARRAY),
    GetScheduleEvent("GET", "schedule_builders/{}", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel.PARSER_OF_ARRAY),
    GetScheduleGrid("GET", "schedule_builders/{}/grid", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel.PARSER_OF_ARRAY),
    GetScheduleItems("GET", "schedule_builders/{}/schedules", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel.PARSER_OF_ARRAY),
    GetScheduleMaps("GET", "schedule_builders/{}/maps", com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel.PARSER_OF_ARRAY),
    GetUserSchedule("GET", "schedule_builders/{}/user_schedules", com.obvomex.ObvoMex.ui.schedulebuilder.models.UserScheduleResponse.PARSER),
    AddUserSchedule("POST", "schedule_builders/{}/user_schedules", Response.PARSER),
    RemoveUserSchedule("DELETE", "schedule_builders/{}/user_schedules/{}", Response.PARSER),
    UpdateScheduleJoinTime("POST", "schedule_items/{}/join", Response.PARSER),
    GetScheduleLandingPage("GET", "schedule_builders/{}/landing_page", com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel.PARSER),
    GetEventRegistrationStatus("GET", "schedule_builders/{}/registration", com.obvomex.ObvoMex.ui.schedulebuilder.models.EventRegistrationStatusResponse.PARSER),
    PostEventRegistration("POST", "schedule_builders/{}/registration", Response.PARSER),
    GetSpeakerSessions("GET", "schedule_builders/{}/speakers_sessions", com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse.PARSER),
    GetSubscriptions("GET", "subscriptions", com.obvomex.ObvoMex.api.model.response.SubscriptionResponse.PARSER),
    GetItineraryEvents("GET", "itineraries", com.obvomex.ObvoMex.api.model.response.ItineraryResponse.PARSER),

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
