/*
 * Builder collects a title, a message and two parallel lists of button ids and texts, puts them
 * all in the fragment's arguments and shows it; onCreateDialog rebuilds the AlertDialog from those
 * arguments, so the buttons are rebuilt from the saved arguments when the fragment is re-created.
 * The listener is a plain field set by the builder, not an argument, so a fragment re-created by
 * the system has none and its presses go nowhere until setDialogListener is called again.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * A message dialog with up to three buttons; a press tells the listener the dialog's tag and the
 * button's id.
 */
public class ButtonDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON_IDS = "button_ids";
    private static final String ARG_BUTTON_TEXTS = "button_texts";

    /**
     * Null means presses only close the dialog.
     */
    private IDialogListener listener;

    public void setDialogListener(IDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final ArrayList<String> ids = args.getStringArrayList(ARG_BUTTON_IDS);
        ArrayList<String> texts = args.getStringArrayList(ARG_BUTTON_TEXTS);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE));
        // addButton always adds to both lists together, so they have the same length. Only the
        // first three buttons are used: the first becomes the positive button, the second the
        // negative and the third the neutral; a fourth is ignored.
        for (int i = 0; i < ids.size() && i < 3; i++) {
            final String id = ids.get(i);
            android.content.DialogInterface.OnClickListener click = (dialog, which) -> {
                // getTag is read at press time and is the tag the dialog was shown with.
                if (listener != null) listener.onDialogAction(getTag(), id);
            };
            if (i == 0) builder.setPositiveButton(texts.get(i), click);
            else if (i == 1) builder.setNegativeButton(texts.get(i), click);
            else builder.setNeutralButton(texts.get(i), click);
        }
        return builder.create();
    }

    public static class Builder {
        private final String title;
        private final String message;
        private final String tag;
        private final ArrayList<String> buttonIds = new ArrayList<>();
        private final ArrayList<String> buttonTexts = new ArrayList<>();
        private IDialogListener listener;

        public Builder(String title, String message) {
            // Dialogs built without a tag all share the class's simple name as their tag, so a
            // listener cannot tell them apart by tag.
            this(title, message, ButtonDialogFragment.class.getSimpleName());
        }

        public Builder(String title, String message, String tag) {
            this.title = title;
            this.message = message;
            this.tag = tag;
        }

        public Builder addButton(String id, String text) {
            buttonIds.add(id);
            buttonTexts.add(text);
            return this;
        }

        public Builder setListener(IDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            ButtonDialogFragment dialog = new ButtonDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putStringArrayList(ARG_BUTTON_IDS, buttonIds);
            args.putStringArrayList(ARG_BUTTON_TEXTS, buttonTexts);
            dialog.setArguments(args);
            dialog.setDialogListener(listener);
            // Showing while the activity finishes or after its state was saved would fail, so the
            // dialog is then returned without being shown.
            if (!activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved()) {
                dialog.show(activity.getSupportFragmentManager(), tag);
            }
            return dialog;
        }
    }
}
