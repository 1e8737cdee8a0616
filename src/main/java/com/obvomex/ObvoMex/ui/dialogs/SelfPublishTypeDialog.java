/*
 * Offers two choices in an alert list and opens the matching screen by class name through
 * ApplicationPager.openScreen: index 0 opens the post screen and index 1 the live screen. Cancel
 * only closes the dialog. However the dialog ends, onDismiss forwards to the listener set
 * beforehand.
 */
package com.obvomex.ObvoMex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;

/**
 * What a verified user can publish themselves: a photo or video post, or a live video.
 */
public class SelfPublishTypeDialog extends DialogFragment {

    public static final String TAG = "SelfPublishTypeDialog";
    /**
     * The screens are named as strings and handed to ApplicationPager.openScreen rather than
     * referenced as classes.
     */
    static final String POST_SCREEN = "com.obvomex.ObvoMex.ui.activity.SelfPublishPostActivity";
    static final String LIVE_SCREEN = "com.obvomex.ObvoMex.ui.activity.GoLiveActivity";

    /**
     * Set through setOnDismissListener; while it is null, dismissal is reported to no one.
     */
    private OnDismissListener onDismissListener;

    public SelfPublishTypeDialog() {
    }

    public SelfPublishTypeDialog(Context context) {
    }

    /** Told when the dialog goes away, chosen or cancelled. */
    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = {getString(R.string.self_publish_post), getString(R.string.self_publish_live)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.self_publish)
                .setItems(choices, (dialog, which) ->
                        ApplicationPager.openScreen(requireContext(), which == 0 ? POST_SCREEN : LIVE_SCREEN, null))
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super, so the dialog is already dismissed when the listener hears of it,
        // whether a choice was made or it was cancelled.
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }
}
