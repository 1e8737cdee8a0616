/*
 * Parses the unread-notification answer through Gson into a single count, which the answer names
 * count and getNotificationCount() returns.
 */
package com.obvomex.ObvoMex.api.model.response;

/**
 * How many of the user's notifications (interactions) are unread.
 */
public class NotificationCountResponse extends Response {

    public static final APIParsingModule<NotificationCountResponse> PARSER = new APIParsingModule<NotificationCountResponse>() {
        @Override
        public NotificationCountResponse parse(com.obvomex.ObvoMex.api.client.RequestType requestType, org.json.JSONObject jsonObject,
                                               com.obvomex.ObvoMex.api.exeption.RestError error) {
            return parseGson(jsonObject, error, NotificationCountResponse.class);
        }
    };

    /**
     * Stays 0 when the answer has no count key.
     */
    private int count;

    public int getNotificationCount() {
        return count;
    }
}
