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
}
