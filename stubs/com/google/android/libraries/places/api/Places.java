/* Stand-in for Google Places (a Google service, not served): initialising records the key only. */
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
