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

    // music
    /** The advanced audio player (albums, playlists, the mini bar) is part of the app. */
    public static boolean IS_AAP_ENABLED = true;
}
