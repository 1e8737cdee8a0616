/*
 * Opens a partner login page in an embedded WebView with JavaScript and DOM storage on, and keeps
 * every navigation inside the view. When a navigation starts with the OpenID partner login URL
 * that carries a code, it pulls the "code" query parameter out with getCode. It then returns the
 * code to the calling activity as a result extra and finishes. The back key walks back through the
 * WebView's history before it leaves the screen.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthBrowserNew extends AppCompatActivity {
    private WebView webView;
    String TAG = "WEBVIEW";
    /**
     * Holds the extracted code, which is sent back as the "code" extra; it stays empty if decoding
     * throws.
     */
    String uurl = "";
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_browser_new);

        initToolbar();
        initView();

    }

    private void initToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initView() {

        try {
            webView = findViewById(R.id.id_webview_activity_webview);

            Log.i(TAG, "initView: URL -> "+ "https://auth.example/partner_login");
            webView.loadUrl("https://auth.example/partner_login");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.canGoBackOrForward(5);
            Log.i(TAG, "initView: webview loaded url -> "+webView.getUrl());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "shouldOverrideUrlLoading: URL -> " + url);
                    // Only this redirect prefix counts as success; any other URL just keeps
                    // loading in the view.
                    if (url.startsWith("https://auth.example/login_by_openid_partner?code")) {

                        try {
                            uurl = getCode(Uri.parse(url));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // handle the url here
                        Intent returnIntent = new Intent();
                        // The caller reads these extras from the RESULT_OK intent that setResult
                        // delivers once finish runs.
                        returnIntent.putExtra("code", uurl);
                        returnIntent.putExtra("message", "Success");

                        setResult(RESULT_OK, returnIntent);
                        Log.d("AuthBrowserNew", "code received");
                        finish();

                    }

                    // Every URL, the matched one included, is loaded into this same view and true
                    // is returned, so nothing is handed to an outside browser.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.i(TAG, "onReceivedError 1 - error -> " + error + " request -> "+request);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.i(TAG, "onReceivedError 2 - description ->   " + description + " failingUrl -> " + failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The progress view is hidden after the first page finishes and stays hidden
                    // on later loads.
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The query is split on "&", each pair is cut at its first "=", and both halves are
     * URL-decoded as UTF-8. For example, "code=a%2Fb&state=x" gives "a/b".
     */
    public static String getCode(Uri requestUrl) throws UnsupportedEncodingException {
        String[] nvPairs = requestUrl.getQuery().split("&");
        Map<String, String> nvMap = new LinkedHashMap<>();

        for (String nvPair : nvPairs) {
            // Each pair must contain "=": otherwise idx is -1 and substring throws.
            int idx = nvPair.indexOf("=");
            nvMap.put(URLDecoder.decode(nvPair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(nvPair.substring(idx + 1), "UTF-8"));
        }
        // Returns null when there is no code parameter; if code appears more than once, the last
        // value wins because put overwrites.
        return nvMap.get("code");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history and only closes the activity when
        // there is no earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
