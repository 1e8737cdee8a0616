package com.obvomex.ObvoMex.listeners;

/**
 * Told when a check box in a list row (e.g. "also buy the package") changes.
 */
public interface CheckBoxListener {
    void onCheckChanged(boolean checked);
}
