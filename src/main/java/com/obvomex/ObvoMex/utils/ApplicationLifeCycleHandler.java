/*
 * Starts a new analytics session when the app comes back to the foreground: onTrimMemory marks the
 * UI as hidden, and the next onActivityResumed clears that mark and calls
 * AppUtils.startTassSession. The flag starts false, so the first resume after creation starts no
 * session, and only the hidden-UI trim level sets it.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Follows the app between foreground and background: when the user comes back after the UI was
 * hidden, a new analytics session starts.
 */
public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final Context context;
    private boolean inBackground;

    public ApplicationLifeCycleHandler(Context context) {
        // The application context is kept instead of the given one, so the handler holds no
        // activity for as long as it lives.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (inBackground) {
            // Cleared before the session starts, so later resumes (such as moving between
            // activities) start no more sessions until the UI is hidden again.
            inBackground = false;
            AppUtils.startTassSession(context);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
        }
    }

    @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(@NonNull Activity activity) { }
    @Override public void onActivityPaused(@NonNull Activity activity) { }
    @Override public void onActivityStopped(@NonNull Activity activity) { }
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
    @Override public void onActivityDestroyed(@NonNull Activity activity) { }
    @Override public void onConfigurationChanged(@NonNull Configuration newConfig) { }
    @Override public void onLowMemory() { }
}
