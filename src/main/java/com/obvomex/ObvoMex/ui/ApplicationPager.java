package com.obvomex.ObvoMex.ui;

/**
 * Opens the app's screens: each method starts one screen with the extras it reads.
 */
public class ApplicationPager {

    // purchase
    /**
     * Shows a web page the app links to (e.g. a purchase page); see AppUtils.openUrl.
     */
    public static void openInternalWebView(android.content.Context context, String url, boolean showHeader, Object title,
                                           boolean showShare, boolean isFromNotification) {
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(context, url, true, showHeader, title);
    }

    // misc (as profile writes it): a user's profile by username, e.g. a store's owner
    /**
     * The profile of the user with that username (ProfileFragment reads the "username" extra).
     */
    public static void openUserProfile(android.content.Context context, String username) {
        if (username == null || username.trim().isEmpty()) return;
        android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.ProfileActivity.class);
        intent.putExtra("username", username.trim().replaceFirst("^@", ""));
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
