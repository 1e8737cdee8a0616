package com.obvomex.ObvoMex.listeners;

import androidx.fragment.app.DialogFragment;

/**
 * Told when a dialog fragment goes away.
 */
public interface OnDismissListener {
    void onDismiss(DialogFragment dialogFragment);
}
