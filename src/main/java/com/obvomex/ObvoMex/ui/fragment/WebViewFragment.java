/*
 * Shows either a remote page or HTML built on the device in a WebView with JavaScript and DOM
 * storage on, and with a progress bar shown from page start to page finish. On first creation, or
 * when saved state cannot be restored, the url argument wins over the html argument. A url that is
 * not an http(s) address is treated as text and wrapped by toHtml, while a real address is loaded
 * with at most one extra request header from headers(). Both text paths take their colours from
 * the colour arguments, falling back to white and dark grey. The action bar is set up on every
 * resume, and the WebView's history is saved with the fragment's state and drives onBackPressed.
 */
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
    /**
     * Argument keys for the address, the page's own HTML or text, and the action-bar title.
     */
    public static final String EXTRA_URL = "key_url";
    public static final String EXTRA_HTML = "key_html";
    public static final String EXTRA_TITLE = "extra_page_title";

    /**
     * Set in onCreateView, so it is null before the view exists; getUrl, onBackPressed and
     * onSaveInstanceState check for that.
     */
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
        // Only the progress callbacks are overridden; a WebViewClient that does not override URL
        // loading keeps followed links inside this view.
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
        // restoreState returns null when the bundle holds no usable WebView state, and the
        // arguments are loaded as on a first start.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            String url = getArgument(EXTRA_URL, (String) null);
            String html = getArgument(EXTRA_HTML, (String) null);
            // A blank url falls back to the html argument; when both are blank the view stays
            // empty.
            if (!StringUtils.isBlank(url)) {
                loadPage(url);
            } else if (!StringUtils.isBlank(html)) {
                // No base URL, so relative links inside the HTML have nothing to resolve against.
                webView.loadDataWithBaseURL(null, toHtml(html), "text/html", "UTF-8", null);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume; a null title leaves whatever title the action bar already
        // has.
        ActionBarUtils.show(getBaseActivity());
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        CharSequence title = getTitle();
        if (title != null) ActionBarUtils.setTitle(getBaseActivity(), title);
    }

    @Override
    protected CharSequence getTitle() {
        // Null when the title argument is absent, and onResume then leaves the title alone.
        return getArgument(EXTRA_TITLE, (String) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's pages and history go into the fragment's state, and onCreateView restores
        // them.
        if (webView != null) webView.saveState(outState);
    }

    /** The page's address as loaded (null before loading). */
    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the page history first; false lets the host handle back once there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Released before the view hierarchy goes away.
        if (webView != null) webView.destroy();
        super.onDestroyView();
    }

    // home: a CTA's page (its request header), or the community's own text passed where the
    // address goes (HTML, or markdown with "#" headings and paragraphs), in the CTA's colours
    public static final String EXTRA_BG_COLOR = "extra_bg_color";
    /**
     * Argument keys for text colour and for the single extra header sent with a web address.
     */
    public static final String EXTRA_FONT_COLOR = "extra_font_color";
    public static final String HEADER_KEY = "header_key";
    public static final String HEADER_VALUE = "header_value";
    public static final String USER_HEADER_KEY = "user_header_key";

    private void loadPage(String page) {
        // A web address loads with the header from headers(); any other string is shown as text in
        // the CTA's colours.
        if (isWebAddress(page)) {
            webView.loadUrl(page.trim(), headers());
        } else {
            webView.loadDataWithBaseURL(null, toHtml(page), "text/html", "UTF-8", null);
        }
    }

    static boolean isWebAddress(String page) {
        if (page == null) return false;
        String text = page.trim().toLowerCase();
        return text.startsWith("http://") || text.startsWith("https://");
    }

    /**
     * The header a CTA asks for: a fixed value, or the value of one of the signed-in user's fields
     * ("id", "username" or "email").
     */
    private java.util.Map<String, String> headers() {
        // An empty map makes loadUrl send no extra headers.
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        String key = getArgument(HEADER_KEY, (String) null);
        // Without a header key no header is sent, whatever the other arguments say.
        if (StringUtils.isBlank(key)) return headers;
        String value = getArgument(HEADER_VALUE, (String) null);
        String userField = getArgument(USER_HEADER_KEY, (String) null);
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        // A user field replaces the fixed value only when someone is signed in and the field is
        // one of the three names; any other name keeps the fixed value.
        if (!StringUtils.isBlank(userField) && user != null) {
            if ("id".equalsIgnoreCase(userField)) value = user.getId();
            else if ("username".equalsIgnoreCase(userField)) value = user.getUsername();
            else if ("email".equalsIgnoreCase(userField)) value = user.getEmail();
        }
        // No fixed value and no matching user field leaves the header out entirely rather than
        // sending an empty one.
        if (value != null) headers.put(key, value);
        return headers;
    }

    /** The text as a page: HTML as it is, markdown headings and paragraphs turned into HTML. */
    private String toHtml(String text) {
        // Colours fall back to white background and dark grey text when missing or unparseable.
        String background = colour(getArgument(EXTRA_BG_COLOR, (String) null), "#FFFFFF");
        String font = colour(getArgument(EXTRA_FONT_COLOR, (String) null), "#222222");
        String body;
        // Text whose trimmed start is "<" is taken as HTML and placed unchanged in the body.
        if (text.trim().startsWith("<")) {
            body = text;
        } else {
            StringBuilder html = new StringBuilder();
            // Blocks are split on blank lines, including lines of only spaces or tabs.
            for (String block : text.split("\\n\\s*\\n")) {
                String line = block.trim();
                int level = 0;
                while (level < line.length() && level < 6 && line.charAt(level) == '#') level++;
                // A heading needs one to six '#' and then a space: "## Intro" becomes
                // <h2>Intro</h2>, while "#Intro" and seven hashes in a row become paragraphs.
                if (level > 0 && line.length() > level && line.charAt(level) == ' ') {
                    // substring drops the hashes and the one space after them; the heading text is
                    // HTML-escaped.
                    html.append("<h").append(level).append('>').append(android.text.TextUtils.htmlEncode(line.substring(level + 1)))
                            .append("</h").append(level).append('>');
                } else if (!line.isEmpty()) {
                    // Escaped first, then single line breaks inside the block become <br/>; empty
                    // blocks add nothing.
                    html.append("<p>").append(android.text.TextUtils.htmlEncode(line).replace("\n", "<br/>")).append("</p>");
                }
            }
            body = html.toString();
        }
        // The colours go into the style attribute as given; only strings that Color.parseColor
        // accepted reach this point.
        return "<html><body style=\"background:" + background + ";color:" + font + ";\">" + body + "</body></html>";
    }

    /**
     * Returns the value itself when Color.parseColor accepts it, such as "#1A1A1A" or "red";
     * "1A1A1A" without '#' throws and gives the fallback.
     */
    private static String colour(String value, String fallback) {
        if (StringUtils.isBlank(value)) return fallback;
        try {
            android.graphics.Color.parseColor(value);
            return value;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
