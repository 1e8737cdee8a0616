/* Stand-in for the CleverTap SDK (not served; analytics and push): registering does nothing. */
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static void register(Application application) {
    }
}
