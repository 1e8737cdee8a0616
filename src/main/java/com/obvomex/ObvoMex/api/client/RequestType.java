package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PasswordCheckResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse;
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

    // splash: sign-in, registration, passwords, email verification, profile completion, communities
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
    UpdateUser("PUT", "users/{}", MainUser.PARSER),
    UpdateUserNamePOI("POST", "people/{}/rename", Response.PARSER),
    DeleteUser("DELETE", "users/{}", Response.PARSER),
    ResendVerifyLink("POST", "users/me/verification_link", Response.PARSER),
    UpdateEmail("PUT", "users/me/email", Response.PARSER),
    GetCommunityCategories("GET", "communities/categories", Category.PARSER_OF_ARRAY),
    AddUserCommunity("POST", "users/me/communities", MainUser.PARSER),
    RemoveUserCommunity("DELETE", "users/me/communities/{}", MainUser.PARSER),
    GetCommunityById("GET", "communities/{}", Community.PARSER),
    JoinForumGroups("POST", "groups/join", GroupItem.PARSER_OF_ARRAY),

    // purchase (copied from the purchase area)
    SendPurchaseDetails("POST", "purchases/play", com.obvomex.ObvoMex.api.model.response.UserSubscription.PARSER),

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
