package com.obvomex.ObvoMex.ui.fragment.dialog;

/**
 * Told which button of a dialog was pressed: the dialog's tag and the button's id.
 */
public interface IDialogListener {
    void onDialogAction(String tag, String buttonId);
}
