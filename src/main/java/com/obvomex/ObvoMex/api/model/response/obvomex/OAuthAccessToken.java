package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * An access token the app sends in the Authorization header of its calls.
 */
public class OAuthAccessToken {

    private final String accessToken;

    public OAuthAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
