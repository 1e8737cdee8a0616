package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.ThemeInfo;

/**
 * The look of a movies, series or seasons page: the page's colours, the colour of a show's row
 * and of its price or lock label ("#RRGGBB" strings).
 */
public class MovieThemeInfo extends ThemeInfo {
    private String card_bg_color;
    private String highlight_color;

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getHighlight_color() {
        return highlight_color;
    }
}
