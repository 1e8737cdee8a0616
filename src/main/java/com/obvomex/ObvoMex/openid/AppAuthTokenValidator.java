package com.obvomex.ObvoMex.openid;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.net.HttpURLConnection;

/**
 * Tells whether a failed call failed because the user's token is no longer accepted.
 */
public class AppAuthTokenValidator {

    /** True when the server refused the call's token (HTTP 401). */
    public static boolean isTokenInValid(Response response) {
        return response != null && !response.isSuccess()
                && response.getHttpStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
