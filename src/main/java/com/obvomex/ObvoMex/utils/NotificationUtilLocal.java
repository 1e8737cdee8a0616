package com.obvomex.ObvoMex.utils;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Set;

/**
 * The notifications read on this device: a notification read here counts as read (see
 * InteractionConverter) until the server says so too, and its system notification is removed.
 */
public class NotificationUtilLocal {

    private static final NotificationUtilLocal INSTANCE = new NotificationUtilLocal();

    public static NotificationUtilLocal getInstance() {
        return INSTANCE;
    }

    private NotificationUtilLocal() {
    }

    /**
     * Records the notification (interaction id) as read on this device.
     */
    public void updateSharedPref(Context context, String interactionId) {
        if (context == null || interactionId == null) return;
        SharedPref prefs = SharedPref.getInstance(context);
        Set<String> read = prefs.getReadNotifications();
        read.add(interactionId);
        prefs.setReadNotifications(read);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(interactionId, 0);
    }
}
