package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * The app's Google Analytics events: categories, actions and labels, and the calls that send them.
 * Google Analytics itself is not part of this build; events go to the log.
 */
public class GoogleAnalyticsProvider {

    public static final String PURCHASE_INTENT_LINKS_CATEGORY = "Purchase Intent Links";
    public static final String PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION = "Subscription";
    public static final String PURCHASE_INTENT_LINKS_ACTION_CARD = "Card";

    public void sendGAEvent(String category, String action, String label) {
        AndroidLogger.logMessage("GA event: " + category + " / " + action + " / " + label);
    }

    // splash: sign-up and sign-in events
    public static final String SIGNUP_CATEGORY = "Signup";
    public static final String SIGNUP_ACTION = "Signup";
    public static final String LOGIN_ACTION = "Login";
    public static final String SIGNUP_LABEL_EMAIL = "Email";
    public static final String SIGNUP_LABEL_FACEBBOK = "Facebook";
    public static final String SIGNUP_LABEL_APPLE = "Apple";
    public static final String LOGIN_LABEL_EMAIL = "Email";
    public static final String LOGIN_LABEL_FACEBBOK = "Facebook";
}
