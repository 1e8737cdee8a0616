package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The colours and background of a feed's cards, as "#RRGGBB" strings: the card and its text,
 * title, links and buttons, the background between the cards (a colour or a tiled image) and the
 * chat bubbles of the card's comments.
 */
public class NewsFeedThemeInfo extends Response {
    private String card_bg_color;
    private String card_text_color;
    private String card_title_color;
    private String card_sub_text_color;
    private String card_link_color;
    private String card_abutton_color;
    private String background_color;
    private String background_image;
    private String message_bubble_color;
    private String message_text_color;

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getCard_title_color() {
        return card_title_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public String getCard_link_color() {
        return card_link_color;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }
}
