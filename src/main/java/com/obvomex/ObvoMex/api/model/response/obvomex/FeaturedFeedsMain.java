package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

/**
 * The list of the community's feed topics.
 */
public class FeaturedFeedsMain extends Response {
    private List<FeaturedFeeds> featured_feeds;

    public List<FeaturedFeeds> getFeatured_feeds() {
        return featured_feeds;
    }

    // home: the main feed, the hamburger menu and the look of the topic boxes
    public static final com.obvomex.ObvoMex.api.model.response.APIParsingModule<FeaturedFeedsMain> PARSER =
            new com.obvomex.ObvoMex.api.model.response.APIParsingModule<FeaturedFeedsMain>() {
        @Override
        public FeaturedFeedsMain parse(com.obvomex.ObvoMex.api.client.RequestType requestType, org.json.JSONObject jsonObject,
                                       com.obvomex.ObvoMex.api.exeption.RestError error) {
            return parseGson(jsonObject, error, FeaturedFeedsMain.class);
        }
    };

    private FeaturedFeeds main_feed;
    private boolean hide_main_feed;
    private String ft_title;
    private String ft_font;
    private String ft_box_fill;
    private String ft_box_border;
    private boolean ft_apply_texture;
    private String ft_box_bg_image;
    private boolean ft_box_outline_color;

    public FeaturedFeeds getMain_feed() {
        return main_feed;
    }

    public boolean isHide_main_feed() {
        return hide_main_feed;
    }

    /** How many of these topics show in the hamburger menu. */
    public int getHamburgerMenuFeedTopicListSize(List<FeaturedFeeds> feeds) {
        int count = 0;
        if (feeds == null) return 0;
        for (FeaturedFeeds feed : feeds) {
            if (feed != null && feed.isShow_in_ham_menu()) count++;
        }
        return count;
    }

    public String getFt_title() {
        return ft_title;
    }

    public String getFt_font() {
        return ft_font;
    }

    public String getFt_box_fill() {
        return ft_box_fill;
    }

    public String getFt_box_border() {
        return ft_box_border;
    }

    public boolean getFt_apply_texture() {
        return ft_apply_texture;
    }

    public String getFt_box_bg_image() {
        return ft_box_bg_image;
    }

    public boolean isFt_box_outline_color() {
        return ft_box_outline_color;
    }

    // feed: the main feed's drawer
    private boolean hamburger_menu_use_api;

    public List<FeaturedFeeds> getFeeds() {
        return featured_feeds;
    }

    /** The hamburger menu lists the server's CTA buttons as well as the topics. */
    public boolean isHamburger_menu_use_api() {
        return hamburger_menu_use_api;
    }
}
