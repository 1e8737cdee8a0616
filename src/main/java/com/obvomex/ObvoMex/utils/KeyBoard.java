package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen.
 */
public class KeyBoard {

    /** Hides the keyboard shown for the focused view of the activity (nothing without one). */
    public static void hide(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        if (focused == null) focused = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (focused == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    /** Hides the keyboard whatever view of the activity asked for it. */
    public static void hideActivityKeyboard(Activity activity) {
        hide(activity);
    }
}
