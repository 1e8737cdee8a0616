package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's user analytics (CleverTap in the store build): named events and charged (purchase)
 * events with their items. Here they go to the log.
 */
public class AnalyticsProvider {

    /**
     * A purchase: the charge (amount, currency, payment mode, order id, see
     * AppUtils.getChargedDetail) and the items bought (AppUtils.getItemDetail).
     */
    public void recordChargedEvent(HashMap<String, Object> chargeDetails, HashMap<String, Object> item) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(item);
        AndroidLogger.logMessage("Charged: " + chargeDetails + " items " + items);
    }

    // splash: the signed-in user's profile and named events
    /** The user signed in: their profile properties (see UserManager.getUserProfileProperty). */
    public void onUserLogin(HashMap<String, Object> profile) {
        AndroidLogger.logMessage("User login: " + profile);
    }

    public void recordEvent(String event) {
        AndroidLogger.logMessage("Event: " + event);
    }

    // live
    /**
     * A named event with its attributes.
     */
    public void recordEvent(String eventName, HashMap<String, Object> attributes) {
        AndroidLogger.logMessage("Event: " + eventName + " " + attributes);
    }
}
