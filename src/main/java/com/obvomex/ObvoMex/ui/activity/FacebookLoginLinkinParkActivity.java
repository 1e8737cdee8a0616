/*
 * Clears cookies, then loads the "url" extra in a WebView with JavaScript on. After each page
 * finishes, its body text is read through evaluateJavascript and passed to onPageText. Only a JSON
 * object with a "user" or "error" key ends the screen, with RESULT_OK and that text as the "url"
 * extra. A blank url or the up arrow ends it with RESULT_CANCELED instead.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONObject;

/**
 * The Facebook sign-in on the client's web page (fb_login_option 1): loads the "url" extra, and
 * when the page ends on a JSON answer (the Facebook user and tokens, or {"error": ...}) hands that
 * text back to the caller as the "url" extra with RESULT_OK.
 */
public class FacebookLoginLinkinParkActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_sign_in);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.text_login_with_facebook);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final ProgressBar progress = findViewById(R.id.sign_in_progress);
        AppUtils.changeIndeterminateProgressColor(this, progress);
        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to load, so the caller gets a cancel.
        if (StringUtils.isBlank(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        webView = findViewById(R.id.sign_in_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // This runs after every finished page, including redirects along the way; pages
                // whose text is not the expected JSON are ignored by onPageText.
                view.evaluateJavascript("(function(){return document.body ? document.body.innerText : '';})()",
                        FacebookLoginLinkinParkActivity.this::onPageText);
            }
        });
        // Cookies are cleared before loading, so the page starts without a session left from
        // earlier.
        AppUtils.clearCookies(this);
        webView.loadUrl(url);
    }

    /** The page's text as evaluateJavascript gives it (a JSON string literal). */
    void onPageText(String jsLiteral) {
        String text;
        try {
            // The callback value is a JSON-encoded string literal; nextValue decodes it, for
            // example "\"{\\\"user\\\":1}\"" becomes {"user":1}. A parse failure leaves the screen
            // open.
            text = new org.json.JSONTokener(jsLiteral).nextValue().toString().trim();
        } catch (org.json.JSONException | NullPointerException e) {
            return;
        }
        if (!text.startsWith("{")) return;
        try {
            JSONObject answer = new JSONObject(text);
            // A JSON object with neither key is ignored, so the flow can go on to its next page.
            if (!answer.has("user") && !answer.has("error")) return;
        } catch (org.json.JSONException e) {
            return;
        }
        // An {"error": ...} answer also returns RESULT_OK; the caller must read the text to tell
        // success from error.
        setResult(RESULT_OK, new Intent().putExtra("url", text));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // webView stays null when onCreate returned early on a blank url.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
