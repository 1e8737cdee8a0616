package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;

/**
 * Sharing a forum post (or its link) through the apps on the device: mail, text message, and
 * the Facebook and Twitter apps (or whatever app takes the link when they are missing).
 */
public class SharingUtils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private SharingUtils() {
    }

    /**
     * A mail with the post's text as subject and its link (and picture link) as body.
     */
    public static void shareViaEmail(Group group, Activity activity) {
        if (group == null || activity == null) return;
        String url = AppUtils.getShareUrl(false, group.getId(), false);
        StringBuilder body = new StringBuilder();
        body.append(activity.getString(R.string.share_feed_card_sms));
        if (url != null) body.append(' ').append(url);
        if (!StringUtils.isBlank(group.getImgFullUrl())) body.append('\n').append(group.getImgFullUrl());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.isBlank(group.getName())
                ? activity.getString(R.string.client_name) : AppUtils.removeMentionTags(group.getName()));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        start(activity, Intent.createChooser(intent, activity.getString(R.string.title_share)));
    }

    /**
     * A text message with this text; a picture (its address or path) goes along as a
     * multimedia message when one is given.
     */
    public static void shareViaSMS(String text, Object picture, Activity activity) {
        if (activity == null) return;
        Intent intent;
        if (picture != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, picture instanceof Uri ? (Uri) picture : Uri.parse(picture.toString()));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        }
        start(activity, intent);
    }

    /** The post's link to the Facebook app. */
    public static void shareViaFBGroup(Activity activity, String url, String imageUrl) {
        shareLink(activity, FACEBOOK_PACKAGE, url, imageUrl);
    }

    /** The post's link to the Twitter app. */
    public static void shareViaTwitterGroup(Activity activity, String url, String imageUrl) {
        shareLink(activity, TWITTER_PACKAGE, url, imageUrl);
    }

    private static void shareLink(Activity activity, String packageName, String url, String imageUrl) {
        if (activity == null || url == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (!StringUtils.isBlank(imageUrl)) intent.putExtra(Intent.EXTRA_SUBJECT, imageUrl);
        intent.setPackage(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // the app is not installed: any app that takes a link
            intent.setPackage(null);
            intent = Intent.createChooser(intent, activity.getString(R.string.title_share));
        }
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PopupUtils.showPopup(activity, R.string.text_no_app_to_share);
        }
    }
}
