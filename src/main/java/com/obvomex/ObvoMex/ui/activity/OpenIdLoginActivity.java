/*
 * Runs an OpenID authorization-code login inside a WebView and returns the code to the calling
 * activity. On create it clears cookies and starts an AppAuthWebView only when no access token is
 * stored in SharedPref; client id, secret, endpoints, redirect URI and scopes all come from string
 * resources. Results come back through the IAppAuthWebViewListener callbacks. onUserAuthorize
 * either saves the token and finishes with RESULT_OK and a "code" extra, keeps the screen open for
 * one specific access_denied error, or finishes with RESULT_CANCELED. initViews must run before
 * the flow starts because the loading callbacks use progressBar.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.openid.AppAuthWebView;
import com.obvomex.ObvoMex.openid.AppAuthWebViewData;
import com.obvomex.ObvoMex.openid.IAppAuthWebViewListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import net.openid.appauth.AuthState;

public class OpenIdLoginActivity extends ParentBaseActivity implements IAppAuthWebViewListener {
    /**
     * Assigned in initViews; showLoadingLayout and hideLoadingLayout dereference it, so it must be
     * set before any AppAuthWebView is built.
     */
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_openid_login);
        initViews();
        // Cookies are cleared before the flow is built, so the web login starts without cookies
        // left in the WebView from an earlier session.
        AppUtils.clearCookies(this);
        // The web login starts only when the stored token counts as blank; with a token already
        // stored, onCreate builds no flow at all.
        if (StringUtils.isBlank(SharedPref.getInstance(getApplicationContext()).getOpenIdAccessToken())) {
            askUserForOuthLogin();
        }
    }

    private void initViews(){
        setActionBar();
        progressBar = findViewById(R.id.page_progress);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) progressBar);
    }

    private void askUserForOuthLogin() {
        // The built object is not kept; the listener passed here is the only way results return.
        // onForgotPassWordSuccess calls this again, building a fresh flow on the same WebView.
        new AppAuthWebView.Builder()
                .webView((WebView) findViewById(com.obvomex.GoodIsTheNewCool.R.id.webView))
                .authData(createAppViewData())
                .setConnectionTimeout(200000L)
                .listener(OpenIdLoginActivity.this)
                .build();


    }


    /**
     * Enables the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
     */
    private void setActionBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private AppAuthWebViewData createAppViewData() {

        // May be null when the scopes resource is empty, and that null is passed to setScopes
        // unchanged.
        String[] scopes = splitCommaSeperatedScopes(getString(R.string.OAUTH_SCOPES));
        return new AppAuthWebViewData.Builder()
                .setClientId(getString(R.string.OPENID_CLIENT_ID))
                .setAuthorizationEndpointUri(getString(R.string.OPENID_AUTHORIZATION_ENDPOINT))
                .setClientSecret(getString(R.string.OPENID_CLIENT_SECRET))
                .setResponseType("code")
                .setRedirectLoginUri(getString(R.string.OPENID_REDIRECT_URI))
                .setRegistrationEndpointUri(getString(R.string.OPENID_TOKEN_ENDPOINT))
                .setScopes(scopes)
                .build();

    }

    private String[] splitCommaSeperatedScopes(String scopesStr) {
        try {
            // Splits on commas and trims the spaces around them, e.g. "openid , profile" gives
            // ["openid", "profile"].
            String[] scopes = scopesStr.split("\\s*,\\s*");
            // An empty string splits into one empty element, so it yields null; a null input
            // throws inside split and also yields null through the catch.
            if (scopes.length > 0 && TextUtils.isEmpty(scopes[0])) {
                return null;
            }
            return scopes;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onUserAuthorize(AuthState authState) {
        // Success requires a non-null state, a last authorization response, and a non-empty code;
        // the caller receives the code, not the token.
        if (authState != null && authState.getLastAuthorizationResponse() != null
                && !TextUtils.isEmpty(authState.getLastAuthorizationResponse().authorizationCode)) {
            // Storing the token means a later launch of this activity skips the web login through
            // the check in onCreate.
            SharedPref.getInstance(getApplicationContext()).setKeyOpenidAccessToken(authState.getAccessToken());
            setResult(RESULT_OK, new Intent().putExtra("code", authState.getLastAuthorizationResponse().authorizationCode));
            finish();
        } else if (authState != null && authState.getAuthorizationException() != null && authState.getAuthorizationException().code ==
                1002 && authState.getAuthorizationException().error != null && authState.getAuthorizationException().error.equalsIgnoreCase
                ("access_denied") && authState.getAuthorizationException().errorDescription != null && authState.getAuthorizationException()
                .errorDescription.contains("AADB2C90118")) {
            // Password reset requested: keep the activity open
        } else {
            // Every other outcome, including a null state, returns RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onForgotPassWordSuccess(AuthState authState) {
        // A null state is ignored; otherwise the whole login flow is built again.
        if (authState != null) {
            askUserForOuthLogin();
        }
    }

    @Override
     protected void onDestroy() {
        super.onDestroy();
        // The WebView is looked up again rather than kept in a field, and destroyed so its
        // resources go with the activity.
        WebView webview = (WebView) findViewById(com.obvomex.GoodIsTheNewCool.R.id.webView);
        if(webview!=null){
            webview.destroy();
        }
    }

    @Override
    public void showLoadingLayout() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingLayout() {
        progressBar.setVisibility(View.GONE);
    }
}
