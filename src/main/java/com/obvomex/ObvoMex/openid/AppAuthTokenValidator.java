package com.obvomex.ObvoMex.openid;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Tells whether a call failed because the user's token is no longer valid (the user must sign in
 * again).
 */
public class AppAuthTokenValidator {
    public static final int HTTP_UNAUTHORIZED = 401;

    public static boolean isTokenInValid(Response response) {
        return response != null && !response.isSuccess() && response.getRestError() != null
                && response.getRestError().getErrorCode() == HTTP_UNAUTHORIZED;
    }
}
