package com.obvomex.ObvoMex.utils;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient that lets the app's own pages (the content it loads under file:///android_asset/)
 * ask for the location (the app holds the permission itself); other sites are refused.
 */
public class GeoWebChromeClient extends WebChromeClient {
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, origin != null && origin.startsWith("file:"), false);
    }
}
