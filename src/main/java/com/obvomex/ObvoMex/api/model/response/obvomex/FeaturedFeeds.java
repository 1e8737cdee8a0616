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

    // splash: the theme of the main feed's header
    private String header_theme_color;

    /** "#RRGGBB", or null when the topic has no header colour of its own. */
    public String getHeader_theme_color() {
        return header_theme_color;
    }
}
