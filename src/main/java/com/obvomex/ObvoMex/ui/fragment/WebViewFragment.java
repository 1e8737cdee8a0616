package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-app page: a web address (with the extra request header a CTA may ask for), or the
 * community's own text (HTML, or simple markdown with "#" headings and paragraphs) shown in its
 * colours, under an optional title.
 */
public class WebViewFragment extends BaseFragment {

    public static final String KEY_URL = "key_url";
    public static final String EXTRA_PAGE_TITLE = "extra_page_title";
    public static final String EXTRA_BG_COLOR = "extra_bg_color";
    public static final String EXTRA_FONT_COLOR = "extra_font_color";
    public static final String HEADER_KEY = "header_key";
    public static final String HEADER_VALUE = "header_value";
    public static final String USER_HEADER_KEY = "user_header_key";

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        TextView title = view.findViewById(R.id.web_view_title);
        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String pageTitle = getArgument(EXTRA_PAGE_TITLE, (String) null);
        title.setText(pageTitle);
        title.setVisibility(StringUtils.isBlank(pageTitle) ? View.GONE : View.VISIBLE);

        String page = getArgument(KEY_URL, (String) null);
        if (isWebAddress(page)) {
            webView.loadUrl(page.trim(), headers());
        } else if (!StringUtils.isBlank(page)) {
            webView.loadDataWithBaseURL(null, toHtml(page), "text/html", "UTF-8", null);
        }
        return view;
    }

    /** The address now shown, or null for the community's own text. */
    public String getPageUrl() {
        String page = getArgument(KEY_URL, (String) null);
        return isWebAddress(page) ? page.trim() : null;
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
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        String key = getArgument(HEADER_KEY, (String) null);
        if (StringUtils.isBlank(key)) return headers;
        String value = getArgument(HEADER_VALUE, (String) null);
        String userField = getArgument(USER_HEADER_KEY, (String) null);
        MainUser user = AppSession.getInstance().getMainUser();
        if (!StringUtils.isBlank(userField) && user != null) {
            if ("id".equalsIgnoreCase(userField)) value = user.getId();
            else if ("username".equalsIgnoreCase(userField)) value = user.getUsername();
            else if ("email".equalsIgnoreCase(userField)) value = user.getEmail();
        }
        if (value != null) headers.put(key, value);
        return headers;
    }

    /** The text as a page: HTML as it is, markdown headings and paragraphs turned into HTML. */
    private String toHtml(String text) {
        String background = colour(getArgument(EXTRA_BG_COLOR, (String) null), "#FFFFFF");
        String font = colour(getArgument(EXTRA_FONT_COLOR, (String) null), "#222222");
        String body;
        if (text.trim().startsWith("<")) {
            body = text;
        } else {
            StringBuilder html = new StringBuilder();
            for (String block : text.split("\\n\\s*\\n")) {
                String line = block.trim();
                int level = 0;
                while (level < line.length() && level < 6 && line.charAt(level) == '#') level++;
                if (level > 0 && line.length() > level && line.charAt(level) == ' ') {
                    html.append("<h").append(level).append('>').append(TextUtils.htmlEncode(line.substring(level + 1)))
                            .append("</h").append(level).append('>');
                } else if (!line.isEmpty()) {
                    html.append("<p>").append(TextUtils.htmlEncode(line).replace("\n", "<br/>")).append("</p>");
                }
            }
            body = html.toString();
        }
        return "<html><body style=\"background:" + background + ";color:" + font + ";\">" + body + "</body></html>";
    }

    private static String colour(String value, String fallback) {
        if (StringUtils.isBlank(value)) return fallback;
        try {
            Color.parseColor(value);
            return value;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
