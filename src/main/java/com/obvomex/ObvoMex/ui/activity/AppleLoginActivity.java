package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.UUID;

/**
 * Sign in with Apple on Apple's web page (R.string.APPLE_AUTHORIZATION_URL; an address without a
 * scheme is under the API's base address) with the client's service id and return address. When
 * the page returns to that address, the result goes back to the caller with RESULT_OK: "code",
 * "id_token", "state" and, on a first sign-in, "first_name", "last_name" and "email". A return
 * with another state, or an "error", ends with RESULT_CANCELED.
 */
public class AppleLoginActivity extends BaseActivity {
    private String state;
    private String redirectUri;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_sign_in);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.text_sign_in_with_apple);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final ProgressBar progress = findViewById(R.id.sign_in_progress);
        AppUtils.changeIndeterminateProgressColor(this, progress);
        webView = findViewById(R.id.sign_in_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        AppUtils.clearCookies(this);

        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        ObvoMexClient.AppleLoginSettings settings = client == null ? null : client.getAppleLoginSettings();
        redirectUri = settings == null ? null : settings.getRedirect_uri();
        if (settings == null || !settings.isEnabled() || StringUtils.isBlank(redirectUri)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        state = savedInstanceState != null ? savedInstanceState.getString("state") : UUID.randomUUID().toString();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(authorizationUrl(settings.getClient_id()));
        }
    }

    /** Apple's authorization page for this app's service id, asking for the name and email. */
    String authorizationUrl(String clientId) {
        String base = getString(R.string.APPLE_AUTHORIZATION_URL);
        Uri endpoint = Uri.parse(base);
        if (endpoint.getScheme() == null) endpoint = Uri.parse(AppDelegate.getAPIClient().getBaseUrl() + base);
        return endpoint.buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("scope", "name email")
                .appendQueryParameter("response_mode", "query")
                .appendQueryParameter("state", state)
                .build().toString();
    }

    /** True when the address is the return address and the result was handed back. */
    boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(redirectUri)) return false;
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("error") != null || !state.equals(uri.getQueryParameter("state"))) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        Intent data = new Intent();
        for (String key : new String[]{"code", "id_token", "state", "first_name", "last_name", "email"}) {
            if (uri.getQueryParameter(key) != null) data.putExtra(key, uri.getQueryParameter(key));
        }
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("state", state);
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
