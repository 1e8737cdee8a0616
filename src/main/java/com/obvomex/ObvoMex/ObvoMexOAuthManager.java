package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The token the app's calls are authorised with: the signed-in user's (or guest's) access token.
 */
public class ObvoMexOAuthManager {

    /** The current token, or null when nobody is signed in. */
    public static OAuthAccessToken getAccessToken() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || StringUtils.isBlank(user.getAccess_token())) return null;
        return new OAuthAccessToken(user.getAccess_token());
    }
}
