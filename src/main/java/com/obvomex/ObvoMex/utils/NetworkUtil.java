/*
 * Reports the device's current connection as one of three int codes, read from the system's active
 * network info.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection: none, Wi-Fi or mobile data.
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /** TYPE_NOT_CONNECTED (0), TYPE_WIFI or TYPE_MOBILE. */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        if (network == null || !network.isConnected()) return TYPE_NOT_CONNECTED;
        // Every connected type other than Wi-Fi, Ethernet included, is reported as TYPE_MOBILE.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
