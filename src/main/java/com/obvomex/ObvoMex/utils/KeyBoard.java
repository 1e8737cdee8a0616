package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen.
 */
public class KeyBoard {

    /**
     * Hides the keyboard that edits the screen's focused view, if any.
     */
    public static void hide(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        if (focused == null) focused = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard and takes the focus off the edited view.
     */
    public static void hideActivityKeyboard(Activity activity) {
        if (activity == null) return;
        hide(activity);
        View focused = activity.getCurrentFocus();
        if (focused != null) focused.clearFocus();
    }
}
