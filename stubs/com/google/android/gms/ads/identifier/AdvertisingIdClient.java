/* Stand-in for Google's advertising-id client (an ad service): this device has no Play services, so no id is given. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available on this device");
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
