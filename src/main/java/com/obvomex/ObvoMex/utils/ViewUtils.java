package com.obvomex.ObvoMex.utils;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * An id no view of the app's layouts uses, for views made in code.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
