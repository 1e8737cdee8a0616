package com.obvomex.ObvoMex.api.model.response;

/**
 * The colours a page of cards is drawn in ("#RRGGBB" strings): its background, titles and text.
 */
public class ThemeInfo {
    private String background_color;
    private String title_color;
    private String text_color;

    public String getBackground_color() {
        return background_color;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getText_color() {
        return text_color;
    }
}
