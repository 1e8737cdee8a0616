/*
 * Each event method reduces its arguments to a (category, action, label) triple and hands it to
 * sendGAEvent, which writes one log line. The constants name fixed category, action and label
 * strings. None of the methods shown use their context argument. For content events, a feed item
 * takes precedence over a group: the item's type becomes the action and its id becomes the label.
 */
package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * The app's analytics events (category, action, label). The analytics service is out of reach
 * here, so events are written to the app's log.
 */
public class GoogleAnalyticsProvider {
    public static final String CATEGORY_POLL = "Poll";
    public static final String LOGIN_ACTION = "Login Click";
    public static final String LOGIN_LABEL_EMAIL = "Email";
    public static final String LOGIN_LABEL_FACEBBOK = "Facebook";
    public static final String NAV_LINKS_ACTION = "Nav Links Click";
    public static final String NAV_LINKS_CATEGORY = "Nav Links";
    public static final String NAV_LINKS_LABEL_ACTIVITY = "Activity";
    public static final String NAV_LINKS_LABEL_ALL_NEWS = "All News";
    public static final String NAV_LINKS_LABEL_HOME = "Home";
    public static final String NAV_LINKS_LABEL_PROFILE = "Profile";
    public static final String PURCHASE_INTENT_LINKS_ACTION_CARD = "Card";
    public static final String PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION = "Subscription";
    public static final String PURCHASE_INTENT_LINKS_CATEGORY = "Purchase Intent Links";
    public static final String QUIZ_POLL_LABEL_COMPLETE = "Complete";
    public static final String SIGNUP_ACTION = "Signup Click";
    public static final String SIGNUP_CATEGORY = "Signup";
    public static final String SIGNUP_LABEL_APPLE = "Apple";
    public static final String SIGNUP_LABEL_EMAIL = "Email";
    public static final String SIGNUP_LABEL_FACEBBOK = "Facebook";
    public static final String SOCIAL_MEDIA_CATEGORY = "Social Media";
    public static final String SOCIAL_MEDIA_LABEL_EMAIL = "Email";
    public static final String SOCIAL_MEDIA_LABEL_FACEBBOK = "Facebook";
    public static final String SOCIAL_MEDIA_LABEL_SMS = "Sms";
    public static final String SOCIAL_MEDIA_LABEL_TWITTER = "Twitter";
    public static final String VIDEO_ENGAGEMENT_ACTION_START = "Start";
    public static final String VIDEO_ENGAGEMENT_CATEGORY = "Video Engagement";

    /**
     * A null part is written as the text "null", so a missing label logs as "analytics: Like /
     * post / null".
     */
    public void sendGAEvent(String category, String action, String label) {
        AndroidLogger.logMessage("analytics: " + category + " / " + action + " / " + label);
    }

    // forum
    /** A like of a forum post (or of a feed card). */
    public void sendGALikedevent(android.content.Context context, com.obvomex.ObvoMex.api.model.response.Group group,
                                 com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        // The item's id wins over the group's; with only a group, the action falls back to "post",
        // so a group with id g1 and no item logs "Like / post / g1".
        String id = item != null ? item.getId() : group != null ? group.getId() : null;
        sendGAEvent("Like", item != null ? item.getType() : "post", id);
    }

    // live
    /**
     * A card was shown to the user (entitlementName: the entitlement it was shown under, or null).
     */
    public void sendImpressionEvent(android.content.Context context, String entitlementName,
                                    com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        // With no item, the action is null and the label carries entitlementName instead of an id,
        // e.g. "Content Impression / null / gold" for an entitlement named gold.
        sendGAEvent("Content Impression", item == null ? null : item.getType(),
                item == null ? entitlementName : item.getId());
    }

    // home: card and post interactions
    /** A post (group) or card (item) was opened, liked or otherwise acted on. */
    public void sendInteractionEvent(android.content.Context context,
                                     com.obvomex.ObvoMex.api.model.response.Group group,
                                     com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        // Type and id follow the same order: item first, then group (type "post"), otherwise null
        // for both.
        sendGAEvent("Content Interaction", contentType(group, item), contentId(group, item));
    }

    private static String contentType(com.obvomex.ObvoMex.api.model.response.Group group,
                                      com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        return item != null ? item.getType() : group != null ? "post" : null;
    }

    private static String contentId(com.obvomex.ObvoMex.api.model.response.Group group,
                                    com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        // Uses the same order as contentType, so the label always belongs to the object that
        // supplied the action.
        return item != null ? item.getId() : group != null ? group.getId() : null;
    }
}
