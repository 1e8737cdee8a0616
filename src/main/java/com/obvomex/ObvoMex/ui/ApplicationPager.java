package com.obvomex.ObvoMex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;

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

    // profile
    /**
     * A user's profile; a null (or empty) bundle opens the signed-in user's own.
     */
    public static void openProfile(Context context, Bundle userBundle) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (userBundle != null && !userBundle.isEmpty()) intent.putExtra(ProfileActivity.EXTRA_USER, userBundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A user's profile opened for a result the fragment hears in onActivityResult.
     */
    public static void openProfile(Context context, Bundle userBundle, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (userBundle != null && !userBundle.isEmpty()) intent.putExtra(ProfileActivity.EXTRA_USER, userBundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The profile of the user with that username (e.g. an @mention).
     */
    public static void openUserProfile(Context context, String username) {
        if (username == null || username.trim().isEmpty()) return;
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_USERNAME, username.trim().replaceFirst("^@", ""));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The user search, with its search field open.
     */
    public static void openSearchActivity(Context context) {
        Intent intent = new Intent(context, UserSearchActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
