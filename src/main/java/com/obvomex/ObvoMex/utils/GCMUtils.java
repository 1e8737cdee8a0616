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
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        public void execute() {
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
}
