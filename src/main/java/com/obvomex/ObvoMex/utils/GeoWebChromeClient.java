package com.obvomex.ObvoMex.utils;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient that lets the app's own pages ask for the location (the app holds the
 * permission itself).
 */
public class GeoWebChromeClient extends WebChromeClient {
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
