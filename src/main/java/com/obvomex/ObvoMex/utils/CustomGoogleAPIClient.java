package com.obvomex.ObvoMex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.AppDelegate;

/**
 * The device's location for the screens that use it: the last known fix of the location
 * providers, kept as the app's current location. Without the location permission there is none.
 */
public class CustomGoogleAPIClient {
    private static final CustomGoogleAPIClient instance = new CustomGoogleAPIClient();

    public enum LocationErrorType {
        // splash: the names the sign-in and profile forms handle (was PERMISSION_DENIED, LOCATION_UNAVAILABLE)
        /** The app may not read the location. */
        ERROR_LOCATION_DENIED,
        /** No fix could be had. */
        ERROR_LOCATION_NOT_AVAILABLE,
        /** Location is switched off on the device. */
        ERROR_LOCATION_NOT_ENABLED
    }

    public interface LocationResultListener {
        void onLocationResult(Location location);

        void onLocationError(LocationErrorType errorType);
    }

    public static CustomGoogleAPIClient getInstance() {
        return instance;
    }

    /** The last known location (also kept as the app's current location), or null. */
    public Location getCurrentLocation(Context context) {
        if (!hasPermission(context)) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best != null) AppDelegate.getInstance().setCurrentLocation(best);
        return best;
    }

    public void getCurrentLocation(Context context, LocationResultListener listener) {
        if (!hasPermission(context)) {
            listener.onLocationError(LocationErrorType.ERROR_LOCATION_DENIED);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || locationManager.getProviders(true).isEmpty()) {
            listener.onLocationError(LocationErrorType.ERROR_LOCATION_NOT_ENABLED);
            return;
        }
        Location location = getCurrentLocation(context);
        if (location != null) listener.onLocationResult(location);
        else listener.onLocationError(LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE);
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
