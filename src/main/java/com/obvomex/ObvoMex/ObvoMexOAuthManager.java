package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The signed-in user's token for the content service (feeds, audio, search).
 */
public class ObvoMexOAuthManager {

    /** The token of the signed-in user, or null when no user (or no token) is saved. */
    public static OAuthAccessToken getAccessToken() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || StringUtils.isBlank(user.getAccess_token())) return null;
        return new OAuthAccessToken(user.getAccess_token());
    }
}
