/*
 * newInstance stores the message in the arguments and makes the dialog impossible to cancel;
 * onCreateDialog builds the spinner and text in code from those arguments. show puts it over an
 * activity under TAG, showUpdate changes the text both in the arguments and in the live view, and
 * attemptDismiss tells the caller whether it could close it now.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The blocking "please wait" dialog: a spinner and a message.
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * The fragment tag show uses, by which the dialog can be found in the fragment manager.
     */
    public static final String TAG = "ProgressDialogFragment";
    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Back and taps outside do not close it; only dismiss does.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px of padding.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setPadding(pad, 0, 0, 0);
        text.setText(requireArguments().getString(ARG_MESSAGE));
        layout.addView(text);
        return new AlertDialog.Builder(requireContext()).setView(layout).create();
    }

    // splash: a progress dialog a screen keeps and updates itself
    /** Shows a progress dialog with the message over the activity and returns it. */
    public static ProgressDialogFragment show(androidx.fragment.app.FragmentActivity activity, int messageId) {
        ProgressDialogFragment dialog = newInstance(activity.getString(messageId));
        if (!activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved()) {
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
        return dialog;
    }

    /** Shows another message in the dialog. */
    public void showUpdate(int messageId) {
        // Writing the new text into the arguments makes a re-created dialog show it rather than
        // the first message.
        if (getArguments() != null) getArguments().putString(ARG_MESSAGE, getString(messageId));
        if (getDialog() instanceof AlertDialog) {
            // The dialog is built with no title or message of its own, so the custom text is
            // expected to be the first visible TextView met in the window's views.
            TextView text = findMessageView(((AlertDialog) getDialog()).getWindow().getDecorView());
            if (text != null) text.setText(messageId);
        }
    }

    private static TextView findMessageView(android.view.View view) {
        // Hidden subtrees are skipped, so a text view that is gone cannot be picked.
        if (view.getVisibility() != android.view.View.VISIBLE) return null;
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findMessageView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Dismisses the dialog; false when it cannot be yet (not shown, or its screen is saving its state). */
    public boolean attemptDismiss() {
        // Dismissing after the state was saved would throw, so the caller gets false and can try
        // again later.
        if (!isAdded() || getParentFragmentManager().isStateSaved()) return false;
        dismiss();
        return true;
    }
}
