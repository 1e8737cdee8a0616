/*
 * Shows a message resource in an alert titled with the client name, with a single OK button that
 * only dismisses it.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.R;

/**
 * Short notices in a dialog with one OK button.
 */
public class PopupUtils {

    public static void showPopup(Context context, int messageId) {
        if (context == null) return;
        // A finishing activity's window may already be gone, so the dialog is skipped rather than
        // shown on it.
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.client_name)
                .setMessage(messageId)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
