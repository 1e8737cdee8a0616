/* Stand-in for the Facebook SDK (sign-in and analytics against Facebook's servers): initialising does nothing. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
