package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The token the app sends to the content service for the signed-in user.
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
