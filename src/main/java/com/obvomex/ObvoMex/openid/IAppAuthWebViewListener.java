package com.obvomex.ObvoMex.openid;

import net.openid.appauth.AuthState;

/**
 * Told how an OpenID sign-in in an AppAuthWebView went, and when its page is loading.
 */
public interface IAppAuthWebViewListener {

    /** The provider answered the sign-in: the state holds the authorization response or the error. */
    void onUserAuthorize(AuthState authState);

    /** The user reset their password on the provider's page; the sign-in may start again. */
    void onForgotPassWordSuccess(AuthState authState);

    void showLoadingLayout();

    void hideLoadingLayout();
}
