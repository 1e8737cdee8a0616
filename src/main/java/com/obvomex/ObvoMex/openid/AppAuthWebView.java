package com.obvomex.ObvoMex.openid;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvomex.ObvoMex.AppDelegate;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import java.util.Arrays;

/**
 * An OpenID (AppAuth) sign-in inside the app's own web view instead of a browser: build() loads
 * the provider's authorization page for the data's client; when the page returns to the redirect
 * address, the response (code or error, state checked) goes to the listener as an AuthState.
 * Endpoints without a scheme are addresses under the API's base address (the app's backend hosts
 * the partner's pages). A page that does not load within the connection timeout ends the
 * sign-in with a network error. When the provider says the user forgot their password (Azure AD
 * B2C's AADB2C90118), its page stays open for the reset, and a reset that comes back is
 * reported as onForgotPassWordSuccess.
 */
public class AppAuthWebView {
    /** Azure AD B2C's error description for "the user clicked Forgot password". */
    static final String FORGOT_PASSWORD_ERROR = "AADB2C90118";

    private final WebView webView;
    private final AppAuthWebViewData data;
    private final IAppAuthWebViewListener listener;
    private final long connectionTimeout;
    private final AuthorizationRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean resettingPassword;
    private boolean finished;

    private AppAuthWebView(Builder builder) {
        webView = builder.webView;
        data = builder.data;
        listener = builder.listener;
        connectionTimeout = builder.connectionTimeout > 0 ? builder.connectionTimeout : 30000L;
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                resolve(data.getAuthorizationEndpointUri()), resolve(data.getRegistrationEndpointUri()));
        AuthorizationRequest.Builder requestBuilder = new AuthorizationRequest.Builder(configuration, data.getClientId(),
                data.getResponseType(), Uri.parse(data.getRedirectLoginUri()));
        if (data.getScopes() != null && data.getScopes().length > 0) requestBuilder.setScopes(Arrays.asList(data.getScopes()));
        request = requestBuilder.build();
    }

    /** An endpoint as given, or under the API's base address when it has no scheme. */
    static Uri resolve(String endpoint) {
        Uri uri = Uri.parse(endpoint == null ? "" : endpoint);
        if (uri.getScheme() != null) return uri;
        String path = endpoint == null ? "" : endpoint.replaceFirst("^/", "");
        return Uri.parse(AppDelegate.getAPIClient().getBaseUrl() + path);
    }

    private void start() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new WebChromeClient());
        load(request.toUri());
    }

    private void load(Uri uri) {
        finished = false;
        listener.showLoadingLayout();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            if (!finished) fail(AuthorizationException.GeneralErrors.NETWORK_ERROR);
        }, connectionTimeout);
        webView.loadUrl(uri.toString());
    }

    private void fail(AuthorizationException error) {
        handler.removeCallbacksAndMessages(null);
        listener.hideLoadingLayout();
        listener.onUserAuthorize(new AuthState(null, error));
    }

    /** True when the address is the redirect address and the answer was handled. */
    boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(data.getRedirectLoginUri())) return false;
        handler.removeCallbacksAndMessages(null);
        finished = true;
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter(AuthorizationException.PARAM_ERROR) != null) {
            AuthorizationException error = AuthorizationException.fromOAuthRedirect(uri);
            if (error.errorDescription != null && error.errorDescription.contains(FORGOT_PASSWORD_ERROR)) {
                listener.onUserAuthorize(new AuthState(null, error));
                resettingPassword = true;
                load(resolve(data.getAuthorizationEndpointUri()).buildUpon()
                        .appendQueryParameter("client_id", data.getClientId())
                        .appendQueryParameter("redirect_uri", data.getRedirectLoginUri())
                        .appendQueryParameter("state", request.state)
                        .appendQueryParameter("flow", "password_reset").build());
                return true;
            }
            listener.hideLoadingLayout();
            listener.onUserAuthorize(new AuthState(null, error));
            return true;
        }
        if (request.state != null && !request.state.equals(uri.getQueryParameter("state"))) {
            fail(AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH);
            return true;
        }
        AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(uri).build();
        AuthState state = new AuthState(response, null);
        listener.hideLoadingLayout();
        if (resettingPassword) {
            resettingPassword = false;
            listener.onForgotPassWordSuccess(state);
        } else {
            listener.onUserAuthorize(state);
        }
        return true;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleRedirect(url)) view.stopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            finished = true;
            handler.removeCallbacksAndMessages(null);
            listener.hideLoadingLayout();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
            if (req.isForMainFrame() && !finished) fail(AuthorizationException.GeneralErrors.NETWORK_ERROR);
        }
    }

    public static class Builder {
        private WebView webView;
        private AppAuthWebViewData data;
        private IAppAuthWebViewListener listener;
        private long connectionTimeout;

        public Builder webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder authData(AppAuthWebViewData data) {
            this.data = data;
            return this;
        }

        public Builder setConnectionTimeout(long timeoutMillis) {
            this.connectionTimeout = timeoutMillis;
            return this;
        }

        public Builder listener(IAppAuthWebViewListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the sign-in and opens the provider's page. */
        public AppAuthWebView build() {
            AppAuthWebView view = new AppAuthWebView(this);
            view.start();
            return view;
        }
    }
}
