/*
 * Holds two Google Play helpers. One is a task that fetches the advertising id on its own thread,
 * stores it through SharedPref and reports to an optional listener. The other is a check that
 * turns push registration off when Play services are missing.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google services helpers.
 */
public class GCMUtils {

    public interface GetAdvirtisingIDListener {
        void onAdvirtisingIDReceived(String id);

        void onAdvirtisingIDError(Exception e);
    }

    /**
     * Reads the device's advertising id in the background and keeps it in the preferences.
     */
    public static class GetAdvertisingIDTask {
        private final Context context;
        private final GetAdvirtisingIDListener listener;

        public GetAdvertisingIDTask(Context context) {
            this(context, null);
        }

        public GetAdvertisingIDTask(Context context, GetAdvirtisingIDListener listener) {
            // Keeps the application context, so the background thread does not hold on to a screen
            // that may close.
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        public void execute() {
            // The advertising id lookup blocks, so it runs off the calling thread; the listener is
            // called on this background thread, not the main thread.
            new Thread(() -> {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    SharedPref.getInstance(context).setAdvertisingId(id);
                    if (listener != null) listener.onAdvirtisingIDReceived(id);
                } catch (Exception e) {
                    if (listener != null) listener.onAdvirtisingIDError(e);
                }
            }, "advertising-id").start();
        }
    }

    // splash
    /**
     * Whether Google Play services (push notifications) work on this device. Without them the
     * app stops asking for a notification token (AppDelegate.setGCMEnabled(false)).
     */
    public static boolean checkPlayServices(android.app.Activity activity) {
        int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (result != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            com.obvomex.ObvoMex.AppDelegate.getInstance().setGCMEnabled(false);
            com.obvomex.ObvoMex.utils.logs.AndroidLogger.logMessage("Google Play services unavailable (" + result + "): no push notifications");
            return false;
        }
        return true;
    }
}
