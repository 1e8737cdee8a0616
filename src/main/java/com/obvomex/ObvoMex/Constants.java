package com.obvomex.ObvoMex;

/**
 * Build-time switches of this community's app.
 */
public class Constants {
    /** The community's id on the backend, used by the optimized (cached) calls. */
    public static final String OBVOMEX_COMMUNITY_ID = "1";
    public static final String DEFAULT_COMMUNITY_ID = "1";

    /** Start on the home screen (HomeActivity) instead of the feed (FeedActivity). */
    public static boolean IS_HOME_ENABLED = false;
    /** Let signed-out users straight into the feed instead of the splash. */
    public static boolean ENABLE_SKIP_LOGIN_AND_REGISTRATION = false;

    // purchase
    /** The community's VIP status comes from its alternative (web) subscription service. */
    public static boolean IS_MAROON5_ENABLE = false;

    /**
     * The ways a package is paid, in the order of the plan types 0-3, with the server's key of each.
     */
    public enum SubscriptionTypeOrderedValue {
        MONTHLY("monthly"),
        ANNUALLY("annually"),
        SEASON_PASS("season_pass"),
        FIXED_PRICE("fixed_price");

        private final String key;

        SubscriptionTypeOrderedValue(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    // splash: which community's variant of the sign-in this build is
    /** The umbrella app: one app for many communities, which a new user picks (BrowseCommunitiesActivity). */
    public static boolean IS_UMBRELLA_APP = false;

    /** Sign-in only through the partner's OpenID provider (the splash's OpenID button). */
    public static boolean IS_OPENID_ENABLED = false;

    /** The MLBPAA build: members sign in with their email; no registration or Facebook. */
    public static boolean IS_MLBPAA = false;

    /** The Linkin Park build: sign-up and sign-in events go to Amplitude. */
    public static boolean IS_LINKIN_PARK_ENABLE = false;

    // merch
    /** Where a cart list is shown: the cart itself (quantities can change) or an order's confirmation. */
    public enum CartSource {
        SHOPPING_CART,
        ORDER_CONFIRMATION
    }

    // forum
    /** The items of a forum post's "more" menu (the ids of AppUtils.getCardMenuPopupListForumPost). */
    public enum CardOptionsPopUp {
        MENU_EDIT,
        MENU_DELETE,
        MENU_REPORT,
        MENU_START_IGNORE_USER
    }

    /** The items of a card's menu (BaseActivity.showCardMenu): report, delete, copy the link. */
    public enum PopupId {
        MENU_REPORT,
        MENU_DELETE_DISCUSSION,
        COPYLINK
    }
    // music
    /** The advanced audio player (albums, playlists, the mini bar) is part of the app. */
    public static boolean IS_AAP_ENABLED = true;
    // home: the home and topic screens' switches and the CTA kinds named here
    /** The feed shows card-type tabs, and home taps open cards in their topic's tabbed screen. */
    public static boolean IS_TAB_BAR_ENABLED = true;
    /** Cards use the newer card layouts. */
    public static boolean IS_NEW_CARD_LAYOUT = true;
    /** Topic screens may show the slanted overlay under the hero image (where the client enables it). */
    public static boolean IS_SLANT_ENABLED = true;
    /** Video cards show their title and text over the video, so the topic's slant overlay stays off above them. */
    public static boolean IS_VIDEO_METADATA_ENABLED = false;
    // feed: the main feed's toolbar
    /** The toolbar keeps only the feed or home item; the other screens are reached from the tab bar. */
    public static boolean ENABLE_SIMPLIFIED_TAB_BAR = false;
    /** The audio player's item shows in the toolbar. */
    public static boolean SHOW_PLAYER_IN_TAB_BAR = false;
    /** The live animation item shows whatever the client says. */
    public static boolean IS_LIVE_ANIMATION_ENABLED = false;

    /** The CTA button types that are named rather than spelled out where they are handled. */
    public enum CtaType {
        USER_SEARCH("us"),
        FORUM_CTA("forum"),
        ALL_FEED_CTA("af"),
        FAVORITE_CTA("fav"),
        SPOTIFY_SINGLE_PLAYLIST("ssp"),
        SPOTIFY_MULTIPLE_PLAYLIST("smp"),
        SCHEDULE_BUILDER("sc"),
        STORE_LOCATOR("rl");

        private final String ctaType;

        CtaType(String ctaType) {
            this.ctaType = ctaType;
        }

        /** The button_type the server sends for this kind. */
        public String getCtaType() {
            return ctaType;
        }
    }

    // feed
    /** The home screen is the ZBB (rows of CTA buttons) one: the drawer's shortcuts come from the CTA rows. */
    public static boolean IS_ZBB_HOME_ENABLED = false;
}
