package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The token the app sends in the Authorization header of the content calls (favourites,
 * playlists, live video): its value and type.
 */
public class OAuthAccessToken {
    private final String access_token;
    private final String token_type;

    public OAuthAccessToken(String accessToken, String tokenType) {
        this.access_token = accessToken;
        this.token_type = tokenType;
    }

    /**
     * The header's value: "Bearer <token>".
     */
    public String getAccessToken() {
        return token_type + " " + access_token;
    }

    public String getToken() {
        return access_token;
    }
}
