/*
 * Listens for the close-system-dialogs broadcast. When its reason extra is the home key or recent
 * apps, the receiver ends the analytics session, stamped with the current time as ConversionHelper
 * formats it. Nothing is heard until startWatch is called.
 */
package com.obvomex.ObvoMex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.Date;

/**
 * Watches the system dialogs broadcast for the home and recent-apps keys: leaving the app that way
 * ends the analytics session.
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other reasons, and a missing reason extra, are ignored; calling equals on the
            // constants keeps a null reason from throwing.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                TammAnalyticsManager.callNewTammAnalyticsEndSession(TammAnalyticsManager.ENTITY_SESSION,
                        TammAnalyticsManager.ENTITY_NAME_SESSION, ConversionHelper.formatAffinityDate(new Date()));
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void startWatch() {
        // Registered as exported because the system, not this app, sends this broadcast.
        ContextCompat.registerReceiver(mContext, mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), ContextCompat.RECEIVER_EXPORTED);
    }
}
