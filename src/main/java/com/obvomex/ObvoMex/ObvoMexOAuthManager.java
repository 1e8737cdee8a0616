package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The token of the content calls. The backend issues one token per signed-in user (the session's
 * access token), sent as a Bearer token.
 */
public class ObvoMexOAuthManager {

    /**
     * The signed-in user's token, or null when no one is signed in.
     */
    public static OAuthAccessToken getAccessToken() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || StringUtils.isBlank(user.getAccess_token())) return null;
        return new OAuthAccessToken(user.getAccess_token(), "Bearer");
    }
}
