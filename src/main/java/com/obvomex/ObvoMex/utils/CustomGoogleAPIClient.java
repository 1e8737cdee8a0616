package com.obvomex.ObvoMex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Finds where the device is, through the platform's location service: the freshest known fix, or
 * one new fix. The answer (or why there is none) goes to the listener on the main thread.
 */
public class CustomGoogleAPIClient {

    public enum LocationErrorType {
        /** The app may not read the location. */
        ERROR_LOCATION_DENIED,
        /** Location is switched off on the device. */
        ERROR_LOCATION_NOT_ENABLED,
        /** No fix could be had. */
        ERROR_LOCATION_NOT_AVAILABLE
    }

    public interface LocationResultListener {
        void onLocationResult(Location location);

        void onLocationError(LocationErrorType type);
    }

    private static final CustomGoogleAPIClient instance = new CustomGoogleAPIClient();
    private Location lastLocation;

    public static CustomGoogleAPIClient getInstance() {
        return instance;
    }

    /** The last location found, or null. */
    public Location getLastLocation() {
        return lastLocation;
    }

    @SuppressLint("MissingPermission")
    public void getCurrentLocation(Context context, final LocationResultListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationError(LocationErrorType.ERROR_LOCATION_DENIED);
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            listener.onLocationError(LocationErrorType.ERROR_LOCATION_NOT_AVAILABLE);
            return;
        }
        String provider = null;
        for (String candidate : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(candidate) && manager.isProviderEnabled(candidate)) {
                provider = candidate;
                break;
            }
        }
        if (provider == null) {
            listener.onLocationError(LocationErrorType.ERROR_LOCATION_NOT_ENABLED);
            return;
        }
        Location known = manager.getLastKnownLocation(provider);
        if (known != null) {
            lastLocation = known;
            listener.onLocationResult(known);
            return;
        }
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                listener.onLocationResult(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onLocationError(LocationErrorType.ERROR_LOCATION_NOT_ENABLED);
            }
        }, Looper.getMainLooper());
    }
}
