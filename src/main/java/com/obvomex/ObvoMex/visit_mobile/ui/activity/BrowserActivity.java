/*
 * Shows a store's own HTML content in a full-screen WebView, styled by one of four colour
 * stylesheets plus a spacing stylesheet. The store arrives as JSON in the "store_data" intent
 * extra. onCreate must parse it first, because initView reads it to build the page.
 * configureWebView installs the clients and settings before anything loads. Pages opened from
 * links then stay inside the same WebView through ChildBrowserClient, which rebuilds each request
 * with its own headers.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends BaseActivity {

    /**
     * Set only by getIntentData; initView dereferences it without a null check, so the parse has
     * to come first.
     */
    private StoreData storeData;

    private WebView webView;

    /**
     * The hrefs are relative and resolve against the base URL given to loadDataWithBaseURL, so
     * they load from the app's asset css folder.
     */
    private final String mCssString = "<link rel=\"stylesheet\" href=\"css/black_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String mCssString2 = "<link rel=\"stylesheet\" href=\"css/dark_gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString3 = "<link rel=\"stylesheet\" href=\"css/gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        String storeDataStr = getIntent().getStringExtra("store_data");
        storeData = ConversionHelper.objectFromJson(storeDataStr, StoreData.class);
    }


    private void initView() {

        webView = findViewById(com.obvomex.GoodIsTheNewCool.R.id.webView);
        configureWebView();

        String final_content = "";
        // The client's colour setting picks the stylesheet: 0 to 3 map to the four link strings,
        // and any other value falls back to the same sheet as 0. For example, 2 yields the
        // dark-gray stylesheet, then gap.css, then the store HTML.
        switch (AppSession.getInstance().getObvoMexClient().getInternal_content_color()) {
            case 0:
                final_content = mCssString + gapcss + storeData.getInternalContent();
                break;

            case 1:
                final_content = mCssString1 + gapcss + storeData.getInternalContent();
                break;

            case 2:
                final_content = mCssString2 + gapcss + storeData.getInternalContent();
                break;

            case 3:
                final_content = mCssString3 + gapcss + storeData.getInternalContent();
                break;

            default:
                final_content = mCssString + gapcss + storeData.getInternalContent();
                break;
        }

        // The asset base URL is what lets the relative stylesheet links above resolve; the empty
        // history URL is used for back navigation.
        webView.loadDataWithBaseURL("file:///android_asset/", final_content, "text/html", "UTF-8", "");

    }

    /**
     * Runs before the first load so the clients and settings already apply to it. From API 21
     * third-party cookies are allowed per WebView; older releases only have the global cookie
     * switch.
     */
    protected void configureWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.setWebChromeClient(new GeoWebChromeClient());
        webView.setWebViewClient(new ChildBrowserClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // The false argument clears the in-memory cache only and keeps cached files on disk.
            webView.clearCache(false);
            webSettings.setMixedContentMode(2);
        }
    }

    /**
     * Inner, not static, so it can pass BrowserActivity.this to the SSL dialog.
     */
    public class ChildBrowserClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String accessToken = SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken();
            Map<String, String> headers = new HashMap<>();
            // The token goes only to the app's own server, not to other sites that the content links to.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(Uri.parse(AppDelegate.getAPIClient().getBaseUrl()).getHost()))
                headers.put("AUTHORIZATION_TOKEN", accessToken);
            // The empty header map is still passed for other hosts, and for URLs with no host, so
            // that every navigation goes through the same call.
            view.loadUrl(url, headers);
            // Returning true stops the WebView's own load, since loadUrl above has already started
            // the request with the headers.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // super is not called, so the default of cancelling the load is not applied here; the
            // dialog receives the handler instead.
            DialogUtils.showWebViewSslHandlerDialog(BrowserActivity.this, handler, error);
        }
    }
}
