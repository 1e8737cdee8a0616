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
}
