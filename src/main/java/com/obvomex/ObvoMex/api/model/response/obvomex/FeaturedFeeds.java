package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * A feed topic ("featured feed") of the community, with the colours its cards and their chats
 * take (NewsFeedThemeInfo).
 */
public class FeaturedFeeds extends NewsFeedThemeInfo implements com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface {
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

    // forum: the topic's card colours, which its comment threads take on, are NewsFeedThemeInfo's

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
    // home: a topic's name, look, access and where it shows
    private String header_image;
    private String logo_image;
    /** 0 shows the topic's title in the header, 1 its logo. */
    private int logo_title_toggle;
    private ThemeInfo theme_info;
    private boolean enable_cta_buttons_on_app;
    private boolean enable_search;
    private boolean restricted_by_age_or_gender;
    private boolean toggle_hero_image;
    private boolean show_in_ham_menu;
    /** This entry stands for the main feed (all cards) rather than a topic. */
    private boolean main_feed;

    public void set_id(int id) {
        _id = id;
    }

    /** The topic's id; -1 when it has none (the main feed). */
    public int getId() {
        return _id == null ? -1 : _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader_image() {
        return header_image;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public int getLogo_title_toggle() {
        return logo_title_toggle;
    }

    public ThemeInfo getTheme_info() {
        return theme_info;
    }

    public boolean isEnable_cta_buttons_on_app() {
        return enable_cta_buttons_on_app;
    }

    public boolean isEnable_search() {
        return enable_search;
    }

    public boolean isRestrictedByAgeOrGender() {
        return restricted_by_age_or_gender;
    }

    public boolean isToggle_hero_image() {
        return toggle_hero_image;
    }

    public boolean isShow_in_ham_menu() {
        return show_in_ham_menu;
    }

    public void setShow_in_ham_menu(boolean show_in_ham_menu) {
        this.show_in_ham_menu = show_in_ham_menu;
    }

    /** The colours a topic gives its cards. */
    public static class ThemeInfo {
        private String card_bg_color;
        private String title_color;
        private String text_color;

        public String getCard_bg_color() {
            return card_bg_color;
        }

        public String getTitle_color() {
            return title_color;
        }

        public String getText_color() {
            return text_color;
        }
    }

    public boolean isMain_feed() {
        return main_feed;
    }

    // feed: the left drawer lists main topics only
    private boolean is_sub_topic;

    /** A sub topic of another topic (shown under its parent, not in the drawer's list). */
    public boolean isSubTopic() {
        return is_sub_topic;
    }
}
