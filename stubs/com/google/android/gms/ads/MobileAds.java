/* Stand-in for Google Mobile Ads (an ad service, not served at the versions the code needs): initialising does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
