package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * A row of the left drawer's menu: a section title (MenuTitleObject), a feed topic
 * (FeaturedFeeds) or a shortcut (CTAButtonBean).
 */
public interface MenuListObjectInterface {
}
