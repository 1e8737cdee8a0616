package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A feed topic ("featured feed") of the community.
 */
public class FeaturedFeeds extends Response {
    private Integer _id;

    public Integer get_id() {
        return _id;
    }

    // purchase: the topic's name and lock
    private String name;
    private NewsFeedItemAccess access;

    /** The topic's name; coin unlocks of topics are kept under it as well as under the id. */
    public String getIDWithName() {
        return name;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    /**
     * How the signed-in user can open this topic, 0 when it is open (see
     * NewsFeedItemAccess.getUnlockType).
     */
    public int getUnlockType() {
        if (access == null) return 0;
        return access.getUnlockType(String.valueOf(get_id()), name, null, false);
    }

    // forum: the topic's card colours, which its comment threads take on ("#RRGGBB")
    private String card_text_color;
    private String card_title_color;
    private String card_sub_text_color;
    private String card_link_color;
    private String card_abutton_color;
    private String message_bubble_color;
    private String message_text_color;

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

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }
    // profile
    /**
     * How the topic is unlocked: 0 open to all, otherwise locked (VIP or coins).
     */
    private int unlock_type;

    // splash: the theme of the main feed's header
    private String header_theme_color;

    /** "#RRGGBB", or null when the topic has no header colour of its own. */
    public String getHeader_theme_color() {
        return header_theme_color;
    }
}
