/*
 * Holds the settings of one OpenID sign-in, made once by its Builder and read by AppAuthWebView
 * when it builds the authorization request and its web view client. The authorization and
 * registration endpoints go through AppAuthWebView.resolve, the client id, response type and
 * redirect address go into the request, and scopes are added only when the array is non-null and
 * not empty. The redirect address also serves as the prefix that every loading address is checked
 * against to catch the provider's answer.
 */
package com.obvomex.ObvoMex.openid;

/**
 * What an OpenID sign-in needs: the app's client id (and secret), the provider's authorization
 * and token endpoints, the response type, the address the provider returns to and the scopes.
 */
public class AppAuthWebViewData {
    private final String clientId;
    private final String clientSecret;
    private final String authorizationEndpointUri;
    private final String registrationEndpointUri;
    private final String responseType;
    /**
     * Must be set: AppAuthWebView treats any address starting with it as the provider's answer and
     * sends it as redirect_uri when it opens the password reset page.
     */
    private final String redirectLoginUri;
    /**
     * Kept as the very array given to the builder, so changing that array after build() changes
     * the scopes a later request uses.
     */
    private final String[] scopes;

    /**
     * Copies the builder's values at build time; builder calls made afterwards do not reach this
     * object.
     */
    private AppAuthWebViewData(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        authorizationEndpointUri = builder.authorizationEndpointUri;
        registrationEndpointUri = builder.registrationEndpointUri;
        responseType = builder.responseType;
        redirectLoginUri = builder.redirectLoginUri;
        scopes = builder.scopes;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAuthorizationEndpointUri() {
        return authorizationEndpointUri;
    }

    /** The provider's token (registration) endpoint. */
    public String getRegistrationEndpointUri() {
        return registrationEndpointUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getRedirectLoginUri() {
        return redirectLoginUri;
    }

    /** Null or empty for none. */
    public String[] getScopes() {
        return scopes;
    }

    public static class Builder {
        private String clientId;
        private String clientSecret;
        private String authorizationEndpointUri;
        private String registrationEndpointUri;
        /**
         * The authorization code flow by default, so the redirect answer carries a code that
         * AuthorizationResponse reads from the address.
         */
        private String responseType = "code";
        private String redirectLoginUri;
        private String[] scopes;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        /**
         * Either a full address or a path without a scheme; for example "/authorize" becomes the
         * API's base address followed by "authorize", since resolve drops one leading slash.
         */
        public Builder setAuthorizationEndpointUri(String uri) {
            this.authorizationEndpointUri = uri;
            return this;
        }

        public Builder setRegistrationEndpointUri(String uri) {
            this.registrationEndpointUri = uri;
            return this;
        }

        public Builder setResponseType(String responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder setRedirectLoginUri(String uri) {
            this.redirectLoginUri = uri;
            return this;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        /**
         * Checks nothing, so a missing value only shows up once AppAuthWebView builds its request
         * from it.
         */
        public AppAuthWebViewData build() {
            return new AppAuthWebViewData(this);
        }
    }
}
