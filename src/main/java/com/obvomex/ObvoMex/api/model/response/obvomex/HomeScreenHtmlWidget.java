/*
 * Server answer with the home screen's HTML widget settings, parsed through the shared PARSER and
 * read only through getters: an on/off flag, the markup, an outline flag and a border value.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The HTML widget of the home screen: its markup and its border.
 */
public class HomeScreenHtmlWidget extends Response {

    public static final APIParsingModule<HomeScreenHtmlWidget> PARSER = new APIParsingModule<HomeScreenHtmlWidget>() {
        @Override
        public HomeScreenHtmlWidget parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, HomeScreenHtmlWidget.class);
        }
    };

    /**
     * A primitive, so a missing key leaves it false, unlike the two String fields, which stay null
     * in that case.
     */
    private boolean hs_widget_enabled;
    private String hs_widget;
    private boolean html_widget_outline_color;
    private String widget_border;

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    public String getHs_widget() {
        return hs_widget;
    }

    public boolean isHtml_widget_outline_color() {
        return html_widget_outline_color;
    }

    public String getWidget_border() {
        return widget_border;
    }
}
