package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A web page inside the app (e.g. the client's forgot-password page): the address "key_url", or
 * a page's own HTML "key_html", titled "extra_page_title". Links open in the same view; back steps
 * through the page's history first.
 */
public class WebViewFragment extends BaseFragment {
    public static final String EXTRA_URL = "key_url";
    public static final String EXTRA_HTML = "key_html";
    public static final String EXTRA_TITLE = "extra_page_title";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.web_progress);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String url = getArgument(EXTRA_URL, (String) null);
            String html = getArgument(EXTRA_HTML, (String) null);
            if (!StringUtils.isBlank(url)) {
                webView.loadUrl(url.trim());
            } else if (!StringUtils.isBlank(html)) {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.show(getBaseActivity());
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        CharSequence title = getTitle();
        if (title != null) ActionBarUtils.setTitle(getBaseActivity(), title);
    }

    @Override
    protected CharSequence getTitle() {
        return getArgument(EXTRA_TITLE, (String) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) webView.saveState(outState);
    }

    /** The page's address as loaded (null before loading). */
    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) webView.destroy();
        super.onDestroyView();
    }
}
